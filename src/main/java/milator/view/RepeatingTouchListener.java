package milator.view;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Calls the listener once on press, then after initialDelay every repeatInterval ms until release
 * or cancel. With the defaults, calls fall at 0, 500, 525, 550 ms and so on.
 */
public class RepeatingTouchListener implements View.OnTouchListener {
  
  private static int defaultInitialDelay = 500;
  
  private static int defaultRepeatInterval = 25;

  View view;

  /**
   * The no-argument Handler binds to the Looper of the constructing thread. Construct this on the
   * UI thread; on a thread with no Looper the constructor throws.
   */
  Handler handler = new Handler();

  /**
   * One instance per listener, so removeCallbacks can find and cancel it.
   */
  private Runnable repeatRunnable = new RepeatRunnable(this);

  /**
   * The interval in millisec after the OnTouch fires first
   */
  private int initialDelay;

  /**
   * Interval in millisec between repeated clicks while the View is held
   */
  final int repeatInterval;

  final View.OnClickListener listener;
  
  /**
   * @param initialDelay delay in millisec before repeating starts
   * @param repeatInterval interval in millisec between repeated notifications
   * @param listener listener to notify periodically
   */
  public RepeatingTouchListener( int initialDelay,
      int repeatInterval, View.OnClickListener listener ) {
    if ( listener == null ) {
      throw new IllegalArgumentException( "null runnable" );
    }
    // Zero is accepted. A zero repeatInterval reposts the runnable with no delay between calls.
    if ( initialDelay < 0 || repeatInterval < 0 ) {
      throw new IllegalArgumentException( "negative interval" );
    }

    this.initialDelay = initialDelay;
    this.repeatInterval = repeatInterval;
    this.listener = listener;
  }
  
  public RepeatingTouchListener(View.OnClickListener listener) {
    this(defaultInitialDelay, defaultRepeatInterval, listener);
  }
  
  @Override
  public boolean onTouch( View view, MotionEvent motionEvent )
  {
    switch ( motionEvent.getAction() )
    {
    case MotionEvent.ACTION_DOWN:
    {
      // Clears any pending chain first. A second ACTION_DOWN without an UP would otherwise run two
      // chains at double the rate.
      handler.removeCallbacks( repeatRunnable );
      handler.postDelayed( repeatRunnable, initialDelay );

      // RepeatRunnable passes this stored view to onClick on every repeat.
      this.view = view;

      // The first call comes at press time, not after initialDelay.
      listener.onClick(view);

      break;
    }
    
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_CANCEL:
    {
      // Only UP and CANCEL stop repeating. Moving off the view keeps it going.
      handler.removeCallbacks(repeatRunnable);
      this.view = null;
      break;
    }
    }

    // Returns true for every action, so the touch stream is consumed here.
    return true;
  }
  
}
