/*
 * Timer callback that ends a GpsFixer request by reporting a null location with a timeout status,
 * then removing updates and the timer.
 */
package milator.tracker;

import java.util.TimerTask;

class 		GpsTimeoutTask extends TimerTask
{

    final GpsFixer owner;

    GpsTimeoutTask(GpsFixer fixer)
    {
        owner = fixer;
    }

    @Override
    public void run()
    {
        owner.deliver(null, "GPS TIMEOUT.");
        owner.cancelTimeout();

    }
}
