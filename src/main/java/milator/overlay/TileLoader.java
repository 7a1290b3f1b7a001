package milator.overlay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

import milator.storage.AppSettings;
import milator.util.BitmapUtils;
import milator.util.FileUtil;
import milator.util.HttpDownloader;
import milator.util.Logger;

/**
 * Works through the tile queue and hands each tile to the listener.
 *
 * Without a tile source, tiles are read from the local cache and a missing tile
 * is substituted from its parent tile. With a tile source, missing tiles are
 * downloaded and written to the cache.
 */
public class TileLoader implements Runnable {

    /**
     * Receives every dequeued tile, including ones that could not be loaded, and then onCleared
     * when a run ends.
     */
    TileListener2 listener;
    TileQueue queue;
    private String cacheDir;
    private TileUrlProvider source;

    public TileLoader(TileListener2 listener, String cacheDir, TileUrlProvider source) {
        this.listener = listener;
        this.cacheDir = cacheDir;
        // The queue gets this loader so the TileKey objects it creates carry a reference back to
        // it.
        queue = new TileQueue(this);
        this.source = source;
    }

    /**
     * Load a bitmap from a local file, returning null on failure.
     *
     * @param filePath absolute path to the image file
     * @return decoded Bitmap, or null if the file cannot be decoded
     */
    public static Bitmap loadBitmap(String filePath) {
        Bitmap result = null;
        try {
            // BitmapFactory returns null for data it cannot decode, so callers see null both for a
            // missing file and for a bad one.
            result = BitmapFactory.decodeFile(filePath);
        } catch (Exception ex) {
            // Decode failure is acceptable; callers receive null.
        }
        return result;
    }

    /**
     * Download a tile from a URL, cache it to disk, and return the bitmap.
     *
     * @param tileUrl   remote URL to download
     * @param cachePath local file path to write the downloaded bytes, or null to skip caching
     * @return decoded Bitmap, or null on failure
     */
    public static Bitmap loadAndCache(String tileUrl, String cachePath) {
        Bitmap result = null;
        try {
            HttpDownloader downloader = new HttpDownloader();

            byte[] data = downloader.fetchBytes(tileUrl);
            // A null byte array throws at data.length, and the catch turns that into a null
            // result.
            result = BitmapFactory.decodeByteArray(data, 0, data.length);
            // The bitmap is decoded before the bytes are saved, and the save result is ignored, so
            // a failed write still returns the bitmap.
            if (cachePath != null) {
                saveBytes(data, cachePath);
            }
        } catch (Exception ex) {
            // Network or decode failure is acceptable; callers receive null.
            result = null;
        }
        return result;
    }

    /**
     * With dzFlag set, a tile with a near-transparent corner is drawn over the matching quarter of
     * its parent tile. The parent is loaded with dzFlag too, so this recurses one zoom level per
     * step. It stops when a parent file is missing, cannot be decoded or has opaque corners.
     */
    private Bitmap loadTile(TileKey key, String path, boolean dzFlag) {
        Bitmap bitmap = loadBitmap(path);
        if (dzFlag && bitmap != null && hasTransparentCorners(bitmap)) {
            // get background image from over zoomed image
            Bitmap altImg = loadSubTile(key);
            if (altImg != null) {
                bitmap = BitmapUtils.drawOverlay(altImg, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Build the cache key for a tile at the given coordinates and zoom level.
     *
     * @param tileX tile column
     * @param tileY tile row
     * @param zoom  zoom level
     * @return cache key string of the form "{zoom}/{tileX}/{tileY}.ext"
     */
    public static String getUrl(int tileX, int tileY, int zoom) {
        // The order is zoom, column, row: getUrl(3, 5, 4) gives "4/3/5.ext".
        return zoom + "/" + tileX + "/" + tileY + ".ext";
    }

    /**
     * Returns true if any of the four corner pixels (inset by 5 pixels) has an alpha value <= 45.
     * Bitmaps of 5 pixels or less in width or height give false.
     */
    private boolean hasTransparentCorners(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // With a width of 5, getPixel(5, 5) would be outside the bitmap and throw, so small
        // bitmaps are rejected here.
        if(w <= 5 || h <= 5) {
        	return false;
        }
        int pixel = bitmap.getPixel(5, 5);
        // Alpha is the top byte of the ARGB int; 0x2DFFFFFF gives 45, which still counts as
        // transparent.
        int alpha = (pixel >> 24) & 0xff;
        if (alpha <= 45) {
            return true;
        } else {
            pixel = bitmap.getPixel((w - 1 - 5), 5);
            alpha = (pixel >> 24) & 0xff;
            if (alpha <= 45) {
                return true;
            } else {
                pixel = bitmap.getPixel(5, (h - 1 - 5));
                alpha = (pixel >> 24) & 0xff;
                if (alpha <= 45) {
                    return true;
                } else {
                    pixel = bitmap.getPixel((w - 1 - 5), (h - 1 - 5));
                    alpha = (pixel >> 24) & 0xff;
                    if (alpha <= 45) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Save the buffer to filePath, creating the parent directory if needed.
     * A file whose write failed is deleted.
     *
     * @return true if the buffer was written
     */
    private static boolean saveBytes(byte[] buffer, String filePath) {
        boolean retCode = false;
        FileOutputStream fileOutputStream = null;
        try {
            // make sure directory exists
            File localFile = new File(filePath);
            // A path with no parent gives a null dir; the exception from dir.exists() is caught
            // and the method returns false.
            File dir = localFile.getParentFile();
            if(!dir.exists()) {
                if(!dir.mkdirs()) {
                    Logger.info("Directory creation failed");
                    return false;
                }
            }
            // Opening the stream creates or truncates the file before FileUtil writes it.
            fileOutputStream = new FileOutputStream(filePath);
        } catch (Exception ex) {
            return false;
        }
        try {
            try {
                FileUtil.writeBytes(filePath, buffer);
                retCode = true;
            } catch (Exception ex) {
            }
            // The partial file is removed because both load loops treat any existing file as a
            // cached tile.
            if(retCode == false) {
                try {
                    FileUtil.deleteFile(filePath);
                } catch(Exception ex) {}
            }
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception ex) {
                }
            }
        }
        return retCode;
    }

    /**
     * Builds a substitute for a tile from its cached parent tile one zoom level lower,
     * using the quarter of the parent that covers this tile.
     *
     * @return the substitute bitmap, or null if the parent tile is not available
     */
    Bitmap loadSubTile(TileKey key) {
        Bitmap result = null;
        try {
            // calculate the coordinates of the image in the lower zoom
            int[] tuple = new int[4];
            // Example: tile (5, 6) at zoom 4 maps to parent (2, 3) at zoom 3, quarter (1, 0), read
            // at offsets 128, 0.
            int parentZoom = key.zoom - 1;
            TileMath.splitTileCoords(key.tileX, key.tileY, tuple);
            String filePath = getUrl(tuple[0], tuple[1], parentZoom);
            // cacheDir is joined without a separator, so it must already end with one.
            String fullPath = cacheDir + filePath;
            if (FileUtil.exists2(fullPath)) {
                TileCache tileCache = TileCache.getInstance();
                // The parent is looked up under its relative key, the same key it is stored under
                // below.
                result = tileCache.get(filePath);
                if(result == null) {
                    TileKey ikey = new TileKey(this, tuple[0], tuple[1], parentZoom);
                    result = loadTile(ikey, fullPath, true);
                    if (result != null) {
                        tileCache.put(filePath, result);
                    }
                }

                if(result != null) {
                    // extract the quarter covering this tile
                    result = BitmapUtils.extractHalfScaled(result, tuple[2] * 128, tuple[3] * 128);
                }
            }
        } catch (Exception ex) {
        }

        return result;
    }

    /**
     * Removes all queued tiles.
     */
    public void getKey() {
        // Empties the queue; a running load loop ends when its next call to next() returns null.
        queue.clear();
    }

    public void enqueue(int x, int y, int zoom, boolean insertAtFront) {
        // Duplicates are ignored. Appends are dropped once the queue holds TileCache.currentMax
        // tiles.
        queue.add(x, y, zoom, insertAtFront);
    }

    public void fetchTiles() {
        try {
            // The setting is read once per run; a change takes effect on the next run.
            boolean bFlag = AppSettings.getInstance().isDzFlag();
            // next() only peeks, so the tile stays queued while it loads and a repeated add of it
            // is rejected until the remove below.
            for (TileKey key = queue.next(); key != null; key = queue.next()) {
                String filePath = key.toKey();
                Bitmap deserialized;

                String fullPath = cacheDir + filePath;
                if (FileUtil.exists2(fullPath)) {
                    deserialized = loadTile(key, fullPath, bFlag);
                } else {
                    // substitute, if we can
                    deserialized = loadSubTile(key);
                }

                // The listener is also called with a null bitmap when neither the tile nor a
                // substitute could be loaded.
                listener.onTileLoaded(deserialized, filePath, false, "");
                queue.remove(key);
            }
        } catch (Exception ex) {
            // Any exception ends the whole run, and the remaining tiles stay queued.
            Logger.info("Thread terminating with error " + ex.toString());
        } finally {
            // onCleared runs whether the loop finished or failed.
            listener.onCleared();
        }
    }

    public void loadCachedTiles() {
        try {
            for (TileKey key = queue.next(); key != null; key = queue.next()) {
                // In this mode the cache path, and the name passed to the listener, come from the
                // source's getAltUrl rather than TileKey.toKey.
                String filePath = source.getAltUrl(key.tileX, key.tileY, key.zoom);

                // check local first, download otherwise
                String fullPath = cacheDir + filePath;
                Bitmap deserialized;
                if (FileUtil.exists2(fullPath)) {
                    deserialized = loadBitmap(fullPath);
                } else {
                    // A failed download gives null and writes nothing to the cache.
                    deserialized = loadAndCache(source.getUrl(key.tileX, key.tileY, key.zoom), fullPath);
                }
                listener.onTileLoaded(deserialized, filePath, false, "");
                queue.remove(key);
            }
        } catch (Exception ex) {
            Logger.info("Thread terminating with error " + ex.toString());
        } finally {
            listener.onCleared();
        }
    }
    
    @Override
    public void run() {
        // Without a source, tiles come only from the local cache.
        if(source == null) {
            fetchTiles();
        } else {
            loadCachedTiles();
        }
    }
}
