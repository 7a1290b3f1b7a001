package milator.overlay;

/**
 * Identity is column, row and zoom; loader is not compared. hashCode hashes the toKey string,
 * which is built from the same three fields, so it agrees with equals.
 */
class TileKey {

    final TileLoader loader;
    public int tileX;
    int tileY;
    int zoom;

    public TileKey(TileLoader loader, int tilex, int tiley, int zoomlevel) {
        this.loader = loader;
        tileX = tilex;
        tileY = tiley;
        zoom = zoomlevel;
    }
    
    /**
     * Build the cache/lookup key for this tile coordinate.
     * <p>
     * Delegates to {@link TileLoader#getUrl(int, int, int)} so the key format
     * is consistent with everywhere tiles are stored or looked up.
     *
     * @return cache key string of the form "{zoom}/{tileX}/{tileY}.ext"
     */
    public String toKey() {
    	return TileLoader.getUrl(tileX, tileY, zoom);
    }
    
    @Override
    public boolean equals(Object obj) {
    	boolean result = false;
    	if(obj != null) {
    		if(obj instanceof TileKey) {
    			TileKey thatKey = (TileKey)obj;
    			result = (thatKey.tileX == tileX 
    					&& thatKey.tileY == tileY
    					&& thatKey.zoom == zoom);
    		}
    	}
    	return result;
    }
    
    @Override
    public int hashCode() {
    	return toKey().hashCode();
    }
}
