/*
 * Downloads a zip archive from a url into a shared temporary file, unpacks it into a destination
 * directory and reports to a DownloadCallback. A subclass's prepare() runs first, and setSource
 * supplies the url and directory, which otherwise stay empty. download hands the url to a
 * DownloadQueue with this object as callback, and onAllPartsDownloaded then extracts the archive
 * and deletes the temporary file. execute cancels both helpers and suppresses the report.
 */
package milator.network;

import java.io.IOException;

import milator.storage.AppSettings;
import milator.util.FileUtil;
import milator.util.Task;

public abstract class DownloadTask implements Runnable, Task, DownloadListener, DownloadCallback2 
{
	private String url;
	private String destDir;
	private DownloadCallback listener;
	private boolean failed;
	private String message;
	private volatile boolean cancelled;
	private DownloadQueue downloader;
	private ZipUnpacker unzipper;
	
	protected abstract boolean prepare();
	
	public DownloadTask(DownloadCallback listener)
	{
		// resetFields also clears listener, so the assignment must come after it.
		this.resetFields();
		this.listener = listener;
	}
	
	private void unzipFile(String srcFile, String destDir)
	{
		unzipper = new ZipUnpacker(this);
		this.unzipper.addEntry(srcFile, destDir);
		unzipper.extractAll();
	}
	
	private void resetFields()
	{
		this.url = "";
		this.destDir = "";
		this.listener = null;
		this.failed = false;
		this.message = "";
		this.cancelled = false;
		this.downloader = null;
		this.unzipper = null;
	}
	
	public boolean isCancelled()
	{
		return this.cancelled;
	}
	
	/**
	 * Unless overridden, every task uses the same path: a base of "base" becomes "base/tmp.zip".
	 */
	protected String tempZipPath()
	{
		String baseDir = AppSettings.getInstance().getBaseDirAlt();
		if(!baseDir.endsWith("/"))
			baseDir = baseDir + "/";
		String tmpFile = baseDir + "tmp.zip";
		return tmpFile;
	}
	
	private void downloadArchive()
	{
		String unzipDir = this.destDir;
		if(!FileUtil.createDir(unzipDir))
		{
			this.failed = true;
			this.message = "Could not create unzip dir:" + unzipDir;
			return;
		}
		
		downloader = new DownloadQueue(this);
		String tmpFile = this.tempZipPath();
		this.downloader.enqueue(this.url, tmpFile, null);
		downloader.start();
	}

	public void onStart(String url)
	{
		
	}
	
	public void onMessage(String message)
	{
		
	}
	
	protected void setSource(String url, String destDir)
	{
		this.url = url;
		this.destDir = destDir;
	}
	
	/**
	 * Each part overwrites failed, so only the last part's flag survives, while messages
	 * concatenate.
	 */
	public void onPartDone(String url, boolean failed, String message)
	{
		this.failed = failed;
		this.message += message;
	}
	
	public void onFinished(boolean failed, String message)
	{
		this.failed = failed;
		this.message += message;
	}
	
	public void onAllPartsDownloaded()
	{
		String tmpFile = this.tempZipPath();
		this.unzipFile(tmpFile, this.destDir);
		try
		{
			FileUtil.deleteFile(tmpFile);
		}catch (Exception e)
		{
			
		}
	}
	
	public void download()
	{
		try
		{
			if(!prepare())
			{
				throw new IOException("Error preapring for preDownload " + destDir);
			}
			downloadArchive();
			// The report is skipped once cancelled, whether the run succeeded or threw.
			if(!isCancelled())
			{
				if(null != this.listener)
					this.listener.onComplete(this.url, failed, message);
			}
		}
		catch(Exception ex)
		{
			// Exception text, including a false prepare(), is appended to any existing message.
			if(!isCancelled())
			{
				if(null != this.listener)
				{
					this.failed = true;
					this.message += ex.toString();
					this.listener.onComplete(this.url, this.failed, this.message);
				}
			}
		}
	}
	
	// cancels the running download and unzip
	public void execute()
	{
		// Each helper is cancelled in its own try, so a failure cancelling the downloader still
		// lets the unzipper be cancelled.
		try
		{
			cancelled = true;
			if(null != downloader)
			{
				downloader.execute();
				this.downloader = null;
			}
		}
		catch(Exception ex){}
		try
		{
			if(null != this.unzipper)
			{
				this.unzipper.execute();
				this.unzipper = null;
			}
		}
		catch(Exception ex){}
	}
	
	public void run()
	{
		download();
	}
}
