/*
 * Relays GPS provider events to RouteAssistanceService and keeps its shared static lastLocation
 * and locked flag current. Each non-null fix is stored, sets locked with a notice the first time,
 * and then goes to handleLocation as a normal fix. A temporary loss or going out of service clears
 * locked and calls handleLocation with null and true. Enabling or disabling the provider only
 * posts status notices.
 */
package milator.tracker;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

class 		ServiceLocationListener implements LocationListener
{
    final RouteAssistanceService owner;

    ServiceLocationListener(RouteAssistanceService service)
    {
        owner = service;
    }

    @Override
    public void onLocationChanged(Location arg0)
    {
        if (arg0 != null)
        {
        	RouteAssistanceService.lastLocation = arg0;
            // Only the change from unlocked refreshes the notice, so a steady stream of fixes does
            // not repost it.
            if (!RouteAssistanceService.locked)
            {
            	RouteAssistanceService.locked = true;
                owner.updateLockedNotice();
            }
            
            owner.handleLocation(arg0, false);
        }
    }


    @Override
    public void onProviderDisabled(String provider)
    {    	
    	
    	owner.notifyStatus("GPS Disabled",
				"GPS Disabled", "Please enable GPS for Tracking...");
    }

    @Override
    public void onProviderEnabled(String provider)
    {
    	owner.notifyStatus("GPS Enabled", "SCAN", "Scanning for GPS Signal...");    	
    }

    @Override
    public void onStatusChanged(String arg0, int arg1, Bundle arg2)
    {
        // AVAILABLE refreshes the locked notice on every such status, unlike the one-time update
        // in onLocationChanged.
        if (arg1 == LocationProvider.AVAILABLE)
    	{
        	RouteAssistanceService.locked = true;
            owner.updateLockedNotice();
    	}
    	else if (arg1 == LocationProvider.TEMPORARILY_UNAVAILABLE)
    	{
    		RouteAssistanceService.locked = false;
        	owner.notifyStatus("GPS Signal Lost", "SCAN", "Scanning for GPS Signal...");    	
           	// Unlike OUT_OF_SERVICE, a temporary loss also posts a scanning notice before
           	// handleLocation is called.
           	owner.handleLocation(null, true);
    	}
        else
        if (arg1 == LocationProvider.OUT_OF_SERVICE)
        {
        	RouteAssistanceService.locked = false;
           	owner.handleLocation(null, true);        	
        }
    }



}
