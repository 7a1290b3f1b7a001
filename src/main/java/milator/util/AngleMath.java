package milator.util;

public class AngleMath
{
	/**
	 * Bearing in degrees, 0 to 360 clockwise from north, from point 1 to point 2, each given as
	 * (north, east). Screen callers pass -y for north.
	 */
	public static double bearing(double north1, double east1, double north2, double east2)
	{
		double deg = Math.toDegrees(Math.atan2(east2 - east1, north2 - north1));
		return deg < 0 ? deg + 360 : deg;
	}
}
