/*
 * Reports location events as short toasts on the test activity. A non-null location update shows a
 * fixed message, and each of the three provider status constants shows its own name. Provider
 * enable and disable events are ignored.
 */
package milator.view;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;
import android.widget.Toast;

class LocationToastListener implements LocationListener {
  final TestActivity activity;

  LocationToastListener(TestActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onLocationChanged(Location location) {
    // A null location update produces no toast.
    if (location != null) {
      Toast.makeText(activity, "Location changed", Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onProviderDisabled(String provider) {
  }

  @Override
  public void onProviderEnabled(String provider) {
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
    // Status values other than the three known constants show nothing.
    if (status == LocationProvider.AVAILABLE) {
      Toast.makeText(activity, "LocationProvider.AVAILABLE", Toast.LENGTH_SHORT).show();
    } else if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
      Toast.makeText(activity, "LocationProvider.TEMPORARILY_UNAVAILABLE", Toast.LENGTH_SHORT).show();
    } else if (status == LocationProvider.OUT_OF_SERVICE) {
      Toast.makeText(activity, "LocationProvider.OUT_OF_SERVICE", Toast.LENGTH_SHORT).show();
    }
  }

}
