/*
 * Carries a finished operation's token, error flag and message; TrackEditor posts it with
 * runOnUiThread, so run calls onOperationFinished on the UI thread.
 */
package milator.view;

class EditorResultPoster implements Runnable {
	EditorResultPoster(TrackEditor editor,
			int operationToken2, boolean error2, String errorMsg2) {
		owner = editor;
		operationToken = operationToken2;
		error = error2;
		errorMsg = errorMsg2;
	}

	final TrackEditor owner;
	final int operationToken;
	final boolean error;
	final String errorMsg;
	@Override
	public void run() {
		owner.onOperationFinished(operationToken, error, errorMsg);
	}
}
