/*
 * Dialog button handler that dismisses dialog 1 and then finishes the activity, so closing an
 * error message also ends the screen that showed it.
 */
package milator.view;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    public FinishOnClickListener(ActivityWithBuiltInDialogs _activity) {
        activity = _activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            activity.dismissDialog(1);
        } catch (Exception e) {
        }
        if (null != activity) {
            activity.finish();
        }
    }

    private ActivityWithBuiltInDialogs activity;
}
