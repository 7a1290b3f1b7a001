/*
 * Loads and saves waypoint collections as gzip-compressed files. loadFromPath and readInto can
 * XOR-decode the whole file into memory via CryptoUtil before gunzipping, then hand a line reader
 * to the collection's load. loadByName resolves a name through MapStore and treats the file as
 * encoded, while loadDefault reads the plain default file under the storage root. Writes either
 * print the collection as gzip text (saveDefault, writeTextFile) or sort it and save it with a
 * header through a gzip DataOutputStream (saveCollection).
 */
package milator.poi;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import milator.storage.AppSettings;
import milator.storage.MapStore;
import milator.util.CryptoUtil;
import milator.util.FileUtil;

public class PoiFileCache extends WaypointManager {
	private WaypointCollection current = null;
	private String currentPath = null;
	
	private WaypointCollection lookupCached(String path) {
		return null;
	}
	private void storeCached(WaypointCollection coll,String path) {
		
	}
	
	/**
	 * The stream chain is file, then gzip, then data output, and closing the outer stream finishes
	 * the gzip trailer. Any failure is rethrown as an IOException carrying the original's text.
	 */
	private void writeCompressed(WaypointCollection coll,String path) throws IOException {	
		DataOutputStream out = null;
		try {			
			FileOutputStream fs = new FileOutputStream (path);
			GZIPOutputStream gz = new GZIPOutputStream (fs);
			out = new DataOutputStream (gz);
			coll.saveWithHeader(out, null, null);
			out.close ();
		}catch (Exception ex){
			throw new IOException(ex.toString());
		} finally {
			if (out != null) {
				try {
					out.flush ();
					out.close ();
				} catch (Exception ex1) {					
				}
			}
		}
	}
	@Override
	public WaypointCollection loadByName(String name) throws IOException {
		String fullPath = null;
		try {
			fullPath = MapStore.getInstance().getPoiPath(name);
			// Returns null rather than throwing when the name resolves to no path or to a missing
			// file.
			if (fullPath == null || !FileUtil.exists2(fullPath)) 
				return null;
			return loadFromPath (fullPath,true);
		}catch (IOException ex) {
			throw ex;
		}catch (Exception ex) {
			throw new IOException (ex.toString());
		}

	}
	@Override
	public WaypointCollection loadFromPath(String path,boolean needDecrypt) throws IOException {
		InputStream in = null;
		ByteArrayInputStream bais = null;
		GZIPInputStream gz = null;
		WaypointCollection rv = lookupCached(path);
		if (rv != null) {
			System.out.println("POI cache hit.");
			return rv; 
		}
		else
			System.out.println("POI cache miss.");
		try {
			File theFile= new File(path);
			in = new FileInputStream(theFile);	
			// Encoded files are read whole into a buffer sized to the file length plus 100 bytes,
			// then decompressed from memory. Plain files are gunzipped straight from disk.
			if (needDecrypt) {
				long len = theFile.length();
				byte[] data = CryptoUtil.readXorStream(CryptoUtil.xorKey, in,  (int)(len + 100));
				bais = new ByteArrayInputStream(data);
				gz = new GZIPInputStream(bais);
			}else
				gz = new GZIPInputStream(in);
			InputStreamReader ir = new InputStreamReader(gz);
			LineNumberReader lr = new LineNumberReader(ir);
			rv = WaypointManager.createCollection();
			rv.load(lr);
			storeCached(rv,path);
			return rv;			
		}catch (Exception ex) {
			// The path and the cause's message are joined with no separator between them.
			throw new IOException("Failed to load Poi File : " + path + ex.getMessage());
		}
		finally {
			// Each stream is closed separately and close errors are ignored, so one failing close
			// does not stop the others.
			if (gz != null) 
				try {
					gz.close();
				} catch (Exception ex1) {					
				}
			if (in != null)
				try {
					in.close();
				} catch (Exception ex1) {					
				}
			if (bais != null) 
				try {
					bais.close();
				} catch (Exception ex1) {					
				}
		}		
	}
	@Override
	public void readInto(String path,boolean needDecrypt,WaypointCollection coll) throws IOException 
	{
		InputStream in = null;
		ByteArrayInputStream bais = null;
		GZIPInputStream gz = null;		
		// Uses the same decoding as loadFromPath but fills the caller's collection, with no cache
		// lookup or store.
		try {
			File theFile= new File(path);
			in = new FileInputStream(theFile);	
			if (needDecrypt) {
				long len = theFile.length();
				byte[] data = CryptoUtil.readXorStream(CryptoUtil.xorKey, in,  (int)(len + 100));
				bais = new ByteArrayInputStream(data);
				gz = new GZIPInputStream(bais);
			}else
				gz = new GZIPInputStream(in);
			InputStreamReader ir = new InputStreamReader(gz);
			LineNumberReader lr = new LineNumberReader(ir);			
			coll.load(lr);
	
		}catch (Exception ex) {
			throw new IOException("Failed to load Poi File : " + path + ex.getMessage());
		}
		finally {
			if (gz != null) 
				try {
					gz.close();
				} catch (Exception ex1) {					
				}
			if (in != null)
				try {
					in.close();
				} catch (Exception ex1) {					
				}
			if (bais != null) 
				try {
					bais.close();
				} catch (Exception ex1) {					
				}
		}		
	}	
	
	@Override
	public void saveDefault(WaypointCollection coll) throws IOException {
		if (coll != null) {
			// Writes the gzip text form to the default path, which loadDefault reads back without
			// decoding.
			writeTextFile(coll,getCurrentName());
		}
	}
	@Override
	public void writeTextFile (WaypointCollection coll,String path) throws IOException {
		PrintStream out = null;
		try {			
			File theFile= new File (path);
			FileOutputStream fs = new FileOutputStream (theFile);
			GZIPOutputStream gz = new GZIPOutputStream (fs);
			out = new PrintStream (gz);
			coll.print(out);
			out.close ();
			// PrintStream swallows write errors, so checkError after close is the only sign of a
			// failed write. The IOException thrown here is rewrapped by the catch below.
			if (out.checkError ())
				throw new IOException("Failed to write " + path);
		}catch (Exception ex){
			throw new IOException(ex.toString());
		} finally {
			if (out != null) {
				try {
					out.flush ();
					out.close ();
				} catch (Exception ex1) {					
				}
			}
		}
	}
	@Override
	public void saveCollection(WaypointCollection coll) throws IOException{
		if (coll != null) {
			// Sorts in place before writing, so the caller's collection is reordered too.
			coll.sort();			
			writeCompressed(coll,AppSettings.getInstance().getWaypointPath());
		}
	}
	@Override
	public String getCurrentName() {		
		// A storage root of "/data/maps" gives "/data/maps/default.poi.gz", and a root ending in a
		// slash does not get a second one.
		String dir = MapStore.getInstance().getStorageRoot();
		if (!dir.endsWith("/"))
			dir = dir + "/";
		return dir + "default.poi.gz";
	}
	@Override
	public void releaseCollection(WaypointCollection coll) {
		if (current == coll)
			storeCached(null,null);
		// The collection's contents are cleared whether or not it was the current one.
		if (coll != null)
			coll.clear();
	}
	@Override
	public WaypointCollection loadDefault() throws IOException {
		try {
			String path = getCurrentName();
			// A missing default file yields a new empty collection instead of an error.
			if (!FileUtil.exists2(path)) {
				return WaypointManager.createCollection();
			}
			else {
				return loadFromPath(path,false);
			}
			
		} catch (Exception ex) {
			throw new IOException(ex.toString());
		}
	}
	
	@Override
	public boolean isCurrent(WaypointCollection coll) {
		return current == coll;
	}
	

}
