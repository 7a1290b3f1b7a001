/*
 * Keeps catalogs, favorites and a weather cache as files under a marineweather folder of the base
 * directory from AppSettings. Catalog folders are named per catalog type and country index, for
 * example tides of index 3 go to gbrtidestn. getDirectory picks the folder, and getFilePath,
 * fileExists and isDirectoryReady build on it. The favorites list is stored gzip-compressed in
 * favstns.txt.gz, written by saveFavorities and read by loadFavorites through StationList's save
 * and load. Cache files are named from an id plus .xml in weacache.
 */
package milator.tide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import milator.storage.AppSettings;
import milator.util.FileUtil;

/**
 * File based implementation of the catalog storage.
 */

public class FileCatalogStore  extends CatalogStore {

  /**
   * Tide catalog names that begin with one of these prefixes are refused by isAllowedName.
   */
  private static String[] regionPrefixes = {
    "GB_",
    "DE_"
  };

  private final String extension = ".csr";

  public FileCatalogStore() {
  }

  /**
   * Maps country index 0, 1, 2, 3 and 7 to a folder; any other index returns an empty string.
   */
  private String getTideDir(int countryIndex) {
    String basePath = getBaseDir();
    String localDir = "";

    if (countryIndex == 0) { // USA
      localDir = basePath + "usatidestn/";
    }
    else if (countryIndex == 3) { // UK
      localDir = basePath + "gbrtidestn/";
    }
    else if (countryIndex == 7) { // Germany
      localDir = basePath + "deutidestn/";
    }
    else if (countryIndex == 2) { // New Zealand
      localDir = basePath + "nzltidestn/";
    }
    else if (countryIndex == 1) { // Canada
      localDir = basePath + "cantidestn/";
    }
    return localDir;
  }

  /**
   * Only country indexes 0, 3 and 1 have a currents folder; others get an empty string.
   */
  private String getCurrentDir(int countryIndex) {

    String basePath = getBaseDir();
    String localDir = "";

    if (countryIndex == 0) { // USA
        localDir = basePath + "usacurrstn/";
    }
    else if (countryIndex == 3) { // UK
        localDir = basePath + "gbrcurrstn/";
    }
    else if (countryIndex == 1) { // Canada
        localDir = basePath + "cancurrstn/";
    }
    return localDir;
  }

  /**
   * Only country indexes 0 and 3 have a CTI folder; others get an empty string.
   */
  private String getCtiDir(int index) {
    String basePath = getBaseDir();
    String localDir = "";
    if (index == 0) { // USA
      localDir = basePath + "usactistn/";
    }
    else if (index == 3) { // UK
      localDir = basePath + "gbrctistn/";
    }
    return localDir;
  }

  private String getBaseDir() {
    String basePath = AppSettings.getInstance().getBaseDirAlt();
    // Adds the slash only when it is missing, so a base of /data and of /data/ both give
    // /data/marineweather/.
    if (!basePath.endsWith("/")) {
      basePath += "/";
    }
    basePath += "marineweather/";
    return basePath;
  }

  private boolean baseDirExists() {
    return FileUtil.createDir(getBaseDir());
  }

  private String getFavoritesPath() {
    return getBaseDir() + "favstns.txt.gz";
  }

  /**
    * Returns the directory of weather cache
    */
  private String getCacheDir() {
    return getBaseDir() + "weacache/";
  }

  /**
   * Returns the same name whatever the arguments; isTopName compares against that same literal.
   */
  public String getTopName(int catalogType, int fileType) {
    String topName = "top.top";
    return topName;
  }

  /**
   * For example country 0, type 0 and name a.stn give the base folder followed by
   * usatidestn/a.stn.
   */
  public String getFilePath(int countryIndex, int catalogType, String name) {
    String dir = getDirectory(countryIndex, catalogType);
    if (!dir.endsWith("/")) {
      dir += "/";
    }
    return dir + name;
  }

  /**
    * Returns the path of the cache file of the given id.
    */
  public String getCachePath(String name, int type) {
    // The type argument is ignored; id abc gives the base folder followed by weacache/abc.xml.
    return getCacheDir() + name + ".xml";
  }

  /**
    * Persists the favorites
    *
    */
  public void saveFavorities(StationList favs) throws IOException {
    PrintStream outs = null;
    try {
      // The base folder must exist before the file can be opened for writing.
      if (!baseDirExists()) {
        throw new IOException("Error creating weatherdb dir");
      }
      String path = getFavoritesPath();
      FileOutputStream fout = FileUtil.openTruncated(path);
      GZIPOutputStream gzip = FileUtil.gzipOutput(fout);
      outs = new PrintStream(gzip);
      favs.save(outs);
      outs.close();
      // PrintStream swallows write errors, so checking after close is the only sign that the
      // compressed data did not reach the file.
      if (outs.checkError()) {
        throw new IOException("Failed to write " + path);
      }
    }
    catch (Exception e) {
      // Every failure, including the two thrown above, becomes a new IOException that carries only
      // the original's text.
      throw new IOException(e.toString());
    }
    finally {
      // After a successful write the stream is already closed, so closing it again here has no
      // further effect.
      if (outs != null) {
        try {
          outs.flush();
          outs.close();
        }
        catch (Exception e3) {
          // ignored
        }
      }
    }
  }

  public boolean isAvailable() {
    return FileUtil.createDir(getBaseDir());
  }

  /**
   * Returns 1 for names ending in .stn and 0 for any other name of catalog types 0 to 2, for
   * example x.txt gives 0; other catalog types give -1.
   */
  public int getFileType(int countryIndex, int catalogType, String name) {

    int fileType = -1;
    
    // 0 tides, 1 currents, 2 CTI
    if (catalogType == 0 ||
        catalogType == 2 ||
        catalogType == 1) {

        if (name.endsWith(".stn")) {
          fileType = 1;
        }
        else {
          fileType = 0;
        }
    }
    return fileType;
  }

  public String getTempPath() {
    return getBaseDir() + "weather.tmp";
  }

  /**
    * Returns the local directory of the given catalog type for the country.
    */
  public String getDirectory(int region, int catalogType) {

    String localDir;

    // An unknown catalog type gets an empty directory, as do unknown countries in the helpers.
    if (catalogType == 0) { // tides
       localDir = getTideDir(region);
    }
    else if (catalogType == 1) { // currents
       localDir = getCurrentDir(region);
    }
    else if (catalogType == 2) { // CTI
       localDir = getCtiDir(region);
    }
    else {
       localDir = "";
    }
    return localDir;
  }

  public boolean hasCache(String id, int type) {
    return FileUtil.exists2(getCachePath(id, type));
  }

  public boolean isAllowedName(String filename, int catalogType) {

    // Only tide catalogs are filtered; a null name and every other catalog type are allowed.
    if (catalogType == 0) {
      if (filename != null) { 
        try {
          for (int i = 0, length = regionPrefixes.length; i < length; i ++) {
            if (filename.startsWith(regionPrefixes[i])) {
              return false;
            }
          }
        }
        catch (Exception e) {
          // ignored
       }
     }
   }
   return true;
  }

  /**
    * Creates the base directory and the directory of the catalog
    * if needed, returns true if both exist.
    */
  public boolean isDirectoryReady(int region, int catalogType) {
    // The base folder is created first, and the catalog folder only if that succeeds.
    return baseDirExists() && 
           FileUtil.createDir(getDirectory(region, catalogType));
  }

  public boolean isTopName(int catalogType, int fileType, String name) {
    final String topName = "top.top";
    return name.equals(topName);
  }

  public StationList createFavorites() {
    return new FavoriteStationList();
  }

  /**
    * 
    * @param countryIndex - the country of the catalog
    * @param catalogType - the type of the catalog
    */
  public boolean fileExists(int countryIndex, int catalogType, String filename) {
    return FileUtil.exists2(getFilePath(countryIndex, catalogType, filename));
  }

  /**
    * Loads the favorites from storage
    */
  public StationList loadFavorites() throws IOException {

    String s = "";
    GZIPInputStream gzip = null;
    StationList favs = null;
    InputStream fin = null;

    try {

      s = getFavoritesPath();
      File f = new File(s);
      // A missing file throws here and surfaces as the IOException below; callers check
      // favoritesExist first.
      fin = new FileInputStream(f);
      gzip = new GZIPInputStream(fin);
      InputStreamReader isr = new InputStreamReader(gzip);
      LineNumberReader reader = new LineNumberReader(isr);
      favs = createFavorites();
      favs.load(reader);
    }
    catch (Exception e) {
      throw new IOException("Error loading favorities: " + e.getMessage() + s);
    }
    finally {
      // Closing gzip also closes fin, but fin is closed on its own as well, because gzip stays
      // null when GZIPInputStream fails on a file that is not gzip data.
      if (gzip != null) {
        try { 
          gzip.close();
        }
        catch (Exception e) {
          // ignored
        }
      }
      if (fin != null) {
        try {
          fin.close();
        }
        catch (Exception e2) {
          // ignored
        }
      }
    }
    return favs;
  }

  public boolean favoritesExist() {
    return FileUtil.exists2(getFavoritesPath());
  }

  public boolean isWeatherCacheReady() {
    // As in isDirectoryReady, the cache folder is created only after the base folder is ready.
    return baseDirExists() && FileUtil.createDir(getCacheDir());
  }
}
