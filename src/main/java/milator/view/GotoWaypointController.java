/*
 * Drives the "goto waypoint" flow: a prompt, then a GPS fix, then a straight route from the
 * current location to the waypoint, which is handed to a RouteCallback. start3 shows the prompt
 * (dialog 1); its Ok button starts a GpsFixer behind a progress dialog (dialog 0). The fix result
 * comes back on a background thread and is posted through LocationReadyRunnable to
 * onLocationReady. That method starts a RouteStarter thread, whose result returns through
 * RouteResultRunnable to onRouteReady. The controller also acts as the cancel Task for both
 * progress dialogs, so execute() stops whichever background step is running.
 */
package milator.view;

import android.content.DialogInterface;
import android.location.Location;
import milator.assist.RouteStarter;
import milator.poi.Waypoint;
import milator.storage.TrackRecord;
import milator.tracker.GpsFixer;
import milator.tracker.TrackListener;
import milator.util.Task;

class GotoWaypointController implements DialogInterface.OnClickListener,  milator.assist.RouteCallback, Task, TrackListener {
	private RouteCallback routeCallback;
	private ActivityWithBuiltInDialogs activity;
	/**
	 * This is set when location waiting starts and is cleared only by stopTracker.
	 */
	GpsFixer tracker     = null;
	/**
	 * This holds the route builder once a location arrives, and is never cleared after it is
	 * cancelled.
	 */
	private RouteStarter routeTask      = null;
	private Waypoint     routeSource;
	
	public GotoWaypointController(final ActivityWithBuiltInDialogs activity, final Waypoint routeSource, 
			final RouteCallback routeCallback) {
		this.activity = activity;
		this.routeSource = routeSource;
		this.routeCallback = routeCallback;
	}
	
	/**
	 * The prompt is configured first and then shown as dialog 1, and its Ok button comes back to
	 * onClick below.
	 */
	private void showGotoPrompt() {
		activity.showDialogWithButton("Goto WayPoint", "This creates a straight route to the waypoint " +
				"and turns on route assistance for this **straight line* route. "
				+ "If you wish to follow a different route, please plot it and use route assistance on it.", this, "Ok");
		activity.showDialog(1);
	}

	/**
	 * Each cancel step has its own try, so a failure while stopping the tracker still lets the
	 * route task be cancelled.
	 */
	@Override
	public void execute() { //Cancel operation.
		try {
			stopTracker();
		}catch (Exception t) {
			//ignore.
		}
		try {
			cancelRouteTask();
		}catch (Exception t) {
			//ignore.
		}
	}
	
	@Override
	public void onStatusChanged(Location location, String message) { //Runs on background thread.
		// Location results are marshalled to the UI thread because onLocationReady touches
		// dialogs.
		activity.runOnUiThread(new LocationReadyRunnable(this, location, message));
	}
	
	/**
	 * Periodic updates are ignored, and only the status callback moves the flow forward.
	 */
	@Override
	public void onLocationUpdate(Location location, boolean andCenter) { //Runs on background thread.
	}
	
	@Override
	public void onRouteResult(boolean error, String message, TrackRecord route) { //Runs on background thread.
		activity.runOnUiThread(new RouteResultRunnable(this, error, message, route));
	}
	
	public void start3() {
		showGotoPrompt();
	}
	
	public void onLocationReady(final Location location, final String message) {
		try {
			activity.dismissDialog(0);
		} catch(Exception ex) {
			//ignore.	
		}
		// A null location means the fix failed, and the message from the fixer is shown in an
		// error dialog instead.
		if (location != null)  {
			activity.showTaskProgress("Setting up Goto WayPoint", "Preparing Route To Way Point.....", this);
			activity.showDialog(0);
			// Coordinates are narrowed to float because that is what RouteStarter takes.
			float latitude  = (float)location.getLatitude();
			float longitude = (float)location.getLongitude();   
			routeTask = new RouteStarter(latitude, longitude, routeSource, this);
			// The route is built off the UI thread, and its result returns through onRouteResult.
			new Thread(routeTask).start();
		} else {
			String text = "MyLocation Failed: " + message;
			activity.showMessageDialog("GPS Error.", text, null);
			activity.showDialog(1);
		}
	}
	
	public void onRouteReady(boolean error, String message, TrackRecord route) {
		try {
			activity.dismissDialog(0);
		} catch(Exception ex) {
			//ignore.	
		}
		// When error is false and route is null, nothing is shown and the callback is not called.
		if(error) {
			message = "An error occurred creating route to way point. " + message;
			activity.showMessageDialog("Error", message, null);
			activity.showDialog(1);
		} else if ( route != null) {
			//Everything went off ok.
			if(routeCallback != null) {
				routeCallback.onRouteCreated(route);
			}
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) { //Ok from goto waypoint prompt.
		try {
			activity.dismissDialog(1);
		} catch(Exception ex) {
			//ignore.	
		}
		// The prompt is dismissed before waiting starts, so that the progress dialog can take over
		// dialog id 0.
		startLocationWait();
	}
	
	private void startLocationWait() {
		activity.showTaskProgress("Setting up Goto WayPoint", "Waiting for current location.....", this);
		activity.showDialog(0);
		// The fixer reports back through this controller as its TrackListener.
		tracker = new GpsFixer(this, activity);
		tracker.runFix();
	}
	
	private void stopTracker() {
		if(tracker != null) {
			tracker.execute();
			tracker = null;
		}
	}
	
	/**
	 * The reference is kept after execute(), so a second cancel calls execute() on the same task
	 * again.
	 */
	private void cancelRouteTask() {
		if(routeTask != null) {
			routeTask.execute();
		}
	}
}
