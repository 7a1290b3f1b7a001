package milator.view;

import java.util.Vector;

/**
 * catalogType is -1 when the catalog was found in the cache.
 */
interface CatalogListener {
	/**
	 * catalog is null with catalogType -1; otherwise catalogType holds the load status.
	 */
	void onCatalogReady(Vector catalog,int catalogType);
}
