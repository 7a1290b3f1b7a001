/*
 * Reads a catalog file of key/value pairs into a Vector of FormPart objects and delivers it to a
 * PairListListener. The file lays each record out vertically: the header line lists
 * comma-separated column names, and every following group of that many lines is one record, of
 * which only the first two lines are kept. load() runs readFile and then notifies in the same call
 * unless execute() has cancelled it.
 */
package milator.catalog;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Vector;

import milator.util.FormPart;
import milator.util.StringUtils;
import milator.util.Task;

public class PairFileLoader implements Runnable, Task
{
	private String path;
	private boolean errored;
	private String errorLog;
	private volatile boolean cancelled;
	private PairListListener listener;
	
	/**
	 * Created once in the constructor and never cleared, so calling load() again appends to the
	 * rows already held.
	 */
	private Vector entries; // the main container for FormPart's
	
	public PairFileLoader(String path, PairListListener listener)
	{
		this.path = path;
		this.errored = false;
		this.errorLog = "";
		this.cancelled = false;
		this.listener = listener;
		
		this.entries = new Vector(); // of FormPart's
	}
	
	private void readFile(String path) 
	{
	    FileInputStream fis = null;

		try
		{
			File file = new File(path);
			fis = new FileInputStream(file);
			InputStreamReader inr = new InputStreamReader(fis);
			LineNumberReader reader = new LineNumberReader(inr);

			// first line is always column headers
			String header = reader.readLine();
			// Header "id,name,notes" gives three columns, so lines are taken three at a time: key,
			// value, then one line skipped.
			String[] cols = StringUtils.split(header, ",");
			int col_count = cols.length;
			
			boolean hit_null = false;
			// now read 'col_count' lines to form one logical row
			while(!hit_null)
			{
				// we will simply hardcode reading only 2 pieces from each line
				String key = "", value ="";
				String s;
				
				hit_null = false;
				
				for(int i=0; i<col_count; ++i)
				{
					if(i==0)
					{
						s = reader.readLine();
						if(s == null)
						{
							hit_null = true;
						}
						else
						{
							key = s;
						}
					}
					else if(i==1)
					{
						s = reader.readLine();
						if(s == null)
						{
							hit_null = true;
						}
						else
						{
							value = s;
						}
					}
					else // read and do nothing
					{
						s = reader.readLine();
						if(s == null)
						{
							hit_null = true;
						}
					}
				}
				
				// Reaching the end mid-record drops that partial record; with a one-column header,
				// value stays "" for every pair.
				if(hit_null)
				{
					break;
				}
				
				FormPart part = new FormPart(key, value);
				this.entries.addElement(part); 
			}
		}
		catch(EOFException eof)
		{
			// end of file: keep the rows read so far
		}
		catch(Exception e)
		{
			// Rows read before the failure stay in entries and are still delivered, with errored
			// set.
			errored = true;
			errorLog += e.toString();				
		}
		finally
		{
			if(fis != null)
			{
				try
				{
					fis.close();
				}
				catch(IOException ioex)
				{
				}
			}
		}		
	}	

	@Override
	public void execute()
	{
		cancelled = true;
	}

	public boolean isCancelled()
	{
		return cancelled;
	}	
	
	public void load()
	{
		try
		{
			readFile(this.path); // will populate this.entries
			
			if(!isCancelled())
			{
				if(listener != null)
				{
					listener.onPairListLoaded(this.entries, this.errored, this.errorLog);
				}
			}
		}
		catch(Exception ex)
		{
			if(!isCancelled())
			{
				if(listener != null)
				{
					this.errored = true;
					this.errorLog += ex.toString();
					// This path sends null instead of any partial list.
					listener.onPairListLoaded(null, this.errored, this.errorLog);
				}
			}			
		}
	}
	
	@Override
	public void run()
	{
		load();
	}	
}
