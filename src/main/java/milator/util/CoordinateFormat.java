/*
 * Parses coordinate text entered as degrees, degrees and minutes, or degrees, minutes and seconds
 * into signed decimal degrees, throwing IOException with a readable message for bad input, and
 * formats values back into text. The seconds parser builds on the minutes parser, which validates
 * degrees, minutes and hemisphere first. The unit converters truncate their results toward zero at
 * two decimals.
 */
package milator.util;

import java.io.IOException;

public class CoordinateFormat
{
	public static final String[] DEGREE_FORMATS = 
	{ "Degrees",
	  "Deg. Min. Sec.",
	  "Deg. Min."
	};
	
	/**
	 * Index 0 of each array is the positive hemisphere and index 1 the negative one, matching the
	 * hemisphere argument of the parsers.
	 */
	public static final String[] LAT_HEMISPHERES = { "North", "South" };
	public static final String[] LON_HEMISPHERES = { "East", "West" };

	public static final double parseDegreesMinutesSeconds(String deg, String min, String sec, int hemisphere, boolean isLat) 
	throws IOException
	{
		double degs = parseDegreesMinutes(deg, min, hemisphere, isLat);
		
		int sign = 1;
		if (hemisphere == 1)
			sign = -1;
	
		// The minutes result already carries the sign, and an invalid hemisphere has already
		// thrown there, so it is made positive before seconds are added and the sign reapplied;
		// e.g. 10, 30, 36 with hemisphere 1 gives -10.5, then (10.5 + 36/3600) * -1 = -10.51.
		degs = Math.abs(degs);
		
		try
		{
			if (sec == null || sec.equals(""))
				throw new IOException("Empty seconds string");
			double dsec = Double.parseDouble(sec);
			if (dsec < 0 || dsec > 60)
			{
				throw new IOException("Seconds should be between 0 and 60.");
			}
			
			double deg_result = (degs + dsec/3600) * sign;
			if (isLat)
			{
				// The total is checked again because each part can pass alone yet sum past the
				// limit; e.g. 90, 0 and 30 for latitude gives about 90.008 and is rejected.
				if (deg_result < -90 || deg_result > 90)
					throw new IOException("Latitude in degrees evaluates to " + deg_result + " which is outside -90° and 90°");
			}
			else
			{
				if (deg_result < -180 || deg_result > 180)
					throw new IOException("Longitude in degrees evaluates to " + deg_result + " which is outside -180° and 180°");
			}		
			return deg_result;
		}
		catch (NumberFormatException e)
		{
			throw new IOException(e.toString());
		}
	}
	
	public static final double parseDegreesMinutes(String deg, String min, int hemisphere, boolean isLat) 
	throws IOException
	{
		int sign;
		double degs = 0;
		try
		{
			if (deg == null || deg.equals(""))
				throw new IOException("Empty degree string");
			degs = Double.parseDouble(deg);
			if (isLat)
			{
				// Negative input is rejected here; the sign comes only from the hemisphere index,
				// 0 for positive and 1 for negative.
				if (degs < 0)
					throw new IOException("Instead of negative degrees, please select south under hemisphere.");
				if (degs > 90)
					throw new IOException("Latitude degrees cannot be higher than 90°.");

				if (hemisphere == 0) 
					sign = 1;
				else if (hemisphere == 1)
					sign = -1;				
				else
					throw new IOException("Invalid hemisphere selected for Latitude.");
			}
			else
			{
				if (degs < 0)
					throw new IOException("Instead of negative degrees, please select west under hemisphere.");
				if (degs > 180)
					throw new IOException("Longitude degrees cannot be higher than 180°.");

				if (hemisphere == 0) 
					sign = 1;
				else if (hemisphere == 1)
					sign = -1;				
				else
					throw new IOException("Invalid hemisphere selected for Longitude.");
			}
		}
		catch (NumberFormatException e)
		{
			// NumberFormatException from parseDouble becomes IOException so callers handle a
			// single exception type, while IOExceptions thrown inside the try pass through
			// unchanged.
			throw new IOException(e.toString());
		}
		
		try
		{
			if (min == null || min.equals(""))
				throw new IOException("Empty minute string");
			double dmin = Double.parseDouble(min);
			if (dmin < 0 || dmin > 60)
			{
				throw new IOException("Minutes should be between 0 and 60.");
			}
		
			// e.g. degrees 45, minutes 30 and hemisphere 1 give (45 + 30/60) * -1 = -45.5.
			double deg_result = (degs + dmin/60) * sign;
			if (isLat)
			{
				if (deg_result < -90 || deg_result > 90)
					throw new IOException("Latitude in degrees evaluates to " + deg_result + " which is outside -90° and 90°");
			}
			else
			{
				if (deg_result < -180 || deg_result > 180)
					throw new IOException("Longitude in degrees evaluates to " + deg_result + " which is outside -180° and 180°");
			}	
			return deg_result;
		}
		catch (NumberFormatException e)
		{
			throw new IOException(e.toString());
		}
	}
	
	public static final double parseDegrees(String deg, boolean isLat) 
	throws IOException
	{
		try
		{
			if (deg == null || deg.equals(""))
				throw new IOException("Empty degree string");
			double degs = Double.parseDouble(deg);
			if (isLat)
			{
				if (degs < -90 || degs > 90)
					throw new IOException("Latitude degrees should be between -90° and 90°");
			}
			else
			{
				if (degs < -180 || degs > 180)
					throw new IOException("Longitude degrees should be between -180° and 180°");
			}
			return degs;
		}
		catch (NumberFormatException e)
		{
			throw new IOException(e.toString());
		}
	}

	public static final String formatScale(float scale)
	{
		// NaN gives an empty string; otherwise the fraction is dropped, e.g. 25000.7 gives
		// "1:25000".
		return Float.isNaN(scale) ? "" : ("1:" + (long)scale);
	}
	
	public static String formatCoordinate(double coord, boolean decimalMins, boolean isLat)
	{
		String result = null;
		try
		{
			String hemisphere = null;
			if (isLat) 
				hemisphere = (coord >= 0) ? "N" : "S";
			else
				hemisphere = (coord >= 0) ? "E" : "W";
			
			double absCoord = Math.abs(coord);
			
			// e.g. 12.625 gives 12 degrees and fMin 37.5, printed as 12°37.5'N with decimal
			// minutes or otherwise as 12°37'30"N, the seconds being floor(0.5 * 60).
			int degrees = (int)Math.floor(absCoord);
			
			double fMin = (absCoord - (double)degrees)*60.0;
			
			if (decimalMins)
			{
				result = degrees + "\u00B0" + ((long)(fMin*100.0))/100.0 + "'" + hemisphere;
			}
			else
			{
				int minutes = (int)Math.floor(fMin);
				int secs = (int)Math.floor((fMin - (double)minutes)*60.0);
							
				result = degrees + "\u00B0" + minutes + "'" + secs + "\"" + hemisphere;
			}
		}
		catch(Exception e)
		{
			result = coord + "";
		}
		return result;
	}
	
	public static float roundToThirty(float val)
	{
		// Divides by 30 and truncates to two decimals, e.g. 75 gives 2.5 and 100 gives 3.33.
		return (((long)(val/30.0f*100.0f))/100.0f);
	}

	public static float roundTwoDecimals(float val)
	{
		// Truncates toward zero at two decimals. For example, 3.14159 gives 3.14.
		return (((long)(val*100.0f))/100.0f);
	}

	public static double metersPerSecondToKmh(double mps)
	{
		// The speed is converted, multiplied by 100, cast to long and divided back, which
		// truncates toward zero at two decimals; e.g. 10 m/s gives 36.0 km/h.
		return (((long)(3600.0*mps/1000.0*100.0))/100.0);
	}
	
	public static double metersPerSecondToMph(double mps)
	{
		return (((long)(3600.0*mps/1609.344*100.0))/100.0);
	}
	public static double metersPerSecondToKnots(double mps)
	{
		return (((long)(3600.0*mps/1852.0*100.0))/100.0);
	}
	
	public static double metersToMiles(double meters)
	{
		// Uses the same truncation as the speed converters, e.g. 1234 meters gives 0.76 miles.
		return (((long)(100.0*(meters/1609.344)))/100.0);
	}

	public static double metersToKilometers(double meters)
	{
		return (((long)(100.0*(meters/1000.0)))/100.0);
	}
	public static double metersToFeet(double meters)
	{
		return (((long)(100.0*(meters * 3.28083990))))/100.0;
	}
	
	public static double metersToNauticalMiles(double meters)
	{
		return (((long)(100.0*(meters/1852.0)))/100.0);
	}
};
