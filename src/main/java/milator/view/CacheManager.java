/*
 * Runs a cache purge behind a confirmation: requestPurge shows a yes/no dialog, and its confirm
 * listener calls startPurge, which shows a progress dialog and runs CacheClearer on a new thread.
 * The clearer reports back through onResult, which moves to the UI thread before showResult closes
 * the progress dialog and shows the outcome.
 */
package milator.view;

import android.content.DialogInterface;

import milator.storage.CacheClearer;
import milator.storage.ResultListener2;

class CacheManager implements ResultListener2 {
  ActivityWithBuiltInDialogs activity; 
  private DialogInterface.OnClickListener purgeListener;
  CacheClearer task;
  
  CacheManager(ActivityWithBuiltInDialogs a)
  {
    this.purgeListener = new PurgeConfirmListener(this);
    this.task = null;
    this.activity = a;
  }
  
  private void confirmPurge()
  {
    // Each dialog is configured first and then shown by id: 2 for the question, 3 for progress and
    // 1 for the message.
    this.activity.showYesNo(
      "Delete cache", 
      "This will purge all cache. This will **NOT** delete any saved charts. Continue?",
      this.purgeListener,
      null);
    this.activity.showDialog(2);
  }
  
  final void startPurge()
  {
    this.activity.showProgress("Deleting cache.", "Please wait while we purge all cache...");
    this.task = new CacheClearer(this);
    this.activity.showDialog(3);
    new Thread(this.task).start();
  }
  
  public void cancelPurge()
  {
    if(this.task != null)
    {
      this.task.execute();
      this.task = null;
    }
  }

  @Override
  public void onResult(boolean hasError, String message)
  {
    this.activity.runOnUiThread(new CacheResultRunnable(this, hasError, message));
  }

  public void requestPurge()
  {
    confirmPurge();    
  }
  
  public void showResult(boolean hasError, String message)
  {
    this.task = null;
    // Dismissal errors are swallowed so the outcome still appears.
    try
    {
      this.activity.dismissDialog(3);
    }
    catch (Exception e)
    {
    }
    if (hasError)
    {
      String title = "Error deleting cache";
      if (message != null)
        message = "An error occurred when purging cache:" + message;
      else
        message = "An error occurred when purging cache.";
      this.activity.showMessageDialog(title, message, null);
    }
    else
    {
      this.activity.showMessageDialog("Operation successful", "Cache was successfully purged", null);
    }
    this.activity.showDialog(1);
  }
}
