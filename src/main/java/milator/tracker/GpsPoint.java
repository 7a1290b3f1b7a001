/*
 * Holds one recorded GPS sample: a position inherited from Point plus speed, time offset, accuracy
 * and elevation, with a 32-byte binary record and a GPX trkpt writer. Field x carries latitude and
 * y longitude, while the stream stores y before x; read, write and readLatLon all keep that order.
 */
package milator.tracker;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;

import milator.geo.Point;
import milator.util.DateUtil;
import milator.util.FloatList;
import milator.util.GeoMath;

public 		 final class GpsPoint extends Point
{
    public float speed;
    public int timeOffset;
    public float accuracy, elevation;
    private static float defaultSpeed = 0f; 
	
    public GpsPoint()
    {
        // A -1,-1 position and NaN accuracy and elevation mark an unset point until read fills it.
        super(-1, -1);
        speed = 0;
        timeOffset = 0;
        accuracy = elevation = Float.NaN;
    }
    public GpsPoint(double latitude, double longitude, float speed,
            int timeOffset, float accuracy, float elevation)
    {
        super(latitude, longitude);
        this.speed = speed;
        this.timeOffset = timeOffset;
        this.accuracy = accuracy;
        this.elevation = elevation;
    }
    
    /**
     * Reads one whole record but keeps only the position: the first double, which is y elsewhere,
     * goes to xs, and the second to ys, both narrowed to float.
     */
    public static void readLatLon(DataInputStream dis, FloatList xs, FloatList ys) throws IOException
    {
    	double y = dis.readDouble();
    	double x = dis.readDouble();
    	xs.append((float)y);
    	ys.append((float)x);
        // skip speed, time offset, accuracy and elevation
        dis.readFloat();
        dis.readInt();
        dis.readFloat();
        dis.readFloat();
    	
    }

    public double distanceTo(double nextLatitude, double nextLongitude)
    {
    	// GeoMath.haversineDistance takes latitude before longitude, matching x then y here; all
    	// four values are narrowed to float first.
    	return GeoMath.haversineDistance((float)x, (float)y, (float)nextLatitude, (float)nextLongitude);
    }
    public double distanceToPoint(GpsPoint nextPoint)
    {
    	return distanceTo(nextPoint.x, nextPoint.y);
    }

    public void setElevation(float elevation)
    {
    	this.elevation = elevation;
    }
    public void setTimeOffset(int timeOffset)
    {
    	this.timeOffset = timeOffset;
    }

	public void 	read(DataInputStream dis) throws IOException
    {
        try
        {
            y = dis.readDouble();
            x = dis.readDouble();
            speed = dis.readFloat();
            timeOffset = dis.readInt();
            accuracy = dis.readFloat();
            elevation = dis.readFloat();
        }
        catch (EOFException ex)
        {
            // Keeps EOFException as the type so that readers looping to the end of a stream still
            // stop on it.
            throw new EOFException("Error reading GPS Point: " + ex.getMessage());
        }
    }

    public void 	write(DataOutputStream dos) throws IOException
    {
        dos.writeDouble(y);
        dos.writeDouble(x);
        dos.writeFloat(speed);
        dos.writeInt(timeOffset);
        dos.writeFloat(accuracy);
        dos.writeFloat(elevation);
    }

	public void writeGpx(OutputStream os, long baseTimeUtc, boolean absEle, String name) throws IOException
	{    			
		// The stored offset is relative to baseTimeUtc; their sum is the absolute time that is
		// formatted.
		String timeStr = DateUtil.formatIsoUtc(timeOffset + baseTimeUtc);
		String str = "<trkpt lat=\"" + GeoMath.formatSixDecimals(x) + "\" lon=\"" + GeoMath.formatSixDecimals(y) + "\" >" 
		+ "<speed>" + speed + "</speed>" 
		+ "<ele>" + (absEle ? Math.abs(elevation) : elevation) + "</ele>"
		+ "<time>" + timeStr + "</time>"
		+ (name == null ? "" : "<name><![CDATA[" + name.replace("]]>", "]]]]><![CDATA[>") + "]]></name>")
		+ "</trkpt>\r\n";
		// UTF-8 is set explicitly so non-ASCII names do not depend on the platform charset.
		os.write(str.getBytes("UTF-8"));
	}
	
    /**
     * Takes longitude before latitude, the reverse of the constructor's order.
     */
    public void setPosition(double longitude, double latitude)
    {
        this.y = longitude;
        this.x = latitude;
    }

	public void setSpeed(float speed)
	{
		this.speed = speed;
		
	}
	public float getSpeed()
	{
		return speed;
	}
	public int getTimeOffset()
	{
		return timeOffset;
	}

}
