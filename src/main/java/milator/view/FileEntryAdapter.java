/*
 * Renders FileEntry rows as single text lines, reusing convertView when it is given one. Directory
 * labels get a trailing "/", so the parent row reads "../" with the up icon, and other directories
 * use the folder icon. Files use the file icon. A null item gives an empty label and leaves any
 * drawable on a reused view unchanged.
 */
package milator.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

class FileEntryAdapter extends LabelListAdapter
{
	final FileBrowser browser;
	
	public FileEntryAdapter(FileBrowser browser, Context context)
	{
		super(context);
		this.browser = browser;
	}
	
	@Override
	protected View getSingleView(int position, View convertView, ViewGroup parent)
	{
		TextView view = null;
		String label = "";
		if(null == convertView)
		{
			view = (TextView)inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		else
		{
			view = (TextView)convertView;
		}
		Object obj = this.getItem(position);
		
		if(null != obj)
		{
			FileEntry labelObj = (FileEntry)obj;
			label = labelObj.getLabel();
			if(labelObj.isDirectory())
			{
				label += "/";
				if(labelObj.isParentEntry())
				{
					view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dir_up, 0);
				}
				else
				{
					view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dir_icon, 0);
				}
			}
			else
			{
				view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.fil_icon, 0);
			}
		}
		view.setText(label);
		return view;
	}
}
