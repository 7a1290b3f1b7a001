/*
 * On a view click, sends the activity's stored coordX, coordY and coordZ values, together with the
 * raw text field contents, to a coordinate listener.
 */
package milator.view;

import android.view.View;
import android.widget.EditText;

class PlaceSearchClickListener implements View.OnClickListener {
	final ActivityWithBuiltInDialogs dialogs;
    final EditText text;
    final CoordinateListener listener;
    
    PlaceSearchClickListener(ActivityWithBuiltInDialogs parent,EditText text,CoordinateListener l){
      dialogs = parent;
      this.text = text;
      listener = l;
    }
	public void onClick(View v) {
		String query = text.getText().toString();
		// The coordinates are read at click time, so later changes on the activity are picked up.
		listener.onCoordinates(dialogs.coordX, dialogs.coordY, dialogs.coordZ, query);
	}

}
