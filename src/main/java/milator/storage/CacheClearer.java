/*
 * Runnable that clears the base-map cache directory, if it exists, and reports the outcome through
 * ResultListener2. Errors are caught and collected in failed and errorLog; cancelling through
 * execute() only suppresses the callback and does not stop the deletion.
 */
package milator.storage;

import milator.util.FileUtil;
import milator.util.Task;

public class CacheClearer implements Runnable, Task
{
	private ResultListener2 listener ;
	
	/**
	 * Volatile because execute() may set it from a thread other than the one running run().
	 */
	private volatile boolean cancelled;
	
	private boolean failed;
	
	private String errorLog;
	
	public CacheClearer(ResultListener2 listener )
	{
		this.listener = listener;
		this.cancelled = false;
		this.failed = false;
		this.errorLog = "";
	}
	
	private boolean isCancelled()
	{
		return this.cancelled;
	}
	
	private void clearCache()
	{
		try
		{
			String cacheDir = BaseMapUtils.getBaseMapCacheDir();	
			if (FileUtil.exists2(cacheDir))
			{
				FileUtil.clearDirectory(cacheDir);
			}
		}
		catch (Exception ex)
		{
			this.failed = true;
			this.errorLog += ex.toString();
		}
	}
	
	private void clearCacheAndNotify()
	{
		try
		{
			clearCache();
			if (this.listener != null && !isCancelled())
			{
				listener.onResult(this.failed, this.errorLog);
			}		
		}
		catch (Exception ex)
		{
			this.failed = true;
			this.errorLog += ex.toString();
			if (this.listener != null && !isCancelled())
			{
				listener.onResult(this.failed, this.errorLog);
			}					
		}	
	}
	
	@Override
	public void execute()
	{
		this.cancelled = true;
	}
	
	@Override
	public void run()
	{
		clearCacheAndNotify();
	}
}
