/*
 * Builds a route list screen from an inflated layout and turns clicks into MapSelectionListener
 * calls. setMaps fills the RouteListAdapter from RouteInfo objects and keeps the vector in
 * selected. List rows, the download-all button and the view-on-map button all end in
 * dispatchSelection, which picks one of three callbacks.
 */
package milator.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.Enumeration;
import java.util.Vector;

import milator.network.RouteInfo;
import milator.util.FormPart;

public class NearbyMapsView
{
	private MapSelectionListener callback;
	private View view;
	private ListView listView;
	private RouteListAdapter adapter;
	private Button viewOnMapButton;
	/**
	 * Package-visible so that ViewOnMapClickListener can pass the last vector given to setMaps on
	 * to dispatchSelection.
	 */
	Vector selected;
	private android.view.View.OnClickListener downloadAllListener = new DownloadAllClickListener(this);
	private android.view.View.OnClickListener viewOnMapListener = new ViewOnMapClickListener(this);

	public NearbyMapsView(Context context, MapSelectionListener callback)
	{
		this.callback = callback;
		buildView(context);
	}

	private void buildView(Context context)
	{
		LayoutInflater layoutinflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the caller must add getView() to a container itself.
		view = layoutinflater.inflate(LayoutIds.nearby_quad_listview, null);
		listView = (ListView)view.findViewById(ViewIds.list);
		adapter = new RouteListAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new NearbyItemClickListener(this));
		Button downloadallbutton = (Button)view.findViewById(ViewIds.downloadall);
		downloadallbutton.setOnClickListener(downloadAllListener);
		viewOnMapButton = (Button)view.findViewById(ViewIds.viewonmap);
		viewOnMapButton.setOnClickListener(viewOnMapListener);
	}

	void onItemSelected(ListView list, View view1, int position, long id)
	{
		Object item = list.getAdapter().getItem(position);
		if (item != null)
		{
			RouteListItem routelistitem = (RouteListItem)item;
			String routeName = routelistitem.getRouteName();
			String routeLabel = routelistitem.getLabel();
			boolean selectAll = false;
			dispatchSelection(routeName, routeLabel, selectAll, null);
		}
	}

	/**
	 * Checked in this order: a non-null maps vector requests a download, otherwise selectAll sends
	 * every listed route, otherwise the single route is reported. With no callback, nothing
	 * happens.
	 */
	void dispatchSelection(String routeName, String routeLabel, boolean selectAll, Vector maps)
	{
		if (callback != null)
		{
			if (maps != null)
				callback.onDownloadRequested(maps);
			else
			if (selectAll)
			{
				// Null adapter entries are skipped, and each route becomes a FormPart of its route
				// name and label, so an empty list sends an empty vector.
				Vector vector = new Vector();
				int i = adapter.getCount();
				for (int j = 0; j < i; j++)
				{
					Object item = adapter.getItem(j);
					if (item != null)
					{
						RouteListItem routelistitem = (RouteListItem)item;
						String name = routelistitem.getRouteName();
						String label = routelistitem.getLabel();
						FormPart pair = new FormPart(name, label);
						vector.addElement(pair);
					}
				}

				callback.onMapsSelected(vector);
			} else
			{
				callback.onMapSelected(routeName, routeLabel);
			}
		}
	}

	View getView()
	{
		return view;
	}

	/**
	 * A null vector clears selected but leaves the adapter's rows as they were, and it hides the
	 * view-on-map button.
	 */
	public void setMaps(Vector items)
	{
		int i = 0;
		selected = items;
		if (items != null)
		{
			adapter.clear();
			for (Enumeration enumeration = items.elements(); enumeration.hasMoreElements();)
			{
				RouteInfo route = (RouteInfo)enumeration.nextElement();
				RouteListItem routelistitem = new RouteListItem(route);
				// the map button shows once any route is active
				if (route.isActive())
					i = 1;
				adapter.add(routelistitem);
			}

			adapter.notifyDataSetChanged();
		}
		if (i != 0)
			viewOnMapButton.setVisibility(View.VISIBLE);
		else
			viewOnMapButton.setVisibility(View.GONE);
	}
}
