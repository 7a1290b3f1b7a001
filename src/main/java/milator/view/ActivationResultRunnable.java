/*
 * Carries one verification outcome, a success flag and a message, so ActivationController can pass
 * it to runOnUiThread and process it in handleActivationResult on the UI thread.
 */
package milator.view;

class ActivationResultRunnable implements Runnable {
    final ActivationController owner;
    final boolean success;
    final String message;

    ActivationResultRunnable(ActivationController controller,
            boolean success, String message) {
        owner = controller;
        this.success = success;
        this.message = message;
    }

    @Override
    public void run() {
        owner.handleActivationResult(success, message);
    }
}
