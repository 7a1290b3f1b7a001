/*
 * Receives the pairs read from a catalog file and error state.
 */
package milator.catalog;

import java.util.Vector;

public interface PairListListener 
{
	public void onPairListLoaded(Vector pairs, boolean errored, String errorLog);
}
