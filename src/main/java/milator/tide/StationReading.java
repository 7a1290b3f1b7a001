/*
 * Base for tide, current and wave station readings, stored as one text record per station. read
 * consumes exactly lineCount lines, takes name, state, latitude and longitude from the first four
 * and skips the rest; create then picks the subclass from the format code. print writes the same
 * four values and pads with blank lines up to the given count. Two readings are equal when their
 * names are equal.
 */
package milator.tide;

import java.io.EOFException;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintStream;

public abstract class StationReading
{
	public abstract int getTypeCode ();
	public abstract float getLatitude ();
	public abstract float getLongitude ();
	public abstract String getName ();
	public abstract String getState ();
	public abstract int getCount ();
	
	/**
	 * Throws EOFException only when the first line is missing. It returns null when latitude or
	 * longitude fails to parse, which includes a lineCount under 4 and a stream that ends early.
	 */
	public static StationReading read (LineNumberReader reader, int lineCount, int format) throws IOException
	{
		float latitude = 0, longitude = 0;
		boolean parseOK = false;
		String nameStr = "";
		String stateStr = "";
		String latitudeStr = "";
		String longitudeStr = "";
		StationReading reading = null;
		
		for (int i = 0; i < lineCount; i++)
		{
			if (i == 0)
			{
				nameStr = reader.readLine ();
				if (nameStr == null)
				{
					throw new EOFException ("EOF stream reached.");				
				}					
			}
			else if (i == 1)
			{
				stateStr = reader.readLine ();				
			}
			else if (i == 2)
			{
				latitudeStr = reader.readLine ();				
			}
			else if (i == 3)			
			{
				longitudeStr = reader.readLine ();								
			}
			else				
			{
				reader.readLine ();								
			}
		}
		
		try
		{
			latitude = Float.parseFloat (latitudeStr);
			longitude = Float.parseFloat (longitudeStr);
			parseOK = true;
		}
		catch (Exception ex)
		{
			parseOK = false;
		}
		
		if (parseOK)
			reading = create (nameStr, stateStr, latitude, longitude, format);
		
		return reading;
	}
		
	/**
	 * Format 0 gives a tide reading, 1 a current reading and 2 a wave reading; any other format
	 * returns null, which read passes on.
	 */
	public static StationReading create (String name, String state, float latitude, float longitude, int format)
	{
		ReadingBase reading = null;
		
		if (format == 0)
			reading = new TideReading (name, state, latitude, longitude);
		else if (format == 1)
			reading = new CurrentReading (name, state, latitude, longitude);
		else if (format == 2)
			reading = new WaveReading (name, state, latitude, longitude);
		
		return reading;
	}
	
	public void print (PrintStream stream, int count)
	{
		stream.println (getName ());
		stream.println (getState ());
		stream.println (getLatitude ());
		stream.println (getLongitude ());
		
		// Example: a count of 6 writes four value lines and two blank ones, so read with lineCount
		// 6 consumes the record exactly; a count of 4 or less adds no padding.
		int layer = count - 4;
		
		if (layer > 0)
		{
			int i;
			
			for (i = 0; i < layer; i++)
			{
				stream.println ("");
			}
		}
	}	
	
	public abstract int getKind ();
	
	/**
	 * Compares names only, so readings of different types with the same name are equal.
	 */
	public boolean equals (Object obj)
	{
		boolean eq = false;
		
		if (obj instanceof StationReading)
		{
			StationReading reading = (StationReading) obj;
			String n2 = reading.getName ();
			
			eq = getName ().equals (n2);
		}
		
		return eq;
	}		
}
