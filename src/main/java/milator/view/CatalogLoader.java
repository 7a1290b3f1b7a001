/*
 * Loads a catalog for a country and key and hands the entries to a ResultListener. loadCatalog
 * first checks for a type-2 catalog whose file is absent and reports that at once. Otherwise it
 * shows progress dialog 3 and runs a milator.catalog.CatalogLoader on a new thread. That loader
 * calls back onLoaded, which re-posts the result to the UI thread, where handleResult closes the
 * dialog and either shows an error or notifies the listener. launchCatalog separately uses the
 * same type code to pick which catalog activity to open.
 */
package milator.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.Vector;

import milator.catalog.CatalogListener;
import milator.catalog.CatalogPaths;

class CatalogLoader implements CatalogListener {
  /**
   * Set by startLoading and cleared by cancelLoading, so a second cancel does nothing.
   */
  private milator.catalog.CatalogLoader loader = null;
  private int country;
  private String catalogKey;
  private ActivityWithBuiltInDialogs activity;
  private ResultListener listener;

  public CatalogLoader(int country, String catalogKey, ActivityWithBuiltInDialogs activity, ResultListener listener) {
    this.country = country;
    this.catalogKey = catalogKey;
    this.activity = activity;
    this.listener = listener;
  }

  @Override
  public void onLoaded(final int country, final Vector items, final boolean error, final String errorMessage) {
    // The callback may arrive off the UI thread, so dialog and listener work is deferred through
    // runOnUiThread.
    activity.runOnUiThread(new CatalogResultRunnable(this, country, items, error, errorMessage));
  }

  private void notifyListener(Vector items, int country)
  {
    if (listener != null) {
      listener.onResult(items, country);
    }
  }

  public static void launchCatalog(Activity context, int country, String catalogKey) {
    Intent intent;
    int type = CatalogPaths.getInstance().typeForFile(catalogKey);
    // Type 0 opens the list with scale; every other type opens the plain catalog list.
    if (type == 0) {
      intent = new Intent(context, RncCatalogWithScaleActivity.class);
    } else {
      intent = new Intent(context, RncCatalogActivity.class);
    }
    // Country travels as a string extra.
    intent.putExtra("country", country + "");
    intent.putExtra("key", catalogKey);
    context.startActivity(intent);
  }

  private void startLoading() {
    activity.showProgress(
        "Loading from disk.",
        "Please wait while we load the catalog file...");
    activity.showDialog(3);
    loader = new milator.catalog.CatalogLoader(country, catalogKey, this);
    new Thread(loader).start();
  }

  private boolean loadFromCache() {
    boolean satisfied = false;
    CatalogPaths cc = CatalogPaths.getInstance();
    int type = cc.typeForFile(catalogKey);
    if (type == 2 &&
        !cc.exists(country, catalogKey)) {
      notifyListener(null, 2);
      satisfied = true;
    }
    return satisfied;
  }

  public void loadCatalog()
  {
    if (!loadFromCache()) {
      startLoading();
    }
  }

  public void handleResult(int country, Vector items, boolean error, String errorMessage) {
    try {
      activity.dismissDialog(3);
    } catch (Exception ex) {}

    if (error) {
      String msg = "Error";
      if (errorMessage != null) {
        // A null message still yields "Error:" with an empty tail.
        msg += ":" + errorMessage;
      } else {
        msg += ":";
      }
      activity.showMessageDialog(
          "Error",
          msg,
          (DialogInterface.OnClickListener) null);
      activity.showDialog(1);
    } else {
      notifyListener(items, country);
    }
  }

  public void cancelLoading() {
    if (loader != null) {
      loader.execute();
      loader = null;
    }
  }
}
