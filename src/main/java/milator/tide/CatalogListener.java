package milator.tide;

import java.util.Vector;

/**
  * Called when a catalog request has completed.
  */
public interface CatalogListener {

  /**
   * fileType is 1 for a station file, 0 for a pair file and -1 when unsupported or not reached.
   */
  public void onCatalogLoaded(int id,        // country index of the catalog
                              int type,      // catalog type: 0 tides, 1 currents, 2 CTI
                              String name,   // the name of the catalog file
                              int fileType,  // the catalog file type, -1 if not determined
                              Vector records,// the loaded records, null on failure
                              boolean failed,
                              String errorMessage);
 }
