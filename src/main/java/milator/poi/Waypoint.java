package milator.poi;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * writeFields and readFields carry the text record that follows each category line; writeTo emits
 * the entry inside saved GPX output.
 */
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
	void writeTo (OutputStream stream) throws IOException;
	
	void setPosition (float latitude, float longitude);
	void setAltitude (float altitude);
	void setName (String name);
	void setNumber (int number);
	void readFields (LineNumberReader reader) throws IOException;
}
