package milator.overlay;

import milator.globalarea.ZoomFilter;
import milator.storage.MapStoreClient;

public class GlTileSource implements TileUrlProvider {

    private int zoomLevel;
    private String cachedKey = null;
    private ZoomFilter filter;

    /**
     * The argument is stored as zoomLevel and passed unchanged to MapStoreClient.
     */
    public GlTileSource(int numZoomLevels) {
        zoomLevel = numZoomLevels;
        filter = null;
    }

    private String getCacheKey() {
        // The key is built on first use and kept for the life of this instance.
        if(cachedKey == null) {
            cachedKey = MapStoreClient.getInstance().getCountryCode3(zoomLevel) + "_gl";
        }
        return cachedKey;
    }

    @Override
    public String getKey() {
        return getCacheKey();
    }

    @Override
    public String getUrl(int tx, int ty, int zoom) {
        // The row is counted from the opposite edge: at zoom 3, row 2 becomes 8 - 2 - 1 = 5.
        return MapStoreClient.getInstance().buildTileUrl(zoomLevel, tx, (1 << zoom) - ty - 1, zoom);
    }

    @Override
    public void setRegion(ZoomFilter zf) {
        filter = zf;
    }

    /**
     * Build the local cache path for a tile at the given coordinates and zoom level.
     * <p>
     * The path format is {@code "{cacheKey}/{zoom}/{tx}/{ty}.ext"}, where {@code tx} and {@code ty}
     * are passed through unchanged (no Y-flip, unlike {@link #getUrl(int, int, int)}).
     *
     * @param tx   tile column
     * @param ty   tile row
     * @param zoom zoom level
     * @return local cache path string
     */
    @Override
    public String getAltUrl(int tx, int ty, int zoom) {
        // The cache path keeps the unflipped row, matching the rows the tile queue uses.
        StringBuilder sb = new StringBuilder();
        sb.append(getCacheKey());
        sb.append("/");
        sb.append(zoom);
        sb.append("/");
        sb.append(tx);
        sb.append("/");
        sb.append(ty);
        sb.append(".ext");
        return sb.toString();
    }

    /**
     * Check whether the given tile is accepted by the active ZoomFilter
     * at the specified zoom level; the row is flipped before the check.
     * @param tx tile column
     * @param ty tile row
     * @param zoom zoom level
     * @return true if the tile is accepted by the filter, or if no filter is set
     */
    @Override
    public boolean hasTile(int tx, int ty, int zoom) {
        if (filter != null) {
            // The row is flipped the same way as in getUrl before the filter sees it.
            return filter.accept(tx, (1 << zoom) - ty - 1, zoom);
        }
        return true;
    }
}
