package milator.analysis;

/**
 * One run or lift ride of a track: its FeatureTable type and its totals.
 */
public class Event {
	public short type;
	public CategoryStats stats;

	public Event(short type, CategoryStats stats) {
		this.type = type;
		this.stats = stats;
	}
}
