/*
 * Carries a purge outcome onto the UI thread, where it calls CacheManager.showResult with the
 * captured flag and message.
 */
package milator.view;

class CacheResultRunnable implements Runnable {
  final CacheManager owner;
  final boolean hasError;
  final String error;
  
  CacheResultRunnable(CacheManager owner, boolean hasError, String error)
  {
    this.owner = owner;
    this.hasError = hasError;
    this.error = error;
  }
  
  @Override
  public void run()
  {
    this.owner.showResult(this.hasError, this.error);
  }
}
