/*
 * Callback receiving loaded catalog entries and the country they belong to.
 */
package milator.view;

import java.util.Vector;

interface ResultListener {
  public void onResult (Vector entries, int country);
}
