/*
 * Callback fired by ActivationController after a key verification that succeeded and was not
 * cancelled.
 */
package milator.view;

public interface ActivationListener {
    void onActivated();
}
