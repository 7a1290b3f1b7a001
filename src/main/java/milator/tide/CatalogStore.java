/*
 * Abstract storage contract for the tide, current and CTI catalogs, the favorites list and the
 * weather cache. Callers reach it through getInstance.
 */
package milator.tide;

import java.io.IOException;

/**
 * Storage of the tide, current and CTI catalogs and of the favorites.
 */
public abstract class CatalogStore {

  private static CatalogStore instance = null;
  public final int revision = 0;
  
  public CatalogStore() {
  }

  /**
   * The first call creates a FileCatalogStore; every later call returns that same object, so all
   * tasks share one store.
   */
  public static CatalogStore getInstance() {
    if (instance == null) {
      instance = new FileCatalogStore();
    }
    return instance;
  }

  public abstract boolean fileExists(int countryIndex,
                                     int catalogType,
                                     String filename);

  public abstract String getTempPath();
  public abstract String getTopName(int type, int fileType);
  public abstract String getFilePath(int countryIndex, int catalogType, String filename);
  public abstract String getDirectory(int countryIndex, int catalogType);
  public abstract boolean isAvailable();
  public abstract boolean hasCache(String id, int fileType);
  public abstract String getCachePath(String id, int fileType);
  public abstract boolean isAllowedName(String filename, int catalogType);
  public abstract boolean isDirectoryReady(int countryIndex, int catalogType);
  public abstract boolean isTopName(int catalogType, int local, String name);
  /**
   * CatalogRequest treats 1 as a station file, 0 as a pair file and any other value as
   * unsupported.
   */
  public abstract int getFileType(int countryIndex, int catalogType, String name);
  public abstract boolean favoritesExist();
  public abstract StationList loadFavorites() throws IOException; 
  public abstract StationList createFavorites();
  public abstract void saveFavorities(StationList favs) throws IOException; 
  public abstract boolean isWeatherCacheReady();
}
