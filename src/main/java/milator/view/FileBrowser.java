/*
 * Shows a directory as a ListView of FileEntry rows and lets the user navigate it. readEntries
 * builds the entries, with a ".." row for any non-root directory, and updates currentDir only on
 * success. showDirectory refills the adapter from those entries. Clicks arrive through
 * FileBrowserItemClickListener: the ".." row and directory rows call showDirectory, while file
 * rows go to the FileSelectionListener. Listing errors go to the same listener as a message
 * string.
 */
package milator.view;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Enumeration;
import java.util.Vector;

class FileBrowser
{
	
	private LabelListAdapter adapter;
	private ListView listView;
	private Context context;
	private FileSelectionListener listener;
	private File currentDir;
	
	FilenameFilter filter = new AcceptAllFilter(this);

	
	public FileBrowser(Context context, File fsRoot, FileSelectionListener listener)
	{
		super();
		this.currentDir = null;
		this.context = context;
		listView = new ListView(this.context);
		listView.setOnItemClickListener(new FileBrowserItemClickListener(this));
		adapter = new FileEntryAdapter(this, context);
		listView.setAdapter(adapter);
		open(fsRoot, listener);
	}
	
	/**
	 * Returns null on success or the exception text on failure. File.list returns null for a
	 * directory that is unreadable or is not a directory, and the loop over it then throws, which
	 * is caught here. currentDir changes only when the whole listing succeeds.
	 */
	private String readEntries(File directory, Vector result)
	{
		String error = null;
		try
		{
			boolean isRoot = directory.getParentFile() == null;
			if(!isRoot)
			{
				FileEntry upEntry = new FileEntry(this, "..", true, true);
				result.addElement(upEntry);
			}
			String[] names = directory.list(filter);
			for (String name : names)
			{
				File childFile = new File(directory, name);
				boolean isDirectory = childFile.isDirectory();
				FileEntry entry = new FileEntry(this, name, isDirectory, false);
				result.addElement(entry);
			}
			currentDir = directory;
		}
		catch (Exception e)
		{
			error = e.toString();
		}
		return error;

	}

	/**
	 * The adapter is cleared first, so after an error the list is left empty while currentDir
	 * keeps the previous directory.
	 */
	private void showDirectory(File directory)
	{
		adapter.clear();
		Vector entries = new Vector();
		String error = readEntries(directory, entries);
		if (null == error)
		{
			Enumeration elements = entries.elements();
			while (elements.hasMoreElements())
			{
				FileEntry fileEntry = (FileEntry)elements.nextElement();
				adapter.add(fileEntry);
			}
		}
		else
		{
			if(this.listener != null)
			{
				listener.onError(error);
			}
		}
		entries.removeAllElements();
		adapter.notifyDataSetChanged();
		
	}
	
	public View getView()
	{
		return this.listView;
	}
	
	/**
	 * Every name is resolved against currentDir. The parent row does nothing when there is no
	 * parent.
	 */
	public void onItemClick(ListView parent, View v, int position, long id)
	{
	    FileEntry object = (FileEntry)adapter.getItem(position);
	    String name = object.getLabel();
	    if(object.isParentEntry())
	    {
	    	File parentDir = currentDir.getParentFile();
	    	if(null != parentDir)
	    	{
	    		showDirectory(parentDir);
	    	}
	    }
	    else if(object.isDirectory())
		{
			File targetDir = new File(currentDir, name);
	        showDirectory(targetDir);
		}
		else
		{
		    if(this.listener != null)
		    {
		    	File targetDir = new File(currentDir, name);
		    	listener.onFileSelected(targetDir);
		    }
		}
	}
	/**
	 * The listener is replaced before listing, so errors from this listing already go to the new
	 * one.
	 */
	public void open(File directory, FileSelectionListener listener)
	{
		this.listener = listener;
		showDirectory(directory);
	}

}
