/*
 * Downloads one map from the map store and installs it. processLoop runs rounds of startDownload,
 * which sends a part-list request through a FetchQueue with this object as its listener.
 * onResponse parses the XML reply into a PartList, queues every part on a DownloadQueue and runs
 * it. onAllPartsDownloaded then combines the parts and unzips them into the map root. The flags
 * failed, waiting and cancelled carry outcomes from these callbacks back to the loop, and the
 * synchronized blocks in execute and processLoop make exactly one of them call onReady after a
 * cancel.
 */
package milator.network;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import milator.storage.AppSettings;
import milator.storage.KeyCache;
import milator.storage.MapStore;
import milator.storage.MapStoreClient;
import milator.storage.ProductVariant;
import milator.util.FileUtil;
import milator.util.Logger;
import milator.util.Task;

public class MapDownloader implements Runnable, Task, DownloadListener, RequestCallback, DownloadCallback2
{
	private DownloadListener2 listener; 
	private String mapName; 
	private String mapFileName;
	private DownloadQueue downloadQueue;
	private FetchQueue initialDownloader; 
	private MapStore fileManager;
	private AppSettings settings; 
	private PartList partList;
	/**
	 * Set true only by execute; volatile so the download thread's loops and callbacks see a cancel
	 * made from another thread.
	 */
	private volatile boolean cancelled;
	private ZipUnpacker unzipper;
	private boolean cleanupEnabled;
	/**
	 * Taken from each reply's nextpart attribute; non-null makes processLoop run another round.
	 * startDownload sends it in the part-list request.
	 */
	private String nextPartUrl;
	/**
	 * Copy of nextPartUrl made between rounds; it goes into each part's download params.
	 */
	private String currentPartUrl;
	/**
	 * True after a backoff reply; processLoop then sleeps in waitForServer before the next
	 * request.
	 */
	private boolean waiting;
	/**
	 * Set by reportError and never cleared; it ends processLoop and skips finishDownload.
	 */
	private boolean failed;
	private DownloadTimer logger;
	private long startTime;
	/**
	 * Becomes true only after processLoop has finished its cleanup; execute reads it under the
	 * lock.
	 */
	private volatile boolean ready;
	private boolean expiryDisabled = false;
	/**
	 * Default expiry of ten days, 10*24*60*60 = 864000 seconds; a disableexpiry attribute replaces
	 * it.
	 */
	private double expirySeconds = 10 * 24 * 60 * 60;
	private KeyCache authStore = null;
	private Context context = null;
	/**
	 * Default server time in milliseconds, replaced by the reply's sts value times 1000.
	 */
	private long serverTimeMillis = 1333238400000L;
	int state = 0;

	public MapDownloader(DownloadListener2 listener, String mapName, String mapFileName, Context context)
	{
		this.listener = listener;
		this.mapName = mapName;
		this.mapFileName = mapFileName;
		this.context = context;
		this.downloadQueue = null;
		this.initialDownloader = null;
		this.fileManager = MapStore.getInstance();
		this.settings = AppSettings.getInstance();
		this.partList = null;
		this.cancelled = false;
		this.unzipper= null;
		cleanupEnabled = true;
		waiting = false;
		this.failed = false;
		this.nextPartUrl = null;
		this.currentPartUrl = null;
		logger = null;
		this.startTime = System.currentTimeMillis();
		this.ready = false;
		expiryDisabled = false;
		this.expirySeconds = 10 * 24 * 60 * 60;
		this.authStore = null;
	}
	boolean isWaiting()	{ return waiting; }
	void setWaiting(boolean waiting) {this.waiting = waiting;}

	private boolean hasNextPart()
	{
		return nextPartUrl != null;
	}
	
	/**
	 * nextPartUrl keeps its value; parsePartList sets or clears it on the next reply that is
	 * neither a backoff nor an error.
	 */
	private void advanceNextPart()
	{
		currentPartUrl = nextPartUrl;
	}
	private void setNextPart(String nextPartUrl)
	{
		this.nextPartUrl = nextPartUrl;
	}
	
	/**
	 * Returns true when the root is an info element with a non-empty backoff attribute, or when
	 * the first descendant info element has one. DOM getAttribute returns an empty string for a
	 * missing attribute, so the empty test is the real check. Any exception yields false.
	 */
	private boolean hasBackoff(Element rootElement)
	{
		boolean hasBackOff = false;
		try
		{
			String tag = rootElement.getTagName();
			if (tag != null && tag.equals("info"))
			{
				String backOffStr = rootElement.getAttribute("backoff");
				if (backOffStr != null)
				{
					if (!backOffStr.equals(""))
					{
						hasBackOff = true;
					}
				}
			}
			NodeList nl = rootElement.getElementsByTagName("info");
			if (nl.getLength() > 0)
			{
				Node errNode = nl.item(0);
				if (errNode.getNodeType() != Node.ELEMENT_NODE) { return false; }
				Element errElement = (Element) errNode;
				String backOffStr = errElement.getAttribute("backoff");
				if (backOffStr != null)
				{
					if (!backOffStr.equals(""))
					{
						hasBackOff = true;
					}
				}
			}
		}
		catch (Exception ex)
		{

		}
		return hasBackOff;
	}

	/**
	 * On success it saves the map record with the server time and expiry from the part list, then
	 * passes the debug timing summary to onComplete. If saving fails it reports an error and
	 * deletes the map instead. On failure it reports and deletes. In every case it then removes
	 * the combined zip and the tmp folder.
	 */
	public void finishDownload(boolean failed, String errorMessage)
	{
		if (!failed)
		{
			boolean ok = true;
			try
			{
				fileManager.saveRecord(
					mapName, 
					mapFileName,
					this.serverTimeMillis,
					expirySeconds,
					expiryDisabled
					);
			}
			catch (Exception ex)
			{
				ok = false;
				// A caller-supplied message wins over the save exception; processLoop passes an
				// empty string, so the exception text is used.
				reportError((errorMessage != null && errorMessage.length() > 0) ? errorMessage
						: "Error saving the map record " + ex.toString(), 0);
				deleteMapFile();
			}
			if (ok)
			{
				String errMessage = getLogText();
				listener.onComplete(errMessage);
			}
		}
		else
		{
			reportError(errorMessage, 0);
			deleteMapFile();
		}
		String zippedMapFileUrl = resolvePath(mapName, mapFileName);
		try
		{
			FileUtil.deleteFile(zippedMapFileUrl);
		}
		catch (Exception ex)
		{			
		}
		deleteTmpFolder();
	}

	/**
	 * Deletes each listed part, then fname; either may be null. The first exception silently stops
	 * the remaining deletions.
	 */
	private void deleteParts(String fname, Vector vec)
	{
		try
		{
			if (vec != null)
			{
				Enumeration partList = vec.elements();
				while (partList.hasMoreElements())
				{
					String partname = (String) partList.nextElement();
					FileUtil.deleteFile(partname);
				}
			}

			if (fname != null)
			{
				FileUtil.deleteFile(fname);
			}
		}
		catch (Exception ex)
		{

		}

	}
	/**
	 * The unpacker is kept in a field so execute can reach it during extraction. Its failure flag
	 * is turned into an IOException carrying the unpacker's message.
	 */
	private void unzip(String fname, String dirname) throws IOException
	{
		reportProgress("Unzipping:" + fname);

		this.unzipper = new ZipUnpacker(this);
		unzipper.addEntry(fname, dirname);
		unzipper.extractAll();

		if (unzipper.isFailed())
		{
			//Handle error
			String unzipErrMessage = unzipper.getErrorMessage();
			throw new IOException(unzipErrMessage);
		}
	}
	/**
	 * Timing is tracked only in debug mode, and the DownloadTimer is created on first use. Each id
	 * is logged with completed false at a phase's start and true at its end: id 2 brackets
	 * waitForServer and id 1 the combine-and-unzip step.
	 */
	private void logState(short id, boolean completed)
	{
		if (FileUtil.debugMode)
		{
			if (logger == null)
			{				
				logger = new DownloadTimer();
			}
			logger.track(id, completed);
		}
	}

	/**
	 * Empty when debug mode was off, because logger then stays null.
	 */
	private String getLogText()
	{
		String errMessage = "";
		if (logger != null)
		{
			errMessage = logger.summary();
		}
		return errMessage;
	}
	/**
	 * Reads the message from the root if it is an error element, or else from the first descendant
	 * error element. It returns null when neither exists, and callers treat null as no error.
	 * reasrefcode[0] is set to 2 for trial_expired, 1 for prompt_in_app and 0 otherwise. The
	 * message is the first child's node value, or a fixed text when the element has no child.
	 */
	private String parseError(Element rootElement, int[] reasrefcode)
	{
		try
		{
			String tag = rootElement.getTagName();
			if (tag != null && tag.equals("error"))
			{
				String errcode="";
				reasrefcode[0] = 0;
				String reason = rootElement.getAttribute("reason");
				if (reason != null)
				{
					if (reason.equals("trial_expired"))
					{
						reasrefcode[0] = 2;
					}
					else if (reason.equals("prompt_in_app"))
					{
						reasrefcode[0] = 1;
					}
				}
				errcode = "Empty Error Tag.";
				Node errNode = rootElement.getFirstChild();
				if (errNode != null)
				{
					errcode = errNode.getNodeValue();
				}
				return errcode;
			}
			NodeList nl = rootElement.getElementsByTagName("error");
			if (nl.getLength() > 0)
			{
				String errcode="";
				Node errNode = nl.item(0);
				if (errNode.getNodeType() != Node.ELEMENT_NODE) { return null; }
				Element errElement = (Element) errNode;
				reasrefcode[0] = 0;
				String reason = errElement.getAttribute("reason");
				if (reason != null)
				{
					if (reason.equals("trial_expired"))
					{
						reasrefcode[0] = 2;
					}
					else if (reason.equals("prompt_in_app"))
					{
						reasrefcode[0] = 1;
					}
				}
				errcode = "Empty Error Tag.";
				Node errMesgNode = errElement.getFirstChild();
				if (errMesgNode != null)
				{
					errcode = errMesgNode.getNodeValue();
				}
				return errcode;
			}
		}
		catch (Exception ex)
		{

		}
		return null;
	}

	/**
	 * Reads the reply in three tiers. A backoff sets waiting and returns an empty list. An error
	 * is stored on the list. Otherwise the list's attributes and part names are read, and
	 * nextPartUrl is updated only in this tier.
	 */
	private PartList parsePartList(String response) throws IOException, ParserConfigurationException, SAXException
	{
		PartList partList = new PartList(this);
		// Parse the part list xml returned by the server.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities in the server response.
		try
		{
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (ParserConfigurationException ex)
		{
			// Parser does not support these features.
		}
		DocumentBuilder db = dbf.newDocumentBuilder();
		// Explicit UTF-8 gives the parser the same bytes whatever the platform's default charset
		// is.
		Document doc = db.parse(new ByteArrayInputStream(response.getBytes("UTF-8")));

		//Get the root element of the document
		Element rootElement = doc.getDocumentElement();
		// normalize merges adjacent text nodes, so getFirstChild in parseError returns the whole
		// message text.
		rootElement.normalize();
		if (hasBackoff(rootElement))
		{
			setWaiting(true);
			logState((short) 0, true);
		}
		else
		{
			int[] reasrefcode  =new int[]{-1};
			String error = parseError(rootElement, reasrefcode);
			if (error != null)
			{
				// Code 2 is kept, code 1 is kept only when isAstoreUkOrCa is true, and any other
				// value becomes 0. For example, prompt_in_app on another variant is reported with
				// code 0.
				if (reasrefcode[0] != 2)
				{
					if (reasrefcode[0] == 1)
					{
						if (!ProductVariant.isAstoreUkOrCa())
						{
							reasrefcode[0] = 0;							
						}
					}
					else
					{
						reasrefcode[0] = 0;
					}
				}
				partList.setError(error, reasrefcode[0]);
			}
			else
			{
				String nextpart = rootElement.getAttribute("nextpart");
				if (nextpart != null && !nextpart.equals(""))
				{
					setNextPart(nextpart);
				}
				else
				{
					setNextPart(null);
				}
				String partnotexist = rootElement.getAttribute("partnotexists");
				if (partnotexist != null && !partnotexist.equals(""))
				{
					// partnotexists marks the list ready with no parts, so onResponse queues
					// nothing and the round ends without an error.
					partList.setReady(true);
					logState((short) 0, true);
				}
				else
				{
					partList.setMapKey(rootElement.getAttribute("mapkey"));
					String stsStr = rootElement.getAttribute("sts");
					if (stsStr != null && !stsStr.equals(""))
					{
						// sts is in seconds and may be fractional; for example, 1.5 gives 1500 ms.
						// A non-numeric value throws, and onResponse reports the list as
						// corrupted.
						serverTimeMillis = (long) (1000 * Double.parseDouble(stsStr));
					}
					String expiryStr = rootElement.getAttribute("disableexpiry");
					if (expiryStr != null && !expiryStr.equals(""))
					{
						// The attribute's number becomes the expiry in seconds and also sets
						// expiryDisabled; both go to saveRecord.
						expirySeconds = Double.parseDouble(expiryStr);
						expiryDisabled = true;
					}
					partList.setBaseUrl(rootElement.getAttribute("baseurl"));
					String sizeStr = rootElement.getAttribute("size");
					if (sizeStr != null && !sizeStr.equals(""))
					{
						// A non-numeric size throws NumberFormatException, which onResponse
						// reports as a corrupted part list.
						partList.setSize(Long.parseLong(sizeStr));
					}
					String type = rootElement.getAttribute("type");

					//Check for multi part zip files type.
					if (type != null && !type.equals("") && type.equals("multipartzip"))
					{
						parseMultipart(partList, rootElement);
					}
					else
					{
						//Handle single part zip file type.
						NodeList parts = rootElement.getElementsByTagName("part");
						int nparts = parts.getLength();
						for (int n = 0; n < nparts; ++n)
						{
							Node part = parts.item(n);
							if (part.getNodeType() != Node.ELEMENT_NODE) { throw new IOException("Invalid xml format type"); }
							Element pn = (Element) part;
							String partName = pn.getAttribute("val");
							partList.addPart(partName);
						}
					}
				}
			}
		}
		return partList;
	}
    /**
     * Sleeps 60 times for 500 ms, 30 seconds in all, posting a progress message at each step. A
     * cancel returns at the next step. An interrupt reports an error, which sets failed and ends
     * processLoop; both early returns skip the closing logState.
     */
    private void waitForServer()
    {
    	int numLoops = 60;
    	logState((short) 2, false);
    	System.out.println("Sleeping for "+numLoops+ "*500");
    	for (int i=0; i < numLoops; i++)
    	{
    		try
    		{
   				if(!isCancelled())
    			{
    				reportProgress("Please wait while your map is processed on our servers.");
    				Thread.sleep(500);
    			}
    			else
    			{
    				System.out.println("Cancelled while sleeping. So returning.");
    				return;
    			}
    		}
    		catch (Exception ex)
    		{
    			reportError("Thread inerrupted" + ex.toString(), 0);
    			return;
    		}
    	}
		reportProgress("Checking the status of your map on our servers.");
       	logState((short) 2, true);
   }

	/**
	 * Loads the KeyCache from the context once and reuses it for every later request.
	 */
	private String getAuthToken()
	{
		if (authStore == null)
		{
			authStore = new KeyCache();
			authStore.load(context);
		}
		return authStore.getValue();
	}
	/**
	 * failed is set even after a cancel, but the listener is told nothing then.
	 */
	private void reportError(String errorMessage, int refcode)
	{
		this.failed = true;
		if (listener != null && !isCancelled())
		{
			listener.onError(errorMessage, refcode);
		}
	}

	private void reportProgress(String progressMessage)
	{
		if (listener != null && !isCancelled())
		{
			listener.onProgress(progressMessage);
		}
	}
	/**
	 * Exceptions are swallowed so a cleanup failure does not replace the error already reported.
	 */
	private void deleteMapFile()
	{
		try
		{
			fileManager.deleteMap(mapName);
		}
		catch (Exception ex)
		{

		}
	}
	/**
	 * Each multipart element becomes a MultipartEntry named by its val attribute. The entry holds
	 * the val of every part element inside it, in document order.
	 */
	private void parseMultipart(PartList parent, Element rootElement) throws IOException
	{
		parent.setMultipart(true);
		NodeList multiparts = rootElement.getElementsByTagName("multipart");
		int nmparts = multiparts.getLength();
		for (int m = 0; m < nmparts; ++m)
		{
			Node multipart = multiparts.item(m);
			if (multipart.getNodeType() != Node.ELEMENT_NODE) { throw new IOException("Invalid xml format type"); }
			Element mp = (Element) multipart;
			String partName = mp.getAttribute("val");
			MultipartEntry mentry = new MultipartEntry(this);
			parent.addMultipartEntry(mentry);
			mentry.setName(partName);
			NodeList parts = mp.getElementsByTagName("part");
			int nparts = parts.getLength();
			for (int n = 0; n < nparts; ++n)
			{
				Node part = parts.item(n);
				if (part.getNodeType() != Node.ELEMENT_NODE) { throw new IOException("Invalid xml format type: part should be an Element."); }
				Element pn = (Element) part;
				String pname = pn.getAttribute("val");
				mentry.addPart(pname);
			}
		}
	}
	/**
	 * Cleanup after a cancel: removes the partly installed map, the tmp folder and the combined
	 * zip, ignoring errors.
	 */
	private void completeDownload()
	{
		try
		{
			deleteMapFile();
			deleteTmpFolder();
			String zippedMapFileUrl = resolvePath(mapName, mapFileName);
			FileUtil.deleteFile(zippedMapFileUrl);
		}
		catch (Exception ex)
		{
			
		}
	}
	private String resolvePath(String mapName, String mapFileName)
	{
		return fileManager.getMapZipPath(mapName, mapFileName);
	}

	/**
	 * Joins dir and name by plain concatenation, so dir must end with a slash. It throws
	 * IOException when the canonical result is not under dir. For example, with dir /maps/tmp1/
	 * the name ../x resolves outside and is rejected, while a.part gives /maps/tmp1/a.part.
	 */
	private static String partPath(String dir, String name) throws IOException
	{
		String path = dir + name;
		String base = new File(dir).getCanonicalPath() + File.separator;
		if (!new File(path).getCanonicalPath().startsWith(base))
		{
			throw new IOException("Invalid part name: " + name);
		}
		return path;
	}

	/**
	 * Runs one round. It builds the part-list request from the favorites, settings, auth token and
	 * nextPartUrl, and hands it to a fresh FetchQueue. New queue objects are made each round, so
	 * execute always reaches the current round's queues.
	 */
	public void startDownload()
	{
		logState((short) 0, false);
		this.downloadQueue = new DownloadQueue(this);
		this.initialDownloader = new FetchQueue(this);
		initialDownloader.setUsePolygonFetcher(true);

		Vector favorites = fileManager.getFavorites();
		// Playbook-family builds need at least one favorite before any request is sent; otherwise
		// the error sets failed and processLoop stops after this round.
		if (ProductVariant.isPlaybookFamily() && (favorites == null || favorites.size() == 0))
		{
			//Do not process any thing 
			reportError("No activation keys found. Please enter your activation key via Menu->Register", 0);
		}
		else
		{
			boolean isSp = settings.isSp();
			int sv = settings.getSv();
			MapStoreClient mapStoreClient = MapStoreClient.getInstance();
			String mapGetUrl = mapStoreClient.getMapsUrl();
			Vector params = mapStoreClient.buildMapFileRequest(mapName, favorites, isSp, sv, nextPartUrl, ProductVariant.getPackageName(), getAuthToken(), ProductVariant.isAstoreUkOrCa());
			initialDownloader.enqueue(null, mapGetUrl, params);			
			if (!isCancelled())
			{
				initialDownloader.processAll();
			}
		}
	}

	public boolean isCancelled()	{return cancelled;}

	//Runnable Implementation
	@Override
	public void run()
	{
		processLoop();
	}
	/**
	 * Each round calls startDownload, after a server wait if the previous reply was a backoff. The
	 * loop ends on failure or cancel. Otherwise it repeats while waiting is set or a nextpart was
	 * given. For example, a reply with neither ends after one round, and a backoff reply leaves
	 * waiting true so the next round sleeps first.
	 */
	public void processLoop()
	{
		ready = false;
    	// Any existing copy of the map is removed first while cleanupEnabled is true.
    	clearMapFile();
		boolean done = false;
		while (!done)
		{
			if (isWaiting())
			{
				waitForServer();
			}
			// Cleared before each request so that only a new backoff reply sets it again.
			setWaiting(false);
			startDownload();
			if (failed || isCancelled())
			{
				done = true;
			}
			
			if (!done)
			{
				done = !(isWaiting());
				
				if (hasNextPart())
				{
					advanceNextPart();
					done = false;
				}
			}
		}
		
		// finishDownload runs only on a clean end; failures were already reported by the callbacks
		// that set failed.
		if (!isCancelled() && !failed)
		{
			finishDownload(false, "");
		}
		// Shares the lock with execute, so a cancel arriving now is either seen here or finds
		// ready true there. release removes the tmp folder on every path.
		synchronized (this)
		{
			if (isCancelled())
			{
				completeDownload();
				if (listener != null)
				{
					listener.onReady();
				}
			}
			release();
			ready = true;
		}
	}

	/**
	 * Cancels from any thread. It sets the flag, then forwards execute to the fetch queue, the
	 * part queue and the unpacker so that a running step can end early. Exceptions are ignored so
	 * that every forward gets a chance to run.
	 */
	@Override
	public void execute()
	{
		try
		{
			this.startTime = System.currentTimeMillis();
			synchronized (this)
			{
				cancelled = true;

				if (ready && listener != null)
				{
					listener.onReady();
				}
			}

			if (this.initialDownloader != null)
			{
				initialDownloader.execute();
			}

			if (this.downloadQueue != null)
			{
				downloadQueue.execute();
			}

			if (this.unzipper != null)
			{
				unzipper.execute();
			}
		}
		catch (Exception ex)
		{

		}
	}
	/**
	 * Path of the current timestamped tmp directory, set by ensureTmpDir(true).
	 */
	private String tmpFolder = null;

	public void clearMapFile()
	{
		if (cleanupEnabled)
		{
			try
			{
				fileManager.deleteMap(mapName);
			}
			catch (Exception ex)
			{

			}
		}
	}
	public void deleteTmpFolder()
	{
		try
		{
			String fname = ensureTmpDir(false);
			Logger.info("TMPFOLDER:Cleaning/Deleting tmp " + fname + " at" + System.currentTimeMillis() + "forthread=" + Thread.currentThread().getId());
			FileUtil.deleteRecursive(fname);
		}
		catch (Exception ex)
		{

		}
	}
	/**
	 * With create true, it deletes the previous tmp folder (or, on first use, the new name),
	 * creates mapsDir plus tmp plus the current milliseconds, and returns that path with a
	 * trailing slash. For example, maps dir /m at time 1700 gives /m/tmp1700/. It returns null if
	 * the maps dir is unknown, the delete throws or creation fails. With create false it returns
	 * the stored folder only if it still exists.
	 */
	public String ensureTmpDir(boolean create)
	{
		String newTmpFolder = null;
		String mapsDir = MapStore.getInstance().getMapsDir();
		if (mapsDir != null)
		{
			if (!mapsDir.endsWith("/"))
			{
				mapsDir = mapsDir + "/";
			}
			if (create)
			{
				String timestampDir = (String.valueOf(System.currentTimeMillis()) + "/");
				String dirName = "tmp" + timestampDir;
				//Delete any previous tmp directory
				try
				{
					String deletefname = (tmpFolder != null) ? tmpFolder : mapsDir + dirName;
					Logger.info("TMPFOLDER:Deleting tmp " + deletefname + " at" + System.currentTimeMillis() + "forthread=" + Thread.currentThread().getId());
					FileUtil.deleteRecursive(deletefname);

				}
				catch (Exception ex)
				{
					return newTmpFolder;
				}
				String createfname = mapsDir + dirName;
				Logger.info("TMPFOLDER:Creating tmp " + createfname + " at" + System.currentTimeMillis() + "forthread=" + Thread.currentThread().getId());
				if (FileUtil.createDir(createfname))
				{
					tmpFolder = createfname;
					newTmpFolder = createfname;
				}
				else
				{
					newTmpFolder = null;
				}
			}
			else if (FileUtil.exists2(tmpFolder))
			{
				newTmpFolder = tmpFolder;
			}
		}
		return newTmpFolder;

	}

	public void release()
	{
		deleteTmpFolder();
	}


	//Implementation of DownloadListener interface for FETCHQueue

	@Override
	public void onResponse(Object object,String url, String responseStr, boolean hasError, String errorText) {
		if(hasError)
		{
			reportError("Error ocurred during maps part list download "+errorText, 0);
		}
		else
		{
			String mapsDir = ensureTmpDir(true);
			if(mapsDir==null)
			{
				reportError("Error ocurred during map dir creation", 0);
			}
			else
			{
				if (!mapsDir.endsWith("/"))
				{
					mapsDir += "/";
				}
				try
				{
					boolean isSp = settings.isSp();
					int sv = settings.getSv();			
					Vector favorites = fileManager.getFavorites();
					partList = parsePartList(responseStr);
					if (!isWaiting() && !partList.isReady())
					{				
						String errMessage = partList.getErrorMessage();
						if (errMessage != null)
						{
							reportError(errMessage, partList.getErrorCode());
						}
						else
						{				
							if (!partList.isMultipart())
							{
								MapStoreClient mapStoreClient = MapStoreClient.getInstance();
								partList.getBaseUrl();
								Enumeration parts = partList.getParts();
								while (parts.hasMoreElements())
								{
									String partName = (String) parts.nextElement();
									Vector params = mapStoreClient.buildMapDownloadParams(mapName, favorites, partName, isSp, sv, null, currentPartUrl, ProductVariant.getPackageName(), getAuthToken(), ProductVariant.isAstoreUkOrCa());
									String sourceUrl = mapStoreClient.fetchMarineMapFile();
									// partPath rejects part names that would resolve outside the
									// tmp folder.
									String destUrl = partPath(mapsDir, partName);
									downloadQueue.enqueue(sourceUrl, destUrl, params);
								}
							}
							else
							{
								Enumeration multipartEntries = partList.getMultipartEntries();
								if (multipartEntries != null)
								{
									MapStoreClient mapStoreClient = MapStoreClient.getInstance();
									while (multipartEntries.hasMoreElements())
									{
										MultipartEntry mentry = (MultipartEntry) multipartEntries.nextElement();
										String prefixFileName = mentry.getName();
										// Checks that prefix.zip, which onAllPartsDownloaded
										// writes later, stays inside the tmp folder.
										partPath(mapsDir, prefixFileName + ".zip");
										Enumeration parts = mentry.getParts();
										while (parts.hasMoreElements())
										{
											String partName = (String) parts.nextElement();
											Vector params = mapStoreClient.buildMapDownloadParams(mapName, favorites, partName, isSp, sv, prefixFileName, currentPartUrl, ProductVariant.getPackageName(), getAuthToken(), ProductVariant.isAstoreUkOrCa());
											String sourceUrl = mapStoreClient.fetchMarineMapFile();
											// Part files are named by prefix plus part name; for
											// example, prefix a and part 01 give a01 in the tmp
											// folder.
											String destUrl = partPath(mapsDir, prefixFileName + partName);
											System.out.println(sourceUrl + " " + destUrl);
											downloadQueue.enqueue(sourceUrl, destUrl, params);
										}
									}
								}
							}
							if (!isCancelled())
							{
								// Runs synchronously: the DownloadQueue calls onStart, onPartDone
								// and onAllPartsDownloaded on this object before returning.
								downloadQueue.runQueue();
							}
						}
					}
				}
				catch (Exception ex)
				{
					if(responseStr==null)
						responseStr="null";				
					reportError("Part list got corrupted during download " + ex.toString()+"response="+responseStr, 0);
				}
			}
		}
	}

	@Override
	public void onDone() {
	}

	@Override
	public void onError(String errorText) {
	}

	@Override
	public void onFinished(boolean error, String errorText) {
	}
	@Override
	public void onMessage(String message) {

	}
	/**
	 * Combines the downloaded parts in list order with FileUtil.writeLines, deletes the parts and
	 * unzips the result. The single-part layout writes to the map's zip path and unzips into
	 * getMapRoot(mapName, null, false). The multipart layout builds prefix.zip per entry in the
	 * tmp folder. Any failure reports an error, removes the map and returns, leaving failed set
	 * for processLoop.
	 */
	@Override
	public void onAllPartsDownloaded()
	{	
		logState((short) 0, true);
		logState((short) 1, false);
		String mapsDir = ensureTmpDir(false);
		if (mapsDir == null)
		{
			reportError("Error: Map directory should exist when all parts have been downloaded.", 0);
		}
		else
		{
			if (!mapsDir.endsWith("/"))
			{
				mapsDir += "/";
			}
			// partList stays null when no part-list reply was parsed.
			if (partList == null)
			{
				reportError("Error: Map part list should have been created by now.", 0);
			}
			else
			{
				if (!partList.isMultipart())
				{
					Vector paths = new Vector();
					Enumeration parts = partList.getParts();
					while (parts.hasMoreElements())
					{
						String partName = (String) parts.nextElement();
						String fullPath = mapsDir + partName;
						paths.addElement(mapsDir + partName);
					}
					String zippedMapFileUrl = resolvePath(mapName, mapFileName);
					try
					{
						// A cancel before a long step returns without an error; processLoop then
						// cleans up through completeDownload.
						if (isCancelled()) { return; }
						FileUtil.writeLines(zippedMapFileUrl, paths);
					}
					catch (Exception ex)
					{
						Logger.info("Error combining the map parts!! " + ex.toString());
						StringBuffer buffer = new StringBuffer();
						buffer.append("Error combining the map parts!! " + ex.toString() + "\n");
						buffer.append("zippedMapFileUrl=" + zippedMapFileUrl + "\n");
						Enumeration pathsEnum = paths.elements();
						while (pathsEnum.hasMoreElements())
						{
							String pathName = (String) pathsEnum.nextElement();
							buffer.append(pathName + "\n");
						}
						reportError(buffer.toString(), 0);
						deleteMapFile();
						return;
					}

					deleteParts(null, paths);
					String directoryName = fileManager.getMapRoot(mapName, null, false);
					try
					{
						if (isCancelled()) { return; }
						unzip(zippedMapFileUrl, directoryName);
					}
					catch (Exception ex)
					{
						reportError("Error unzipping " + ex.toString(), 0);
						deleteMapFile();
						return;
					}
				}
				else
				{
					Enumeration multipartEntries = partList.getMultipartEntries();
					if (multipartEntries != null)
					{
						// Every entry unzips into the same root, obtained once with create true.
						String directoryName = fileManager.getMapRoot(mapName, mapFileName, true);
						while (multipartEntries.hasMoreElements())
						{
							MultipartEntry mentry = (MultipartEntry) multipartEntries.nextElement();
							String prefix = mentry.getName();
							Vector paths = new Vector();
							Enumeration parts = mentry.getParts();
							while (parts.hasMoreElements())
							{
								String partName = (String) parts.nextElement();
								paths.addElement(mapsDir + prefix + partName);
							}
							String zippedFileUrl = mapsDir + prefix + ".zip";
							//Now the parts are combined into one zip file
							try
							{
								if (isCancelled()) { return; }
								FileUtil.writeLines(zippedFileUrl, paths);
							}
							catch (Exception ex)
							{

								StringBuffer buffer = new StringBuffer();
								buffer.append("Error combining the map parts!! " + ex.toString() + "\n");
								buffer.append("zippedFileUrl=" + zippedFileUrl + "\n");
								Enumeration pathsEnum = paths.elements();
								while (pathsEnum.hasMoreElements())
								{
									String pathName = (String) pathsEnum.nextElement();
									buffer.append(pathName + "\n");
								}
								reportError(buffer.toString(), 0);
								deleteMapFile();
								return;
							}
							deleteParts(null, paths);
							//Now comes the unzip part
							try
							{
								if (isCancelled()) { return; }
								unzip(zippedFileUrl, directoryName);
							}
							catch (Exception ex)
							{
								reportError("Error unzipping " + ex.toString(), 0);
								deleteMapFile();
								return;
							}
							// Each entry's zip is removed after a successful unzip; the
							// single-part zip is instead removed by finishDownload.
							deleteParts(zippedFileUrl, null);
						}
					}
				}
				logState((short) 1, true);
			}
		}
	}

	/**
	 * An error reports, which sets failed, and removes the map; success only posts progress.
	 */
	@Override
	public void onPartDone(String reqName, boolean error,
		String message) {
		if(error)
		{
			reportError(message,0);
			deleteMapFile();
		}
		else
		{
			reportProgress("Successfully downloaded "+reqName);
		}

	}

	@Override
	public void onStart(String partName)
	{
		reportProgress("Starting download "+partName);

	}

}
