/*
 * Lazily decodes and caches four location icon bitmaps, one for each id from 0 to 3, scaling each
 * one once by the device density. The cache is a static array shared by all callers, and each slot
 * is filled on the first request for its id.
 */
package milator.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import milator.storage.DeviceInfo;

class LocationIconCache {
    public static Bitmap getLocationIcon(Context context, int id) {
        // The array starts out null and is created on first use; its slots are already null, so
        // the loop only makes that explicit.
        if (null == iconCache) {
            iconCache = new Bitmap[4];
            for (int i = 0 ; i < iconCache.length; ++i) {
                iconCache[i] = null;
            }
        }

        Bitmap locationIcon = null;
        // Ids outside 0 to 3 return null without touching the cache.
        if (0 <= id && iconCache.length > id) {
            locationIcon = iconCache[id];
            if (null == locationIcon) {
                Resources resources = context.getResources();
                switch (id) {
                case 0:
                    locationIcon = BitmapFactory.decodeResource(resources, R.drawable.yellow_location_icon);
                    break;
                case 1:
                    locationIcon = BitmapFactory.decodeResource(resources, R.drawable.red_location_icon);
                    break;
                case 2:
                    locationIcon = BitmapFactory.decodeResource(resources, R.drawable.darkgreen_location_icon);
                    break;
                case 3:
                    locationIcon = BitmapFactory.decodeResource(resources, R.drawable.darkviolet_location_icon);
                    break;
                }

                //Scale the icon.
                if (null != locationIcon) {
                    locationIcon = scaleIcon(locationIcon);
                    iconCache[id] = locationIcon;
                }
            }
        }
        return locationIcon;
    }

    private static Bitmap scaleIcon(Bitmap locationIcon) {
        try {
            float density = DeviceInfo.getDensity();
            // Divides both sides by the density, so a 48-pixel icon at density 2.0 becomes 24
            // pixels. If scaling throws, the unscaled bitmap is returned and cached.
            locationIcon = Bitmap.createScaledBitmap(locationIcon,
                (int)(locationIcon.getWidth() / density),
                (int)(locationIcon.getHeight() / density), true);
        } catch (Exception e) {
        }
        return locationIcon;
    }
    private static Bitmap[] iconCache = null;
}
