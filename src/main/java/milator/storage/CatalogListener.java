/*
 * Callback through which CatalogParser reports one parse result, or the reason it failed.
 */
package milator.storage;

import java.util.Vector;

public interface CatalogListener {
	public void onCatalogLoaded(boolean success, Vector items, String whyFailed);
}
