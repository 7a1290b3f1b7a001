/*
 * Runs a nearby search on a background GeoQueryTask. The search is either around a point with a
 * query string or inside a longitude/latitude box, depending on which constructor built the
 * object. search creates the task, shows progress dialog 0 and starts a thread. The task's
 * onResult callback is reposted to the UI thread, where handleSearchResult closes dialog 0 and
 * either shows error dialog 1 or passes the results to the listener. stopSearch dismisses both
 * dialogs, calls execute on any pending task and drops it.
 */
package milator.view;

import java.util.Vector;

import milator.network.GeoQueryTask;
import milator.network.ResultCallback;

public class NearbySearch implements ResultCallback {

	private GeoQueryTask searchTask;
	private NearbyResultListener listener;
	String query;
	double latitude;
	double longitude;
	ActivityWithBuiltInDialogs activity;
	
	private float minLongitude;
	private float minLatitude;
	private float maxLongitude;
	private float maxLatitude;
	/**
	 * True selects the box form of GeoQueryTask; false selects the point-and-query form.
	 */
	private boolean useBox;
	
	private void notifyListener(Vector results) {
		if (listener != null)
			listener.onResults(results);
	}

	public NearbySearch(double lat,double lon,
			ActivityWithBuiltInDialogs activity1,
			String query1, NearbyResultListener callback) {
		resetFields();
		latitude = lat;
		longitude = lon;
		activity = activity1;
		query = query1;
		listener = callback;
	}
	
	/**
	 * Clears every field to NaN, empty or null, so each constructor fills only what its search
	 * form uses.
	 */
	private void resetFields() {
		latitude = Double.NaN;
		longitude = Double.NaN;
		activity = null;
		query = "";
		listener = null;
		
		minLongitude = Float.NaN;
		minLatitude = Float.NaN;
		maxLongitude = Float.NaN;
		maxLatitude = Float.NaN;
		useBox = false;
	}
	
	public NearbySearch(float minLon, float minLat, float maxLon,
			float maxLat, ActivityWithBuiltInDialogs activity1, NearbyResultListener callback) {
		resetFields();
		activity = activity1;
		listener = callback;
		minLongitude = minLon;
		minLatitude = minLat;
		maxLongitude = maxLon;
		maxLatitude = maxLat;
		useBox = true;
	}
	private void launchSearchTask() {
		if(useBox) {
			searchTask = new GeoQueryTask(this, minLongitude,minLatitude,maxLongitude,maxLatitude,activity);
		} else
		searchTask = new GeoQueryTask(this, latitude, longitude,
				query,activity);
		// Dialog failures are swallowed, so the search thread still starts.
		try {
			activity.showTaskProgress("Search Nearby",
					"Searching for Nearby Quads.....", searchTask);
			activity.showDialog(0);
		} catch (Exception e) {
		}
		new Thread(searchTask).start();
	}

	public void search() {
		launchSearchTask();
	}

	@Override
	public void onResult(boolean error, String errorMsg, Vector results) {
		activity.runOnUiThread(new NearbyResultPoster(this,error,errorMsg,results));
	}
	
	public void stopSearch() {
		try {
			activity.dismissDialog(1);
		} catch (Exception e) {
		}
		try {
			activity.dismissDialog(0);
		} catch (Exception e) {
		}
		try {
			if (searchTask != null) {
				searchTask.execute();
				searchTask = null;
			}
		} catch (Exception e) {
		}
	}
	final void handleSearchResult(boolean error, String errorMsg,
			Vector results) {
		try {
			activity.dismissDialog(0);
		} catch (Exception e) {
		}
		// A success with null results notifies nobody.
		if (error == true) {
			String errorString = "Search error: " + errorMsg;
			activity.showMessageDialog("Search Error.",
					errorString, null);
			activity.showDialog(1);
		} else if (results != null) {
			notifyListener(results);
		}
	}

	

}
