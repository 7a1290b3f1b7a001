/*
 * Each click of the first button starts the owner's plain analysis. The clicked view itself is not
 * used.
 */
package milator.view;

import android.view.View;

class FirstButtonClickListener implements View.OnClickListener {
  final TrackNavigatorView owner;

  FirstButtonClickListener(TrackNavigatorView owner) {
    this.owner = owner;
  }
  
  /**
   * Starting an analysis
   */
  @Override
  public void onClick(View v) {
    owner.startPlainAnalysis();
  }
  

}
