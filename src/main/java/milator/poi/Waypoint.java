/*
 * Interface of a stored point of interest: accessors for position, altitude, kind, symbol and
 * category, setters, tile computation at a zoom, and reading and writing its fields as text lines
 * or GPX.
 */
package milator.poi;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.PrintStream;

public interface Waypoint
{
	float getLatitude ();
	float getLongitude ();
	float getAltitude ();
	int getNumber ();
	int getKind ();
	int getSymbol ();
	int getCategory ();
	String getName ();
	
	void writeFields (PrintStream stream);
	void writeGpx (OutputStream stream) throws IOException;
	void writeTo (PrintStream stream);
	
	/**
	 * Longitude comes first here, unlike the latitude-first order used elsewhere.
	 */
	void setCoordinates (float longitude, float latitude);
	void setAltitude (float altitude);
	void setName (String name);
	void computeTile (int zoom);
	void readFields (LineNumberReader reader) throws IOException;
	void readFrom (LineNumberReader reader) throws IOException;
}
