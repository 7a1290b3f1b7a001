/*
 * Carries an enabled flag and a text to the view's setForwardToWaitingMap, so the call can be
 * posted and run later.
 */
package milator.view;

class ForwardRunnable implements Runnable {
	final TrackNavigatorView host;
    boolean enabled;
    String text;

    ForwardRunnable(TrackNavigatorView host, boolean enabled, String text ) {
		this.host = host;
        this.enabled = enabled;
        this.text = text;
    }
    
    public void run() {
    	host.setForwardToWaitingMap(enabled, text);
    }
}
