/*
 * Shows a list of stations and the actions on them in one of two modes. Mode 0 loads one chart's
 * stations through StationCatalogLoader, and mode 1 loads favorites through FavoritesController.
 * Results return through onCatalogReady and onFavoritesUpdated, and both replace the adapter
 * contents through setStations. A tap opens a station. A long press stores the row in
 * selectedPosition and shows an option dialog, and StationDialogClickListener feeds the chosen
 * option to runSelectedAction. The button above the list hands the current stations to a map
 * screen.
 */
package milator.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Enumeration;
import java.util.Vector;

import milator.storage.BaseMapUtils;
import milator.tide.StationReading;

public class StationListPanel implements CatalogListener,
                                         FavoritesListener {
	/**
	 * Package-private so StationDialogClickListener can dismiss the action dialog through it.
	 */
	ActivityWithBuiltInDialogs		activity;
	/**
	 * Any value other than 0 or 1 leaves refresh, getOptions and runSelectedAction with nothing to
	 * do.
	 */
	private int mode;
	/**
	 * chartName, chartId and chartIndex are set only in mode 0 and read only by startMapLoad.
	 */
	private String chartName;
	private int chartId;
	private int chartIndex;
	private View rootView;
	private ListView listView;
	private StationCatalogLoader loader;
	private LabelListAdapter spinnerAdapter2;
	/**
	 * The last non-null list passed to setStations; viewOnMap sends it to the map screen.
	 */
	private Vector stations = null;
	/**
	 * Shared by showStationInfo and loadStations. Each new launcher replaces the reference, so
	 * cancelTasks reaches only the latest one.
	 */
	private TideStationLauncher catalogTask = null;
	private FavoritesController favoritesTask = null;
	/**
	 * The order must match the case numbers in runSelectedAction. In mode 0, index 3 (Cancel)
	 * matches no case and does nothing.
	 */
	private String[] userOptions = new String[] { 
		"View", "Add to Favorites", "Remove from Favorites", "Cancel" };
	/**
	 * In mode 1, index 1 removes the station and index 2 (Cancel) matches no case.
	 */
	private String[] favoriteOptions = new String[] {
	"View", "Remove from Favorites", "Cancel" };
	/**
	 * Row index of the last long press, or -1 before any; StationDialogClickListener reads it.
	 */
	int selectedPosition = -1;
	
	AdapterView.OnItemClickListener itemClickListener = new StationDialogClickListener(this);
	private View.OnClickListener viewOnMapListener = new ViewOnMapClickListener2(this);
	
	/**
	 * The chart arguments are ignored unless mode is 0. The view is built at once, but nothing
	 * loads until refresh or loadStations is called.
	 */
	public StationListPanel(ActivityWithBuiltInDialogs a, int mode,
	                        int id, int index, String chartName) {
		this.activity = a;
		this.mode = mode;
		if (this.mode == 0) {
			this.chartId = id;
			this.chartIndex = index;
			this.chartName = chartName;
		}
		createView();
	}
	
	/**
	 * pos is the long-pressed row, looked up in the adapter, and clickedItem is the option index.
	 * For example, mode 1 with option 1 removes that station from favorites.
	 */
	void runSelectedAction(int pos, int clickedItem) {
		Object state = spinnerAdapter2.getItem(pos);
		if (state != null) {
			StationRow label = (StationRow)state;
			StationReading item = label.getStation();
			
			if (item != null) {
				if (mode == 0) {
					switch (clickedItem) {
					case 0:
						this.showStationInfo(item);
						break;
					case 1:
						this.updateFavorite(item, true);
						break;
					case 2:
						this.updateFavorite(item, false);
						break;
					}
				}
				else if (mode == 1) {
					switch (clickedItem) {
					case 0:
						this.showStationInfo(item);
						break;
					case 1:
						this.updateFavorite(item, false);
						break;
					}
				}
			}
		}
	}

	/**
	 * Opens the station of the tapped row; a null row is skipped.
	 */
	final void onItemClick(ListView listView, View view, int position, long rowId) {
		ListAdapter adapter = listView.getAdapter();
		Object as = adapter.getItem(position);
		if (as != null) {
			StationRow location = (StationRow)as;
			StationReading station = location.getStation();
			showStationInfo(station);
		}
	}
	
	/**
	 * A null vector leaves the current list and adapter unchanged. Otherwise the adapter is
	 * cleared and refilled in order, one StationRow per station, before the list is notified.
	 */
	private void setStations(Vector stations) {
		if (stations != null) {
			this.stations = stations;
			this.spinnerAdapter2.clear();
			Enumeration e = stations.elements();
			while (e.hasMoreElements()) {
				StationReading s = (StationReading)e.nextElement();
				StationRow label = new StationRow(s);
				spinnerAdapter2.add(label);
			}
			spinnerAdapter2.notifyDataSetChanged();
		}
	}
	
	private void showStationInfo(StationReading station) {
		this.catalogTask = new TideStationLauncher(activity, station);
		this.catalogTask.launchSelectedStation();		
	}
	
	/**
	 * Each call creates a new FavoritesController with this panel as its listener, so the outcome
	 * arrives in onFavoritesUpdated.
	 */
	private void updateFavorite(StationReading item, boolean task) {
		this.favoritesTask = new FavoritesController(activity, this);
		if (task) {
			this.favoritesTask.addFavorite(item);
		}
		else {
			this.favoritesTask.removeFavorite(item);
		}
	}
	
	private void startMapLoad() {
		this.loader = new StationCatalogLoader(this.chartId, this.chartIndex,
		                                       this.chartName, activity, this);
		this.loader.load();
	}
	
	private void startFavoriteLoad() {
		this.favoritesTask = new FavoritesController(activity, this);
		this.favoritesTask.loadFavorites();
	}
	
	/**
	 * Returns true only when the mode has options, so in any other mode the long press is left to
	 * the list.
	 */
	final boolean showActionMenu(ListView listView, View selectedView, int position, long viewId) {
		// user is making a selection
		this.selectedPosition = position;
		String[] options = this.getOptions();
		if (options != null) {
			activity.showListDialog(options,
	                       "Select Action", this.itemClickListener);
			activity.showDialog(7);
			return true;
		}
		return false;
	}
	
	/**
	 * The layout's refresh button is relabelled and rewired to show the stations on the map. The
	 * tap and long-press handlers call back into this panel.
	 */
	private void createView() {
		LayoutInflater inflater =  (LayoutInflater)activity.getSystemService(ActivityWithBuiltInDialogs.LAYOUT_INFLATER_SERVICE);
		this.rootView = inflater.inflate(LayoutIds.button_and_listview, null);
		Button refreshButton = (Button)this.rootView.findViewById(ViewIds.refresh);
		refreshButton.setVisibility(View.VISIBLE);
		refreshButton.setText("View On Map");
		refreshButton.setOnClickListener(this.viewOnMapListener);
		this.listView = (ListView)this.rootView.findViewById(ViewIds.list);
		listView.setVisibility(View.VISIBLE);
		this.spinnerAdapter2 = new LabelListAdapter(activity);
		listView.setAdapter(spinnerAdapter2);
		listView.setOnItemClickListener(new StationItemClickHandler(this));
		listView.setOnItemLongClickListener(new StationItemLongClickHandler(this));
	}
	
	public View getRootView() {
		return this.rootView;
	}

	/**
	 * Clears loader so a later cancelTasks does not cancel a load that has already finished.
	 */
	@Override
	public void onCatalogReady(Vector stations, int category) {
		if (stations != null) {
			this.setStations(stations);
		}
		this.loader = null;
	}

	/**
	 * Category 0 updates the list in any mode, category 2 only in mode 1, and other categories are
	 * ignored.
	 */
	@Override
	public void onFavoritesUpdated(Vector favorites, int category) {
		if (category == 0) {
			if (favorites != null) {
				this.setStations(favorites);
			}
		}
		else if (category == 2) {
			if (mode == 1) {
				if (favorites != null) {
					this.setStations(favorites);
				}
			}
		}
	}

	/**
	 * Starts a launcher with no station selected.
	 */
	public void loadStations() {
		this.catalogTask = new TideStationLauncher(activity, null);
		this.catalogTask.start();
	}
	
	/**
	 * Each task is cancelled and its field cleared, so a second call does nothing.
	 */
	public void cancelTasks() {
		if (loader != null) {
			this.loader.cancel();
			this.loader = null;
		}
		if (favoritesTask != null) {
			this.favoritesTask.cancel();
			this.favoritesTask = null;
		}
		if (this.catalogTask != null) {
			this.catalogTask.cancel();
			this.catalogTask = null;
		}
	}

	public void refresh() {
		if (mode == 0) {
			this.startMapLoad();
		}
		else if (mode == 1) {
			this.startFavoriteLoad();
		}
	}
	
	/**
	 * The stations travel through the SharedVectorHolder singleton rather than the intent, which
	 * carries only string extras, including the key and name of base map 0.
	 */
	final void viewOnMap() {
		if (stations != null && stations.size() > 0) {
			SharedVectorHolder sh = SharedVectorHolder.getInstance();
			sh.setItems(stations);
		
			Intent myIntent = 
				new Intent(this.activity,
						milator.view.HelloActivity.class);
		
			myIntent.putExtra("mode", "mm");
		
			String bmKey = BaseMapUtils.getBaseMapKey(0, 0);
			String bmName = BaseMapUtils.getBaseMapName(0);
			myIntent.putExtra("key", bmKey);
			myIntent.putExtra("name", bmName);
			myIntent.putExtra("sl", "st");
			this.activity.startActivity(myIntent);
		}
		else {
			// With no stations, a message matching the mode is shown in dialog 1 instead.
			String title = null;
			String text = null;
			if (mode == 1) {
				title = "Empty Favorite List";
				text = "You have not added any favorite stations.";
			}
			else {
				title = "Empty Station List";
				text = "There are no stations available on this screen to show on map.";
			}
			activity.showMessageDialog(title, text,
			                        (DialogInterface.OnClickListener)null);
			activity.showDialog(1);
		}
	}
	
	/**
	 * Returns the option list for mode 0 or 1, and null for any other mode, which showActionMenu
	 * treats as no menu.
	 */
	String[] getOptions() {
		if (mode == 0) {
			return this.userOptions;
		}
		else if (mode == 1) {
			return this.favoriteOptions;
		}
		return null;
	}
}
