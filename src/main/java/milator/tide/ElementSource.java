package milator.tide;

import java.util.Enumeration;

/**
 * Source of elements
 */
public interface ElementSource {
  /**
   * WindSeries returns its samples in the order they were added.
   */
  public Enumeration elements();
}
