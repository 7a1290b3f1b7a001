/*
 * Waypoint that adds an altitude to the base record. It reads and writes the altitude as one extra
 * line after the inherited longitude, latitude and name lines, and reports symbol 1.
 */
package milator.poi;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintStream;

class AltitudeWaypoint extends Waypoint2 {
	private float altitude;
	public AltitudeWaypoint(float lat, float lon,float alt) {
		super(lat,lon);
		altitude = alt;
	}
	@Override
	public void setAltitude(float alt) {
		altitude = alt;
	}

	@Override
	public void readFrom(LineNumberReader lr) throws IOException {
		String header = lr.readLine();
		// The header counts the lines that follow it. With header 4, the three base fields plus
		// altitude are read and nothing is skipped; with header 6, two trailing lines are
		// discarded.
		int lineCount = Integer.parseInt(header);		
		super.readFields(lr);
		
		try {
			String temp1 = lr.readLine();
			altitude = Float.parseFloat(temp1);
		}catch (Exception ex) {
			// An unparsable altitude line has still been consumed, so the reader stays aligned for
			// the skip below.
			altitude = Float.NaN;
		}
		try {
			int remain = lineCount - headerLineCount() - 1;
			for (int i = 0; i < remain; i++) {
				lr.readLine();
			}						
		}
		catch (Exception ex) {
			throw new IOException (ex.toString());
		}
		
	}
	@Override
	public void writeTo(PrintStream ps)
	{
		// The count written is the three base lines plus the altitude line, which is what readFrom
		// expects back.
		int lineCount = headerLineCount() + 1;
		ps.println(lineCount);
		super.writeFields(ps);
		ps.println(altitude);
	}
	@Override
	public float getAltitude() {
		return altitude;
	}
	@Override
	public int getSymbol() {
		return 1;
	}
	@Override
	public String toString() {
		return super.toString() + "altitude=" + getAltitude();
	}
	
}
