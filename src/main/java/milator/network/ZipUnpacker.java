/*
 * Extracts queued zip archives into target directories, streaming each entry to disk. addEntry
 * queues an archive and a directory, forcing a trailing slash; processEntries then extracts them
 * in order, stopping at cancellation or the first failure. extractZip rejects entries that resolve
 * outside the directory, creates parent directories, skips directory entries and copies file
 * bytes, or in mosaic mode passes an existing ".ext" file's data to BitmapUtils.patchAndSave.
 * Errors land in failed and errorMessage; run reports them through onFinished, while extractAll
 * leaves callers to read isFailed and getErrorMessage.
 */
package milator.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import milator.util.BitmapUtils;
import milator.util.FileUtil;
import milator.util.FormPart;
import milator.util.StringUtils;
import milator.util.Task;

/**
 * File extractor to handle zip files. 
 */
public class ZipUnpacker implements Runnable, Task
{
	private boolean mosaic = false;
	private DownloadListener listener;
	private boolean failed;
	private String errorMessage;
	/**
	 * Set by execute from any thread and checked before each archive, each entry and each write.
	 */
	private volatile boolean cancelled;
	/**
	 * FormPart items whose name is the zip path and whose value is the target directory ending in
	 * a slash.
	 */
	private Vector entries;
	
	/**
	 * Non-IO exceptions, such as those from decoding, are wrapped as IOException.
	 */
	private void saveBitmap(String destFile, InputStream stream) throws IOException
	{
		try
		{
			Bitmap unmasked = BitmapFactory.decodeStream(stream);
			BitmapUtils.patchAndSave(destFile, unmasked);
		}
		catch(IOException ie)
		{
			throw ie;
		}
		catch(Exception ex)
		{
			throw new IOException(ex.toString());
		}
	}
	
	/**
	 * Copies only the current zip entry, because ZipInputStream reads return -1 at that entry's
	 * end; the input stream stays open for the next entry.
	 */
	private void writeStream(String destFile, InputStream stream) throws IOException
	{
		FileOutputStream output = null;
		try
		{
			File f = new File(destFile);
			output = new FileOutputStream(f);
			FileChannel chnl = output.getChannel();
			chnl.truncate(0);
			final int BSIZE = 256;
			byte[] buffer = new byte[BSIZE];
			int n = 0;
			while( -1 != (n = stream.read(buffer)))
			{
				output.write(buffer, 0, n);
			}
		}
		catch (Exception ex)
		{
			throw new IOException(ex.toString());
		}
		finally
		{
			if(null != output)
			{
				try
				{
					output.close();
				}
				catch(IOException ie)
				{}
			}
		}
	}
	
	/**
	 * Canonical paths are compared: base "/data/x" with entry "../y" resolves to "/data/y", which
	 * lacks the prefix "/data/x/" and is rejected. The separator in the prefix stops "/data/xy"
	 * from passing as inside "/data/x".
	 */
	private static boolean isWithinDir(String baseDir, String entryName) throws IOException
	{
		String base = new File(baseDir).getCanonicalPath();
		String target = new File(baseDir + entryName).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}
	
	private void extractZip(String zipFile, String targetBaseDir)
	{
		InputStream inputStream = null;
		ZipInputStream zipInputStream = null;
		try
		{
			File f = new File(zipFile);
			inputStream = new FileInputStream(f);
			zipInputStream = new ZipInputStream(inputStream);
			ZipEntry zentry = null;
			// Parent path of the previous entry, null for top-level entries, used to skip repeated
			// directory checks.
			String lastDir = null;
			while(null != (zentry = zipInputStream.getNextEntry()))
			{
				// see if we have to cancel
				if(isCancelled())
					break;
						
				String entryName = zentry.getName();
				if(!isWithinDir(targetBaseDir, entryName))
				{
					throw new IOException("Invalid entry path " + entryName);
				}
				int plen = entryName.length()-1;
				String path = null;
				// An entry "a/b/c.txt" gives path "a/b"; names without a slash create no
				// directories.
				int pos = entryName.lastIndexOf('/');
				// create the entry's parent directories unless the previous entry 
				// was in the same directory
				boolean mkdir = true;
				if(-1 != pos)
				{
					path =entryName.substring(0, pos);
					if(null != lastDir)
					{
						if(lastDir.equals(path))
						{
							mkdir = false;
						}
					}
					if(mkdir)
					{
						String dstPath = targetBaseDir + path;
						if(!dstPath.endsWith("/"))
							dstPath += "/";
						// skip creation of dirs if we already have them
						if(!FileUtil.exists2(dstPath))
						{
							mkdir = true;
						}
						else
						{
							mkdir = false;
						}
					}
					if(mkdir)
					{
						if(!FileUtil.createDirs(targetBaseDir, StringUtils.split(path, "/")))
						{
						
							throw new IOException("Error creating dirs for " + entryName);
						}
					}
				}
				
				// if the current entry is a directory, just skip it
				if(zentry.isDirectory())
				{
					lastDir = path;
					continue;
				}
				// if we have a file, then we have to check what kind of file it is
				String destFile = targetBaseDir + entryName;
				
				// saveBmp true means a raw byte copy; only an existing ".ext" file in mosaic mode
				// goes to saveBitmap instead.
				boolean saveBmp = true;
				if(mosaic && destFile.endsWith(".ext"))
				{
					if(FileUtil.exists2(destFile))
						saveBmp = false;
				}
				
				if(isCancelled())
					break;
				if(saveBmp)
				{
					listener.onMessage(entryName);
					writeStream(destFile, zipInputStream);
				}
				else
				{
					listener.onMessage("Mosaicing " + entryName);
					this.saveBitmap(destFile, zipInputStream);
				}
				
				lastDir = path;
			}
		}
		catch(Exception ex)
		{
			// Any error, including a rejected path, stops this archive, and processEntries then
			// skips the remaining archives.
			this.errorMessage = ex.toString();
			this.failed = true;
		}
		finally
		{
			if(null != zipInputStream)
			{
				try{zipInputStream.close();}catch(Exception e){}
			}
			if(null != inputStream)
			{
				try{inputStream.close();}catch(Exception e){}
			}
		}
		
	}
	
	private void processEntries()
	{
		Enumeration eChild = entries.elements();
		FormPart part = null;
		while(eChild.hasMoreElements())
		{
			part = (FormPart)eChild.nextElement();
			String zipFile = (String)part.name;
			String dstDir = (String)part.value;
			// Cancellation breaks without setting failed, so runExtraction then reports no
			// failure.
			if(isCancelled())
			{
				break;
			}
			extractZip(zipFile, dstDir);
			if(failed)
			{
				break;
			}
		}
	}
	
	// cancels the extraction
	public void execute()
	{
		this.cancelled = true;
	}
	
	public ZipUnpacker(DownloadListener listener)
	{
		this.listener = listener;
		failed = false;
		errorMessage = "";
		entries = new Vector();
		cancelled = false;
	}
	
	public void addEntry(String zipFile, String targetDir)
	{
		if(!targetDir.endsWith("/"))
			targetDir += "/";
		this.entries.addElement(new FormPart(zipFile, targetDir));
	}
	
	public void setMosaic(boolean mos)
	{
		mosaic = mos;
	}
	
	public void runExtraction()
	{
		processEntries();
		if(failed)
		{
			listener.onFinished(true, errorMessage);
		}
		else
		{
			listener.onFinished(false, "");
		}
	}
	
	/**
	 * Does not call onFinished; results must be read through isFailed and getErrorMessage.
	 */
	public void extractAll()
	{
		processEntries();
	}
	
	public boolean isFailed()
	{
		return this.failed;
	}
	
	public String getErrorMessage()
	{
		return this.errorMessage;
	}
	
	public boolean isCancelled()
	{
		return this.cancelled;
	}
	
	public void run()
	{
		runExtraction();
	}
}
