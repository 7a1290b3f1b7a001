/*
 * Click handler for the import message dialog: it dismisses dialog 1, ignoring failure if that
 * dialog is not showing, then sets the activity's view state back to RESET.
 */
package milator.view;

import android.content.DialogInterface;

import milator.state.ViewState;

class DismissAndResetListener implements DialogInterface.OnClickListener {
    final ImportController controller;

    DismissAndResetListener(ImportController importController) {
        controller = importController;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            controller.activity.dismissDialog(1);
        } catch (Exception ignored) {
        }
        controller.activity.setViewState(ViewState.RESET);
    }
}
