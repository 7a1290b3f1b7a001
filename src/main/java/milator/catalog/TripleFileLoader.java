/*
 * Reads a catalog file whose records carry a key, a name and a number into a Vector of ScaleEntry
 * objects for a TripleListListener. The header line's comma-separated names set how many
 * consecutive lines form one record; the first three lines are kept and the third is parsed as a
 * float. load() reads, then notifies in the same call unless cancelled.
 */
package milator.catalog;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Vector;

import milator.util.StringUtils;
import milator.util.Task;

public class TripleFileLoader implements Runnable, Task
{
	private String path;
	private boolean errored;
	private String errorLog;
	private volatile boolean cancelled;
	private TripleListListener listener;
	
	/**
	 * Never cleared after construction, so a repeated load() appends a second copy of the rows.
	 */
	private Vector entries; // the main container for ScaleEntry's
	
	public TripleFileLoader(String path, TripleListListener listener)
	{
		this.path = path;
		this.errored = false;
		this.errorLog = "";
		this.cancelled = false;
		this.listener = listener;
		
		this.entries = new Vector(); // of ScaleEntry's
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
			String[] cols = StringUtils.split(header, ",");
			// A header with fewer than three columns never reaches the numeric line, so parsed
			// stays false and no entries are produced.
			int col_count = cols.length;
			
			boolean hit_null = false;
			// now read 'col_count' lines to form one logical row
			while(!hit_null)
			{
				// we will simply hardcode reading only 3 pieces from each line
				String key = "", name ="";
				float value = 0.0F;
				boolean parsed = false;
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
							name = s;
						}
					}
					else if(i==2)
					{
						s = reader.readLine();
						if(s == null)
						{
							hit_null = true;
						}
						else
						{
							try
							{
								// Float.parseFloat ignores surrounding whitespace, so " 2.5"
								// becomes 2.5; text such as "n/a" throws and leaves parsed false.
								value = Float.parseFloat(s);
								parsed = true;
							}
							catch(Exception ex)
							{
								value = 0.0F;
							}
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
				
				// A record cut short by the end of the file is dropped.
				if(hit_null)
				{
					break;
				}
				
				// rows without a numeric third value are skipped
				if(parsed)
				{
					// Lines "K1", "Coarse", "2.5" produce ScaleEntry("K1", "Coarse", 2.5f).
					ScaleEntry entry = new ScaleEntry(key, name, value);
					this.entries.addElement(entry); 
				}
			}
		}
		catch(EOFException eof)
		{
			// end of file: keep the rows read so far
		}
		catch(Exception e)
		{
			// Records read before an error stay in entries and are delivered with errored set.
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
					listener.onTripleListLoaded(this.entries, this.errored, this.errorLog);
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
					// Here the listener gets null rather than any partial list.
					listener.onTripleListLoaded(null, this.errored, this.errorLog);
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
