/*
 * Keeps one process-wide Vector reference that callers set and read. The holder is created lazily
 * on the first getInstance call.
 */
package milator.view;

import java.util.Vector;

/**
 * Singleton holding a shared vector
 */
class SharedVectorHolder {
  private static SharedVectorHolder instance = null;
  /**
   * Held by reference and null until setItems is called, so readers must handle null.
   */
  private Vector items;

  private SharedVectorHolder() {
    items = null;
  }

  public static SharedVectorHolder getInstance() {
    if (instance == null) {
      instance = new SharedVectorHolder();
    }
    return instance;
  }

  public void setItems(Vector items) {
    this.items = items;
  }

  public Vector getItems() {
    return items;
  }

}
