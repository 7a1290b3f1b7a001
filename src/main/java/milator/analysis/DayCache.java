package milator.analysis;

/**
 * The season summary that DayProcessor builds: the summaries of the days it covered, merged.
 */
public class DayCache {
	private int dayCount;
	private Summary summary;

	public DayCache() {
		clear();
	}

	public void clear() {
		dayCount = 0;
		summary = new Summary();
	}

	/**
	 * A null summary (a day that was skipped or had no tracks) is not counted.
	 */
	public void add(Summary day) {
		if (day != null) {
			dayCount++;
			summary.merge(day);
		}
	}

	public int getDayCount() {
		return dayCount;
	}

	public Summary getSummary() {
		return summary;
	}
}
