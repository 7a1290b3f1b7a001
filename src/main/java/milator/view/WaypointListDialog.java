/*
 * Manages the waypoint file list. loadWaypoints fills an adapter from the route store, adds a
 * fixed default entry last, and inflates the list frame on first use. A tap shows a map for the
 * row; a long press saves the row in selectedIndex and opens dialog 7 with the action names, whose
 * listener calls runAction with that saved row. Edit mode switches the list to checkable rows with
 * a Delete and Cancel footer. Rename and delete go through a TrackEditor created on first use, and
 * onTrackEdited reloads the plain list.
 */
package milator.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.Enumeration;
import java.util.Vector;

import milator.importer.RouteStore;
import milator.importer.StoredEntry;
import milator.util.FormPart;

class WaypointListDialog implements TrackEditListener {

    /**
     * Also read by ActionItemClickListener to close the action dialog.
     */
    ActivityWithBuiltInDialogs activity;
    private LayoutInflater inflater;
    private FrameLayout frame;
    private ListView listView;
    private LabelListAdapter adapter;
    private View footer = null;
    /**
     * Created once and attached again on each plain-mode load.
     */
    AdapterView.OnItemLongClickListener longClickListener = new WaypointItemLongClickListener(this);
    /**
     * Row index from the last long press; -1 until one happens.
     */
    int selectedIndex = -1;
    /**
     * The order sets the action indices used by runAction, from View at 0 to Cancel at 5, which
     * has no case.
     */
    String[] actions = {
        "View",
        "Rename",
        "Delete",
        "Share",
        "Re-Share",
        "Cancel"
    };
    AdapterView.OnItemClickListener actionClickListener = new ActionItemClickListener(this);
    /**
     * Created on the first rename or delete by getActionMenu.
     */
    TrackEditor actionMenu = null;
	private TrackNavigatorView host;
    
    public WaypointListDialog(ActivityWithBuiltInDialogs parent, TrackNavigatorView parent2 ) {
        activity = parent;
        host = parent2;
    }
    
    
    /**
     * Maps the action index to its handler. Share passes false and Re-Share passes true as the
     * export flag; any other index, such as Cancel at 5, does nothing.
     */
    void runAction(int trackIndex, int actionIndex) {
        switch (actionIndex) {
            case 0:
                showWaypointOnMap(trackIndex);
                break;
            case 1:
            	renameWaypoint(trackIndex);
                break;
            case 2:
            	deleteWaypoint(trackIndex);
                break;

            case 3:
                exportWaypoint(trackIndex, false);
                break;
            case 4:
            	exportWaypoint(trackIndex, true);
                break;

            default:
                break;
        }
    }
    
    /**
     * Exports only the one resolved entry; a row that resolves to no entry is ignored.
     */
    private void exportWaypoint(int trackIndex, boolean share) {
		StoredEntry entry = getWaypoint(trackIndex);
	    if ( entry != null ) {
	        Vector tracks = new Vector();
	        tracks.addElement(entry);
	        host.exportSelected(share, tracks, null, -1);	            
	    }
	}

    // Show selected waypoint file on map
    void handleItemClick(ListView parent, View view, int position, long id) {
    	// The position is used directly as the adapter index, since the list has no header views.
    	showWaypointOnMap(position);
    }
    
    
    boolean handleItemLongClick(AdapterView parent, View view,
            int position, long id) {
        // Saved because the action list's click callback only receives the action position, not
        // the waypoint row.
        selectedIndex  = position;
        activity.showListDialog(actions, "Select Action", actionClickListener);
        activity.showDialog(7);
        return true;
    }  
    
    /**
     * Uses any available map, not one tied to the waypoint. With no map, a fixed message asks for
     * a download through dialog 1; otherwise the map is shown first and then the entry's peek()
     * text is set as the map key.
     */
    private void showWaypointOnMap(int trackIndex) {
	    FormPart pair = host.getAnyMapPairToShow();	            

	    if (pair == null) {
	        String msg = "You do not have the map for: "
	                +  "Any Quad" 
	                + ". Please download the map for " + "Any Quad" 
	                +  " to view WayPoints.";
	        activity.showMessageDialog("Map not found", msg,
	                (DialogInterface.OnClickListener) null);
	        activity.showDialog(1);
	    } else {
	        String catName = (String)pair.name;
	        String mapName = (String)pair.value;
	        host.showMapInView(catName, mapName);


		    StoredEntry entry = getWaypoint(trackIndex);
		    if ( entry != null ) {
	            String trackStr = entry.peek();
	            host.setMapKey(trackStr);
		    }
	    }            
	}

    private void renameWaypoint(int trackIndex) {
		StoredEntry entry = getWaypoint(trackIndex);
	    if ( entry != null ) {
	    	// Entries flagged as default are refused with a message; any other entry goes to the
	    	// editor.
	    	if ( entry.isDefault() ) {
                String msg = "Only the imported waypoint files can be renamed.";
                activity.showMessageDialog("Action not allowed", msg, (DialogInterface.OnClickListener) null);
                activity.showDialog(1);
            } else {
                getActionMenu().renameRoute(entry);
            }
	    }	    
	}

	private void deleteWaypoint(int trackIndex) {
		StoredEntry entry = getWaypoint(trackIndex);
	    if ( entry != null ) {
	    	if ( entry.isDefault() ) {
                String msg = "Only the imported waypoint files can be deleted.";
                activity.showMessageDialog("Action not allowed", msg, (DialogInterface.OnClickListener) null);
                activity.showDialog(1);
            } else {
                // purgeTracks takes a list, so the single entry is wrapped in one.
                Vector tracks = new Vector();
                tracks.addElement(entry);
                getActionMenu().purgeTracks(tracks);
            }
	    }	    
	}

	final void cancelEdit() {
		// The footer holding Cancel exists only in edit mode, so this toggle returns to the plain
		// list.
		toggleEditMode();
	}

	final void deleteSelected() {
	}
	
    LayoutInflater getInflater() {
        // Created on first use from the activity's system service and cached.
        if (inflater == null) {
            inflater = (LayoutInflater)activity.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }
        return inflater;
    }        

    // Listener callback
    @Override
    public void onTrackEdited(int actionType)  {
    	// Reloads in plain mode, which also leaves edit mode if it was on.
    	loadWaypoints(false);
    }

    /**
     * Rebuilds the rows on each call: store waypoints in enumeration order, then the default
     * entry, so the default is always the last row. The adapter and frame are created once, and
     * the list view comes from that first frame, so later calls reuse it.
     */
    public void loadWaypoints(boolean forEdit ) {
	    if (adapter == null) {
	    	adapter = new LabelListAdapter(activity);
        }
        adapter.clear();


        RouteStore myRouteStore = RouteStore.getInstance();

        Enumeration wayptEnu = myRouteStore.listWaypoints();

        while (wayptEnu.hasMoreElements()) {
            FormPart entry = (FormPart) wayptEnu.nextElement();
            WaypointEntry piece = new WaypointEntry(this, entry);
            adapter.add(piece);
        }
        // The same path and name pair that the default export listener looks up.
        FormPart defaultWaypt = new FormPart("__default_waypt__", 
                "Default Way Points");

        WaypointEntry defaultWayptEntry = new WaypointEntry(this, defaultWaypt);
		adapter.add(defaultWayptEntry);
        
        if (frame == null) {
            frame = (FrameLayout)getInflater().inflate(
        			R.layout.list_view_empty_in_frame, null);

        	listView = (ListView)frame.findViewById(R.id.list);

            View emptyView = frame.findViewById(R.id.empty);
            // The list shows this view when the adapter has no rows; because the default entry is
            // always added, a loaded list has at least one row.
            listView.setEmptyView(emptyView);
        }

     	if (!forEdit) {
            adapter.setViewType(ListView.CHOICE_MODE_NONE);
            listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
            // The cached footer is fetched so that the exact view added in edit mode can be
            // removed.
            View footer = buildFooter();
            listView.removeFooterView(footer);
            listView.setAdapter(adapter);
            // A new click listener is set on each plain load; the long-press listener is the
            // shared field.
            listView.setOnItemClickListener(new WaypointItemClickListener(this));
            listView.setOnItemLongClickListener(longClickListener);
        } else {
            adapter.setViewType(ListView.CHOICE_MODE_MULTIPLE);
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            View footer = buildFooter();
            // The footer is added before setAdapter, as list views on older platform levels
            // require.
            listView.addFooterView(footer);
            listView.setAdapter(adapter);
            // Clearing the click listener lets taps toggle checks instead of opening the map.
            listView.setOnItemClickListener(null);
        }
    }
    
    /**
     * Inflated once, so adding and removing always use the same view; the left button is Delete
     * and the right one is Cancel.
     */
    View buildFooter() {
    	if ( footer == null ) {
    		footer = getInflater().inflate(
                R.layout.two_horizontal_buttons, null);
 
     		Button deleteBtn = (Button)footer.findViewById(R.id.leftButton);
     		deleteBtn.setText("Delete");
        	deleteBtn.setOnClickListener(new DeleteButtonListener(this));
            
            Button cancelBtn = (Button)footer.findViewById(R.id.rightButton);
            cancelBtn.setText("Cancel");
            cancelBtn.setOnClickListener(new CancelButtonListener(this));
        }
    	    	
    	return footer;
    }
    
    /**
     * Resolves a row to a store entry, using the row's form part name as the path and its value as
     * the name. An out-of-range index gives null; otherwise the result is whatever
     * getWaypointEntry returns, and callers check it for null. The adapter must already exist, so
     * loadWaypoints has to run first.
     */
    StoredEntry getWaypoint(int trackIndex) {
    	StoredEntry entry = null;
        
        Object item = adapter.getItem(trackIndex);
        if ( item != null ) {
        	WaypointEntry wEntry = (WaypointEntry)item;
        	FormPart track = wEntry.getWaypoint();
        	
        	String pathName = (String)track.name;
            String trackName = (String)track.value;
            RouteStore myRouteStore = RouteStore.getInstance();
            
            entry = myRouteStore.getWaypointEntry(pathName, trackName);
        }
        return entry;
    }
    
    
    
	public boolean isEditMode() {
        // Edit mode is read from the list's choice mode; it is false before the first load creates
        // the list.
        return ( listView != null && listView.getChoiceMode() != ListView.CHOICE_MODE_NONE );
    }

    /**
     * Reloads with the opposite mode, which rebuilds the rows and swaps the footer and listeners.
     */
    public void toggleEditMode() {
        if (isEditMode()) {
            loadWaypoints(false);
        } else {
            loadWaypoints(true);
        }
    }
    
    public View getFrame() {
    	// Null until loadWaypoints first runs.
    	return frame;
    }
    
    
    
    
    ////////////////////////////////////////////////////////////
    // UI actions
	
	TrackEditor getActionMenu() {
        if (actionMenu == null) {
            // The editor is created once, with this dialog passed in.
            actionMenu = new TrackEditor(activity, this);
        }
        
        return actionMenu;
    }
        
	
}
