/*
 * Receives favorites station lists together with the operation code that produced them.
 */
package milator.view;

import java.util.Vector;

public interface FavoritesListener {
	public void onFavoritesUpdated(Vector favorites,int operationType);
}
