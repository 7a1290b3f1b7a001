package milator.overlay;

import milator.globalarea.ZoomFilter;

/** Interface for a source of tiles */
public interface TileUrlProvider {
    
    /**
     * Arguments are zoom, column, row, in that order, unlike the column, row, zoom order that
     * MarkerOverlay passes to getTile.
     */
    public String getKey();

    // Get the URL for the tile image pointed to by x,y at this zoom.
    public String getUrl(int zoom, int x, int y);

    public void setRegion(ZoomFilter filter);
   
    // Get the alternate tile.
    public String getAltUrl(int zoom, int x, int y);

    public boolean hasTile(int zoom, int x, int y);
}
