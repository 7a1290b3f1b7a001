/*
 * Receives the three-value rows read from a catalog file and error state.
 */
package milator.catalog;

import java.util.Vector;

public interface TripleListListener 
{
	public void onTripleListLoaded(Vector triples, boolean errored, String errorLog); 
}
