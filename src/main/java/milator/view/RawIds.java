/*
 * A single int identifier constant, compiled into every class that reads it.
 */
package milator.view;

public final class RawIds {
  public static final int tingsound = 2131099648;
}
