package milator.analysis;

import java.util.Vector;

/**
 * Receives the results of a TrackAnalyzer run: a FormPart per analysed track, or an error.
 */
public interface TrackCallback {
	void onAnalysisDone(Vector results, boolean isError, String errorMessage);
}
