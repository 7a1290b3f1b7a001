/*
 * Runs one favorites operation, chosen by mode in the constructor, on a worker thread and reports
 * it to a ResultListener. run calls execute4, which uses dispatch to pick load, add or remove.
 * Each operation works on the whole list through the CatalogStore singleton and records its
 * outcome in failed, errorText and loaded. For add and remove, the station must be set with
 * setStation or setStation2 before run. The listener receives the mode, the outcome and the list,
 * or null when nothing was loaded or changed.
 */
package milator.tide;

import milator.util.Task;

/**
  * Runs an operation on the saved favorite stations:
  * load, add or remove.
  */
public class FavoritesTask implements Runnable,Task {

  public static final int LOAD_FAVORITES = 0;
  public static final int ADD_FAVORITE_STATION = 1;
  public static final int REMOVE_FAVORITE_STATION = 2;

  private int mode;
  private ResultListener listener;
  StationReading station;
  StationList favorites;
  private boolean failed;
  private String errorText;
  private volatile boolean cancelled;
  /**
   * The value handed to the listener: the favorites list after a load or after a change that was
   * saved, otherwise null.
   */
  private Object loaded;
  private StationSource payload;
  private String label;

  public FavoritesTask(int mode, ResultListener listener) {

    this.mode = mode;
    this.listener = listener;
    this.station = null;
    this.favorites = null;
    this.failed = false;
    this.errorText = "";
    this.cancelled = false;
    this.loaded = null;
    this.payload = null;
    this.label = "";
  }

  private void loadFavorites() {
      try {

        CatalogStore catalog = CatalogStore.getInstance();
        // A missing favorites file is not an error: loaded stays null and failed stays false.
        if (catalog.favoritesExist())
            loaded = catalog.loadFavorites();
      }
      catch (Exception e) {
        failed = true;
        errorText = e.toString();
      }
  } // loadFavorites

  private void addFavorite() {
    try {
      CatalogStore catalog = CatalogStore.getInstance();
      StationList favorites = null;
      if (catalog.favoritesExist())
        favorites = catalog.loadFavorites();
      // With no saved file, a new empty list is started, so the first added station creates the
      // file.
      if (favorites == null)
        favorites = catalog.createFavorites();
      // A null station, or an add the list rejects, leaves the file unchanged and loaded null.
      if (station != null && favorites.add(station)) {
        catalog.saveFavorities(favorites);
        loaded = favorites;
      }
    }
    catch (Exception e) {
      failed = true;
      errorText = e.toString();
    }
  }

  private void removeFavorite() {
    try {
      CatalogStore catalog = CatalogStore.getInstance();
      StationList favorites = null;
      // Without a saved file or a station there is nothing to remove; the listener then gets null
      // with no failure.
      if (catalog.favoritesExist() &&
          station != null) {
        favorites = catalog.loadFavorites();
      }
      if (favorites != null && favorites.remove(station)) {
        catalog.saveFavorities(favorites);
        loaded = favorites;
      }
    }
    catch (Exception e) {
      failed = true;
      errorText = e.toString();
    }
  }

  /**
    * Dispatches an invocation to the proper internal method based on
    * the operation mode set in the constructor
    */
  private void dispatch() {

    if (mode == LOAD_FAVORITES) {
      loadFavorites();
    }
    else if (mode == ADD_FAVORITE_STATION) {
      addFavorite();
    }
    else if (mode == REMOVE_FAVORITE_STATION) {
      removeFavorite();
    }
  }

  /**
   * Only sets the cancel flag; an operation already running still finishes and may still save, but
   * the listener is not called.
   */
  public void execute() {
    cancelled = true;
  }

  public void setStation(StationReading station) {
    this.station = station;
  }

  public void setStation2(StationReading station) {
    this.station = station;
  }

  public boolean isCancelled() {
    return this.cancelled;
  }


  /**
    * Runs the operation and notifies the listener unless cancelled.
    */
  public void execute4() {
    try {
      dispatch();
      // The catch below reports only exceptions that escape here, since each operation catches its
      // own errors.
      if (!isCancelled() && listener != null) {
        listener.onResult(mode, failed, errorText, loaded);
      }
    }
    catch (Exception e) {
      if (!isCancelled() && listener != null) {
        failed = true;
        errorText += e.toString();
        listener.onResult(mode, failed, errorText, loaded);
      }
    }
  }

  public void run() {
    execute4();
  }
}
