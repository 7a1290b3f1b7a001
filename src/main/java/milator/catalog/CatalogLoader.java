/*
 * Loads one catalog file and hands its rows to a CatalogListener. The file's extension picks the
 * reader: type 0 goes to TripleFileLoader, other known types to PairFileLoader. That reader calls
 * back into this object, which stores entries, error flag and log before load() passes them on.
 * Cancelling through execute() only suppresses the final notification.
 */
package milator.catalog;

import java.util.Vector;

import milator.util.Task;

public class CatalogLoader implements Runnable, PairListListener, TripleListListener, Task
{
	private int fileType;
	private int catalogId;
	private String fileName;
	private CatalogListener listener;
	private boolean error;
	private String errorMessage;
	private volatile boolean cancelled;
	
	private PairFileLoader pairLoader;
	private TripleFileLoader tripleLoader;
	
	private Vector entries;
	
	public CatalogLoader(int catalogId, String fileName, CatalogListener listener)
	{
		this.catalogId = catalogId;
		this.fileName = fileName;
		this.listener = listener;
		this.error = false;
		this.errorMessage = "";
		this.cancelled = false;
		this.pairLoader = null;
		this.tripleLoader = null;
		this.entries = null;
	}
	
	private void loadCatalog()
	{
		CatalogPaths cp = CatalogPaths.getInstance();
		
		this.fileType = cp.typeForFile(this.fileName);
		// Unknown extensions never touch the disk; the listener gets -1, null entries and this
		// message.
		if(this.fileType == -1)
		{
			this.error = true;
			this.errorMessage = "Unknown RNC catalog file type";
			this.entries = null;
		}
		else
		{
			String path = cp.pathFor(this.catalogId, this.fileName);
			
			// .maps files hold three values per row, the others two
			if(this.fileType == 0)
			{
				tripleLoader = new TripleFileLoader(path, this);
				tripleLoader.load();
			}
			else
			{
				// Both readers call back before their load() returns, so entries is set by the
				// time the listener below runs.
				pairLoader = new PairFileLoader(path, this);
				pairLoader.load();
			}			
		}		
	}

	@Override
	public void execute()
	{
		cancelled = true;
	}

	@Override
	public void onTripleListLoaded(Vector triples, boolean errored,
			String errorLog)
	{
		this.error = errored;
		this.errorMessage = errorLog;
		this.entries = triples;
	}

	@Override
	public void onPairListLoaded(Vector pairs, boolean errored, String errorLog) 
	{
		this.error = errored;
		this.errorMessage = errorLog;
		this.entries = pairs;
	}
	
	public boolean isCancelled()
	{
		return cancelled;
	}
	
	public void load()
	{
		try
		{
			loadCatalog();
			if(!isCancelled())
			{
				if(this.listener != null)
				{
					this.listener.onLoaded(this.fileType, this.entries, this.error, this.errorMessage);
				}
			}
		}
		catch(Exception ex)
		{
			// Any exception drops entries even if a reader already delivered some, and appends its
			// text to the message.
			entries = null;
			this.error = true;
			this.errorMessage += ex.toString();
			if(!isCancelled())
			{
				if(this.listener != null)
				{
					this.listener.onLoaded(this.fileType, this.entries, this.error, this.errorMessage);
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
