/*
 * Test screen that shows a list with an empty-text placeholder and immediately opens a choice
 * dialog for creating a way point. Its custom action bar view sits at the right. It also holds
 * helpers for a sound player, spoken announcements, location updates, and a subscription test run
 * followed by a background fetch whose result is only logged. onDestroy releases the location
 * listener, the speech output and the sound player.
 */
package milator.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import milator.subscription.SubscriptionCallback;
import milator.subscription.SubscriptionFetcher;
import milator.subscription.SubscriptionManager;
import milator.tracker.SoundPlayer;
import milator.tracker.SpeechOutput;
import milator.util.Logger;

public class TestActivity extends ActivityWithBuiltInDialogs implements SubscriptionCallback {
	private static long updateIntervalMs = 1000;
	private static float minDistanceM = 1;
	private LayoutInflater inflater;
	private static final String[] testAccounts = new String[] {"jordan", "lee"};
	LocationManager locationManager = null;
	private LocationListener locationListener = new LocationToastListener(this);
	private static Matrix tempMatrix = null;
	private static float[] tempPoints = new float[2];
	private static RectF tempRect = new RectF();
	IntCallback menuCallback = new ActionChoiceListener(this);
	private SoundPlayer tracker = null;
	private SpeechOutput waypointTracker = null;

	/**
	 * The choice dialog is configured first and then shown as dialog id 5. menuCallback receives
	 * the selection.
	 */
	private void buildEmptyView() {
		View root = inflater.inflate(LayoutIds.list_view_empty_in_frame, null);
		// The point is to set an empty view when there is no data
		ListView listView = (ListView) root.findViewById(ViewIds.list);
		TextView empty = (TextView) root.findViewById(ViewIds.empty);
		// The list shows the empty text whenever its adapter has no rows.
		listView.setEmptyView(empty);
		setContentView(root);
		showChoiceDialog(ActivityWithBuiltInDialogs.locationChoices, "Select how you want to create Way Point", menuCallback, null, -1);
		showDialog(5);
	}
	
	final void stopTracker() {
		if (tracker != null) {
			tracker.release();
			tracker = null;
		}
	}
	
	final void startTracker() {
		// Plays only when a player already exists; this method never creates one.
		if (tracker != null)
			tracker.playAlternate();
	}
	
	/**
	 * Speech output is created lazily and only once. On API levels below 4 it stays null, so
	 * announcements are skipped.
	 */
	private void startWaypointTracker() {
		if (!supportsNewApi())
			return;
		if (waypointTracker == null) {
			waypointTracker = SpeechOutput.create(this);
		}
	}
	
	final void stopWaypointTracker() {
		if (waypointTracker != null) {
			waypointTracker.stop();
			waypointTracker = null;
		}
	}
	
	final void announceApproaching() {
		startWaypointTracker();
		if (waypointTracker != null) {
			waypointTracker.speak("Approaching marker in 700 feet.");
		}
	}

	private static boolean supportsNewApi() {
		try {
			// Build.VERSION.SDK is a string, and a parse failure counts as unsupported.
			int val = Integer.parseInt(android.os.Build.VERSION.SDK);
			if (val >= 4)
				return true;
		} catch(Exception e) {}
		return false;
	}
			
	final void startTrackingTask() {
		// The subscription tests run synchronously first, then the fetch starts on a new thread
		// and reports through onComplete.
		SubscriptionManager sm = SubscriptionManager.getInstance();
		sm.runTests();
		startFetch();
	}
	
	private void startFetch() {
		SubscriptionFetcher fetcher= new SubscriptionFetcher(this, this);
		Thread thread = new Thread(fetcher);
		thread.start();
	}
	
	@Override
	public void onComplete(boolean error, String errstr) {
		// Only logs the error flag and text. No views are touched.
		Logger.info("err=" + error + "errStr=" + errstr);
		
	}
	
	void removeLocationUpdates() {
		if (locationManager != null)
			locationManager.removeUpdates(locationListener);
		// Cleared unconditionally, so a second call does nothing.
		locationManager = null;
	}
	
	protected boolean onHomeSelected() {
		return finishActivity();
	}
	
	@Override
	protected void setupViews() {
		LayoutInflater inflater = getLayoutInflater();
		View actionBarView = inflater.inflate(LayoutIds.action_view_map_bar, null);
		android.support.v7.app.ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT);
		// The custom view is sized to its content and aligned right. The title is hidden so the
		// custom view takes its place.
		params.gravity = Gravity.RIGHT;
		ActionBar actionBar = getSupportActionBar();
		Logger.info("height:+" + actionBar.getHeight());
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(actionBarView, params);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Welcome to MilaTor");
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		buildEmptyView();
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, "Test Menu");
		return true;
	}
	
	protected void onPause() {
		super.onPause();
	}
	
	public void onDestroy() {
		// Stops location updates, the speech output and the player before the activity goes away,
		// so none keeps a reference to it.
		removeLocationUpdates();
		stopWaypointTracker();
		stopTracker();
		super.onDestroy();
	}
		
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean retValue = false;
		// Only home is handled. The "Test Menu" item, id 0, returns false.
		switch (menuItem.getItemId()) {
		case android.R.id.home:
			retValue =  onHomeSelected();
			break;
		default:
			break;
		}
		return retValue;
	}

}
