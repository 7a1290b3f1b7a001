/*
 * Forwards GPS provider events to its GpsFixer as a delivery: a non-null fix goes with an empty
 * status, while the provider being disabled or going out of service delivers a null location with
 * a message. Enabling the provider and other status changes are ignored.
 */
package milator.tracker;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

class GpsListener implements LocationListener
{

    final GpsFixer owner;

    GpsListener(GpsFixer fixer)
    {
        owner = fixer;
    }

    @Override
    public void 	onLocationChanged(Location location)
    {
        if (location != null)
        {
            owner.deliver(location, "");
        }
    }

    @Override
    public void 	onProviderDisabled(String provider)
    {
        owner.deliver(null, "GPS is disabled. Please enable GPS.");
    }

    @Override
    public void 	onProviderEnabled(String provider)
    {
    }

    @Override
    public void 	onStatusChanged(String provider, int status, Bundle extras)
    {
        if (status == LocationProvider.OUT_OF_SERVICE)
            owner.deliver(null, "GPS OUT_OF_SERVICE");
    }



}
