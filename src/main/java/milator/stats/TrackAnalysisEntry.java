package milator.stats;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The statistics of one recorded track as they are kept in its folder, with what GeoUtil needs to
 * go on with the next saved part: the number of points so far and the first and last of them.
 */
public class TrackAnalysisEntry extends TrackStats {
	int pointCount;
	long firstTime;
	long lastTime;
	double lastLatitude;
	double lastLongitude;

	public void serialize(DataOutputStream os) throws IOException {
		os.writeInt(pointCount);
		os.writeLong(firstTime);
		os.writeLong(lastTime);
		os.writeDouble(lastLatitude);
		os.writeDouble(lastLongitude);
		os.writeDouble(distance);
		os.writeLong(duration);
		os.writeFloat(maxSpeed);
		os.writeFloat(avgSpeed);
		os.writeFloat(maxAltitude);
		os.writeFloat(minAltitude);
	}

	public void deserialize(DataInputStream is) throws IOException {
		pointCount = is.readInt();
		firstTime = is.readLong();
		lastTime = is.readLong();
		lastLatitude = is.readDouble();
		lastLongitude = is.readDouble();
		distance = is.readDouble();
		duration = is.readLong();
		maxSpeed = is.readFloat();
		avgSpeed = is.readFloat();
		maxAltitude = is.readFloat();
		minAltitude = is.readFloat();
	}
}
