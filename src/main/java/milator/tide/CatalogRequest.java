/*
 * Loads one catalog file off the UI thread and reports the outcome once to a CatalogListener. run
 * calls execute3, which calls startLoad. startLoad asks the CatalogStore singleton for the file's
 * path and file type, then hands the file to a RecordLoader (type 1) or a PairFileLoader (type 0).
 * Those loaders report back through onLoaded or onPairListLoaded, which fill the failed,
 * errorMessage and records fields. execute3 then passes those fields to the callback unless
 * execute has marked the request cancelled.
 */
package milator.tide;

import java.util.Vector;

import milator.catalog.PairFileLoader;
import milator.catalog.PairListListener;
import milator.util.Task;

public class CatalogRequest
  implements Runnable, LoadListener, PairListListener, Task {

  /**
    * Catalog request facilitates offloading data
    * or entities fetch operations from the
    * UI thread
    */
  private int id;
  private int catalogType; // 0 tides, 1 currents, 2 CTI

  private String source; // the name of the catalog file

  private CatalogListener callback;
  private int fileType;
  private boolean failed;
  private String errorMessage;
  /**
   * Volatile so that a cancel set from another thread is seen by the loading thread before it
   * calls back.
   */
  private volatile boolean cancelled;
  private PairFileLoader reader;
  private RecordLoader recordLoader;
  private Vector records; // the loaded records, null on failure


  public CatalogRequest(int id,
                        int type,
                        String name,
                        CatalogListener callback) {

    this.id = id;
    this.catalogType = type;
    this.source = name;
    this.callback = callback;
    // Stays -1 when the catalog type is rejected before the store is asked for the file type.
    this.fileType = -1;
    this.failed = false;
    this.errorMessage = "";
    this.cancelled = false;
    this.reader = null;
    this.recordLoader = null;
    this.records = null;
  }

  private void startLoad() {
     
    CatalogStore store = CatalogStore.getInstance();
    String path = store.getFilePath(id, catalogType, source);
    int type = -1;
    // Catalog types 0, 1 and 2 are the only ones with a file type lookup; any other value fails
    // with an error text and no records.
    if (catalogType == 0 || 
        catalogType == 2 ||
        catalogType == 1) {

      type = store.getFileType(id, catalogType, source);
      this.fileType = type;
      if (type == 1) {
        // station file
        recordLoader = new RecordLoader(path, this, catalogType);
        // execute2 runs on this same thread and calls onLoaded before it returns, so records,
        // failed and errorMessage are already set when execute3 reads them.
        recordLoader.execute2();
      }
      else if (type == 0) {
        reader = new PairFileLoader(path, this);
        reader.load();
      }
      else {
        failed = true;
        errorMessage = "Unsupported catalog file type:" + type + "  for catalog type " + catalogType;
        records = null;
      }
    }
    else {
      failed = true;
      errorMessage = "Unsupported catalog type:" + catalogType;
      records = null;
    }
  }
 
  /**
   * Only marks the request as cancelled; a load already running is not stopped, but its result is
   * not delivered to the callback.
   */
  public void execute() {
    cancelled = true;
  }
 
  // LoadListener
  public void onLoaded(Vector records, 
                       boolean failed,
                       String errorText) {

    this.failed = failed;
    this.errorMessage = errorText;
    this.records = records;
  }

  // PairListListener
  public void onPairListLoaded(Vector records, 
                               boolean failed, 
                               String errorText) {

    this.failed = failed;
    this.errorMessage = errorText;
    this.records = records;
  }

  public boolean isCancelled() {
    return this.cancelled;
  }

  public void execute3() {

    try {
      startLoad();
      if (!isCancelled() && callback != null) {
        callback.onCatalogLoaded(id,
                                 catalogType, 
                                 source,
                                 fileType, 
                                 records, 
                                 failed, 
                                 this.errorMessage);
      }
    }
    catch (Exception e) {
      // Any exception from loading or from the callback itself discards the records; its text is
      // appended to any earlier error message.
      records = null;
      failed = true;
      errorMessage += e.toString();
      if (!isCancelled() && callback != null) {
        callback.onCatalogLoaded(id,
                                 catalogType,
                                 source,
                                 fileType,
                                 records,
                                 failed,
                                 this.errorMessage);
      }
    }
  }

  public void run() {
     execute3();
  }
}
