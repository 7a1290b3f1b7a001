/*
 * Drives activation-key entry and verification. The key dialog feeds startActivation, which runs a
 * KeyVerifier on a background thread while a progress dialog is shown. The verifier reports back
 * through onVerified, which posts the result to the UI thread. There, handleActivationResult
 * closes the dialogs and either notifies the ActivationListener or shows a message. Cancelling
 * from the progress dialog goes through stopActivation, which sets the cancelled flag that later
 * result handling checks.
 */
package milator.view;

import milator.network.KeyVerifier;
import milator.network.VerifyCallback;
import milator.storage.MapStore;
import milator.util.Task;

public class ActivationController implements VerifyCallback {

    /**
     * Receives the text typed into the key dialog and forwards it to startActivation.
     */
    StringCallback callback;
    /**
     * The running verifier, or null when none is in flight; stopActivation acts only while it is
     * non-null.
     */
    private KeyVerifier activationTask;
    private Task cancelCallback;

    public ActivationController(ActivityWithBuiltInDialogs _activity, ActivationListener listener) {
        callback = new ActivationKeyCallback(this);
        activationTask = null;
        cancelCallback = new ActivationCancelListener(this);
        activity = _activity;
        activationListener = listener;
        cancelled = false;
    }

    final void startActivation(String activationKey) {
        // A null or empty key never starts verification; the user gets an error message dialog
        // instead.
        if (null == activationKey || activationKey.equals("")) {
            activity.showMessageDialog("Empty key", "Please enter a activation key and click Ok.",
                       null);
            activity.showDialog(1);
        } else {
            activity.showTaskProgress("Verifying activation code.",
                        "Please wait while we verify the activation code...",
                        cancelCallback);
            activity.showDialog(0);
            MapStore mapStore = MapStore.getInstance();
            activationTask = new KeyVerifier(mapStore, activationKey, this);
            // Verification runs off the UI thread, and its result comes back through onVerified.
            Thread thread = new Thread(activationTask);
            thread.start();
        }
    }

    final void stopActivation() {
        if (null != activationTask) {
            cancelled = true;
            // Passes the cancel on to the verifier before dropping the reference.
            activationTask.execute();
            activationTask = null;
            // Dismisses both the progress dialog and the key dialog; either may already be gone,
            // so failures are ignored.
            try {
                activity.dismissDialog(0);
            }
            catch (Exception ex) {
                //Do nothing if we cannot find this dialog.
            }
            try {
                activity.dismissDialog(4);
            } catch (Exception e) {
                //Do nothing if we cannot find this dialog.
            }
        }
    }

    public void cancel() {
        stopActivation();
    }

    @Override
    public void onVerified(boolean success, String message) {
        ActivationResultRunnable runnable = new ActivationResultRunnable(
                this, success, message);
        // onVerified can arrive on the verifier's thread, so all dialog work is deferred to the UI
        // thread.
        activity.runOnUiThread(runnable);
    }

    public void showKeyEntryDialog() {
        activity.showDeleteDialog("Activation key",
                "Please enter your activation key.",
                "",
                callback,
                null);
        activity.showDialog(4);
    }

    public void handleActivationResult(boolean success, String message) {
        // Clears the verifier first, so a later stopActivation does nothing for this finished run.
        activationTask = null;
        try {
            activity.dismissDialog(0);
        }
        catch (Exception e) {
            //Do nothing if we cannot find this dialog.
        }
        if (success) {
            try {
                activity.dismissDialog(4);
            }
            catch (Exception e) {
                //Do nothing if we cannot find this dialog.
            }
            // A success that arrives after a cancel neither notifies the listener nor shows a
            // dialog.
            if (!cancelled) {
                if (null != activationListener && !cancelled) {
                    activationListener.onActivated();
                } else {
                    // Without a listener, success is reported in a dialog that carries the
                    // verifier's message.
                    activity.showMessageDialog("Success", message, null);
                    activity.showDialog(1);
                }
            }
        } else {
            // A failure after a cancel is dropped without any dialog.
            if (cancelled) {
                return;
            }
            activity.showMessageDialog("Error",  message,
                    null);
            activity.showDialog(1);
        }
    }
    /**
     * Set by stopActivation; once it is true, handleActivationResult skips the listener call and
     * the outcome dialogs.
     */
    private boolean cancelled;
    private ActivityWithBuiltInDialogs activity;
    private ActivationListener activationListener;

    public void showActivationPrompt() {
        showKeyEntryDialog();
    }
}
