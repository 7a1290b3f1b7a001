package milator.analysis;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import milator.storage.FeatureTable;
import milator.tracker.GpsPoint;
import milator.util.GeoMath;

/**
 * Cuts the matched points of a track into runs: a run is a stretch of consecutive points matched to
 * the same chart feature (or to none). Each closed run is appended to the run output
 * as an int feature id and its CategoryStats. The open run is the state that serialize keeps in
 * seg.las, so a track saved in several parts continues where the last part stopped.
 */
public class SegmentAnalyzer {

	/**
	 * One run read back from a run file.
	 */
	public static class Run {
		public int feature;
		public CategoryStats stats;
	}

	private FeatureTable features;
	private DataOutputStream runOutput;

	private boolean open = false;
	private int runFeature;
	private long runStart;
	private long lastTime;
	private double lastLat, lastLon;
	private double distance;
	private float maxSpeed;
	private float minAlt, maxAlt;

	public SegmentAnalyzer() {
	}

	public SegmentAnalyzer(FeatureTable features) {
		this.features = features;
	}

	public void setFeatures(FeatureTable features) {
		this.features = features;
	}

	public void setRunOutput(DataOutputStream runOutput) {
		this.runOutput = runOutput;
	}

	/**
	 * Adds one point, matched to feature, taken at time (epoch milliseconds).
	 */
	void add(GpsPoint p, int feature, long time) throws IOException {
		if (open && feature == runFeature) {
			distance += GeoMath.haversineDistance(lastLat, lastLon, p.x, p.y);
		}
		else {
			closeRun();
			open = true;
			runFeature = feature;
			runStart = time;
			distance = 0;
			maxSpeed = 0;
			minAlt = maxAlt = p.elevation;
		}
		lastTime = time;
		lastLat = p.x;
		lastLon = p.y;
		maxSpeed = Math.max(maxSpeed, p.speed);
		if (!Float.isNaN(p.elevation)) {
			minAlt = Float.isNaN(minAlt) ? p.elevation : Math.min(minAlt, p.elevation);
			maxAlt = Float.isNaN(maxAlt) ? p.elevation : Math.max(maxAlt, p.elevation);
		}
	}

	private void closeRun() throws IOException {
		if (open && runOutput != null) {
			CategoryStats stats = new CategoryStats();
			stats.count = 1;
			stats.distance = distance;
			stats.duration = lastTime - runStart;
			stats.maxSpeed = maxSpeed;
			stats.avgSpeed = stats.duration > 0 ? (float) (distance * 1000 / stats.duration) : 0;
			stats.vertical = Float.isNaN(maxAlt) ? 0 : maxAlt - minAlt;
			runOutput.writeInt(runFeature);
			stats.write(runOutput);
		}
		open = false;
	}

	/**
	 * Closes the open run, at the end of the whole track.
	 */
	public void finish() throws IOException {
		closeRun();
	}

	public void serialize(DataOutputStream os) throws IOException {
		os.writeBoolean(open);
		if (open) {
			os.writeInt(runFeature);
			os.writeLong(runStart);
			os.writeLong(lastTime);
			os.writeDouble(lastLat);
			os.writeDouble(lastLon);
			os.writeDouble(distance);
			os.writeFloat(maxSpeed);
			os.writeFloat(minAlt);
			os.writeFloat(maxAlt);
		}
	}

	public void deserialize(DataInputStream is) throws IOException {
		open = is.readBoolean();
		if (open) {
			runFeature = is.readInt();
			runStart = is.readLong();
			lastTime = is.readLong();
			lastLat = is.readDouble();
			lastLon = is.readDouble();
			distance = is.readDouble();
			maxSpeed = is.readFloat();
			minAlt = is.readFloat();
			maxAlt = is.readFloat();
		}
	}

	/**
	 * Reads the runs of a run file up to its end.
	 */
	public static Vector readSegments(DataInputStream is) throws IOException {
		Vector runs = new Vector();
		while (true) {
			Run run = new Run();
			try {
				run.feature = is.readInt();
			}
			catch (EOFException e) {
				break;
			}
			run.stats = new CategoryStats();
			run.stats.read(is);
			runs.addElement(run);
		}
		return runs;
	}
}
