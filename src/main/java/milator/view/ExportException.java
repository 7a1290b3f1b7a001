package milator.view;

/**
 * The dialog shown when the server reports an expired trial: the server's text, and a button that
 * opens the upgrade page (OpenUrlListener) in yes/no dialog 2.
 */
class ExportException {
	final ActivityWithBuiltInDialogs activity;
	final String url;
	private String title;
	private String message;

	ExportException(ActivityWithBuiltInDialogs activity, String title, String message, String url) {
		this.activity = activity;
		this.title = title;
		this.message = message;
		this.url = url;
	}

	void show() {
		activity.showYesNoButtons(title, message, "Upgrade", "Cancel", new OpenUrlListener(this), null);
		activity.showDialog(2);
	}
}
