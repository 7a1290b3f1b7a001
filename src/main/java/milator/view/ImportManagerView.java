/*
 * Builds the import manager screen: two ListViews inflated from a layout, each filled with
 * CodedLabel items. The items' short codes, not their positions, decide the action. Clicks come
 * back through FirstListClickListener and SecondListClickListener into the two handler methods.
 * Each handler reads the clicked item's code and calls the matching TrackNavigatorView method.
 */
package milator.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

class ImportManagerView {

    public ImportManagerView(TrackNavigatorView trackNavigator) {
        trackNavigatorView = trackNavigator;

        // Views are built once here, and getView returns the same inflated view every time.
        buildViews();
    }

    private void buildViews() {
        Context context = trackNavigatorView.getContext();
        LayoutInflater inflater =
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the view is attached nowhere until a caller adds the one
        // returned by getView.
        managerView = inflater.inflate(LayoutIds.import_manager_layout, null);

        //First list.
        ListView firstList = (ListView) managerView.findViewById(ViewIds.firstlist);
        LabelListAdapter firstListAdapter = new LabelListAdapter(context);
        firstListAdapter.clear();
        // Codes 0 and 4 are the values onFirstListItemClick switches on; a new entry needs a
        // matching case there.
        firstListAdapter.add(new CodedLabel((short) 0, "Import GPX/KML"));
	  firstListAdapter.add(new CodedLabel((short) 4, "Create New Route"));
        firstList.setAdapter(firstListAdapter);
        firstList.setOnItemClickListener(new FirstListClickListener(this));
        //Second List.
        ListView secondList = (ListView) managerView.findViewById(ViewIds.secondlist);
        LabelListAdapter secondListAdapter = new LabelListAdapter(context);
        secondListAdapter.clear();
        // Codes 1 to 3 must match the cases in onSecondListItemClick.
        secondListAdapter.add(new CodedLabel((short) 1, "Routes"));
        secondListAdapter.add(new CodedLabel((short) 2, "WayPoints"));
        secondListAdapter.add(new CodedLabel((short) 3, "Recorded Tracks"));
        secondList.setAdapter(secondListAdapter);
        secondList.setOnItemClickListener(new SecondListClickListener(this));        
    }

    public View getView() {
        return managerView;
    }

    public void onFirstListItemClick(ListView listView, View view, int position, long id) {
        ListAdapter listAdapter = listView.getAdapter();
        // Dispatch goes by the item's code, so reordering a list does not change behavior, and a
        // code with no case does nothing.
        Object obj = listAdapter.getItem(position);
        if (null != obj) {
            CodedLabel codedLabel = (CodedLabel) obj;
            short code = codedLabel.getCode();
            switch (code) {
            case 0:
                trackNavigatorView.showImportDialog();
                break;

	      case 4:
		  trackNavigatorView.startRouteCreation();
		  break;
            }
        }
    }

    public void onSecondListItemClick(ListView listView, View view, int position, long id) {
        ListAdapter listAdapter = listView.getAdapter();
        // Same code-based dispatch as the first list, covering codes 1, 2 and 3; a null item or an
        // unknown code is ignored.
        Object obj = listAdapter.getItem(position);
        if (null != obj) {
            CodedLabel codedLabel = (CodedLabel) obj;
            short code = codedLabel.getCode();
            switch (code) {
            case 1:
                trackNavigatorView.showTrackListView();
                break;
            case 2:
                trackNavigatorView.showImportView();
                break;
            case 3:
                trackNavigatorView.showDayList();
                break;
            }
        }
    }

    private TrackNavigatorView trackNavigatorView;
    private View managerView;
}
