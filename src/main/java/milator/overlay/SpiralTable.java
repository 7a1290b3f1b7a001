package milator.overlay;

import java.util.Comparator;
import milator.storage.DeviceInfo;

//
// Static class.  Builds tile order tables, sorted by distance
// from the center tile.
//
// Two tables: the larger one covers the screen diagonal and is
// used for the rotated display.
//
public class SpiralTable {
    
    /**
     * Built once by build() and shared through the getters without copying. The getters give null
     * before build.
     */
    private static int [] lowOrder = null;
    private static int [] lowDx = null;
    private static int [] lowDy = null;
    private static int lowCount = -1;
    
    private static int [] highOrder = null;
    private static int [] highDx = null;
    private static int [] highDy = null;
    private static int highCount = -1;
    
    //
    // Build both tables.
    //
    public static void build(int screenWidth, int screenHeight) {
        // Built only once, so later calls with other screen sizes are ignored. The +2 covers
        // partial tiles at both edges. For example, 1080x1920 at density 1 gives 1920/256 + 2 = 9,
        // or 81 cells.
        if (lowOrder == null) {
            int tileSize = (int)(256 * DeviceInfo.getDensity());
            int maxTileWidth = Math.max(screenWidth, screenHeight) / tileSize + 2;
            lowCount = maxTileWidth * maxTileWidth;
            SpiralBuilder builder = new SpiralBuilder(maxTileWidth, maxTileWidth);
            builder.build();
            lowOrder = builder.getOrder();
            lowDx = builder.getDx();
            lowDy = builder.getDy();
        }
        
        if (highOrder == null) {
            int tileSize = (int)(256 * DeviceInfo.getDensity());
            // Sized from the diagonal so that a rotated view is still covered. The same screen
            // gives a 2202-pixel diagonal, 2202/256 + 2 = 10, or 100 cells.
            int maxTileWidth = (int)Math.sqrt((screenWidth*screenWidth) + (screenHeight*screenHeight)) / tileSize + 2;
            highCount = maxTileWidth * maxTileWidth;
            SpiralBuilder builder = new SpiralBuilder(maxTileWidth, maxTileWidth);
            builder.build();
            highOrder = builder.getOrder();
            highDx = builder.getDx();
            highDy = builder.getDy();
        }
    }
    
    //
    // Depending on the flag passed in, return the low table, or the high table.
    //
    public static int [] getOrder(boolean isHigh) {
        return (isHigh == false) ? SpiralTable.lowOrder : SpiralTable.highOrder;
    }    

    public static int[] getDx(boolean isHigh) {
        return (isHigh == false) ? SpiralTable.lowDx : SpiralTable.highDx;
    }
    
    public static int [] getDy(boolean isHigh) {
        return (isHigh == false) ? SpiralTable.lowDy : SpiralTable.highDy;
    }
    
    //
    // Get order count using the isHigh to resolve the value of the flag.
    //
    public static int getCount(boolean isHigh) {
        // Throws if build has not run yet.
        return (isHigh == false) ? SpiralTable.lowOrder.length : SpiralTable.highOrder.length;
    }
    
    /**
     * Shared by every builder. It keeps no state.
     */
    static Comparator distanceComparator = new DistanceComparator();
    
}
