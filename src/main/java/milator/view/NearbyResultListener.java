/*
 * Receives the results of a successful NearbySearch whose result Vector is not null.
 */
package milator.view;

import java.util.Vector;

public interface NearbyResultListener {
	void onResults(Vector results);
}
