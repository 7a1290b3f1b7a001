package milator.stats;

/**
 * The statistics of a track: distance in metres, time in milliseconds, top and average speed in
 * m/s, and the highest and lowest altitude in metres.
 */
public class TrackStats {
	public double distance;
	public long duration;
	public float maxSpeed;
	public float avgSpeed;
	public float maxAltitude;
	public float minAltitude;

	/**
	 * Adds another track's statistics to these: distances and times add up, the average speed
	 * follows from them, and the top speed and the altitude range cover both.
	 */
	public void merge(TrackStats peer) {
		distance += peer.distance;
		duration += peer.duration;
		avgSpeed = duration > 0 ? (float) (distance * 1000 / duration) : 0;
		maxSpeed = Math.max(maxSpeed, peer.maxSpeed);
		maxAltitude = Math.max(maxAltitude, peer.maxAltitude);
		minAltitude = Math.min(minAltitude, peer.minAltitude);
	}
}
