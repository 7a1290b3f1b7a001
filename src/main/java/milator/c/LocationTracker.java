package milator.c;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Position helper of an activity: listens to GPS between start and stop and keeps the last fix.
 */
public class LocationTracker implements LocationListener {
	private final Context activity;
	private LocationManager locationManager = null;
	private Location lastLocation = null;

	public LocationTracker(Context activity) {
		this.activity = activity;
	}

	/**
	 * Registers for GPS updates. With useLastKnown the provider's last known fix serves until a new
	 * one arrives. A failure, such as a missing permission, leaves the tracker without updates.
	 */
	public void start(boolean useLastKnown) {
		try {
			locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
			if (useLastKnown && lastLocation == null)
				lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
		} catch (Exception ex) {
			locationManager = null;
		}
	}

	public void stop() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager = null;
		}
	}

	public boolean hasLocation() {
		return lastLocation != null;
	}

	public float getLatitude() {
		return (float) lastLocation.getLatitude();
	}

	public float getLongitude() {
		return (float) lastLocation.getLongitude();
	}

	/**
	 * True when GPS is on and a fix is known.
	 */
	public boolean checkLocation(boolean centerIf2D, int activityKind) {
		try {
			LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
			if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
				return false;
		} catch (Exception ex) {
			return false;
		}
		return hasLocation();
	}

	@Override
	public void onLocationChanged(Location location) {
		lastLocation = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
