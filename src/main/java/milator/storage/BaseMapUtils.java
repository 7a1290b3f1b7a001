/*
 * Builds the names, keys, cache paths and placeholder Resort records for base maps, keyed by a map
 * number that MapStoreClient turns into a country code. Keys are "_basemap_" plus that code, with
 * "_gl_" appended for source type 1, and isBaseMapName, isGlBaseMapName, getBaseMapIndex and
 * getBaseMapGlFlag read those parts back. createBaseMapStore pairs a tile source with the shared
 * cache directory and creates the cache and per-source subdirectories.
 */
package milator.storage;

import android.content.Context;

import milator.geo.Point;
import milator.overlay.GlTileSource;
import milator.overlay.MapQuestSource;
import milator.overlay.TileBitmapProvider;
import milator.overlay.TileProvider;
import milator.overlay.TileUrlProvider;
import milator.util.FileUtil;
import milator.util.Logger;
import milator.view.Resort;

public class BaseMapUtils 
{
	/**
	 * Created once and shared by every store built with source type 0, while type 1 gets a new
	 * source per call.
	 */
	private static final TileUrlProvider defaultMapSource =  new MapQuestSource(); 

	public static String getBaseMapCacheDir()
	{
		// Appends "/" only when missing, so the result always ends in "basemapcache/"; for example
		// "/sdcard/app" becomes "/sdcard/app/basemapcache/".
		String baseDir = AppSettings.getInstance().getBaseDirAlt();
		if (!baseDir.endsWith("/"))
			baseDir += "/";
		baseDir += "basemapcache/";
		return baseDir;
	}
	
	public static String getBaseMapName(int mapNum)
	{
		// The "BaseMap" prefix differs from the "_basemap_" key prefix, so isBaseMapName returns
		// false for these names.
		return "BaseMap" + MapStoreClient.getInstance().getCountryCode3(mapNum);
	}
	
	
	private static String getBaseMapSourceDir(TileUrlProvider sourceProvider)
	{
		String dir = getBaseMapCacheDir() ;
		if (!dir.endsWith("/"))
			dir += "/";
		return dir + sourceProvider.getKey() + "/";
	}
	public static TileProvider createBaseMapStore(int mapNum, int sourceType, Context context)
	{
	
		// Any sourceType other than 0 or 1 leaves src null; getKey() on it then throws inside
		// createBaseMapDirs, which returns false.
		TileUrlProvider src = null;
		
		// 0: default source, 1: GL source
		if (sourceType == 0)
			src = defaultMapSource;
		else if (sourceType == 1)
			src = new GlTileSource(mapNum);
	
		String baseMapCache = getBaseMapCacheDir();
		
		// The provider is built on the cache root before the directories exist; a failed directory
		// creation is only logged and the provider is still returned.
		TileBitmapProvider retval = new TileBitmapProvider(context, baseMapCache, src);
		boolean createdDirs = createBaseMapDirs(src);
		if (!createdDirs)
		{
			Logger.info("Base map dir creation failed.");
		}
		return retval;
	}
	
	
	/**
	 * Returns a placeholder resort that describes the base map for the
	 * given map number and source type.
	 */
	public static Resort getMapInfo(int mapNum, int sourceType)
	{
		// Default map is San Francisco
		float lat  = 37.812f;	
		float lon = -122.48f;
		// Defaults to 4 and is passed just before the fixed 12; only map numbers 4 and 18 raise it
		// to 10.
		int lowesZoom = 4;
		
		
		// A map number matched by none of these branches keeps the default centre and zoom.
		if (mapNum == 1)
		{
			lat = 45.31f;
			lon = -80.45f;
		}
		
		if (mapNum == 2)
		{
			lat = -36.8420f;
			lon = 174.7629f;
		}
		if (mapNum == 3)
		{
			lat = 54.66f;
			lon = -4.17f;
		}
		if (mapNum == 4)
		{
			lat = 52.79f;
			lon = 5.47f;
			lowesZoom = 10;
		}
		if (mapNum == 5)
		{
			lat = 51.32f;
			lon = 3.08f;
		}
		if (mapNum == 6)
		{
			lat = 63.86f;
			lon = -17.10f;
		}
		if (mapNum == 7)
		{
			lat = 54.44f;
			lon = 10.23f;
		}
		if (mapNum == 8)
		{
			lat = 12.581f;
			lon = -70.024f;
		}
		if (mapNum == 9)
		{
			lat = -27.92f;
			lon = 33.03f;
		}
		if (mapNum == 10)
		{
		    lat = 20.72f;
		    lon = 58.97f;			
		}
		if (mapNum == 11)
		{
		    lat = 44.11f;
		    lon = 15.20f;			
		}
		if (mapNum == 12)
		{
			lat = 59.07f;
			lon = 23.38f;
		}
		if (mapNum == 13)
		{
			lat = -34.66f;
			lon =-58.32f;
		}
		if (mapNum == 14)
		{
			lat = 35.9f;
			lon = 14.34f;
		}
		
		if (mapNum == 15)
		{
			lat = 39.45f;
			lon = -0.42f;
		}
		if (mapNum == 16)
		{
		   lat = 39.369f;
		   lon = -9.396f;
		}
		if (mapNum == 17)
		{
			lat = -22.885f;
			lon = -43.185f;
		}
		if (mapNum == 18)
		{
			lat = 57.06062f;
		    lon = 24.02160f;
			lowesZoom = 10;
		}
        if (mapNum == 19)
        {
            lat = 48.31608f;
            lon = 15.41136f;
        }
        if (mapNum == 20)
        {
            lat = 55.7066f;
            lon = 9.5635f;            
        }
        
        if (mapNum == 21)
        {
            lat = 48.31608f;
            lon = 15.41136f;
        }
		
		Point centerpoint = new Point(lat, lon);
		
		String mapid = MapStoreClient.getInstance().getCountryCode3(mapNum);
		
		String resortName = BaseMapUtils.getBaseMapKey(mapNum, sourceType);
		// The two corner points span nearly all latitudes and longitudes, so the placeholder
		// bounds cover the whole globe; both timestamps are the current time.
		Resort retval = new Resort(resortName,
				lowesZoom, 12, centerpoint,
				new Point(89.99999, -179.99999), new Point(-89.99999, 179.99999),
				"1.0",3.1536E08,3.1536E08,
				".jpg",
				mapid,System.currentTimeMillis(),System.currentTimeMillis(),
				ProductVariant.getPackageName());
		return retval;
	}

	public static boolean isBaseMapName(String resortName)
	{
		if (resortName != null && resortName.startsWith("_basemap_"))
			return true;
		return false;		
	}
	
	public static String getBaseMapKey(int mapNum, int sourceType)
	{
			
		// Example: with sourceType 1 and code ABC the key is "_basemap_ABC_gl_"; any other
		// sourceType gives "_basemap_ABC".
		String resortname = "_basemap_" + MapStoreClient.getInstance().getCountryCode3(mapNum);
		if ( sourceType ==  1)
			resortname += "_gl_";
		return resortname;
	}
	public static boolean isGlBaseMapName(String mapName)
	{
		if (mapName != null && mapName.endsWith("_gl_"))
			return true;
		return false;		
	}
	
	private static boolean createBaseMapDirs(TileUrlProvider sourceProvider)
	{
		boolean retval = false;
		 
		try
		{
	        // The && short-circuits, so the source subdirectory is tried only after the cache
	        // directory succeeds; any exception yields false.
	        if (FileUtil.createDir(BaseMapUtils.getBaseMapCacheDir())
	        		&& FileUtil.createDir(BaseMapUtils.getBaseMapSourceDir(sourceProvider)))
	        	retval = true;
		}
		catch (Exception ex)
		{
			
		}
        
        return retval;
	}

	public static int getBaseMapIndex(String id)
	{
		
		if (id != null && id.startsWith("_basemap_"))
		{
			try {
				
				int pos = id.indexOf("_basemap_");
				if (pos == -1)
					return 0;
				pos += "_basemap_".length();
				// Takes the three characters after the prefix, e.g. "_basemap_ABC_gl_" gives
				// "ABC"; a shorter id throws, which is caught and returns 0.
				String code = id.substring(pos,pos + 3);
				int retval = MapStoreClient.getInstance().findCountryIndex(code);
				return retval;
			} catch (Exception ex) {
				return 0;
			}
		}
		
		return 0;		
	}
	
	public static int getBaseMapGlFlag(String mapname)
	{
		if (mapname != null && mapname.indexOf("_gl_") != -1)
			return 1;
		return 0;
	}
}
