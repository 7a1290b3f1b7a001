/*
 * Feeds Android locations into a RouteTrack and tells the registered RouteListener whenever
 * addLocation reports a change, which happens for any position that is not the same as the last
 * stored point.
 */
package milator.tracker;

import android.location.Location;

public class LocationTracker
{	                           	    
	RouteTrack routeTrack = new RouteTrack();
	RouteListener listener = null;

	public Track getTrack()
	{
		return routeTrack;
	}

	public void onLocation(Location location)
	{
		if (routeTrack != null)
	    {
			float lat = (float)location.getLatitude();
			float lon = (float)location.getLongitude();

			if (routeTrack.addLocation(lat, lon))
			{
	        	if (listener != null)
	        	{
	        		listener.onRouteChanged();
	        	}
			}
	    }        
	}
	public void setListener(RouteListener listener2)
	{
		listener = listener2;
		
	}
}
