/*
 * Lets the user mark a rectangle on the map, searches it for routes, and shows the matches as a
 * map overlay with download and list actions. loadIcon builds or re-shows the crop rectangle and a
 * button bar. The overlap button calls searchSelectedArea, which turns the rectangle's corners
 * into coordinates and starts a NearbySearch that reports back through onResults. showResults then
 * either warns about an empty result or stores the routes, recentres the map and toggles the
 * buttons. loadIcon must run before any results arrive, because updateButtons uses the buttons it
 * creates.
 */
package milator.view;

import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.Enumeration;
import java.util.Vector;

import milator.geo.Point;
import milator.geo.PointProvider;
import milator.network.RouteInfo;
import milator.overlay.MercPoint;
import milator.storage.DeviceInfo;
import milator.util.FormPart;
import milator.util.PixelPath;

class AreaSearchPanel extends RouteOverlay implements NearbyResultListener {
	private CropRectView	 		areaOverlay;
	private View					overlappingButton;
	/**
	 * Reused buffer that getBounds fills in the order minX, minY, maxX, maxY, the order
	 * searchSelectedArea reads it in.
	 */
	private int[]					areaCorners;
	/**
	 * The search in progress; onResults clears it once the results are handled.
	 */
	private NearbySearch			areaTask;
	private View					downloadButton;
	private View					listButton;
	private View					overlayView;
	/**
	 * Set on the first handleResults call so the panel attaches itself to the map only once.
	 */
	private boolean					loading;
	private Toast					toast;
	private MapContainerView			mapView;
	
	public AreaSearchPanel(ActivityWithBuiltInDialogs a, MapContainerView mapView, TrackNavigatorView overlay) {
		super(a, overlay);
		this.areaCorners = new int[4];
		this.areaTask = null;
		this.loading = false;
		this.toast = null;
		areaOverlay = null;
		overlappingButton = null;
		this.mapView = mapView;
	}
	
	/**
	 * Creates one toast on first use, pinned to the top right, and reuses it so repeated long
	 * presses replace the text instead of queueing toasts; the caller must call show().
	 */
	Toast showToast(String text) {
		if (toast == null) {
			toast = Toast.makeText(activity,
			                       "",
			                       Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 0);
		}
		toast.setText(text);
		return toast;
	}
	
	/**
	 * Each call replaces areaTask with a new search, and this panel receives its results through
	 * onResults.
	 */
	private void startAreaSearch(float swLon, float swLat, float neLon, float neLat) {
		areaTask = new NearbySearch(swLon, swLat, neLon, neLat, activity, this);
		areaTask.search();
	}
	
	/**
	 * Stores the routes and redraws. When the first route is active, the map origin moves to the
	 * pixel position of its track, with 17 as the second argument. A null or empty vector skips
	 * the recentring.
	 */
	private void handleResults(Vector tiles) {
		if (loading == false) {
			loading = true;
			mapView.attachOverlay(this);
		}
		
		setRoutes(tiles);
		if (tiles != null && tiles.size() > 0) {
			RouteInfo tile = (RouteInfo)tiles.elementAt(0);
			if (tile.isActive()) {
				PixelPath path = tile.getTrack();
				int x = path.getPixelX();
				int y = path.getPixelY();
				MercPoint mp = new MercPoint(x, y);
				mapView.mapView.getMapDrawContext().setOrigin(mp, 17);
			}
		}
		mapView.invalidateOverlay(this);
	}
	
	/**
	 * Does nothing until loadIcon has created the crop rectangle.
	 */
	final void searchSelectedArea() {
		if (areaOverlay != null) {
			areaOverlay.getBounds(areaCorners);
			
			int minX = areaCorners[0];
			int minY = areaCorners[1];
			
			int maxX = areaCorners[2];
			int maxY = areaCorners[3];
			// Each corner is mapped to a point whose y is taken as the longitude and whose x as
			// the latitude.
			PointProvider sw = mapView.findPoi(minX, minY);
			Point swPoint = sw.getPoint();
			float swLon = (float)(swPoint.y);
			float swLat = (float)(swPoint.x);
			PointProvider ne = mapView.findPoi(maxX, maxY);
			Point nePoint = ne.getPoint();
			float neLon = (float)(nePoint.y);
			float neLat = (float)(nePoint.x);
			
			// The size check multiplies the two spans. A 10 by 7 selection gives 70 and is
			// refused, while 8 by 7.9 gives 63.2 and is searched.
			float area = Math.abs(neLat - swLat)*Math.abs(neLon - swLon);
			if (area >= 64.0f) {
				String title = "Too large area selected";
				String text = "You have selected too large an area. " + 
				              "Please select a smaller area. " + 
				              "You can zoom in more closely to select " + 
				              "your area of interest.";
				// The title and text are set before dialog 1 is shown, so the dialog displays
				// them.
				activity.showMessageDialog(title, text,
				                        (DialogInterface.OnClickListener)null);
				activity.showDialog(1);
				return;
			}
			this.startAreaSearch(swLon, swLat, neLon, neLat);
		}
	}
	
	/**
	 * Only a non-null empty vector counts as no result. Null takes the else branch, which is how
	 * loadIcon and onRefresh run handleResults and updateButtons without a search.
	 */
	private void showResults(Vector results) {
		if (results != null && results.size() == 0) {
			String title = "No charts found";
			String text = "No charts were found in the selected area. " + 
			              "Please select a different area and retry.";
			activity.showMessageDialog(title, text,
			                        (DialogInterface.OnClickListener)null);
			activity.showDialog(1);
		}
		else {
			this.handleResults(results);
			this.updateButtons();
		}
	}

	/**
	 * Each route becomes a FormPart built from its subtitle and title, in route order. A null
	 * route vector sends nothing, while an empty one still calls exportTracksWith with an empty
	 * list.
	 */
	final void downloadCharts() {
		Vector tiles = this.getRoutes();
		if (tiles != null) {
			Vector formList = new Vector();
			Enumeration e = tiles.elements();
			while (e.hasMoreElements()) {
				RouteInfo ri = (RouteInfo)e.nextElement();
				String url = ri.getSubtitle();
				String name = ri.getTitle();
				FormPart item = new FormPart(url, name);
				formList.addElement(item);
			}
			this.callback.exportTracksWith(formList, true, 15);
		}
	}
	
	/**
	 * Hands the stored routes to the callback only when they are non-null.
	 */
	final void viewAsList() {
		Vector tiles = this.getRoutes();
		if (tiles != null) {
			this.callback.showTrackStats(tiles);
		}
	}

	/**
	 * Both action buttons are visible only while at least one route is stored. Both must already
	 * exist, so loadIcon has to run first.
	 */
	private void updateButtons() {
		Vector routes = this.getRoutes();
		if (routes != null && routes.size() != 0) {
			listButton.setVisibility(View.VISIBLE);
			downloadButton.setVisibility(View.VISIBLE);
		}
		else {
			listButton.setVisibility(View.GONE);
			downloadButton.setVisibility(View.GONE);
		}
	}

	/**
	 * After the base refresh, runs the null path of showResults to redraw the overlay and resync
	 * the buttons.
	 */
	@Override
	public void onRefresh() {
		super.onRefresh();
		this.showResults(null);
	}

	/**
	 * The first call adds a full-size crop view centred on the map and places the inflated button
	 * bar at the top centre. Later calls only resize and re-show them. The size is 50 scaled by
	 * screen density, so density 2 gives 100 by 100.
	 */
	public void loadIcon() {
		int w = (int)(50f*DeviceInfo.getDensity());
		int h = (int)(50f*DeviceInfo.getDensity());
		
		if (this.areaOverlay == null) {
			CropRectView cropView = new CropRectView(this.mapView.getContext(), w, h);
			RelativeLayout.LayoutParams params = 
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				                                RelativeLayout.LayoutParams.FILL_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			mapView.addView(cropView, params);
			this.areaOverlay = cropView;
			
			LayoutInflater inflater =  (LayoutInflater)activity.getSystemService(ActivityWithBuiltInDialogs.LAYOUT_INFLATER_SERVICE);
			View mainLayout = inflater.inflate(LayoutIds.select_area_on_map, null);
			
			// View overlapping charts
			this.overlappingButton = (Button)mainLayout.findViewById(ViewIds.viewoverlapping);
			this.overlappingButton.setOnClickListener(new ViewOverlappingClickListener(this));
			this.overlappingButton.setOnLongClickListener(new TooltipLongClickListener(this, "View Overlapping Charts"));
			
			// Download all charts
			this.downloadButton = mainLayout.findViewById(ViewIds.download);
			this.downloadButton.setOnClickListener(new DownloadClickListener(this));
			this.downloadButton.setOnLongClickListener(new TooltipLongClickListener(this, "Download All Charts"));
			
			// View List of Charts
			this.listButton = mainLayout.findViewById(ViewIds.viewaslist);
			this.listButton.setOnClickListener(new ViewAsListClickListener(this));
			this.listButton.setOnLongClickListener(new TooltipLongClickListener(this, "Results List"));
			
			this.overlayView = mainLayout;
			params = 
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				                                RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// The button bar is inflated without a parent, so these top-centre parameters apply
			// when it is added here.
			mapView.addView(this.overlayView, params);
		}
		else {
			areaOverlay.setSize(w, h);
			areaOverlay.setVisibility(View.VISIBLE);
			this.overlayView.setVisibility(View.VISIBLE);
		}
		
		// Resets routes and button visibility on both branches.
		this.showResults(null);
	}

	/**
	 * areaTask is cleared after the results are shown, so the finished search is not kept.
	 */
	@Override
	public void onResults(Vector results) {
		this.showResults(results);
		this.areaTask = null;
	}
}
