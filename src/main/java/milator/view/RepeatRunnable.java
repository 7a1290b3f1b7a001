/*
 * Re-posts itself every repeatInterval milliseconds before each click, so clicks repeat until the
 * owner removes the callback.
 */
package milator.view;

class RepeatRunnable implements Runnable {
  
  final RepeatingTouchListener owner;

  RepeatRunnable(RepeatingTouchListener owner) {
    this.owner = owner;
  }
  
  public void run() {
    owner.handler.postDelayed( this, owner.repeatInterval );
    owner.listener.onClick( owner.view );
  }
}
