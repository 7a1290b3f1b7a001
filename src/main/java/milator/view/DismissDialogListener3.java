/*
 * Closes built-in dialog 6 on any click and discards any exception the dismissal throws.
 */
package milator.view;

import android.view.View;

class DismissDialogListener3 implements View.OnClickListener {
  final ActivityWithBuiltInDialogs activity;

  DismissDialogListener3(ActivityWithBuiltInDialogs a) {
    this.activity = a;
  }

  @Override
  public void onClick(View view) {
    try {
      activity.dismissDialog(6);
    } catch (Exception de) {
    }
  }

}
