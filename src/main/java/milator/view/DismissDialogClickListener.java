/*
 * Button click handler that closes dialog 5 on the given dialog host, swallowing any exception the
 * dismissal throws.
 */
package milator.view;

import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {
  final ActivityWithBuiltInDialogs dialogs;
  
  DismissDialogClickListener(ActivityWithBuiltInDialogs dialogs)
  {
    this.dialogs = dialogs;
  }
  @Override
  public void onClick(View v) {
    try {
      dialogs.dismissDialog(5);
    } catch (Exception ex) {
      // Nothing much we can do here.
    }
  }
}
