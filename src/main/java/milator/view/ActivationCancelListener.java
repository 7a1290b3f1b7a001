/*
 * Adapts ActivationController to the Task interface, so the progress dialog's cancel action calls
 * stopActivation.
 */
package milator.view;

import milator.util.Task;

class ActivationCancelListener implements Task {
    final ActivationController owner;

    ActivationCancelListener(ActivationController controller) {
        owner = controller;
    }

    @Override
    public void execute() {
        owner.stopActivation();
    }
}
