/*
 * Holds one map area's bounds, zoom range, expiry settings and dates. The bounds are copied out of
 * the corner points at construction, with each point's x used as latitude and y as longitude.
 * containsPoint tests points against these bounds, and getTiles turns them into one tile rectangle
 * per zoom level. isExpired compares the time since syncDate with disableExpiry, and toString
 * writes all fields as attributes of a single resort element.
 */
package milator.view;

import java.util.Vector;

import milator.geo.PointProvider;
import milator.overlay.TileMath;

public class Resort {

	/**
	 * Tolerance added on every edge, so points just outside the box still count as inside.
	 */
	private static double EPSILON = 0.00001d;
	private String packageName;
	private double MAX_DISABLE_EXPIRY;
	private String mapKey;
	private int minZoom;
	private int maxZoom;
	private PointProvider center;
	private PointProvider topLeft;
	private PointProvider bottomRight;
	private double topLeftLat;
	private double topLeftLong;
	private double bottomRightLat;
	private double bottomRightLong;
	private String version;
	private double noticeExpiry;
	private double disableExpiry;
	private String extension;
	private String country;
	private long dataDate;
	private long syncDate;

	public Resort(String mapKey, int minZoom, int maxZoom,
		PointProvider center, PointProvider topLeft, PointProvider bottomRight,
		String version, double noticeExpiry, double disableExpiry,
		String extension, String country, long dataDate, long syncDate,
		String packageName) {
		this.packageName = "";
		// 11 x 86400 = 950400 seconds, which is 11 days; isExpiryValid rejects any longer disable
		// expiry.
		this.MAX_DISABLE_EXPIRY = 11D * 86400D;
		this.mapKey = mapKey;
		this.minZoom = minZoom;
		this.maxZoom = maxZoom;
		this.center = center;
		this.topLeft = topLeft;
		this.bottomRight = bottomRight;
		// The corner coordinates are read once here, so later changes to the corner points do not
		// reach containsPoint or getTiles.
		this.topLeftLat = topLeft.getPoint().x;
		this.topLeftLong = topLeft.getPoint().y;
		this.bottomRightLat = bottomRight.getPoint().x;
		this.bottomRightLong = bottomRight.getPoint().y;
		this.version = version;
		this.noticeExpiry = noticeExpiry;
		this.disableExpiry = disableExpiry;
		this.extension = extension;
		this.country = country;
		this.dataDate = dataDate;
		this.syncDate = syncDate;
		this.packageName = packageName;
	}

	/**
	 * Builds the tile rectangle for zoom i from the two corners, taking the first TileMath entry
	 * as x and the second as y.
	 */
	private ResortTile tileAt(int i)
	{
		int topLeftTile[] = TileMath.latLonToTile(topLeftLat, topLeftLong, i);
		int bottomRightTile[] = TileMath.latLonToTile(bottomRightLat, bottomRightLong, i);
		return new ResortTile(this, topLeftTile[0], topLeftTile[1], bottomRightTile[0], bottomRightTile[1]);
	}

	private double getDisableExpiry()
	{
		return disableExpiry;
	}

	public int getMinZoom()
	{
		return minZoom;
	}

	public void setDisableExpiry(double d)
	{
		disableExpiry = d;
	}

	public void setSyncDate(long l)
	{
		syncDate = l;
	}

	public void setPackageName(String s)
	{
		packageName = s;
	}

	public boolean containsPoint(PointProvider point)
	{
		return containsPoint(point.getPoint().x, point.getPoint().y);
	}

	public boolean containsPoint(double lat, double lon)
	{
		// Latitude must lie between bottomRightLat and topLeftLat, and longitude between
		// topLeftLong and bottomRightLong, each range widened by EPSILON. E.g. with corners (46,
		// 7) and (45, 8), latitude 46.000005 passes because 46.000005 - 0.00001 is below 46.
		return !(lat - EPSILON > topLeftLat) && !(lon + EPSILON < topLeftLong) && !(lat + EPSILON < bottomRightLat) && !(lon - EPSILON > bottomRightLong);
	}

	public int getMaxZoom()
	{
		return maxZoom;
	}

	public void setDataDate(long l)
	{
		dataDate = l;
	}

	public PointProvider getCenter()
	{
		return center;
	}

	public long getSyncDate()
	{
		return syncDate;
	}

	public Vector getTiles()
	{
		Vector vector = new Vector();
		// Adds one tile per zoom level, both ends included; e.g. zooms 12 to 15 give four tiles,
		// and a minZoom above maxZoom gives none.
		for(int i = minZoom; i <= maxZoom; i++)
			vector.addElement(tileAt(i));

		return vector;
	}

	public double getTopLeftLat()
	{
		return topLeftLat;
	}

	public double getBottomRightLat()
	{
		return bottomRightLat;
	}

	public double getTopLeftLong()
	{
		return topLeftLong;
	}

	public double getBottomRightLong()
	{
		return bottomRightLong;
	}

	public boolean isExpired()
	{
		// syncDate is taken in milliseconds, like currentTimeMillis. Because the absolute value is
		// used, a future syncDate also counts toward expiry. E.g. a syncDate two days back gives
		// 172800 s, which is expired against a disable expiry of 86400.
		double elapsedSeconds = (System.currentTimeMillis() - getSyncDate()) / 1000D;
		double expiry = getDisableExpiry();
		return Math.abs(elapsedSeconds) >= expiry;
	}

	public boolean isExpiryValid()
	{
		return getDisableExpiry() <= MAX_DISABLE_EXPIRY;
	}

	@Override
	public String toString()
	{
		StringBuffer stringbuffer = new StringBuffer();
		stringbuffer.append("<resort ");
		stringbuffer.append((new StringBuilder(" mapkey=\"")).append(mapKey).append("\" ").toString());
		stringbuffer.append((new StringBuilder(" minzoom=\"")).append(getMinZoom()).append("\" ").toString());
		stringbuffer.append((new StringBuilder(" maxzoom=\"")).append(getMaxZoom()).append("\" ").toString());
		double centerLong = getCenter().getPoint().y;
		double centerLat = getCenter().getPoint().x;
		stringbuffer.append((new StringBuilder(" long=\"")).append(centerLong).append("\" ").toString());
		stringbuffer.append((new StringBuilder(" lat=\"")).append(centerLat).append("\" ").toString());
		stringbuffer.append((new StringBuilder(" tllong=\"")).append(topLeftLong).append("\" ").toString());
		stringbuffer.append((new StringBuilder(" tllat=\"")).append(topLeftLat).append("\" ").toString());
		stringbuffer.append((new StringBuilder(" brlong=\"")).append(bottomRightLong).append("\" ").toString());
		stringbuffer.append((new StringBuilder(" brlat=\"")).append(bottomRightLat).append("\" ").toString());
		stringbuffer.append((new StringBuilder(" version=\"")).append(version).append("\" ").toString());
		// The long cast truncates both expiries to whole numbers.
		stringbuffer.append((new StringBuilder(" noticeexpiry=\"")).append((long)noticeExpiry).append("\" ").toString());
		stringbuffer.append((new StringBuilder(" disableexpiry=\"")).append((long)disableExpiry).append("\" ").toString());
		stringbuffer.append((new StringBuilder(" ext=\"")).append(extension).append("\" ").toString());
		stringbuffer.append((new StringBuilder(" country=\"")).append(country).append("\" ").toString());
		stringbuffer.append((new StringBuilder(" dt=\"")).append(dataDate).append("\" ").toString());
		stringbuffer.append((new StringBuilder(" st=\"")).append(syncDate).append("\" ").toString());
		// The pkg attribute is left out when no package name is set.
		if(packageName != null && !packageName.equals(""))
			stringbuffer.append((new StringBuilder(" pkg=\"")).append(packageName).append("\" ").toString());
		stringbuffer.append((new StringBuilder(" >")).append("</resort>").toString());
		return stringbuffer.toString();
	}

}
