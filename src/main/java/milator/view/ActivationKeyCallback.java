/*
 * Forwards the string entered in the activation-key dialog to
 * ActivationController.startActivation, which validates it and starts verification.
 */
package milator.view;

class ActivationKeyCallback implements StringCallback {
    final ActivationController owner;

    ActivationKeyCallback(ActivationController controller) {
        owner = controller;
    }

    @Override
    public void onString(String activationKey) {
        owner.startActivation(activationKey);
    }
}
