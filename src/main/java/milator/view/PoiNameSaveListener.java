package milator.view;

import android.view.View;
import android.widget.EditText;

class PoiNameSaveListener extends InputSubmitListener {

  PoiNameSaveListener(ActivityWithBuiltInDialogs activity,
                      EditText editor,
                      CoordinateListener callback) {
    super(activity, editor, callback);
  }

  /**
   * The name and the typed coordinates come from the editor, read in the chosen format. A value
   * the format rejects shows its message and nothing is saved.
   */
  @Override
  public void onClick(View view) {
    if (!activity.poiInfo.parseCoordinates())
      return;
    callback.onCoordinates(activity.poiInfo.getLatitude(), activity.poiInfo.getLongitude(),
        activity.coordZ, input.getText().toString());
  }

}
