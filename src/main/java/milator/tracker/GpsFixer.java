/*
 * Obtains one position for a TrackListener and reports it once. runFix first takes TrackManager's
 * last location when it is recording or following with a lock. Otherwise it registers GpsListener
 * for GPS updates and starts a timer running GpsTimeoutTask. Whichever of a fix, a provider event
 * or the timeout reaches deliver first notifies the callback, removes the updates, cancels the
 * timer and clears the callback, so later deliveries reach no one. execute tears down the same way
 * without notifying.
 */
package milator.tracker;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.Timer;
import java.util.TimerTask;

import milator.util.Task;

public class GpsFixer implements Runnable, Task
{
    private static long minTimeMs = 1000; // minimum time interval between location updates, in milliseconds
    private static float minDistance = 1; // minimum distance between location updates, in meters

    private Timer timer = null;
    private long timeoutMs = 300000; // 5 minutes
    LocationManager locationManager = null;
    /**
     * The listener and timeout task are built once per fixer, and java.util.Timer accepts a given
     * TimerTask only once, so each fixer can schedule its timeout a single time.
     */
    private LocationListener listener = new GpsListener(this);
    private TimerTask timeoutTask = new GpsTimeoutTask(this);
    private TrackListener callback;
	private boolean stopped;
	private Context context;
    public GpsFixer(TrackListener cb, Context context)
    {
        callback = cb;
        this.context = context;
        stopped = false;
    }

    
    /**
     * Notifies only while not stopped and while a callback remains, but always tears down updates
     * and timer, so only the first delivery is reported.
     */
    final void deliver(Location newLocation, String status)
    {
    	if (!isStopped() && (callback != null))
    		callback.onStatusChanged(newLocation, status);
        cancelTimeout();
        callback = null;
    }
    
    public static boolean isGpsEnabled(Context context)
    {
            // Any exception while querying the service leaves the result false.
            boolean isGpsEnabled = false;
            try
            {
                    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
            catch (Exception ex)
            {
            }
            return isGpsEnabled;
    }

	private boolean isStopped()
	{
		return stopped;
	}


    private void scheduleTimeout()
    {
    	// Updates are registered before the timer starts; requestUpdates swallows its own
    	// failures, so the timeout still fires if registration fails.
    	requestUpdates();
    	
        timer = new Timer();
        timer.schedule(timeoutTask, timeoutMs);    	
    }
    
    
    final void cancelTimeout()
    {
    	// Calling this again is harmless: removeUpdates and the null check leave nothing to cancel
    	// twice.
    	removeUpdates();
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }

    }
    private void requestFix()
    {
    	Location last = getLastLocation();
    	if (last != null)
    	{
    		// A cached location is delivered at once with an empty status, so no GPS request or
    		// timer is started.
    		deliver(last, "");
    	}
    	else
    	{
    		scheduleTimeout();
    	}
    }
    
    @Override
    public void 	execute()
    {
    	// Setting stopped first makes any delivery still under way skip the callback.
    	stopped = true;
    	cancelTimeout();
    }

	public Location getLastLocation()
	{
		Location result = null;
		try
    	{
			// Both conditions must hold; any exception from TrackManager leaves the result null,
			// which makes requestFix fall back to GPS.
			boolean started = TrackManager.isRecording() || TrackManager.isAutoFollowing();
			boolean locked = TrackManager.isLocked();
			if (started && locked)
	    	{
				result = TrackManager.getLastLocation();
	    	}
    	}
    	catch (Exception ec)
    	{
    	}
		return result;
	}
    
    public void 	runFix()
    {
        try
        {
        	requestFix();
        }
        catch (Exception ex)
        {
            // A failure while requesting is reported as a null location with the exception text as
            // status.
            deliver(null, ex.toString());
        }
    }

	void requestUpdates()
	{
		try
		{
			locationManager = (LocationManager) context.
					getSystemService(
							Context.LOCATION_SERVICE);
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					minTimeMs, minDistance, listener);
		}
		catch (Exception ex) {}
	}
	
	void removeUpdates()
	{
		if (locationManager != null)
		{
			locationManager.removeUpdates(listener);
		}
		locationManager = null;
	}
    
	
	@Override
	public void 	run()
    {
        runFix();
    }
}
