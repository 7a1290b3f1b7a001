/*
 * Each click of the second button opens the owner's default map view. The clicked view is not
 * used.
 */
package milator.view;

import android.view.View;

class SecondButtonClickListener implements View.OnClickListener {
  final TrackNavigatorView owner;

  SecondButtonClickListener(TrackNavigatorView owner) {
    this.owner = owner;
  }
  
  @Override
  public void onClick(View v) {
    owner.openMapViewDefault();
  }
  

}
