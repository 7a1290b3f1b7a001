package milator.analysis;

/**
 * Receives the season summary when a DayProcessor run ends.
 */
public interface SummaryListener {
	void complete(DayCache result, boolean isError, String errorMessage);
}
