/*
 * Callback that receives the parsed zoom filter, or null when loading fails.
 */
package milator.globalarea;

public interface GlobalAreaListener {
	public void onGlobalAreaLoaded(final ZoomFilter filter);
}
