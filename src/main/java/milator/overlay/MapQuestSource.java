package milator.overlay;

import milator.globalarea.ZoomFilter;
import milator.storage.MapStoreClient;

/**
 * OpenStreetMap layer from MapQuest
 */
public class MapQuestSource implements TileUrlProvider {


    @Override
    public String getKey() {
        // The key is the first segment of every cache path built by getAltUrl, which keeps these
        // tiles apart from other sources in the same cache directory.
        return "mqosm";
    }

    /**
     * Build the remote tile URL for MapQuest OpenStreetMap tiles at the given coordinates.
     * <p>
     * The tile row is passed through unchanged.
     *
     * @param x  tile column
     * @param y  tile row
     * @param tz zoom level
     * @return fully-qualified MapQuest tile URL
     */
    @Override
    public String getUrl(int x, int y, int tz) {
        // Unlike GlTileSource, the row is not flipped: getUrl(3, 5, 4) ends in "4/3/5.jpg".
        StringBuilder sb = new StringBuilder();
        sb.append("http://" + MapStoreClient.serverFor("otile1.mqcdn.com") + "/tiles/1.0.0/osm/");
        sb.append(tz);
        sb.append("/");
        sb.append(x);
        sb.append("/");
        sb.append(y);
        sb.append(".jpg");

        return sb.toString();
    }

    /**
     * This is a global layer, without a limit on the region of the tiles available
     * @param zf ignored
     */
    @Override
    public void setRegion(ZoomFilter zf) {

    }

    /**
     * Build the local cache path for an MQ OSM tile at the given coordinates.
     * <p>
     * The path format is {@code "{key}/{zoom}/{tx}/{ty}.ext"}, where tx and ty are passed
     * through unchanged.
     *
     * @param tx   tile column
     * @param ty   tile row
     * @param zoom zoom level
     * @return local cache path string
     */
    @Override
    public String getAltUrl(int tx, int ty, int zoom) {
        // Same layout as GlTileSource.getAltUrl, with this source's key as the first segment.
        StringBuilder sb = new StringBuilder();
        sb.append(getKey());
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
     * MapQuest OSM is available globally, so every tile is considered present.
     *
     * @param tx   tile column (unused)
     * @param ty   tile row (unused)
     * @param zoom zoom level (unused)
     * @return always true
     */
    @Override
    public boolean hasTile(int tx, int ty, int zoom) {
        return true;
    }
}
