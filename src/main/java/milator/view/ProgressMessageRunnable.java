/*
 * Updates the text of the activity's progress dialog; it is meant to be posted to the UI thread.
 */
package milator.view;

class ProgressMessageRunnable implements Runnable {
	final HelloActivity activity;
	private String 	message = "";
	
	public ProgressMessageRunnable(final HelloActivity activty, final String message) {
		this.activity = activty;
		this.message  = message;
	}
	
	public void run() {
		// When no progress dialog exists, the message is dropped.
		if (activity.progressDialog != null) {
			activity.progressDialog.setMessage(message);
		}  
	}
}
