/*
 * Screen listing one level of a station catalog, chosen by the country code, catalog type and key
 * in the launch intent. onCreate validates those extras, builds a layout with a refresh button and
 * a list, and starts a StationCatalogLoader. The loader's onCatalogReady either fills the list or,
 * when there are no entries, shows only the refresh button. A refresh runs a FetchTask on a new
 * thread, and onComplete passes the result to showResult on the UI thread. Clicking a row opens
 * the next catalog level for that row's key.
 */
package milator.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Enumeration;
import java.util.Vector;

import milator.tide.CatalogStore;
import milator.tide.FetchTask;
import milator.storage.MapStoreClient;
import milator.util.FormPart;
import milator.network.DownloadCallback;

public class StationCatalogKeyValueActivity extends ActivityWithBuiltInDialogs implements DownloadCallback, CatalogListener {
	private int countryCode;
	private String catalogKey;
	private int catalogType;
	private LabelListAdapter adapter;
	private Button refreshButton = null;
	private ListView listView = null;
	private View.OnClickListener refreshClickListener = new StationCatalogClickListener(this);
	private StationCatalogLoader catalogLoader = null;
	private FetchTask networkTask = null;
	
	private void loadCatalog(int countryCode, int catalogType, String key) {
		catalogLoader = new StationCatalogLoader(countryCode, catalogType, key, this, this);
		catalogLoader.load();
	}
	
	/**
	 * Rows hold the CatalogItem objects added by showEntries. A null item is ignored.
	 */
	void onItemClicked(ListView listView, View view, int idx, long id) {
		ListAdapter adapter = listView.getAdapter();
		Object obj = adapter.getItem(idx);
		if (obj == null)
         return;	
		CatalogItem item = (CatalogItem) obj;
		openEntry(item.getKey());
	}

	/**
	 * The adapter is cleared before adding, so each load replaces the rows rather than appending
	 * to them. A null vector leaves the current rows in place. Each FormPart's name becomes the
	 * item key and its value becomes the display text.
	 */
	private void showEntries(Vector entries) {
		if (entries == null)
			return;
		adapter.clear();
		Enumeration e = entries.elements();
		while (e.hasMoreElements()) {
			FormPart part = (FormPart) e.nextElement();
			String name = (String) part.name;
			String text = (String) part.value;
			CatalogItem item = new CatalogItem(name, text);
			adapter.add(item);
		}
	}
	
	@Override
	public void onComplete(final String request, final boolean err, final String errStr) {
		// The view work is posted with runOnUiThread because this callback comes from the fetch.
		runOnUiThread(new StationRefreshRunnable(this, err, errStr));
	}

	@Override
	public void onCatalogReady(Vector entries, int version) {
		// Null entries means nothing is available, so the user gets the refresh button instead of
		// an empty list.
		if (entries == null) {
			refreshButton.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			refreshButton.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			showEntries(entries);
		}
	}
	
	void showResult(boolean err, String errStr) {
		try {
			// Closes progress dialog 0, which startNetworkLoad opened. The exception is ignored in
			// case the dialog is already gone.
			dismissDialog(0);
		} catch (Exception e) {}
		if (err) {
			// The message is "Error:" followed by errStr, or just "Error:" when errStr is null.
			String str = "Error";
			if (errStr != null)
				str = str + ":" + errStr;
			else
				str = str + ":";
			showMessageDialog("Error", str, (DialogInterface.OnClickListener) null);
			showDialog(1);
		} else {
			// After a successful fetch, loading restarts from the country's top-level key, not
			// from the key this screen was opened with.
			CatalogStore store = CatalogStore.getInstance();
			String key = store.getTopName(countryCode, catalogType);
			loadCatalog(countryCode, catalogType, key);
		}
	}
	
	private void openEntry(String key) {
		StationCatalogLoader.launchCatalogActivity(this, countryCode, catalogType, key);
	}

	private void showInvalidArgsError() {
		Toast toast = Toast.makeText(this, "Illegal country code or key or catalogtype use for starting the activity : StationCatalogKeyValueActivity.", Toast.LENGTH_LONG);
		toast.show();
		finish();
	}
	
	/**
	 * Called from onPause and onSaveInstanceState. Both task references are cleared so later calls
	 * find nothing to act on.
	 */
	private void stopTasks() {
		if (catalogLoader != null) {
			catalogLoader.cancel();
			catalogLoader = null;
		}
		if (networkTask != null) {
			networkTask.execute();
			networkTask = null;
		}
	}
	
	private void buildLayout() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent because setContentView attaches the layout afterwards.
		View layout = inflater.inflate(LayoutIds.button_and_listview, null);
		refreshButton = (Button) layout.findViewById(ViewIds.refresh);
		refreshButton.setOnClickListener(refreshClickListener);
		listView = (ListView) layout.findViewById(ViewIds.list);
		adapter = new LabelListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new StationItemClickListener(this));
		setContentView(layout);
	}
	
	protected boolean onHomeSelected() {
		return finishActivity();
	}

	final void refresh() {
		startNetworkLoad();
	}

	/**
	 * The fetch runs on its own thread, and its result comes back through onComplete.
	 */
	private void startNetworkLoad() {
		networkTask = new FetchTask(countryCode, this, catalogType);
		// The task is handed to the progress setup before dialog 0 is shown, so the progress
		// dialog is tied to this task.
		showTaskProgress("Loading", "Loading from network.....", networkTask);
		showDialog(0);
		new Thread(networkTask).start();
	}
	
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean retValue = false;
		switch (menuItem.getItemId()) {
		// Id 0 is the Refresh item added in onCreateOptionsMenu, and 9999 is passed to openHome.
		case 0:
			startNetworkLoad(); 
			retValue = true;
			break;
		case android.R.id.home:
			retValue =  onHomeSelected();
			break;
		case 9999:
			retValue = openHome(this);
			break;
		default:
			break;
		}
		return retValue;
	}

	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
		
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A missing bundle, a non-numeric country or type, an unknown region or an empty key
			// all throw and are caught below.
			Bundle b = getIntent().getExtras();
			String countryCodeStr = b.getString("country");
			countryCode = Integer.parseInt(countryCodeStr)
					;
    		if (!MapStoreClient.isValidRegionIndex(countryCode))
    			throw new IllegalStateException("Invalid country code");
    		String key = b.getString("key");
    		if ((key == null) || key.equals(""))
    			throw new IllegalStateException("Invalid catalog key");
    		catalogKey = key;
    		String keyType = b.getString("ctype");
    		if ((keyType == null) || keyType.equals(""))
    			throw new IllegalStateException("Invalid catalog type");
    		catalogType = Integer.parseInt(keyType);
		} catch (Exception e) {
			showInvalidArgsError();
			// Returning here means the layout is never built and no loading starts.
			return;
		}
		buildLayout();
		loadCatalog(countryCode, catalogType, catalogKey);
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		addHomeItem(menu);
		CatalogStore cs = CatalogStore.getInstance();
		// Refresh is offered only at the catalog's top-level key, which matches showResult
		// reloading that key.
		if (cs.isTopName(countryCode, catalogType, catalogKey)) {
		   menu.add(0, 0, 0, "Refresh");
		}
		return true;
	}
	
	protected void onPause() {
		stopTasks();
		super.onPause();
	}
	
	protected void onSaveInstanceState(Bundle outState) {
		stopTasks();
		super.onSaveInstanceState(outState);
	}
}
