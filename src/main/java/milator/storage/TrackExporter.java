/*
 * Exports tracks either as gzipped GPX files in the configured export directory or by uploading
 * each one and reading the server's XML reply, then reports counts and logs to a ResultListener.
 * Callers add tracks or waypoints and set modes before run(); run() first turns any waypoints into
 * a temporary file added as a track, then takes one path: every stored track (waypoint mode),
 * saving the list to files, or uploading the list. Counters, failure and empty logs, errorFlag and
 * errorMessage are shared by all paths and feed both status messages and the final report.
 * execute() cancels by making cancelToken non-null, which the loops poll.
 */
package milator.storage;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import milator.analysis.SummaryBuilder;
import milator.analysis.TrackAnalyzer;
import milator.importer.RouteStore;
import milator.importer.StoredEntry;
import milator.poi.Waypoint;
import milator.poi.WaypointCollection;
import milator.poi.WaypointManager;
import milator.util.Exportable;
import milator.util.FileUtil;
import milator.util.FormPart;
import milator.util.HttpUploader;
import milator.util.Task;

public class TrackExporter  implements Runnable, Task 
{
  	/**
  	 * Caps the failure log at the first five failures; failCount keeps counting beyond that.
  	 */
  	private static int maxFailureLog = 5;
	/**
	 * Caps emptyLog entries in the same way as maxFailureLog.
	 */
	private static int maxEmptyLog = 5;
	/**
	 * Saved file names are cut to this many characters before the index and ".gpx.gz" suffix are
	 * added.
	 */
	private static short maxFileNameLength = 16;
	
	/**
	 * Temporary directory under the base directory for waypoint files, removed and recreated on
	 * each createWaypointFilePath call.
	 */
	private static String tempDirName =  "tmpwaypt_dir";
	
	static String wptFileName = "my_wpt.poi.gz";
	/**
	 * XML tags read from an upload reply: status 0 means success, a positive isnew value triggers
	 * the account notice, and info holds text added to the report.
	 */
	private static String statusTag =  "mdff_status";
	private static String isNewTag = "mdff_isnew";
	private static String newAccountNotice =   " A new account has been created for you and a password emailed to you.\n";
	private static String infoTag = "mdff_info";
	/**
	 * Holds the info text of the first successful reply only; later replies never replace it.
	 */
	private String serverInfo  = null;
	ResultListener listener;
	
    /**
     * null means running; any non-null value means cancelled, and the token is also handed to each
     * track's writeTo.
     */
    private Object cancelToken;

    /**
     * errorFlag and errorMessage accumulate across all tracks; parseUploadResponse replaces
     * errorMessage outright when a reply cannot be parsed.
     */
    boolean errorFlag;
    
    String errorMessage;
    
    private Context context;
    
    /**
     * From AppSettings.isExportFile(): true saves tracks to files, false uploads them.
     */
    private boolean useSingleUpload;
    
    private String userName;
    
    private String sourceKey;
    
    private String sourceLabel;
    
    /**
     * Exportable items to process, filled by addTrack and by createWaypointFile.
     */
    Vector tracks;

	/**
	 * Only touched by execute(), which forwards cancellation to whichever of these is non-null.
	 */
	TrackAnalyzer uploadTask;

	SummaryBuilder downloadTask;
    
    private boolean enabled; 
    
    private boolean overwrite;
    
    private boolean waypointMode;

    private int successCount;
    
    private int alreadyCount;
    
    private int failCount;
    
    private int emptyCount;
    
    private StringBuffer failureLog;
    
    private StringBuffer emptyLog;

    /**
     * Set when a reply reports a new account, so the upload report starts with newAccountNotice.
     */
    private boolean newAccountNotice2;
    
    /**
     * Lazily created list of FormPart(track, file path) pairs for saved files; stays null when
     * nothing was saved and goes as is to onComplete.
     */
    private Vector fileResults;
    
    private WaypointCollection waypointList;
    
    public TrackExporter(ResultListener listener, String sourceKey,
    					String sourceLabel,Context context)    	
    {
      this.listener = listener;
      this.cancelToken = null;
      this.errorFlag = false;
      this.errorMessage = "";
      this.context = context;
      
      AppSettings cfg = AppSettings.getInstance();
      this.useSingleUpload = cfg.isExportFile();
      this.userName = cfg.getEmail();
      this.sourceKey = sourceKey;
      this.sourceLabel = sourceLabel;
      this.tracks = new Vector();
      
      this.uploadTask = null;
      this.downloadTask = null;
      this.enabled = true;
      this.overwrite = false;
      
      this.waypointMode = false;
      
      this.successCount = 0;
      this.alreadyCount = 0;
      this.failCount = 0;
      this.emptyCount = 0;
      
      this.failureLog = new StringBuffer();
      this.emptyLog = new StringBuffer();
      
      this.newAccountNotice2 = false;
     
      this.fileResults = null;

      this.waypointList = null;
      
      
    }
    
    /**
     * Reads the first element named tag anywhere below docElement and parses its trimmed first
     * child as base 10, e.g. <mdff_status> 0 </mdff_status> gives 0. A missing tag, a non-element
     * match, or empty or non-numeric text all throw IOException, which callers treat as an absent
     * value.
     */
    private int getIntTag(Element docElement, String tag) 
		   throws IOException
	{
		   NodeList nl = docElement.getElementsByTagName(tag);
		   Element el;
	       Node child;
		   if (nl.getLength() > 0)
		   {
			          Node tagNode = nl.item(0);
			          if (tagNode.getNodeType() == Node.ELEMENT_NODE)
			          {
			        	  el = (Element)tagNode;
			        	  child = el.getFirstChild();
			        	  String value = "";
			        	  if (child != null)
			        		  value = child.getNodeValue().trim();
			        	  int ival = 0;
			        	  try
			        	  {
			        	   ival = Integer.parseInt(value, 10);
			        	  }
			        	  catch (Exception ex)
			        	  {
			        		  throw new IOException("Value could not be parsed.");
			        	  }
			        	  return ival;
			          }
			          else
			          {
			        		  throw new IOException("Element " + tag + " found is not a tag");
			          }
		    	
		   }
		   else
			        throw new IOException("Tag " + tag + " could not be found.");
		   
	}

    
    /** add a track to the list. This must be called before run() is called. */
    public void  addTrack(Exportable track)
    {
    	tracks.addElement(track);
    }
    
    public void setOverwrite(boolean mode)
    {
      this.overwrite = mode;
    }
    
    public void setWaypointMode(boolean mode)
    {
    	this.waypointMode = mode;
    }

	private void exportPendingFiles() 
	{
		try
		{
			
		    MapStore trackStore = MapStore.getInstance();
		  
		    
		    // Each key is exported with its metadata name as label; cancellation is checked before
		    // each key's export, and any exception ends the whole loop and sets errorFlag.
		    Enumeration mapKeys = trackStore.trackKeys();
		    while (mapKeys.hasMoreElements())
		    {
		    	String mapName = (String)mapKeys.nextElement();
		    	String resortLabel = (String)trackStore.getMetadata(mapName).name;
		    	
		        if (isCancelled())
		        	break;
		    	 
		    	exportTracks(mapName,resortLabel);
		    	
		     	 
		    }
		}
		catch (Exception ex)
		{
			this.errorFlag = true;
			this.errorMessage += ex.toString();
		}
	}

	/**
	 * Writes the waypoints to a fresh temporary file and adds the resulting StoredEntry to tracks,
	 * so saveAllTracks or uploadAllTracks include it.
	 */
	StoredEntry createWaypointFile(WaypointCollection waypoints) 
	   throws IOException
{

		String dest = createWaypointFilePath();		
		 
		WaypointManager wm = WaypointManager.getInstance();
		wm.writeTextFile(waypoints, dest);

		String n = describeWaypoints(waypoints);
		RouteStore rstore = RouteStore.getInstance();
		StoredEntry entry = rstore.makeEntry(dest,n);
		
		this.addTrack(entry);
		return entry;
}
	
	private static String createWaypointFilePath()
	{
		String baseDir = AppSettings.getInstance().getBaseDirAlt();
		if (!baseDir.endsWith("/"))
			baseDir += "/";
		baseDir += tempDirName + "/";
		// clear stale waypoints first
		try
		{
           // A failed delete is ignored and createDir still runs.
           FileUtil.deleteRecursive(baseDir);
		}
		catch (Exception ex)
		{
			 
		}
		FileUtil.createDir(baseDir);
		// Example: base "/data/app" gives "/data/app/tmpwaypt_dir/my_wpt" followed by the current
		// milliseconds and ".poi.gz".
		String dest = baseDir + "my_wpt" + 
		       System.currentTimeMillis() + ".poi.gz";
		return dest;
		
	}
	/**
	 * Labels by the first waypoint: "A" for one, "A,..." for several, and "waypoint" for null or
	 * empty.
	 */
	private static String describeWaypoints(WaypointCollection waypoints) 
	{
		if (waypoints != null)
		{
			int size = waypoints.size();
			if (size > 0)
			{
				String n = waypoints.waypointAt(0).getName();
				if (size == 1)
					return n;
				else
					return n + ",...";
			}
		}
		return "waypoint";
	}
	private boolean isCancelled()
	{
		return (this.cancelToken != null);
	}
	
	// waypoints must be set before run is called.
	public void setWaypoints(Waypoint  waypoint)
	{
    	if (this.waypointList == null)
    		this.waypointList = WaypointManager.createCollection(); 	
    	this.waypointList.add(waypoint);
    	// With overwrite set, uploadTrack skips the isReady check and calls setActive(false)
    	// before uploading.
    	this.setOverwrite(true);
	}
	
	public void setListener(ResultListener listener)
	{
		this.listener  = listener;
	}
    
	@Override
	public void run()
	{
		try 
		{
		  if (this.waypointList != null)
		     createWaypointFile(this.waypointList);
		  
	     // The if/else chain picks exactly one path: waypointMode wins, otherwise useSingleUpload
	     // chooses saving over uploading.
	     if (this.waypointMode)
		     exportPendingFiles();
		  
		else
		   if (useSingleUpload)
		       saveAllTracks();
		   else
			  uploadAllTracks();
		  // No report is sent once cancelled; after an exception the report is still sent, but
		  // with null in place of fileResults.
		  if (!isCancelled() && this.listener != null)
		  {
			  String log = buildReport();
			  listener.onComplete(this.errorFlag, log,this.fileResults);
		  }
		}
		catch (Exception ex)
		{
		  if (this.listener != null && !isCancelled())
		  {
			  String log = buildReport();
			  listener.onComplete(this.errorFlag,log,null);
		  }
		}
	
	}
	
	private void exportTracks(String sourceKey, String sourceLabel)
	{
		// Reused across tracks to carry the temp paths recorded by the latest uploadTrack call;
		// they are deleted once after the loops.
		FormPart filePaths = new FormPart(null, null);

		try
		{
			TrackStore trackStore =
					TrackStore.getInstance();
			
			Vector days = trackStore.listNames(sourceKey);
			Enumeration mapKeys =  days.elements();
		    System.out.println("DAYS");
		    
		    if (isCancelled())
		    	return;
			
		    // i runs across all days rather than per day, so saved file names stay distinct within
		    // this key.
		    int i = 0;
			while (mapKeys.hasMoreElements())
			{
				SyncItem item = (SyncItem)mapKeys.nextElement();
				System.out.println("n=" + item.getName() + ":url=" + item.getTitle());
				Enumeration tracks = item.getChildren().elements();
				System.out.println("TRACKS");
				 
				if (isCancelled())
					return;
				
				while (tracks.hasMoreElements())
				{
				  Exportable track = (Exportable)tracks.nextElement();
				  
				  System.out.println("n=" + track.pop() + ":url=" + track.peek());
				  
				  if (isCancelled())
						return;
				  
				  try 
				  {
					if (useSingleUpload)
					{
						 saveTrackFile(sourceKey,sourceLabel,track,i);
					}
					else
					{
						// Reset per track so a track that returns early leaves no stale path;
						// empty tracks (SyncException) are already counted by uploadTrack and
						// skipped here.
						filePaths.name = null;
						filePaths.value = null;
						try
						{
						  uploadTrack(sourceKey, sourceLabel,
								  track,filePaths);
						}
						catch (SyncException ex) {};
					}
				  }
				  catch (Exception ex)
				  {
					  // Any other exception counts as a failure for this track and the loop moves
					  // on to the next one.
					  logError(sourceLabel, track, ex);
				  }
				  ++i;
				}
			}
		}
		catch (Exception ex)
		{
		   // Recorded; the temporary files below are still removed.
		   this.errorFlag = true;
		   this.errorMessage += ex.toString();
		}
		String trackFilePath = (String)filePaths.name;
		String waypointFilePath = (String)filePaths.value;
		if (trackFilePath != null)
		{
			   try {
				     FileUtil.deleteFile(trackFilePath);
			   }
			   catch (Exception ex) {}
		}

		if (waypointFilePath != null)
		{
			   try {
				     FileUtil.deleteFile(waypointFilePath);
			   }
			   catch (Exception ex) {}
		}

	}
	
	private void saveTrackFile(String sourceKey, String sourceLabel,
				Exportable track, int fileIndex)
	{
		String d = track.pop();
		String n = FileUtil.sanitizeFileName(d);
		// Example: a sanitized name of 20 characters keeps its first 16, and with fileIndex 3
		// becomes that plus "3.gpx.gz".
		if (n.length() > TrackExporter.maxFileNameLength)
			n = n.substring(0,TrackExporter.maxFileNameLength);
		
		 if (this.listener != null && !isCancelled())
		 {
		    	
			 String msg = "Exporting " + sourceLabel + " : " + track.pop();
		     notifyStatus(msg);
		 }
		
		 n = n + fileIndex + ".gpx.gz";
		 
			try
			{
			  // writeGpxTrack returns null when writing failed for a reason other than an empty
			  // track; that counts as a failure, while a SyncException counts as empty.
			  String gpxFilePath = writeGpxTrack(track,n);
			  if (gpxFilePath == null)
			  {
				  logError(sourceLabel, track, null);
			  }
			  else
			  {
				  addResult(track, gpxFilePath);
				  successCount++;
			  }
			}
			catch (SyncException ex)
			{
				   this.logEmptyTrack(sourceLabel, track);
				   this.emptyCount++;
			}
	}
	
	private void addResult(Object track, String gpxFilePath) 
	{
	  if (fileResults == null)
	  {
		  fileResults = new Vector();
	  }
	  FormPart  fp = new FormPart(track, gpxFilePath);
	  fileResults.addElement(fp);
	}

	/**
	 * Unless overwrite is set, a track already marked ready is only counted and skipped. With
	 * overwrite, the flag is cleared first so a failed upload leaves it unmarked. An empty track
	 * (SyncException) is counted and rethrown so the caller moves on. The temp path goes into
	 * filePaths.name for the caller to delete.
	 */
	private void uploadTrack(String sourceKey,String sourceLabel,
				Exportable track,FormPart filePaths) 
		   throws IOException, SyncException
	{
		AppSettings cfg = AppSettings.getInstance();
		// The GPX is written to the path from AppSettings.getTrackPath() and that file is what
		// gets submitted.
		String gpxFilePath = cfg.getTrackPath();
		if (!this.overwrite)
		{
			if (track.isReady())
			{
				alreadyCount++;
				 if (this.listener != null )
				 {
					String msg = "Already exported:" + sourceLabel + " : " + track.pop();
				    notifyStatus(msg);
				 }
				 System.out.println("Already exported:" + sourceLabel + " : " + track.pop());
				return;
			}
		}
		else
		{
			   // overwrite requested: clear the exported flag first
			   track.setActive(false);
		}
		
		 try
		 {
		   writeGpxFile(track,gpxFilePath);
		 }
		 catch (SyncException ex)
		 {
			 this.emptyCount++;
			 logEmptyTrack(sourceLabel, track);
			 throw ex;
		 }
		
		 
		 if (listener != null && !isCancelled())
		 {
	         notifyStatus("Exporting " + sourceLabel + " : " + track.pop());
		 }
		 
		 HttpUploader httpUploader = new HttpUploader();
		 // The String returned by track.isEmpty() is sent as the comment argument of submitTrack.
		 String comment = track.isEmpty();
		 
		 String response = httpUploader.submitTrack(gpxFilePath, null, 
				 			this.userName, this.overwrite,comment);

		 // True only for a parsed reply with status 0; the result is stored back on the track
		 // through setActive.
		 boolean result = parseUploadResponse(response);
		 
              
		 track.setActive(result);
         filePaths.name = gpxFilePath;
		 filePaths.value = null;
		 
		 if (result)
		   this.successCount++;
		 else
		   this.logError(sourceLabel, track, null);
	}

	private void logFailure(String sourceLabel,Exportable track)
	{
		System.out.println("Failed " + sourceLabel + " " + track.pop());
        // logError increments failCount before this call, so failures one through five are listed.
        if (failCount <= maxFailureLog)
          failureLog.append(sourceLabel + ":" + track.pop() + "\n");
	}

	private void logError(String sourceLabel,Exportable track,Exception ex)
	{
		try
		{
	     // track may be null if a loop fails before reading an element; errorFlag is set first so
	     // it survives the exception swallowed below.
	     this.errorFlag = true;
	     
	     if (ex != null)
	        this.errorMessage += " " + track.pop() + " : " +
	               ex.toString();
	     this.failCount++;
	     String msg = "Error Exporting " + sourceLabel + " : " + track.pop();
	     notifyStatus(msg);
	     logFailure(sourceLabel,track);
		}
		catch (Exception ex2)
		{}
	}

	private void logEmptyTrack(String sourceLabel,Exportable track)
    {
		System.out.println("Empty " + sourceLabel + " " + track.pop());
		// saveTrackFile calls this before incrementing emptyCount and uploadTrack after; the limit
		// applies to the count as it stands at the call.
		if (emptyCount <= maxEmptyLog)
		    emptyLog.append(sourceLabel + ":" + track.pop() + "\n");
	}
	
	private boolean parseUploadResponse(String response)
	{
		boolean retval = false;
		// A null response returns false without setting errorFlag.
		if (response == null)
			return retval;
		try
		{
			DocumentBuilderFactory dbf = 
				DocumentBuilderFactory.newInstance();
			// keep the server response from pulling in external entities
			dbf.setExpandEntityReferences(false);
			try
			{
				// Not every parser supports this feature, so a failure to set it is ignored and
				// parsing goes on.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}
			catch (Exception ex)
			{
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			ByteArrayInputStream bais = 
				 new ByteArrayInputStream(response.getBytes("UTF-8"));
			Document pdoc = db.parse(bais);
			Element pElement =  pdoc.getDocumentElement();
			
			pElement.normalize();
	        
			// A missing or unparseable status stays -1 and counts as failure, setting errorFlag.
			int status = -1;
			try
			{
		       status = getIntTag(pElement,this.statusTag);
			}
			catch (Exception ex)
			{
				
			}
		    if (status != 0)
		    {
		        retval = false;
		        this.errorFlag = true;
		    }
		    else
		    {
		    	try
		    	{
		           // getTagText returns "" rather than null when the tag is absent, so the first
		           // status-0 reply fixes serverInfo even if it is empty.
		           if (this.serverInfo == null)
		           {
		              String info = TrackExporter.getTagText(pElement, infoTag);
		              if (info != null)
		               serverInfo = info;
		           }
		           retval = true;
		    	}
		    	catch (Exception ex)
		    	{
		    		retval = true;
		    	}
		    }
		    
		    int isNew = -1;
			try
			{
		       isNew = getIntTag(pElement,this.isNewTag);
			}
			catch (Exception ex)
			{
				
			}
			// Example: <r><mdff_status>0</mdff_status><mdff_isnew>1</mdff_isnew></r> returns true
			// and prepends the account notice to errorMessage.
			if (isNew > 0)
			{
			   this.errorMessage = this.newAccountNotice + this.errorMessage;
			   newAccountNotice2 = true;
			}
			
		}
		catch (Exception ex)
		{
			this.errorFlag = true;
			// Unparseable XML replaces errorMessage and returns false.
			this.errorMessage = ex.toString();
		}
				return retval;
	}
	 /**
	  * Returns the untrimmed value of the first child of the first matching element, or "" when
	  * the tag, element or child is missing or anything throws.
	  */
	 private static String getTagText(Element docElement, String tag) 
    {
		
        String retval = "";

	    try
		{
          NodeList nl = docElement.getElementsByTagName(tag);
	      Element el;
          Node child;
		  if (nl.getLength() > 0)
		  {
			          Node tagNode = nl.item(0);
			          if (tagNode.getNodeType() == Node.ELEMENT_NODE)
			          {
			        	  el = (Element)tagNode;
			        	  child = el.getFirstChild();
			        	  if (child != null)
			        		  retval = child.getNodeValue();
			        	  
			          }
		    	
		  }
		}
       catch (Exception ex)
       {
		
       }
		   
		   return retval;
    }
	 
	 private void notifyStatus(String msg)
	 {
		 if (this.listener != null)
		 {
			 StringBuffer txt = new StringBuffer();
			 // Every status line is prefixed with the running summary, so the listener sees
			 // current counts with each message.
			 String summary = buildSummary();
			 txt.append(summary);
			 txt.append(msg);		 
		     this.listener.onMessage(txt.toString());
		 }
	 }
	private void saveAllTracks()
	{
		
		Enumeration tracks = this.tracks.elements();
		// i numbers the saved files in list order; cancellation stops before the next track, and
		// any exception ends the loop and is logged against the current track.
		int i = 0;
		Exportable track = null;
		try  
		{
		   while (tracks.hasMoreElements())
		   {
			   if (isCancelled())
				   break;
			  
			track = (Exportable)tracks.nextElement();
			saveTrackFile(this.sourceKey,this.sourceLabel,track,i);
		    ++i;
		   }
		}
		catch (Exception ex)
		{
			logError(this.sourceLabel,track,ex);
		}
	}
	
	private void uploadAllTracks()
	{
		FormPart  filePaths = new FormPart(null, null);
		Enumeration tracks = this.tracks.elements();
		Exportable track = null;
		String gpxFilePath;
		String waypointFilePath;
		try  
		{
		   while (tracks.hasMoreElements())
		   {
			   if (isCancelled())
				   return;
			  
			track = (Exportable)tracks.nextElement();
			
			try
			{
			   // Empty tracks are swallowed here because uploadTrack has already counted and
			   // logged them; any other exception ends the loop.
			   filePaths.name = null;
			   filePaths.value = null;
			   uploadTrack(this.sourceKey, this.sourceLabel,
					  track, filePaths);
			}
			catch (SyncException ex)
			{
			}
		   }
		}
		catch (Exception ex)
		{
			logError(this.sourceLabel,track,ex);
		}
		
		
		// Only the paths recorded by the last uploadTrack call are deleted.
		gpxFilePath = (String)filePaths.name;
		waypointFilePath = (String)filePaths.value;
		 
		
		if (gpxFilePath != null)
		{
			   try {
				     FileUtil.deleteFile(gpxFilePath);
			   }
			   catch (Exception ex) {}
		}

		if (waypointFilePath != null)
		{
			   try {
				     FileUtil.deleteFile(waypointFilePath);
			   }
			   catch (Exception ex) {}
		}

	}
	
	private String writeGpxTrack(Exportable track,String gpxFilePath)  
		throws SyncException
    {
		  String retval = null;
		  try
		  {
			  
			   AppSettings cfg = AppSettings.getInstance();
			   String exportDir = cfg.getExportDirectoryOrThrow();
			   
			   if (!exportDir.endsWith("/"))
				   exportDir += "/";
			   
			   
			   // Example: export directory "/sdcard/exports" and name "ridge3.gpx.gz" give
			   // "/sdcard/exports/ridge3.gpx.gz".
			   gpxFilePath = exportDir + gpxFilePath;
			  
			  
			   writeGpxFile(track,gpxFilePath);
			   retval = gpxFilePath;
		  }
		  catch (SyncException ex)
		  {
			  throw ex;
		  }
		  
		  catch (Exception ex)
		  {
			   // Other errors are recorded here and signalled to the caller by returning null.
			   this.errorFlag = true;
			   this.errorMessage += "Error serialzing gpx track " + track.pop() + 
			   					" " + ex.toString();
		  }
		  
		  return retval;

    }
	private void writeGpxFile(Exportable track,String gpxFilePath)
		throws IOException, SyncException
	{
		  GZIPOutputStream outGz = null;
		  OutputStream trackOut = null;
		  try
		  {
			     File outFile = new File(gpxFilePath);
			     trackOut = new FileOutputStream(outFile);
			     FileChannel outChannel = ((FileOutputStream)trackOut).getChannel();
		         // Truncates any earlier content before the gzip stream writes.
		         outChannel.truncate(0);
		         outGz = new GZIPOutputStream(trackOut);
		         track.writeTo(outGz,this.cancelToken);
		         // finish() writes the gzip trailer before the streams are closed in finally.
		         outGz.finish();
		  }
		  catch (SyncException ex)
		  {
			  throw ex;
		  }
		  catch (Exception ex)
		  {
			  // Every error except SyncException is wrapped as IOException, so callers can tell
			  // only empty tracks apart from other failures.
			  throw new IOException(ex.toString());
		  }
		  finally
		  {
			  // The gzip stream is closed before the file stream, and close errors are ignored.
			  if (outGz != null)
				  try { outGz.close(); } catch (Exception ex) {}
				  if (trackOut != null)
					  try { trackOut.close(); } catch (Exception ex) {}
		  }

	}
    
	private String buildSummary()
	{
		String retval;	
		// File mode omits the already-uploaded count, since saving never skips tracks.
		if (this.useSingleUpload)
		{
			StringBuffer report = new StringBuffer();
			// Example: 3 successes and 1 failure give "3 new uploads SUCCESSFUL.\n, 1 failed
			// uploads.\n".
			report.append(successCount + " new uploads SUCCESSFUL.\n");
			if (failCount > 0)
			  report.append(", " + failCount + " failed uploads.\n");
			if (emptyCount > 0)
			  report.append(", " + emptyCount + " EMPTY ignored.\n");
			retval = report.toString();
		}
		else
		{
			StringBuffer report = new StringBuffer();
			report.append(successCount + " new uploads SUCCESSFUL.\n");
			if (alreadyCount > 0)
				report.append(", " + alreadyCount + " ALREADY uploaded.\n");
			if (failCount > 0)
				report.append(", " + failCount + " failed uploads.\n");
			if (emptyCount > 0)
				report.append(", " + emptyCount + " EMPTY ignored.\n");
			retval = report.toString();
		}	
		return retval;
	}
	
	private String buildReport()
	{
		String retval; 
		StringBuffer report = new StringBuffer();
		
		String summary = buildSummary();
		// Both modes list failures and the full errorMessage only when failCount is positive;
		// upload mode also puts the account notice first and any serverInfo last.
		if (this.useSingleUpload)
		{
			report.append(summary);
			if (failCount > 0)
			{
			  report.append("\nFailed uploads:\n"); 
			  report.append(failureLog);
			  report.append(errorMessage);
			}
			
			if (emptyCount > 0)
			{
			  report.append("\nEMPTY tracks:\n");
			  report.append(emptyLog);
			}
			retval = report.toString();
		}
		else
		{
			if (this.newAccountNotice2)
			{
			   report.append(newAccountNotice);
			}	
			report.append(summary);
			if (failCount > 0)
			{
			  report.append("\nFailed uploads:\n"); 
			  report.append(failureLog);
			  report.append(errorMessage);
			}
			
			if (emptyCount > 0)
			{
			  report.append("\nEMPTY tracks:\n");
			  report.append(emptyLog);
			}
			if (serverInfo != null)
			{
				report.append("\n");
				report.append(serverInfo);
				report.append("\n");
			}
			
			retval = report.toString();
		}
		
		return retval;
	}

	@Override
	public void execute() 
	{
		// isCancelled only tests for non-null, so the Integer's value carries no meaning.
		this.cancelToken = new Integer(1);
		if (this.uploadTask != null)
			uploadTask.execute();
		if (this.downloadTask != null)
			downloadTask.execute();
	}


}
