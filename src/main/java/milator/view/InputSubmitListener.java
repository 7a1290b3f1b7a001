/*
 * On submit, reads the edit text and pairs it with the activity's stored coordX, coordY and
 * coordZ, then passes all four values to the callback.
 */
package milator.view;

import android.view.View;
import android.widget.EditText;

class InputSubmitListener implements View.OnClickListener {
  final ActivityWithBuiltInDialogs activity;
  final EditText input;
  final CoordinateListener callback;

  InputSubmitListener(ActivityWithBuiltInDialogs activity,
                      EditText editor,
                      CoordinateListener callback) {
    this.activity = activity;
    this.input = editor;
    this.callback = callback;
  }

  @Override
  public void onClick(View view) {
    String value = input.getText().toString();
    // The coordinates are read from the activity at click time, not when the listener was built,
    // so they reflect the latest stored values.
    float lat = activity.coordX;
    float lng = activity.coordY;
    float elev = activity.coordZ;
    callback.onCoordinates(lat, lng, elev, value);

  }

}
