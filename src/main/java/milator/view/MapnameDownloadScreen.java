/*
 * Shows the maps one country offers for download, taking the country from the "country" intent
 * extra and finishing with a toast when it is absent or invalid. The list comes from MapStore's
 * cached tree, else from the saved resort list file read by MapLoader on a worker thread, else the
 * user gets a Refresh button. A refresh fetches the list through a FetchQueue on its own thread;
 * onResponse writes the content to the resort list file and fills a VerifyResult, and onDone or
 * onError hands it to the UI thread. The ViewAnimator keeps the list as child 0 with group views
 * added after it, and back or home return to child 0 before leaving.
 */
package milator.view;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import milator.network.FetchQueue;
import milator.network.RequestCallback;
import milator.storage.MapCallback;
import milator.storage.MapLoader;
import milator.storage.MapStore;
import milator.storage.MapStoreClient;
import milator.util.FileUtil;
import milator.util.FormPart;
import milator.util.NodeTree;
import milator.util.Task;
import milator.util.TreeNode;

/**
 * Lists the maps of a country that are available for download.
 */
public class MapnameDownloadScreen extends MapdownloadActivityBase implements MapCallback, RequestCallback {
	/**
	 * Region index parsed from the "country" extra; onCreate checks it with
	 * MapStoreClient.isValidRegionIndex before any use.
	 */
	private int countryCode;
	
	// OnClick listener for refresh button.
	private View.OnClickListener refreshClickListener = new MapnameDownloadRefreshListener(this);
	
	/**
	 * Child 0 is the map list, or a lone Refresh button when no list exists; views for groups
	 * clicked in the list are appended after it.
	 */
	private ViewAnimator viewFlipper;
	/**
	 * Collects success and error text for one refresh and is handed to MapListRefreshTask when the
	 * refresh ends.
	 */
	private milator.network.VerifyResult refreshResult = null;
	/**
	 * Non-null only while a refresh is pending; cancelRefresh clears it.
	 */
	FetchQueue refreshTask = null;
	private Task refreshProgressListener = new MapnameDownloadCallback(this);
	
	ProgressWithCallback pendingLoader = null;
	private String message = "";
	
	private ExpandableListView.OnChildClickListener childClickListener = new MapnameDownloadChildClickListener(this);

	FormPart selectedMap = null;
	private String groupLabel = "";
	private String itemLabel = "";
	FetchQueue pendingRequest = null;

	
	void loadMapList(boolean forceRefresh) {
		MapStore store = MapStore.getInstance();
		NodeTree tree = store.getCurrentResort(countryCode);

		// A cached tree is reused unless forceRefresh is set; otherwise the saved resort list
		// file, or failing that a Refresh button, is used.
		if (tree != null && !forceRefresh) {
			showMapList(tree);
		}
		else {
			String resortFileUrl = store.getResortListPath(countryCode);
			
			if (FileUtil.exists2(resortFileUrl)) {
				// Read the list from the file on disk.
				
				showProgress("Loading from disk.","Please wait while we load the list of available maps from file...");
				
				// Progress dialog 3 stays up until onListLoaded dismisses it.
				showDialog(3);
				MapLoader loader = new MapLoader(resortFileUrl, this);
				Thread loadThread = new Thread(loader);
				// MapLoader reads the file off the UI thread and reports through onLoadComplete.
				loadThread.start();
				
			}
			else {
				
				// With no cached tree and no file there is nothing to list, so the flipper holds
				// only the Refresh button.
				viewFlipper.removeAllViews();
				
				// Create the button.
				Button refreshButton = new Button(this);
				refreshButton.setText("Refresh");
				viewFlipper.addView(refreshButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT));
				viewFlipper.setDisplayedChild(0);
				
				refreshButton.setOnClickListener(refreshClickListener);
			}
		}
		
	}

	
	/**
	 * Called on the UI thread once the list has been loaded.
	 */
	final void onListLoaded(boolean success, NodeTree tree, String message) {
		try {
			// dismissDialog throws when dialog 3 is not showing; that is ignored so the result is
			// still handled.
			this.dismissDialog(3);
		} catch (Exception ex) {
		}
		if (success) {
			// A successful load with a null tree leaves the screen as it is.
			if (tree != null) {
				MapStore store = MapStore.getInstance();
				store.setCurrentResort(tree, countryCode);
				showMapList(tree);
			}
		}
		else {
			showMessageDialog("Error", message, null);
			showDialog(1);
		}
	}
		
	
	/**
	 * Private, so it does not replace the base class's resumeDownloadTask; onCreate calls it when
	 * the country extra is missing, unparsable or invalid, and it closes the screen.
	 */
	private void resumeDownloadTask() {
		Toast.makeText(this, "Illegal country code use for starting the activity : MapnameDownloadScreen." , Toast.LENGTH_LONG).show();
		finish();		
	}
	
	
	final void refreshMapList() {
		String localPathGroupItem = MapStoreClient.getInstance().getStaticHtmlUrl(countryCode);
		
		// Progress dialog 0 is tied to refreshProgressListener; cancelRefresh dismisses it.
		this.showTaskProgress("Refreshing map list.", "Please wait while we refresh the list of available maps...",refreshProgressListener);
		showDialog(0);
		
		refreshTask = new FetchQueue(this);
		// A fresh result object per refresh, so messages from an earlier refresh are not carried
		// over.
		refreshResult = new milator.network.VerifyResult();
		
		// We enqueue the url string
		refreshTask.enqueueUrl(refreshResult, localPathGroupItem);
		
		// start the task thread
		Thread thread = new Thread(refreshTask);
		thread.start();
	}
	

	final boolean cancelRefresh() {
		boolean result = false;
		if (refreshTask != null) {
			// execute is called on the pending queue before the reference is dropped; the return
			// value tells the caller whether anything was pending.
			refreshTask.execute();
			refreshTask = null;
			result = true;
		}
		
		try {
			// dismissDialog throws when dialog 0 was never shown, which is ignored.
			this.dismissDialog(0);
		}
		catch (Exception ex) {
		}
		return result;
	}
	

	private void postRefreshResult() {
		// Route the completion back to the UI thread.
		Runnable done = new MapListRefreshTask(this, refreshResult);
		// The refresh result is processed on the UI thread by MapListRefreshTask.
		runOnUiThread(done);
	}
	
	
	private void cancelRefreshOnPause() {
		boolean isCancelled = cancelRefresh();
		// The toast and the dialog removal happen only when something was cancelled.
		if (isCancelled) {
			Toast.makeText(this, "Map refresh cancelled since activity paused by system.", Toast.LENGTH_LONG).show();
			removeDialogState(0);
		}
	}

	
	ExpandableListView createResortView(TreeNode group) {
		ExpandableListView resortListView = null;
		MapnameExpandableAdapter catalogAdapter = new MapnameExpandableAdapter(this);
		catalogAdapter.setSelectedGroup(group);
		
		resortListView = new ExpandableListView(this);
		resortListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		resortListView.setAdapter(catalogAdapter);
		resortListView.setOnChildClickListener(childClickListener);
		return resortListView;
	}
	
	
	public void onGroupItemClick(ListView l, View v, int position, long id) {		

		Object taggedView = v.getTag();
		// The row's tag is the flipper index of a view built earlier; isGroupView checks that the
		// child there still carries this row's group object, so a stale index is not reused.
		// Example: with only the list shown (1 child), the first click on a group appends its view
		// at index 1 and tags the row with 1; a later click on that row shows index 1 again.
		if (taggedView != null && isGroupView(((Integer) taggedView).intValue(), l.getAdapter().getItem(position))) {
			// Show the view mapped to the group.
			
			// This 0 based index
			int reverseIndex = ((Integer) taggedView).intValue();
			viewFlipper.setDisplayedChild(reverseIndex);
		}
		else {
			
			// Get the group that was clicked.
			
			ListAdapter adapter = l.getAdapter();
			Object obj = adapter.getItem(position);

			if (obj != null) {
				TreeNode group = (TreeNode) obj;
				if (group != null) {
					ExpandableListView resortListView = createResortView(group);
					resortListView.setTag(group);
					
					viewFlipper.addView(resortListView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT));

					// Get the index. This is 0-based index.
					int count = viewFlipper.getChildCount();
					int reverseIndex = count - 1;
					
					v.setTag(new Integer(reverseIndex));
					viewFlipper.setDisplayedChild(reverseIndex);

				}
			}
		}
	}
	
	
	private boolean isGroupView(int index, Object group) {
		View child = viewFlipper.getChildAt(index);
		// Tags are compared by identity, so the view matches only the same TreeNode object, not an
		// equal one.
		return child != null && group != null && child.getTag() == group;
	}
	
	
	@Override
	public void onResponse(Object state, String queuedItem, String content, boolean hasErrors, String error) {
		milator.network.VerifyResult verifyResult = (milator.network.VerifyResult) state;
		if (!hasErrors) {
			// Marked successful first and reset to false only if writing the file fails.
			verifyResult.success = true;
			
			String relativePath = MapStore.getInstance().getResortListPath(countryCode);	
			
			try {
				// Written to the path loadMapList reads, so the fetched list is found on disk the
				// next time the cache is empty or a reload is forced.
				FileUtil.writeText(relativePath, content);
			} catch (Exception ex) {
				verifyResult.success = false;
				verifyResult.message += "Error writing resort file to disk: " + ex.toString() + "  +fileurl=" + relativePath;
			}
		}
		else {
			verifyResult.success = false;
			verifyResult.message += error;
		}
	}
	
	
	void showMapList(NodeTree tree) {
		// Clears the Refresh button and any group views, so the new list becomes child 0.
		viewFlipper.removeAllViews();
		
		ListView downloadListView = createMapListView(tree);
		viewFlipper.addView(downloadListView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT));
		int count = viewFlipper.getChildCount();
		int index = viewFlipper.indexOfChild(downloadListView);
		viewFlipper.setDisplayedChild(index);			
	}

	
	@Override
	public void onLoadComplete(boolean success, NodeTree tree, String message) {
		// Route the completion back to the main thread.
		Runnable done = new MapnameDownloadRunnable(this, success, tree, message);
		runOnUiThread(done);
	}
	
	
	@Override
	public void onError(String message) {
		// Adds the error to the refresh result and posts it the same way onDone does.
		this.refreshResult.success = false;
		this.refreshResult.message += message;
		this.postRefreshResult();
	}
	
	
	ListView createMapListView(NodeTree mapList) {
		ListView mapnameListView = new ListView(this);
		MapnameDownloadListAdapter adapter = new MapnameDownloadListAdapter(this, this);
		adapter.setItems(mapList);
		mapnameListView.setAdapter(adapter);
		mapnameListView.setOnItemClickListener(new MapnameDownloadItemClickListener(this));
		return mapnameListView;
	}
	
	
	@Override
	public void onDone() {
		this.postRefreshResult();
	}
	
	
	protected boolean stopDownloadTask() {
		// Home from a group view goes back to the list; from the list it closes the screen. The
		// item is always reported as handled.
		if (viewFlipper.getDisplayedChild() == 0) {
			finish();
		}
		else {
			viewFlipper.setDisplayedChild(0);
		}
		return true;
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getIntent().getExtras();
		
		// Any failure here ends in the catch block, including a missing extras bundle, a
		// non-numeric "country" value or an invalid index; for example "abc" throws
		// NumberFormatException and the screen finishes after a toast.
		try {
			String token = data.getString("country");
			countryCode = Integer.parseInt(token);
			if (!MapStoreClient.isValidRegionIndex(countryCode)) {
				throw new IllegalStateException("Invalid country code");
			}
						
			String countryName = countryCode != -1 ? MapStoreClient.getInstance().getCountryName(countryCode) : "";
			this.setTitle("Select " + countryName+ " map to download");
		}
		catch (Exception ex) {
			this.resumeDownloadTask();
			// Returning here means no view is built and loadMapList does not run.
			return;
		}
		
		viewFlipper = new ViewAnimator(this);
		viewFlipper.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(viewFlipper);
		
		loadMapList(false);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Ids 0 and 1 map to refreshMapList and startRefresh in onOptionsItemSelected.
		menu.add(0, 0, 0, "Refresh");
		menu.add(0, 1, 0, "Register");
		addHomeItem(menu);
		return true;
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back from a group view returns to child 0 and is consumed; back on the list falls
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && viewFlipper.getDisplayedChild() != 0) {
			viewFlipper.setDisplayedChild(0);
			result = true;
		}
		else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case 0:
				refreshMapList();
				break;
			case 1:
				// Register goes through the base class, which creates a ChartDownloader and shows
				// its activation key dialog.
				startRefresh();
				break;
			case android.R.id.home:
				result = stopDownloadTask();
				break;
			// 9999 is the Home item that addHomeItem adds.
			case 9999:
				result = openHome(this);
				break;
			default:
				result = false;
		}
		return result;
	}
	
	
	@Override
	protected void onPause() {
		// Cancels a pending refresh before the base class pause, which also stops its own download
		// task.
		cancelRefreshOnPause();
		super.onPause();
	}	
	
	
	@Override
	protected void onResume() {
		// The base class onResume still runs and rebuilds its ChartDownloader.
		super.onResume();
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle state) {
		// Same cancellation as onPause, done before state is saved.
		cancelRefreshOnPause();
		super.onSaveInstanceState(state);
	}
}
