package milator.storage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import milator.geo.Point;
import milator.util.FileUtil;
import milator.util.FormPart;
import milator.util.NodeTree;
import milator.view.Resort;

/**
 * Registry of the installed charts and of the activation keys; owns their folders under the
 * storage root:
 * <pre>
 * &lt;root&gt;keys                       activation keys, one a line
 * &lt;root&gt;maplist&lt;country&gt;.t          saved list of the maps a country offers
 * &lt;root&gt;maps/&lt;key&gt;.xml              map record: &lt;record name="..."&gt;&lt;resort .../&gt;&lt;/record&gt;
 * &lt;root&gt;maps/&lt;key&gt;.zip              combined download, removed once unzipped
 * &lt;root&gt;maps/tmp&lt;millis&gt;/           downloaded parts (MapDownloader)
 * &lt;root&gt;maps/&lt;key&gt;/                 map root: resort.xml from the zip, tiles &lt;z&gt;/&lt;x&gt;/&lt;y&gt;.ext,
 *                                   features.des, l.qix, poi.gz
 * &lt;root&gt;tracks/&lt;key&gt;/               the tracks recorded on a map
 * &lt;root&gt;tmp/                        temporary analysis files
 * </pre>
 * resort.xml holds one element, &lt;resort mapkey minzoom maxzoom lat long tllat tllong brlat brlong
 * version noticeexpiry disableexpiry ext country dt/&gt; (Resort.toString's attributes); the record
 * is written by saveRecord, read back by loadMapData.
 */
public class MapStore
{
	private static final String RECORD_EXT = ".xml";
	private static MapStore instance = null;

	private Vector selection = null;
	private Vector favorites = null;
	private Hashtable resortLists = new Hashtable();

	public static synchronized MapStore getInstance()
	{
		if (instance == null)
		{
			instance = new MapStore();
		}
		return instance;
	}

	private static String withSlash(String dir)
	{
		return dir.endsWith("/") ? dir : dir + "/";
	}

	private static String ensure(String dir)
	{
		new File(dir).mkdirs();
		return dir;
	}

	public String getStorageRoot()
	{
		return withSlash(DeviceInfo.getStoragePath());
	}

	public String getMapsDir()
	{
		return ensure(getStorageRoot() + "maps/");
	}

	/**
	 * Single and multipart downloads unzip into the same folder, made here when missing.
	 */
	public String getMapRoot(String key, String name, boolean multipart)
	{
		return ensure(getMapsDir() + key + "/");
	}

	public String getMapZipPath(String key, String name)
	{
		return getMapsDir() + key + ".zip";
	}

	public String getDefaultDir(String key)
	{
		return getMapsDir() + key + "/";
	}

	public String getResortMapFile(String key)
	{
		return getDefaultDir(key) + "features.des";
	}

	public String getPoiPath(String key)
	{
		return getDefaultDir(key) + "poi.gz";
	}

	private String recordPath(String key)
	{
		return getMapsDir() + key + RECORD_EXT;
	}

	private static String escape(String s)
	{
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Element parse(String path, String tag) throws Exception
	{
		byte[] data = FileUtil.readText(path).getBytes("UTF-8");
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new ByteArrayInputStream(data)).getDocumentElement();
		if (root.getTagName().equals(tag))
		{
			return root;
		}
		NodeList nl = root.getElementsByTagName(tag);
		if (nl.getLength() == 0)
		{
			throw new Exception("No " + tag + " in " + path);
		}
		return (Element) nl.item(0);
	}

	private static double number(Element e, String name, double dflt)
	{
		String s = e.getAttribute(name);
		return s.equals("") ? dflt : Double.parseDouble(s);
	}

	private static Resort toResort(Element e)
	{
		return new Resort(e.getAttribute("mapkey"),
			(int) number(e, "minzoom", 0), (int) number(e, "maxzoom", 0),
			new Point(number(e, "lat", 0), number(e, "long", 0)),
			new Point(number(e, "tllat", 0), number(e, "tllong", 0)),
			new Point(number(e, "brlat", 0), number(e, "brlong", 0)),
			e.getAttribute("version"), number(e, "noticeexpiry", 0), number(e, "disableexpiry", 0),
			e.getAttribute("ext"), e.getAttribute("country"),
			(long) number(e, "dt", 0), (long) number(e, "st", 0), e.getAttribute("pkg"));
	}

	/**
	 * Writes the record of a map just unzipped: the map's own resort.xml, stamped with the server
	 * time (ms). The server's disableexpiry (seconds) replaces the map's own when the server sent
	 * one (expiryDisabled) or the map has none; the default the downloader passes applies then.
	 */
	public void saveRecord(String key, String name, long syncMillis, double disableExpiry,
		boolean expiryDisabled) throws Exception
	{
		Element e = parse(getDefaultDir(key) + "resort.xml", "resort");
		Resort resort = toResort(e);
		resort.setSyncDate(syncMillis);
		if (expiryDisabled || e.getAttribute("disableexpiry").equals(""))
		{
			resort.setDisableExpiry(disableExpiry);
		}
		String record = "<record name=\"" + escape(name == null ? key : name) + "\">" + resort + "</record>";
		FileUtil.writeText(recordPath(key), record);
	}

	/**
	 * The map's record as a Resort, or null when the map has no readable record.
	 */
	public Resort loadMapData(String key)
	{
		try
		{
			return toResort(parse(recordPath(key), "resort"));
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	/**
	 * Keys of the maps that have a record, in file name order.
	 */
	public Enumeration metadataKeys()
	{
		Vector keys = new Vector();
		String[] names = new File(getMapsDir()).list();
		if (names != null)
		{
			java.util.Arrays.sort(names);
			for (int i = 0; i < names.length; i++)
			{
				if (names[i].endsWith(RECORD_EXT))
				{
					keys.addElement(names[i].substring(0, names[i].length() - RECORD_EXT.length()));
				}
			}
		}
		return keys.elements();
	}

	public int getMetadataCount()
	{
		int count = 0;
		for (Enumeration e = metadataKeys(); e.hasMoreElements(); e.nextElement())
		{
			count++;
		}
		return count;
	}

	/**
	 * (display name, key) of a map; the name is the key when the record cannot be read.
	 */
	public FormPart getMetadata(String key)
	{
		String name = key;
		try
		{
			name = parse(recordPath(key), "record").getAttribute("name");
		}
		catch (Exception ex)
		{
		}
		return new FormPart(name, key);
	}

	/**
	 * True when the map has its record and its folder.
	 */
	public boolean hasMap(String key)
	{
		return FileUtil.exists2(recordPath(key)) && FileUtil.exists2(getDefaultDir(key));
	}

	/**
	 * Removes the map's record, folder and zip. Throws when the folder or record is still there.
	 */
	public void deleteMap(String key) throws Exception
	{
		FileUtil.deleteFile(recordPath(key));
		FileUtil.deleteRecursive(getDefaultDir(key));
		FileUtil.deleteFile(getMapZipPath(key, null));
		if (new File(recordPath(key)).exists() || new File(getDefaultDir(key)).exists())
		{
			throw new Exception("Could not delete map " + key);
		}
	}

	private String getTracksRoot()
	{
		return getStorageRoot() + "tracks/";
	}

	/**
	 * The folder of the tracks recorded on a map. With create it is made when missing (null when
	 * that fails); without, it is null when missing.
	 */
	public String getTracksDir(String key, String trackName, boolean create)
	{
		String dir = getTracksRoot() + key + "/";
		if (create)
		{
			ensure(dir);
		}
		return new File(dir).isDirectory() ? dir : null;
	}

	/**
	 * Keys of the maps that have tracks.
	 */
	public Enumeration trackKeys()
	{
		Vector keys = new Vector();
		File[] dirs = new File(getTracksRoot()).listFiles();
		if (dirs != null)
		{
			for (int i = 0; i < dirs.length; i++)
			{
				if (dirs[i].isDirectory())
				{
					keys.addElement(dirs[i].getName());
				}
			}
		}
		return keys.elements();
	}

	public int getTrackCount()
	{
		int count = 0;
		for (Enumeration e = trackKeys(); e.hasMoreElements(); e.nextElement())
		{
			count++;
		}
		return count;
	}

	/**
	 * Removes every track recorded on the map.
	 */
	public void deleteTrack(String key) throws Exception
	{
		String dir = getTracksRoot() + key + "/";
		FileUtil.deleteRecursive(dir);
		if (new File(dir).exists())
		{
			throw new Exception("Could not delete the tracks of " + key);
		}
	}

	public String getTempAnalysisDir(boolean create)
	{
		String dir = getStorageRoot() + "tmp/";
		return create ? ensure(dir) : dir;
	}

	public Vector getSelection()
	{
		return selection;
	}

	public void setSelection(Vector items)
	{
		selection = items;
	}

	private String keysPath()
	{
		return getStorageRoot() + "keys";
	}

	/**
	 * The verified activation keys, read from the keys file on first use.
	 */
	public synchronized Vector getFavorites()
	{
		if (favorites == null)
		{
			favorites = new Vector();
			try
			{
				StringTokenizer st = new StringTokenizer(FileUtil.readText(keysPath()), "\r\n");
				while (st.hasMoreTokens())
				{
					favorites.addElement(st.nextToken().trim());
				}
			}
			catch (Exception ex)
			{
			}
		}
		return favorites;
	}

	public synchronized void addFavorite(String key)
	{
		Vector keys = getFavorites();
		if (!keys.contains(key))
		{
			keys.addElement(key);
			StringBuffer text = new StringBuffer();
			for (Enumeration e = keys.elements(); e.hasMoreElements();)
			{
				text.append(e.nextElement()).append('\n');
			}
			try
			{
				FileUtil.writeText(keysPath(), text.toString());
			}
			catch (Exception ex)
			{
			}
		}
	}

	public String getResortListPath(int country)
	{
		return getStorageRoot() + "maplist" + country + ".t";
	}

	public NodeTree getCurrentResort(int country)
	{
		return (NodeTree) resortLists.get(new Integer(country));
	}

	public void setCurrentResort(NodeTree tree, int country)
	{
		resortLists.put(new Integer(country), tree);
	}
}
