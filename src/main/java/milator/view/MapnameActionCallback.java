/*
 * Callback pair with one method for confirming and one for cancelling.
 */
package milator.view;

interface MapnameActionCallback {

	public abstract void onConfirm();

	public abstract void onCancel();
}
