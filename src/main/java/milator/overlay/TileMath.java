/*
 * Tile-grid arithmetic: splitting a tile into its parent and quadrant, and mapping
 * latitude/longitude to a tile index plus pixel offset in a 256-pixel tile.
 */
package milator.overlay;

import milator.util.GeoMath;

public class TileMath {

    /**
     * Tile (5, 6) gives parent (2, 3) and quadrant (1, 0) in tuple.
     */
    public static void splitTileCoords(int tileX, int tileY, int tuple[]) {
        int modX = tileX % 2;
        int modY = tileY % 2;
        int modifiedX = tileX / 2;
        int modifiedY = tileY / 2;
        tuple[0] = modifiedX;
        tuple[1] = modifiedY;
        tuple[2] = modX;
        tuple[3] = modY;
    }

    /**
     * Returns {tileX, tileY, xOffset, yOffset}.
     */
    public static int[] latLonToTile(double latDeg, double lonDeg, int zoom) {
        double xPos = (((lonDeg + 180) / 360) * (1 << zoom));
        int xTile = new Double(xPos).intValue();
        double yPos = (1 - GeoMath.ln(Math.tan(Math.toRadians(latDeg)) + 1 / Math.cos(Math.toRadians(latDeg))) / Math.PI) / 2 * (1 << zoom);
        int yTile = new Double(yPos).intValue();

        // estimate the offsets within the tile
        double xOffset = xPos * 256;
        double yOffset = yPos * 256;
        return new int[] {
            xTile, 
            yTile, 
            (new Double(xOffset).intValue()) % 256,
            (new Double(yOffset).intValue()) % 256
        };
    }

}
