/*
 * On a view click, sends the tracker's current latitude and longitude, plus the untrimmed text
 * field contents, to a coordinate listener.
 */
package milator.view;

import android.view.View;
import android.widget.EditText;

class LocationSearchClickListener implements View.OnClickListener {
	final ActivityWithBuiltInDialogs dialogs;
    final EditText text;
    final CoordinateListener listener;
    
    LocationSearchClickListener(ActivityWithBuiltInDialogs parent,EditText text,CoordinateListener l){
      dialogs = parent;
      this.text = text;
      listener = l;
    }
	public void onClick(View v) {
		// Without a location fix the click does nothing; the third coordinate is always passed as
		// NaN.
		if (dialogs.locationTracker.hasLocation()){
			String query = text.getText().toString();
			float lat = dialogs.locationTracker.getLatitude();
			float lng = dialogs.locationTracker.getLongitude();
			listener.onCoordinates(lat,lng,Float.NaN, query);
		}
 	}

}
