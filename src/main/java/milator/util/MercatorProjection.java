/*
 * Converts between latitude/longitude and integer world pixels of a Mercator grid of 256-pixel
 * tiles, where zoom z makes the world 256 * 2^z pixels wide. latLngToWorld maps a position to
 * fractions between 0 and 1, the pixel methods scale those, and the pixel-to-coordinate methods
 * invert the mapping.
 */
package milator.util;

import milator.geo.Point;
import milator.overlay.MercPoint;

public class MercatorProjection
{
	public static Point pixelToLatLng(MercPoint p, int zoom)
	{
		double x = p.mercX;
		double y = p.mercY;
		// e.g. at zoom 1 the scale is 512, so x 384 gives tx 0.75 and longitude (0.75 - 0.5) * 360
		// = 90.
		double scale = (1<<zoom) * TILE_SIZE;
		double tx = x / scale;
		double ty = y / scale;
		double relY1 = ty - 0.5;
		double relX12 = tx - 0.5;
		// Inverse Mercator projection, result in degrees.
		double lat = (MathUtil.arcTangent(MathUtil.exponential(-relY1 * 2.0 * Math.PI)) - LATITUDE_CENTER_ANGLE) * 114.59155902616465;
		double lng = relX12 * 360.0;
		Point ret = new Point(lat, lng);
		return ret;
	}

	public static MercPoint latLngToPixel(double lat, double lng, int zoom)
	{
		Point p = latLngToWorld(lat, lng);
		double cc = (1<<zoom) * TILE_SIZE;
		// Casting to int drops the fraction of the scaled position.
		return new MercPoint((int)(p.getX() * cc), (int)(p.getY() * cc));
	}
	
	private static Point latLngToWorld(double lat,
		      double lng){
		    if (lng > 180.0){
		      lng -= 360.0;
		    }

		    double x = lng/360.0 + 0.5;
		    double y = 0.5 - GeoMath.ln(Math.tan(LATITUDE_CENTER_ANGLE + 
		    		HALF_PI*lat/180.0)) / Math.PI / 2.0;
		    return new Point(x, y);
		  }
	
	public static void latLngToPixelInto(double lat, double lng, int zoom, int[] out)
	{
		Point p = latLngToWorld(lat, lng);
		double cc = (1<<zoom) * TILE_SIZE;
		out[0] = (int)(p.getX() * cc);
		out[1] = (int)(p.getY() * cc);
	}
	
	public static void pixelToLatLngInto(int x, int y, int zoom, float[] out)
	{
		double scale = (1<<zoom) * TILE_SIZE;
		double tx = x / scale;
		double ty = y / scale;
		double relY1 = ty - 0.5;
		double relX12 = tx - 0.5;
		double lat = (MathUtil.arcTangent(MathUtil.exponential(-relY1 * 2.0 * Math.PI)) - LATITUDE_CENTER_ANGLE) * 114.59155902616465;

		// Longitude goes into out[0] and latitude into out[1], the reverse of the Point(lat, lng)
		// order used by pixelToLatLng.
		out[0] = (float)(relX12 * 360.0);
		out[1] = (float)lat;
	}
	
	public static final int TILE_SIZE = 256;
	public static final double LATITUDE_CENTER_ANGLE = 0.7853981633974483;
	public static final double HALF_PI = 1.5707963267948966;
	
	public static double metersPerPixel(double lat, double lng, int zoom)
	{
		// e.g. at latitude 0 and zoom 0 this gives 40075160 / 256, about 156544, and each zoom
		// level halves it.
		return 40075160.0 * Math.cos(lat*Math.PI/180.0)/(TILE_SIZE * (1<<zoom));
	}		
};
