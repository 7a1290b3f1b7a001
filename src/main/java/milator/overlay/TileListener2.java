/*
 * Receives each loaded tile bitmap with its path, then a final clear notification.
 */
package milator.overlay;

import android.graphics.Bitmap;

public interface TileListener2 {

    public void onTileLoaded(Bitmap deserialized, String filePath, boolean isWrong, String id);

    public void onCleared();

}
