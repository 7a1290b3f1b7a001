/*
 * Receives a loaded catalog file's type code, rows and error state.
 */
package milator.catalog;

import java.util.Vector;

public interface CatalogListener 
{
	public void onLoaded(int fileType, Vector results, boolean error, String errorMessage);
}
