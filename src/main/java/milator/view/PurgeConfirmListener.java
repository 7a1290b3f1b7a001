/*
 * Confirm handler for the purge question: closes yes/no dialog 2, ignoring dismissal errors, then
 * starts the purge on its CacheManager.
 */
package milator.view;

import android.content.DialogInterface;

class PurgeConfirmListener implements DialogInterface.OnClickListener {
  final CacheManager owner;
  
  PurgeConfirmListener(CacheManager owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    try
    {
      this.owner.activity.dismissDialog(2);
    }
    catch (Exception localException)
    {
    }
    this.owner.startPurge();
  }
}
