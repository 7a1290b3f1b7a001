/*
 * Supplies 256-pixel tile bitmaps from files under baseUrl (mode 0) or through a TileUrlProvider
 * (mode 1). A cache hit is returned at once. On a miss, a shared placeholder is returned and the
 * tile is queued on a TileLoader thread. onTileLoaded then caches the bitmap under the loader's
 * key and notifies the listener, so the next getTile finds it.
 */
package milator.overlay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import milator.globalarea.ZoomFilter;
import milator.storage.AppSettings;
import milator.util.FileUtil;
import milator.view.R;

public class TileBitmapProvider implements TileProvider, TileListener2 {
	/**
	 * Shared across instances; each constructor overwrites it with its own context's resources.
	 */
	private static Resources resources;
	private static String loadingImageName = "loading.png";
	private static Bitmap loadingBitmap = null;
	private static Bitmap emptyBitmap = null;
	private static Bitmap locationBitmap = null;

	String baseUrl;
	TileLoader loader;
	Thread loaderThread;
    private TileUrlProvider urlProvider;
    private int mode;
    private boolean restartNeeded;
    private TileListener listener;
    private int lastZoom;

	public TileBitmapProvider(Context context, String baseUrl, TileUrlProvider urlProvider) {
		setResources(context);
		setBaseUrl(baseUrl);
		if (urlProvider != null) {
			setUrlProvider(urlProvider);
			mode = 1;
		}
		else {
			setUrlProvider(null);
			mode = 0;
		}
		loader = null;
		loaderThread = null;
		restartNeeded = true;
		listener = null;
		lastZoom = -1;
	}

	private Bitmap getUrlTile(int x, int y, int zoom) {
		String key = urlProvider.getAltUrl(x,y,zoom);
		Bitmap bitmap = TileCache.getInstance().get(key);
		if (bitmap == null) {
			// Tiles the provider reports as absent get the empty bitmap and are never requested.
			boolean isEmpty = !urlProvider.hasTile(x, y, zoom);
			if (isEmpty) {
				return getEmptyBitmap();
			} else {

				bitmap = getLoadingBitmap();
				requestTile(x, y, zoom, false);
			}
		}
		lastZoom = zoom;
		return bitmap;
	}
	private static Bitmap scaleTo256(Bitmap bitmap) {
		try {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// Resized to 256x256 unless already that size. If scaling fails, the unscaled bitmap
			// is returned.
			if (width == 256 && height == 256) {
				return bitmap;
			}
			return Bitmap.createScaledBitmap(bitmap, 256, 256, true);
		} catch (Exception e) {
			return bitmap;
		}
	}

	private static void setResources(Context context) {
		resources = context.getResources();
	}

    private void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
		// Adds a slash only when missing, so "tiles" becomes "tiles/" and relative keys can be
		// appended directly.
		this.baseUrl = this.baseUrl + (this.baseUrl.endsWith("/") ? "" : "/");
    }
	private void setUrlProvider(TileUrlProvider urlProvider) {
		this.urlProvider = urlProvider;
	}
	private Bitmap loadLocalTile(int x, int y, int zoom, boolean upright) {
		boolean dzFlag = AppSettings.getInstance().isDzFlag();
		// The same relative path serves as the cache key and, under baseUrl, as the file to check.
		// The loader must report this key for the cached tile to be found.
		String key = TileLoader.getUrl(x, y, zoom);
		Bitmap bitmap = TileCache.getInstance().get(key);
		if (bitmap == null) {
			boolean isEmpty = !FileUtil.exists2(baseUrl + key);
			if (isEmpty) {
				// With the dz flag, a missing tile counts as present when a file exists at zoom-1.
				// That file uses the first two coordinates from splitTileCoords.
				if (dzFlag) {
					// lookup at zoom -1 on down scale tiles
					int xyxy[] = new int[4];
					TileMath.splitTileCoords(x, y, xyxy);
					String alt = (zoom-1) + "/" + xyxy[0] + "/" + xyxy[1] + ".ext";
					boolean isAltEmpty1 = !FileUtil.exists2(baseUrl + alt);
					isEmpty = isAltEmpty1;
				}
			}
			if (isEmpty) {
				// Upright callers get the empty bitmap; all others get null for a missing tile.
				if (upright)
					return getEmptyBitmap();
				else
					return null;
			} else {
				bitmap = getLoadingBitmap();
				requestTile(x, y, zoom, false);
			}
		}
		lastZoom = zoom;
		return bitmap;
	}
	private void requestTile(int x, int y, int zoom, boolean upright) {
		if (loader == null) {
			if (mode == 0) {
				loader = new TileLoader(this, baseUrl, null);
			} else if (mode == 1) {
				loader = new TileLoader(this, baseUrl, urlProvider);
			} else
				return;
		}
		loader.enqueue(x, y, zoom, upright);
		// A new thread over the same loader is started if the old one has finished, or if
		// onCleared or a failed start flagged a restart. The request just queued stays in the
		// loader.
		if (loaderThread != null
				&& loaderThread.getState() == Thread.State.TERMINATED) {
			loaderThread = null;
			restartNeeded = true;
		}
		if (loaderThread == null || restartNeeded) {
			loaderThread = new Thread(loader, "Sam");
			try {
				restartNeeded = false;
				loaderThread.start();
			} catch (Exception e) {
				restartNeeded = true;
			}
		}
	}
	private static Bitmap getLoadingBitmap() {
		if (loadingBitmap == null) {
			Bitmap bm = BitmapFactory.decodeResource(resources,
					R.drawable.loading);
			loadingBitmap = scaleTo256(bm);
		}
		return loadingBitmap;
	}

	private static Bitmap getEmptyBitmap() {
		if (emptyBitmap == null) {
			Bitmap bm = BitmapFactory.decodeResource(resources,
					R.drawable.empty);
			emptyBitmap = scaleTo256(bm);
		}
		return emptyBitmap;
	}

	@Override
	public Bitmap getTile(int x, int y, int zoom, boolean upright) {
		if (mode == 0)
			return loadLocalTile(x, y, zoom, upright);
		else if (mode == 1)
			return getUrlTile(x, y, zoom);
		return null;
	}
	@Override
	public void cancel() {
		if (loader != null) {
			loader.getKey();
		}
	}
	@Override
	public void onCleared() {
		restartNeeded = true;
		loaderThread = null;
	}
	@Override
	public void onTileLoaded(Bitmap bitmap, String key, boolean error, String message) {
		// Errors and null bitmaps leave the tile uncached, so the next getTile for it requests it
		// again.
		if (error)
			return;
		if (bitmap != null) {
			TileCache.getInstance().put(key, bitmap);
			if (listener != null) {
				listener.onTileChanged(-1, -1, -1);
			}
		}
	}
	@Override
	public void setZoomFilter(ZoomFilter filter) {
		// Only URL mode passes the region filter on; local mode ignores it.
		if (mode == 1) {
			if (urlProvider != null) {
				urlProvider.setRegion(filter);
			}
		}
	}
	@Override
	public void setListener(TileListener listener) {
		this.listener = listener;
	}
	@Override
	public boolean isTileAvailable(MapViewport req) {
		boolean available = true;
		if (mode == 0) {

			MercPoint pt = req.getOrigin();

			// Divides by 256 to get the tile column at req.zoom, then halves it for zoom-1: mercX
			// 1000 gives 3, then 1.
			int x = pt.mercX/256;
			int y = pt.mercY/256;
			x = x/2;
			y = y/2;
			int z = req.zoom-1;

			String key = TileLoader.getUrl(x, y, z);
			boolean exists = FileUtil.exists2(baseUrl + key);
			if (!exists) {
				exists = false;
				boolean dzFlag = AppSettings.getInstance().isDzFlag();
				// With the dz flag, it halves once more and checks zoom-2 before reporting the
				// tile missing.
				if (!exists && dzFlag) {
					x = x / 2;
					y = y / 2;
					z = z - 1;
					key = TileLoader.getUrl(x, y, z);
					exists = FileUtil.exists2(baseUrl + key);
				}
				available = exists;
			}
		} else if (mode == 1) {
			int z = req.zoom -1;
			// URL mode checks only the level: req.zoom of 5 or more counts as available.
			if (z >= 4) {
				available = true;
			} else available = false;
		} else {
			available = false;
		}
		return available;
	}
	@Override
	public boolean isReady() {
		return true;
	}
	@Override
	public Bitmap getLocationIcon() {
		if (locationBitmap == null) {
			locationBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.myloc);
		}
		return locationBitmap;
	}
}
