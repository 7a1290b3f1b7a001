/*
 * Callback told that tiles changed, with counts and a zoom as arguments.
 */
package milator.overlay;

public interface TileListener {
	public void onTileChanged(int xcount, int ycount, int zoom);
}
