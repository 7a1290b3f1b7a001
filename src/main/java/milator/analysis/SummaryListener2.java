package milator.analysis;

/**
 * Receives the Summary that a SummaryBuilder run accumulated.
 */
public interface SummaryListener2 {
	void complete(Summary summary, boolean isError, String errorMessage);
}
