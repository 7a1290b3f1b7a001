package milator.view;

/**
 * Passes one position's delete result to screen.onDeleteResult when run.
 */
class MapnameScreenRunnable implements Runnable {

	final MapnameScreen screen;
	final int position;
	final boolean enabled;
	final String message;

	MapnameScreenRunnable(MapnameScreen screen, int position, boolean enabled, String message) {
		this.screen = screen;
		this.position = position;
		this.enabled = enabled;
		this.message = message;
	}

	public void run() {
		screen.onDeleteResult(position, enabled, message);
	}

}
