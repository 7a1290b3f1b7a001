/*
 * Adapts the waypoint collection of a navigator's linked route to a list, with one row per
 * waypoint showing its name and a point string formatted by AppSettings. Until setData supplies a
 * collection, the adapter reports zero items. getView formats rows from the waypoint at each
 * position, so refresh, which sorts the collection in place, changes which waypoint each position
 * shows.
 */
package milator.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import milator.overlay.MapViewport;
import milator.overlay.Navigator;
import milator.poi.Waypoint;
import milator.poi.WaypointCollection;
import milator.storage.AppSettings;

public class PoiListAdapter extends BaseAdapter
{	
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Set by setData. The waypoint collection is taken from this navigator's linked cursor.
	 */
	private Navigator course;
	private WaypointCollection poiList;
	private MapViewport route;
	private AppSettings settings;
	
   public PoiListAdapter(Context context)
   {
      // The inflater is fetched once here and reused for every new row.
      inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      this.context = context;
      this.course = null;
      this.poiList = null;
      this.settings = AppSettings.getInstance();
   }
   
   public WaypointCollection getPoiList()
   {
      return this.poiList;
   }
    
   /**
    * The course must not be null, because it is dereferenced at once. If getRoute returns null,
    * the adapter behaves as empty.
    */
   public void setData(Navigator course, MapViewport route)
   {
      this.course = course;
      this.poiList = this.course.getLinkedCursor().getRoute(); 
      this.route = route;
   }

   /**
    * Does nothing before setData or when the route was null. Otherwise it reorders the shared
    * collection in place.
    */
   public void refresh()
   {
      if(this.poiList != null)
    	  this.poiList.sort();
   }

   @Override
   public int getCount()
   {
      return (poiList != null) ? poiList.size() : 0;
   }

   @Override
   public Object getItem(int position)
   {
      // Out-of-range positions and a missing collection give null instead of throwing.
      if ((poiList != null) && (position >= 0) && (position < poiList.size()))
         return poiList.waypointAt(position);
      else
         return null;
   }

   @Override
   public long getItemId(int position)
   {
      // The id is the position, so an item's id changes when refresh reorders the collection.
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent)
   {
      RelativeLayout layout;
      // A recycled row is reused as it is, so every text field below is overwritten on each call
      // to clear stale content.
      if (convertView == null)
      {
         layout = (RelativeLayout)inflater.inflate(LayoutIds.poi_entry, parent, false);
      }
      else
      {
         layout = (RelativeLayout)convertView;
      }

      TextView name = (TextView)layout.findViewById(ViewIds.topLeft);
      TextView details = (TextView)layout.findViewById(ViewIds.secondLine);

      String nameString = "";
      String detailsString = "";

      // Without a collection or a waypoint at this position, the row shows empty strings instead
      // of failing.
      if (poiList != null)
      {
         Waypoint waypoint = poiList.waypointAt(position);
         if (waypoint != null)
         {
            nameString = waypoint.getName();

            float latitude = waypoint.getLatitude();
            float longitude = waypoint.getLongitude();
            float elevation = waypoint.getAltitude();

            // The point string, including its coordinate style, comes from the shared AppSettings.
            detailsString = settings.formatPoint(latitude, longitude, elevation);
         }
      }
      
      name.setText(nameString);
      details.setText(detailsString);

      // Clear any image left on a recycled row.
      ImageView imgView = (ImageView)layout.findViewById(ViewIds.rightIcon);
      imgView.setImageResource(0);   
      return layout;
   }
}
