package milator.analysis;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Totals of one category of a summary (lifts, a trail colour, all runs): how many, how far, how
 * long, the top and average speed in m/s and the vertical in metres.
 */
public class CategoryStats {
	public int count;
	public double distance;
	public long duration;
	public float maxSpeed;
	public float avgSpeed;
	public float vertical;

	public void read(DataInputStream is) throws IOException {
		count = is.readInt();
		distance = is.readDouble();
		duration = is.readLong();
		maxSpeed = is.readFloat();
		avgSpeed = is.readFloat();
		vertical = is.readFloat();
	}

	public void write(DataOutputStream os) throws IOException {
		os.writeInt(count);
		os.writeDouble(distance);
		os.writeLong(duration);
		os.writeFloat(maxSpeed);
		os.writeFloat(avgSpeed);
		os.writeFloat(vertical);
	}

	/**
	 * Adds the peer's totals; the average speed is recomputed from the summed distance and time.
	 */
	public void merge(CategoryStats peer) {
		count += peer.count;
		distance += peer.distance;
		duration += peer.duration;
		vertical += peer.vertical;
		maxSpeed = Math.max(maxSpeed, peer.maxSpeed);
		avgSpeed = duration > 0 ? (float) (distance * 1000 / duration) : 0;
	}

	public String toString() {
		return "count=" + count + " distance=" + distance + " duration=" + duration + " maxSpeed="
				+ maxSpeed + " avgSpeed=" + avgSpeed + " vertical=" + vertical;
	}
}
