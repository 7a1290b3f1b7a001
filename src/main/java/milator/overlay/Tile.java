package milator.overlay;

import android.graphics.Bitmap;

/**
 * One slot per spiral cell. screenX and screenY are -1 until first placed and only mean something
 * while bitmap is non-null.
 */
class Tile {
    
    public int screenX;
    public int screenY;
    
    public Bitmap bitmap;
    
    final MarkerOverlay owner;
    
    // A tile slot: its screen position and its loaded bitmap.
    Tile(MarkerOverlay owner) {
        this.owner = owner;
        screenX= -1;
        screenY= -1;
        bitmap = null;
    }
}
