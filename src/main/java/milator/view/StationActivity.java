/*
 * Base for screens about a single station. onCreate reads the station id, type, name and
 * coordinates from the launch intent, builds a StationReading and sets the title; on bad input it
 * shows a toast and finishes. Subclasses call startLoader to add that station to the favorites.
 * The controller is held until its update callback arrives or until onPause cancels it.
 */
package milator.view;

import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import java.util.Vector;

import milator.tide.StationReading;

public abstract class StationActivity extends ActivityWithBuiltInDialogs implements FavoritesListener {
	protected StationReading station;
	private FavoritesController loader = null;
	
	private void failAndFinish() {
		Toast.makeText(this, "Illegal country code or key or catalogtype use for starting the activity : StationActivity.", Toast.LENGTH_LONG).show();
		finish();
	}
	
	@Override
	public void onFavoritesUpdated(Vector stations, int countryCode) {
		// Drops the reference once the update is reported, so onPause does not cancel a controller
		// that has already finished.
		loader = null;
	}

	protected void startLoader() {
		// Does nothing when onCreate failed to build a station.
		if (station != null) {
			loader = new FavoritesController(this, this);
			loader.addFavorite(station);
		}
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String stationid = null;
		String stationName = null;
		int stationType = 0;
		float latitude = Float.NaN;
		float longitude = Float.NaN;
		String longitudeStr = null;
		String latitudeStr = null;
		String typeStr = null;
		try {
			Bundle b = getIntent().getExtras();
			stationid = b.getString("stationid");
			if ((stationid == null) || stationid.equals(""))
				throw new IllegalStateException("Invalid stationid key");
			typeStr = b.getString("type");
			if ((typeStr == null) || typeStr.equals(""))
				throw new IllegalStateException("Invalid type key");
			stationType = Integer.parseInt(typeStr);
			// Only types 0, 1 and 2 are accepted. For example, "3" parses but is rejected here,
			// and "x" fails in parseInt; both end in failAndFinish.
			switch (stationType) {
			case 0:
			case 1:
			case 2:
				break;
			default:
				throw new IllegalStateException("Invalid station type");
			}
			
			stationName = b.getString("stationname");
			if (stationName == null)
				throw new IllegalStateException("Invalid stationname ");
			
			longitudeStr = b.getString("longitude");
			if (longitudeStr == null)
				throw new IllegalStateException("Invalid longitude ");
			
			latitudeStr = b.getString("latitude");
			if (latitudeStr == null)
				throw new IllegalStateException("Invalid latitude ");
			
		} catch (Exception e) {
			failAndFinish();
			// Returning here keeps a station from being built after finish has been called.
			return;
		}
		// An unparsable coordinate is not fatal. The value stays NaN and the station is still
		// created; for example, "abc" leaves longitude as NaN.
		try {
			try {
				longitude = Float.parseFloat(longitudeStr);
			} catch(Exception e) {}
			try {
				latitude = Float.parseFloat(latitudeStr);
			} catch(Exception e) {}	
			station = StationReading.create(stationid, stationName, longitude, latitude, stationType);
			if (stationName != null)
			   setTitle(stationName);
		} catch (Exception ee) {
			failAndFinish();
		}
	}
	
	protected void onPause() {
		if (loader != null) {
			loader.cancel();
			loader = null;
		}
		super.onPause();
	}
}
