/*
 * Base waypoint holding coordinates, a name and a projected tile position. It persists itself as a
 * line-count header followed by longitude, latitude and name lines. Subclasses extend the record
 * by raising the count and appending lines after writeFields, and rely on readFields and
 * headerLineCount to read the shared part. computeTile must run before getNumber and getKind carry
 * projected values. Equality compares every visible attribute, while hashing uses only the name.
 */
package milator.poi;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.PrintStream;

import milator.overlay.MercPoint;
import milator.util.FileUtil;
import milator.util.GeoMath;
import milator.util.MercatorProjection;

class Waypoint2 implements  milator.poi.Waypoint {	
	private float latitude;
	private float longitude;
	private String name;
	private int tileX;
	private int tileY;
			
	public Waypoint2(float latitude, float longitude) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;
		name = "";
	}

	/**
	 * Emits one GPX wpt element in UTF-8, with coordinates at six decimals and an ele element only
	 * when alt is not NaN. A "]]>" in the name is split across two CDATA sections, so "a]]>b"
	 * becomes "a]]]]><![CDATA[>b". A null name is written as the text "null".
	 */
	public static void writeGpxWaypoint(float lat,float lon,float alt,String name,OutputStream out) throws IOException {
		String latStr = GeoMath.formatSixDecimals(lat);
		String lonStr = GeoMath.formatSixDecimals(lon);
		String sAlt = "";
		if (!Float.isNaN(alt))
			sAlt = "<ele>"+ alt + "</ele>";
		String wpt = "<wpt lat=\"" + latStr +"\" lon=\""+ lonStr +"\" >" +
				"<name><![CDATA[" + String.valueOf(name).replace("]]>", "]]]]><![CDATA[>") + "]]></name>" + sAlt + " <sym>Circle, Blue</sym></wpt>\r\n";
		FileUtil.writeUtf8(wpt, out);
	}

	@Override
	public String getName() {
		return name;
	}
	@Override
	public float getAltitude() {
		return Float.NaN;
	}
	@Override
	public void setAltitude(float alt) {
	}
	@Override
	public int getKind() {
		// Returns the pixel Y from the last computeTile call, or 0 before any call.
		return tileY;
	}
	/* (non-Javadoc)
	 * @see milator.poi.Waypoint#setCoordinates(float, float)
	 */
	@Override
	public void setCoordinates(float lon, float lat) {
		this.longitude = lon;
		this.latitude = lat;
	}
	@Override
	public void computeTile(int zoom){
		// Projects the current coordinates at the given zoom and keeps the pixel result, so later
		// coordinate changes need another call.
		MercPoint p = MercatorProjection.latLngToPixel(getLatitude(),getLongitude(),zoom);
		tileX = p.mercX;
		tileY = p.mercY;		
	}
	@Override
	public int getNumber(){
		return tileX;
	}
	
	/**
	 * Number of lines writeFields produces; subclasses add their own lines to this when writing
	 * and when skipping.
	 */
	public int headerLineCount() {
		return 3;
	}
	@Override
	public void readFrom(LineNumberReader lr) throws IOException{
		try {
			String header = lr.readLine();
			int lineCount = Integer.parseInt(header);	
			readFields(lr);			
			// Lines the header declares beyond the three fields are read and discarded: a header
			// of 5 skips 2, and a header below 3 skips none.
			int remain = lineCount - headerLineCount();
			for (int i = 0; i < remain; i++) {
				lr.readLine();
			}						
			
		}catch (Exception ex) {
			throw new IOException(ex.toString());
		}
	}
	public void readFields(LineNumberReader lr) throws IOException {
		try {
			String temp1 = lr.readLine();
			longitude = Float.parseFloat(temp1);
			temp1 = lr.readLine();
			latitude = Float.parseFloat(temp1);
			// The name is taken verbatim, so a name containing a line break would shift every
			// following record.
			name = lr.readLine();
		}catch (Exception ex) {
			throw new IOException(ex.toString());
		}
	}	
	@Override
	public void writeGpx(OutputStream out) throws IOException {
		
		// Altitude is passed as NaN, so no ele element is written, even for subclasses that store
		// one.
		writeGpxWaypoint(latitude,longitude,Float.NaN,name,out);
		 
	}
	@Override
	public void writeTo(PrintStream ps)
	{
		int lineCount = headerLineCount();
		ps.println(lineCount);
		writeFields(ps);
	}
	public void writeFields(PrintStream ps) {
		ps.println(longitude);
		ps.println(latitude);		
		ps.println(name);			
	}
	

	/**
	 * @param name The name to set.
	 */
	@Override
	public void setName(String name) {
		this.name = name;
	}
	public boolean isSameAs(Waypoint wp) {
		// Compares symbol, category, coordinates, tile values and name in that order. Because the
		// float checks use !=, a NaN coordinate never matches.
		if (getSymbol() != wp.getSymbol())
			return false;
		if (getCategory() != wp.getCategory())
			return false;
		if (getLongitude() != wp.getLongitude())
			return false;
		if (getLatitude() != wp.getLatitude())
			return false;
		if (getNumber() != wp.getNumber())
			return false;
		if (getKind() != wp.getKind())
			return false;
		if (!getName().equals(wp.getName()))
			return false;
		return true;	
	}
	
	/**
	 * @return Returns the latitude.
	 */
	@Override
	public float getLatitude() {
		return latitude;
	}
	/**
	 * @return Returns the longitude.
	 */
	@Override
	public float getLongitude() {
		return longitude;
	}
	@Override
	public String toString() {
		return "type=" + getSymbol() + ":" + "name=" + getName() + ":" + "lat=" + getLatitude() + ":" + "lon=" + getLongitude() + ":" + "desc=" ; 
	} 
	@Override
	public int hashCode() {
		// Uses only the name, which equal waypoints share because isSameAs compares names, so the
		// hash agrees with equals.
		return name.hashCode();
	}
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Waypoint)) {
			return false;
		}
		Waypoint wp = (Waypoint) obj;
		return isSameAs(wp);
	}
	@Override
	public int getSymbol() {
		return 0;
	}
	@Override
	public int getCategory() {
		// -1 marks a waypoint with no category; CategorizedWaypoint overrides it.
		return -1;
	}	
}
