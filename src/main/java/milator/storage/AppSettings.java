/*
 * Holds the app's user settings in one lazily created shared instance. It reads them from an XML
 * options file under the storage directory when the instance is built and writes them back in
 * saveOptions. Loading and saving use the same attribute names, and many attributes are written
 * only when they differ from the declared field defaults, so a missing attribute reads back as
 * that default. Formatting methods turn distances, speeds, heights and coordinates into text,
 * picking the unit system through getUnits (0 metric, 1 statute, 2 nautical) and the coordinate
 * style through getCoords. The export path is built lazily on mounted external storage and cached.
 */
package milator.storage;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import milator.util.FileUtil;
import milator.util.CoordinateFormat;
import milator.util.DateUtil;
import milator.util.GeoMath;

public class AppSettings
{
	/**
	 * Shared instance handed out by getInstance; null until the first call.
	 */
	static AppSettings instance = null;
	
	/**
	 * Default for sp; saveOptions writes sp and sv only when sp differs from it.
	 */
	private static boolean defaultSp = false;
	/**
	 * Default for dzFlag; the flag is saved only when it differs from this value.
	 */
	private static boolean defaultN = true;
	/**
	 * Labels in unit-index order, matching the values 0, 1 and 2 of units.
	 */
	private static String[] distanceUnits = new String[] {"km (Kilo Metres)", "mi (Miles)", "NM (Nautical Miles)"};
	private static String OPTIONS_FILE_NAME = "opts";
	/**
	 * Attribute name under which dzFlag is both read and written.
	 */
	private static String nAttribute = "dz"; 
	private static String exportFolder = "TrkExports";
	private static String waypointFile = "waypt.gpx.gz";
	
	private boolean vpFlag = true;
	
	public AppSettings()
	{
		// Field initializers run before this body, so storageDir is already set for getOptionsPath
		// and the loaded values overwrite the defaults declared below.
		loadOptions();
	}

	/**
	 * True only when an external storage directory exists and its state is mounted;
	 * getExportDirectory builds nothing otherwise.
	 */
	private static boolean isExternalStorageReady() {
		if (Environment.getExternalStorageDirectory() != null) {
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				return true;
			}
		}
		return false;
	}
	
	private boolean isNegElev() {
		return negElev;
	}

	/**
	 * Joins the base directory and the options file name, adding a slash only when one is missing,
	 * e.g. "/data/app" gives "/data/app/opts".
	 */
	private String getOptionsPath() {
		String dir = getBaseDir();
 		if (!dir.endsWith("/")) {
 			dir = dir + "/";
 		}
		dir += OPTIONS_FILE_NAME;
		return dir;
	}

 	/**
 	 * Read once per instance from DeviceInfo; getBaseDir and getStorageDir both return it, and the
 	 * options and track files are placed under it.
 	 */
 	String storageDir = DeviceInfo.getStoragePath();
	
 	/**
 	 * Unit system index, kept as read from the file, but getUnits maps anything outside 0 to 2 to
 	 * 0, e.g. a saved kph="5" formats as metric.
 	 */
 	private int units = 0;	// kph, mph, knots
	private int type = 0;
	private double weight = 70.0;
	private boolean tos = false;
	
	private short interval = 1;
	
	/**
	 * Cached export path ending in a slash; it stays null until getExportDirectory succeeds, so a
	 * failed attempt is retried on the next call.
	 */
	String exportDir = null;
	
	/**
	 * Set to an empty string when loadOptions finds no email element, and saveOptions calls equals
	 * on it.
	 */
	String email = "";
	
	boolean exportFile = false;
	
	boolean sp = defaultSp;
	int sv = 32;
	
	boolean negElev = false;
	
	boolean statsExport = false;
	
	boolean uploadProxy = false;
	
	boolean showVert = false;
	boolean lifelong = false;

	boolean dzFlag = defaultN;
	
	boolean slFlag = false;
	
	boolean blFlag = true;
	
	boolean cdFlag = false;
	
	boolean rtFlag = false;
	
	/**
	 * -1 marks unset; saveOptions writes move only when it differs from -1.
	 */
	int move = -1;
	/**
	 * Coordinate style: 0 gives six-decimal output, 1 and 2 go to CoordinateFormat with different
	 * second arguments, and any other value falls back to style 0.
	 */
	int coords = 0;
	
	boolean bcFlag = true;

	boolean miscFlag = false;
	
	/**
	 * Whether the saved routes are drawn over the map when it is shown again; off unless set.
	 */
	public boolean isRouteOverlayEnabled() {
		return miscFlag;
	}

	/**
	 * Reads the options file and copies its attributes into the fields. A null read leaves every
	 * field at its declared default. getAttribute returns an empty string for a missing attribute,
	 * so most fields are parsed only when non-empty, each in its own try, and keep their default
	 * on bad input. tos, weight and type are parsed without that guard. An exception there, like
	 * any other, ends loading in the outer catch and leaves the later fields untouched.
	 */
	private void loadOptions() {
		String optionXml = FileUtil.readText(getOptionsPath());
		if (optionXml == null) return;
		
		try {
			short timerTime;
			
			DocumentBuilderFactory DBF = DocumentBuilderFactory.newInstance();
			try {
				// Makes the parser reject any DOCTYPE where this feature is supported; if setting
				// it throws, parsing goes on without it.
				DBF.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (Exception e) {
				// the parser does not support this feature
			}
			DocumentBuilder builder = DBF.newDocumentBuilder();
			Document doc = builder.parse(new ByteArrayInputStream(optionXml.getBytes("UTF-8")));
			Element root = doc.getDocumentElement();
			// Merges adjacent text nodes below the root before any values are read.
			root.normalize();

			String kph = root.getAttribute("kph");
			String weight = root.getAttribute("weight");
			String type = root.getAttribute("type");
			
			String timer = root.getAttribute("interval");
			
			String tos = root.getAttribute("tos");
			
			String eFile = root.getAttribute("exportfile");
			
			String sp = root.getAttribute("sp");
			String sv = root.getAttribute("sv");
			
			String negElev = root.getAttribute("negelev");
			
			String statsExport = root.getAttribute("statsexport");
			String showVert = root.getAttribute("showvert");
			String lifelong = root.getAttribute("lifelong");
			
			String uploadProxy = root.getAttribute("uploadproxy");
			String move = root.getAttribute("move");
			String coords = root.getAttribute("coords");
			
			String nAttrib = root.getAttribute(nAttribute);
			String vp = root.getAttribute("vp");

			String cd = root.getAttribute("cd");
			String rt = root.getAttribute("rt");
			
			String sl = root.getAttribute("sl");
			String bl = root.getAttribute("bl");
			String bc = root.getAttribute("bc");
			
			// Any value above zero counts as true, e.g. "2" is true while "0" or "-1" is false.
			// The same rule applies to each flag below.
			this.tos = Integer.parseInt(tos, 10) > 0;
			
			if  (kph != null && !kph.equals("")) {
				this.units = Integer.parseInt(kph, 10);
			}
			this.weight = Double.parseDouble(weight);
			
			this.type = Integer.parseInt(type, 10);
			if  (timer != null && !timer.equals("")) {
				timerTime = Short.parseShort(timer, 10);
				this.interval = timerTime;
			}
			
			if  (eFile != null && !eFile.equals("")) {
				exportFile = Short.parseShort(eFile, 10) > 0;
			}
			
			if  (negElev != null && !negElev.equals("")) {
				try {
					this.negElev = Integer.parseInt(negElev, 10) > 0;
				} catch (Exception e) {
				}
			}
			if  (statsExport != null && !statsExport.equals("")) {
				try {
					this.statsExport = Integer.parseInt(statsExport, 10) > 0;
				} catch (Exception e) {
				}
			}
			if  (showVert != null && !showVert.equals("")) {
				try {
					this.showVert = Integer.parseInt(showVert, 10) > 0;
				} catch (Exception e) {
				}
			}
			if  (lifelong != null && !lifelong.equals("")) {
				try {
					this.lifelong = Integer.parseInt(lifelong, 10) > 0;
				} catch (Exception e) {
				}
			}
			
			if  (nAttrib != null && !nAttrib.equals("")) {
				try {
					this.dzFlag = Integer.parseInt(nAttrib, 10) > 0;
				} catch (Exception e) {
				}
			}
			if  (vp != null && !vp.equals("")) {
				try {
					this.vpFlag = Integer.parseInt(vp, 10) > 0;
				} catch (Exception e) {
				}
			}
			if  (cd != null && !cd.equals("")) {
				try {
					this.cdFlag = Integer.parseInt(cd, 10) > 0;
				} catch (Exception e) {
				}
			}
			if  (rt != null && !rt.equals("")) {
				try {
					this.rtFlag = Integer.parseInt(rt, 10) > 0;
				} catch (Exception e) {
				}
			}
			if  (sl != null && !sl.equals("")) {
				try {
					this.slFlag = Integer.parseInt(sl, 10) > 0;
				} catch (Exception e) {
				}
			}
			if  (bl != null && !bl.equals("")) {
				try {
					this.blFlag = Integer.parseInt(bl, 10) > 0;
				} catch (Exception e) {
				}
			}
			if  (bc != null && !bc.equals("")) {
				try {
					this.bcFlag = Integer.parseInt(bc, 10) > 0;
				} catch (Exception e) {
				}
			}
			if  (uploadProxy != null && !uploadProxy.equals("")) {
				try {
					this.uploadProxy = Integer.parseInt(uploadProxy, 10) > 0;
				} catch (Exception e) {
				}
			}
			if  (sp != null && !sp.equals("")) {
				try {
					this.sp = Integer.parseInt(sp, 10) > 0;
				} catch (Exception e) {
				}
			}
			// sv is read even when sp is absent, though saveOptions writes it only together with
			// sp.
			if  (sv != null && !sv.equals("")) {
				try {
					this.sv = Integer.parseInt(sv, 10);
				} catch (Exception e) {
				}
			}
			if  (move != null && !move.equals("")) {
				try {
					this.move = Integer.parseInt(move, 10);
				} catch (Exception e) {
				}
			}
			if  (coords != null && !coords.equals("")) {
				try {
					this.coords = Integer.parseInt(coords, 10);
				} catch (Exception e) {
				}
			}

			// Takes the text of the first email element's first child, which is the CDATA section
			// that saveOptions writes.
			email = getElementText(root, "email");
			if (email == null) {
				email = "";
			}
		} catch (Exception e) {
		}

	}
	

	/**
	 * Returns the cached path when it is set. Otherwise, on mounted storage, it builds "<external
	 * root>/TrkExports/" and creates it, e.g. "/sdcard" becomes "/sdcard/TrkExports/". A failed
	 * create leaves the cache null and returns null, and unmounted storage also returns null.
	 */
	private String getExportDirectory() {
		String path = null;
		if (exportDir != null) {
			path = exportDir;
		} else {
			if (isExternalStorageReady()) {
				exportDir = Environment.getExternalStorageDirectory().getAbsolutePath();
				if (!exportDir.endsWith("/")) {
					exportDir += "/";
				}
				exportDir += exportFolder + "/";
				if (!FileUtil.createDir(exportDir)) {
					exportDir = null;
				}
				path = exportDir;
			}
		}
		
		return path;
	}

	/**
	 * Searches all descendants, not just direct children. It returns the value of the first
	 * match's first child, or null when no element matches or the match has no child.
	 */
	private String getElementText(Element root2, String string) {
		NodeList elm = root2.getElementsByTagName(string);
		if (elm != null && elm.getLength() > 0) {
			Node child = elm.item(0).getFirstChild();
			if (null != child) {
				return child.getNodeValue();
			}
		}

		return null;
	}
	
	private void setNegElevInternal(boolean b) {
		negElev = b;
	}

	/**
	 * Builds the instance on the first call, which also loads the options file; later calls return
	 * that same object.
	 */
	public static AppSettings getInstance() {
		if (instance == null) {
			instance = new AppSettings();
		}
		return instance;
	}

	/**
	 * getUnits only yields 0, 1 or 2, so one of the three names is always returned.
	 */
	public String getDistanceUnitName()
	{
		String units = "";
		
		int un = getUnits();
		if (0 == un) {
			units = "km";
		} else if (1 == un) {
			units = "mi";
		} else if (2 == un) {
			units = "nmi";
		}
		return units;
	}
	
	/**
	 * Metres for metric, and feet for both statute and nautical units.
	 */
	public String getHeightUnit() {
		
		int u = getUnits();
		if (u == 0) {// kph
			return "m";
		} 
		return "ft";
	}
	
	public String getSpeedUnitName() {
		String units = "";
		
		int un = getUnits();
		if (0 == un) {
			units = "kph";
		} else if (1 == un) {
			units = "mph";
		} else if (2 == un) {
			units = "knots";
		}
		return units;
	}

	/**
	 * The export directory; throws an undeclared IOException when it cannot be created.
	 */
	public String getExportDirectoryOrThrow() {
		String dir = getExportDirectory();
		if (dir == null) {
			throw sneakyThrow(new IOException("Error creating export directory."));
		}
		return dir;
	}


	/**
	 * Appends the compressed waypoint file name to the export directory. Failure to create the
	 * directory comes out of getExportDirectoryOrThrow as an IOException.
	 */
	public String getWaypointPath() throws IOException {
		String dir = getExportDirectoryOrThrow();
		if (dir == null) {
			throw new IOException("Error creating export directory.");
		}
		
		if (!dir.endsWith("/")) {
			dir += "/";
		}
		return dir + waypointFile;
	}

	public boolean isExportFile() {
		return exportFile;
	}

	public String getEmail() {
		return email;
	}

	public int getMove() {
		return move;
	}

	public int getCoords() {
		return coords;
	}

	public String getElevUnit() {
		
		if ((getUnits() == 0 ? true : false)) {
			return "m";
		} else {
			return "ft";
		}
	}

	public int getSearchLimit() {
		return 50;
	}

	public boolean isVpFlag() {
		return vpFlag;
	}

	public float getScaleFactor() {
		return 2.5722F;
	}

	public int getMoveAlt() {
		return move;
	}

	/**
	 * Divides time by distance to get time per metre, scales it by the unit's length in metres
	 * (1000, 1609.344 or 1852) and truncates it to a long for DateUtil.formatHms. For example,
	 * time 1,500,000 over 5000 m in metric gives 300,000. Zero distance formats 0.
	 */
	public String formatPace(double distance, long time) {
		long pace = 0L;
		
		int u = getUnits();
		if (u == 0) {// kph
			return DateUtil.formatHms(distance != 0.0 ? (long) (time / distance * 1000.0) : pace) + " per km";
		} else if (1 == u) { // mph
			return DateUtil.formatHms(distance != 0.0 ? (long) (time / distance * 1609.344) : pace) + " per mile";
		} else if (2 == u) { // knots
			return DateUtil.formatHms(distance != 0.0 ? (long) (time / distance * 1852.0) : pace) + " per NM";
		}
		return "";
	}

	/**
	 * Style 0 and unknown styles give six decimals. Styles 1 and 2 use CoordinateFormat with the
	 * same third argument that formatPoint uses for latitude.
	 */
	public String formatCoord(float coord) {
		int u = getCoords();
		if (u == 0) {
			return GeoMath.formatSixDecimals(coord);
		} else if (u == 1) {
			return CoordinateFormat.formatCoordinate(coord, false, true);
		} else if (u == 2) {
			return CoordinateFormat.formatCoordinate(coord, true, true);
		}  
		
		return GeoMath.formatSixDecimals(coord);
	}


	/**
	 * Joins latitude and longitude with a comma, formatting both by getCoords; style 0 uses plain
	 * float text rather than six decimals. With showVert on and a non-NaN altitude, it appends the
	 * absolute altitude and the height unit, e.g. "1.5, 2.5, 120.0 m".
	 */
	public String formatPoint(float lat, float lon, float alt) {
		String coord = null;
		
		int u = getCoords();
		if (u == 0) {
	    	coord = lat + ", " + lon;
		} else if (u == 1) {
			coord = CoordinateFormat.formatCoordinate(lat, false, true) + ", " + CoordinateFormat.formatCoordinate(lon, false, false);
		} else if (u == 2) {
			coord = CoordinateFormat.formatCoordinate(lat, true, true) + ", " + CoordinateFormat.formatCoordinate(lon, true, false);
		}  else {
	    	coord = lat + ", " + lon;
		}
		
	    if (isShowVert() && !Float.isNaN(alt)) {
	    	coord += ", " + formatAltitude(Math.abs(alt)) + " " + getHeightUnit();
	    }
		
		return coord;
	}

	public short getInterval() 
	{
		return this.interval;
	}

	public void setWeight(double n) {
		weight = n;
	}
	
	/**
	 * Out-of-range indexes are ignored and the current unit is kept.
	 */
	public void setUnits(int u) {
		if (u >= 0 && u < 3) {
			this.units = u;
		 }
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setInterval(short i) {
		this.interval = i;
	}

	public void setTos(boolean checked) {
		tos = checked;
	}

	/**
	 * Uses CoordinateFormat's metres-to-length helpers, not the metres-per-second converters that
	 * formatSpeedNumber uses.
	 */
	public String formatSpeed(double speed) {
		
		int u = getUnits();
		if (u == 0) {// kph
			return CoordinateFormat.metersToKilometers(speed) + "";
		} else if (1 == u) {// mph
			return CoordinateFormat.metersToMiles(speed) + "";
		} else if (2 == u) { // knots
			return CoordinateFormat.metersToNauticalMiles(speed) + "";
		}
		return "";
	}

	public String formatPaceValue(double distance, long time) {
		String units = formatPaceNumber(distance, time);
		return units;
	}

	/**
	 * Same as formatCoord, except that CoordinateFormat gets the third argument formatPoint uses
	 * for longitude.
	 */
	public String formatCoordAlt(float coord) {
		int u = getCoords();
		if (u == 0) {
			return GeoMath.formatSixDecimals(coord);
		} else if (u == 1) {
			return CoordinateFormat.formatCoordinate(coord, false, false);
		} else if (u == 2) {
			return CoordinateFormat.formatCoordinate(coord, true, false);
		}  
		
		return GeoMath.formatSixDecimals(coord);
	}
	
	public void setType(int x) {
		this.type = x;
	}
	

	public void setNegElevFlag(boolean b) {
		setNegElevInternal(b);
	}

	public boolean isTos() {
		return this.tos;
	}

	/**
	 * Metric truncates toward zero to two decimals and drops the sign, e.g. -123.456 gives
	 * "123.45". Other units drop the sign after metersToFeet.
	 */
	public String formatAltitude(double ele) {
		int u = getUnits();
		if (u == 0) {// kph
			
			return (Math.abs((long) (ele * 100.0) / (double) 100)) + "";
		}
		
		return Math.abs(CoordinateFormat.metersToFeet(ele)) + "";
	}

	/**
	 * Divides time by 1000, so with time in milliseconds the rate is metres per second, e.g. 5000
	 * over 1,500,000 is about 3.33. That rate is then converted to the unit's speed. Zero time
	 * gives 0.
	 */
	public String formatPaceNumber(double distance, long time) {
		double ph = 0;
		if (time != 0) {
			ph = distance / (time / 1000.0);
		}
		
		int u = getUnits();
		if (u == 0) {// kph
			return (CoordinateFormat.metersPerSecondToKmh(ph)) + "";
		} else if (1 == u) { // mph
			return (CoordinateFormat.metersPerSecondToMph(ph)) + "";
		} else if (2 == u) { // knots
			return (CoordinateFormat.metersPerSecondToKnots(ph)) + "";
		}
		return "";
	}


	/**
	 * Switches to the larger unit above a threshold: 400 for metric, which prints kilometres, and
	 * 303 for the others, which print miles or nautical miles. Smaller heights print whole metres
	 * or feet, truncated by the int cast, e.g. 350 in statute units prints miles.
	 */
	public String formatHeight(float alt) {
		int u = getUnits();
		if (u == 0) {// kph
			return alt > 400 ? (CoordinateFormat
					.metersToKilometers(alt) + " kilo metres") : (int) alt + " metres";
		} else if (1 == u) { // mph
			return alt  > 303 ? (CoordinateFormat
					.metersToMiles(alt) + " miles") : (int) CoordinateFormat
					.metersToFeet(alt) + " feet";
		} else if (2 == u) { // knots
			return alt > 303 ? (CoordinateFormat
					.metersToNauticalMiles(alt) + " nautical miles") : (int) CoordinateFormat
					.metersToFeet(alt) + " feet";
		}
		return "";
	}

	public void setMove(int coords) {
		this.coords = coords;
	}

	public void setShowVert(boolean b) {
		this.showVert = b;
	}

	public boolean isSp() {
		return sp;
	}

	public int getSv() {
		return sv;
	}

	/**
	 * Converts a speed in metres per second; since getUnits is clamped, the result is never empty.
	 */
	public String formatSpeedNumber(double speed) {
		String units = "";
		
		int u = getUnits();
		if (u == 0) {// kph
			units = (CoordinateFormat.metersPerSecondToKmh(speed))
					+ "";
		} else if (1 == u) { // mph
			units = (CoordinateFormat.metersPerSecondToMph(speed))
					+ "";
		} else if (2 == u) { // knots
			units = (CoordinateFormat.metersPerSecondToKnots(speed))
					+ "";
		}
		return units;
	}

	/**
	 * Metric rounds to two decimals; statute and nautical both use CoordinateFormat.roundToThirty.
	 */
	public String formatHeightNumber(float alt) {
		
		int u = getUnits();
		if ((u == 0 ? true : false)) {// kph
			return (CoordinateFormat.roundTwoDecimals(alt)
					+ "");
		} else {
			return (CoordinateFormat.roundToThirty(alt)
					+ "");
		} 
	}

	public void setMoveValue(int i) {
		this.move = i;
	}

	public void setLifelong(boolean selected) {
		lifelong = selected;
	}

	/**
	 * Truncates toward zero to two decimals and appends a degree sign, e.g. 12.3456 gives
	 * "12.34°".
	 */
	public String formatDegrees(double angle) {
		return (((long) (angle * 100.0) / (double) 100) + "\u00b0");
	}

	public void setDzFlag(boolean b) {
		this.dzFlag = b;
	}

	public boolean isNegElevOption() {
		return isNegElev();
	}

	public void setSlFlag(boolean selected) {
		this.slFlag = selected;
	}

	/**
	 * True exactly when negElev is off.
	 */
	public boolean isEdgeTextEnabled() {
		return !isNegElevOption();
	}

	public void setBlFlag(boolean b) {
		this.blFlag = b;
	}

	public boolean isShowVert() {
		return showVert;
	}

	public void setCdFlag(boolean checked) {
		this.cdFlag = checked;
	}

	public boolean isLifelong() {
		return lifelong;
	}

	public void setRtFlag(boolean checked) {
		this.rtFlag = checked;
	}

	public boolean isLifelongValue() {
		return isLifelong();
	}

	public void setBcFlag(boolean b) {
		this.bcFlag = b;
	}

	public boolean isDzFlag() {
		return dzFlag;
	}

	public void setExportFile(boolean checked) {
		this.exportFile = checked;
	}

	public boolean isSlFlag() {
		return slFlag;
	}

	public void setVpFlag(boolean checked) {
		this.vpFlag = checked;
	}

	public boolean isBlFlag() {
		return blFlag;
	}

	public boolean isCdFlag() {
		return cdFlag;
	}

	public boolean isRtFlag() {
		return rtFlag;
	}

	public boolean isUploadProxy() {
		return uploadProxy;
	}

	public boolean isBcFlag() {
		return bcFlag;
	}

	public String[] getDistanceUnits() {
		return distanceUnits;
	}

	public String getStorageDir() {
		return storageDir;
	}
	
	
	public String getBaseDir() {
		return storageDir;
	}

	public String getBaseDirAlt() {
		return getBaseDir();
	}
	
	/**
	 * Fixed compressed GPX file name under the base directory, adding a slash only when one is
	 * missing.
	 */
	public String getTrackPath() {
		String dir = getBaseDir();
 		if (!dir.endsWith("/")) {
 			dir = dir + "/";
 		}
		dir += "track.gpx.gz";
		return dir;
	}
	
	/**
	 * Writes the options as one XML element whose attributes loadOptions reads back. tos, weight,
	 * type, negelev, statsexport, showvert, uploadproxy and interval are always written. The rest
	 * are written only when they differ from the field defaults, so a missing attribute restores
	 * the default on load. Any exception from writing is swallowed.
	 */
	public void saveOptions() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("<options ");
	
		// Metric index 0 is omitted, and loadOptions leaves units at 0 when kph is empty.
		if (this.units != 0) {
			sb.append(" kph=\"" + this.units + "\"");
		}
		sb.append(" weight=\"" + this.weight + "\"");
		sb.append(" type=\"" + this.type + "\"");
		
		sb.append(" tos=\"" + (tos ? "1" : "0") + "\"");
		
		sb.append(" negelev=\"" + (negElev ? "1" : "0") + "\"");
		sb.append(" statsexport=\"" + (statsExport ? "1" : "0") + "\"");
		sb.append(" showvert=\"" + (showVert ? "1" : "0") + "\"");
		
		if (lifelong) {
			sb.append(" lifelong=\"" + (lifelong ? "1" : "0") + "\"");
		}
		if (this.dzFlag != defaultN) {
			sb.append(" " + nAttribute + "=\"" + (dzFlag ? "1" : "0") + "\"");
		}
		if (!this.vpFlag) {
			sb.append(" vp=\"" + (vpFlag ? "1" : "0") + "\"");
		}
		if (slFlag) {
			sb.append(" sl=\"" + (slFlag ? "1" : "0") + "\"");
		}
		if (!blFlag) {
			sb.append(" bl=\"" + (blFlag ? "1" : "0") + "\"");
		}
		if (cdFlag) {
			sb.append(" cd=\"" + (cdFlag ? "1" : "0") + "\"");
		}
		if (rtFlag) {
			sb.append(" rt=\"" + (rtFlag ? "1" : "0") + "\"");
		}
		if (!bcFlag) {
			sb.append(" bc=\"" + (bcFlag ? "1" : "0") + "\"");
		}

		sb.append(" uploadproxy=\"" + (uploadProxy ? "1" : "0") + "\"");
		
		sb.append(" interval=\"" + this.interval + "\"");
		
		if (this.exportFile) {
			sb.append(" exportfile=\"" + (this.exportFile ? "1" : "0") + "\"");
		}
		
		// sv goes with sp: both are written only when sp differs from defaultSp.
		if (this.sp != defaultSp) {
			sb.append(" sp=\"" + (this.sp ? "1" : "0") + "\"");
			sb.append(" sv=\"" + this.sv + "\"");
		}
		
		if (this.move != -1) {
			sb.append(" move=\"" + this.move + "\"");
		}
		
		if (this.coords != 0) {
			sb.append(" coords=\"" + this.coords + "\"");
		}
		
		sb.append(" >");
		// The email goes in a CDATA section so its text is not parsed as markup.
		if (!email.equals("")) {
			sb.append("<email><![CDATA[" + this.email + "]]></email>");
		}
		sb.append("</options>");

		String optionXml = sb.toString();
		
		try {
			FileUtil.writeText(getOptionsPath(), optionXml);
		} catch (Exception e) {
		}
	}

	/**
	 * Clamps to 0 for any stored value outside 0 to 2, so every unit switch sees a known index.
	 */
	public int getUnits() {
		return (this.units >= 0 && this.units < 3) ? this.units : 0;
	}
	
	public double getWeight() {
		return this.weight;
	}
	
	public int getType() {
		return this.type;
	}

	// Throws a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased at runtime, so the original Throwable is thrown unchanged. The
		// RuntimeException return type only lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
}
