package milator.tide;

import java.util.Vector;

/**
  * Callback interface used when loading catalog content
  * in the background
  */
public interface LoadListener {
    
  /**
   * On a read error the records read so far are still passed, with failed set.
   */
  public void onLoaded(Vector records,
                       boolean failed,
                       String errorText);
}
