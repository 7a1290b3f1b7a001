/*
 * Lists the maps already stored and lets the user open one or delete several. In normal mode a tap
 * opens the map in HelloActivity or, for the "Add Maps+" entry, moves to the country list. The
 * Edit menu item switches the list to multiple choice and adds a Delete/Cancel footer; Delete
 * gathers the checked names and runs a BatchRunner on a background thread, whose onProgress is
 * passed to the UI thread through MapnameScreenRunnable. Pausing or saving state drops the pending
 * task and dismisses dialogs 1 and 3.
 */
package milator.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Vector;

import milator.storage.BatchRunner;
import milator.storage.LoadListener;
import milator.storage.MapStore;
import milator.util.FormPart;

public class MapnameScreen extends ActivityWithBuiltInDialogs implements AdapterView.OnItemClickListener, LoadListener 
{
	ListView mapListView;
	
	/**
	 * Shared by normal and edit mode; setEditMode changes its choice mode and reloads it.
	 */
	MapnameSelectionAdapter mapAdapter;
	
	//Button containing view.
	private LayoutInflater inflater;
	/**
	 * Created once by getFooterView and reused; it is attached only in edit mode.
	 */
	View footerView = null;
	/**
	 * Non-null while a deletion is pending; onDeleteResult ignores results once it is null.
	 */
	private BatchRunner deleteTask = null;
	final void onDeleteResult(int token, boolean success, String message) {
		if (deleteTask != null) {
			this.deleteTask = null;
			
			try {
				this.dismissDialog(3);
			}
			catch (Exception ex) {
			}
			
			String title = null;
			// On success the task's message is replaced by a fixed text; on failure it is shown as
			// given.
			if (success) {
				title = "Deletion successful";
				message = "Selected maps deleted successfully.";
			}
			else {
				title = "Deletion failed";
			}
			this.showMessageDialog(title, message, null);
			showDialog(1);
			// Either way the list returns to normal mode.
			this.setEditMode(false);
		}
	}

	
	private void setEditMode(boolean toEditMode) {
		if (toEditMode) {
			this.mapAdapter.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			this.mapAdapter.reloadItems();
			
			this.mapListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			View footerView = this.getFooterView();
			// Removed first so entering edit mode twice does not add a second footer.
			this.mapListView.removeFooterView(footerView);
			this.mapListView.addFooterView(footerView);
			
			// The adapter is set again after the footer changes, since ListView on older Android
			// accepts footers only before setAdapter.
			this.mapListView.setAdapter(this.mapAdapter);
			// With no item listener, taps in edit mode only toggle check marks.
			this.mapListView.setOnItemClickListener(null);
		}
		else {
			this.mapAdapter.setChoiceMode(ListView.CHOICE_MODE_NONE);
			this.mapAdapter.reloadItems();

			this.mapListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
			View footerView = this.getFooterView();
			this.mapListView.removeFooterView(footerView);
			this.mapListView.setAdapter(this.mapAdapter);
			this.mapListView.setOnItemClickListener(this);
		}
	}
	
	protected boolean handleHomeUp() {
		return openHome(this);
	}
	
	private boolean isEditMode() {
		// Edit mode is not stored separately: it is read from the list's choice mode.
		int mode = this.mapListView.getChoiceMode();
		
		return (mode != ListView.CHOICE_MODE_NONE);
	}
	
	private void toggleEditMode() {
		int mode = this.mapListView.getChoiceMode();
		
		if (!isEditMode()) {
			setEditMode(true);
		}
		else {
			setEditMode(false);
		}
	}
	
	
	
	final void deleteSelectedMaps() {
		 this.deleteTask = null;
		int count = this.mapAdapter.getCount();
		Vector maps = new Vector();
		
		// Checks every position except the last adapter item; each checked position adds its map
		// name, so positions 0 and 2 checked give two names.
		for (int i=0;i<count - 1;i++) {
			if (this.mapListView.isItemChecked(i)) {
				String key = (String) ((FormPart) this.mapAdapter.getItem(i)).name;
				
				maps.addElement(key);
			}
		}
		
		// Nothing checked: a hint is shown and no task starts.
		if (maps.size() == 0) {
			this.showMessageDialog("Select maps","Please select maps to delete.",null);
			showDialog(1);
		}
		else {
			this.showProgress("Deleting selected maps.", "Please wait while we delete the selected maps...");
			showDialog(3);
			deleteTask = new BatchRunner(this, 0);
			deleteTask.initStrings(maps);
		
			Thread thread = new Thread(deleteTask);
			// BatchRunner runs on its own thread and reports through onProgress.
			thread.start();

		}
	}
	
	final void exitEditMode() {
		setEditMode(false);
	}

	private void stopDelete() {
		if (deleteTask != null) {
			// Dropping the reference makes onDeleteResult ignore the later result.
			deleteTask = null;
		}
		
		// Just to be safe, try dismissing the dialogs.
		try {
			dismissDialog(3);
		}
		catch (Exception ex) {
		}
		
		try {
			dismissDialog(1);
		}
		catch (Exception ex) {
		}
	}
	
	/**
	 * Callback from the delete thread; posts the result to the UI thread.
	 */
	@Override
	public void onProgress(int token, boolean toSuccess, String message) {
		Runnable done = new MapnameScreenRunnable(this, token, toSuccess, message);
		runOnUiThread(done);
	}
	
	
	public View getFooterView() {
		if (this.footerView == null) {
			// Inflated on first use, with the left button as Delete and the right as Cancel.
			this.footerView = this.inflater.inflate(LayoutIds.two_horizontal_buttons, null);
			Button selectDeleteButton = (Button) footerView.findViewById(ViewIds.leftButton);
			selectDeleteButton.setText("Delete");
			
			selectDeleteButton.setOnClickListener(new MapnameScreenFirstClickListener(this));
			
			Button selectAllButton = (Button) footerView.findViewById(ViewIds.rightButton);
			selectAllButton.setText("Cancel");
			selectAllButton.setOnClickListener(new MapnameScreenSecondClickListener(this));		
		}
		return this.footerView;
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mapListView = new ListView(this);
		
        this.mapAdapter = new MapnameSelectionAdapter(this, MapnameSelectionAdapter.MODE_ACTIVE);
		
		// Starts in normal mode, which also sets the adapter and click listener.
		setEditMode(false);
		setContentView(mapListView);
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, "Edit");
		this.addHomeItem(menu);
		return true;
	}

	
	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView l, View v, int position, long id) {
		ListAdapter adapter = (ListAdapter) l.getAdapter();
		Object obj = adapter.getItem(position);
		
		if (obj != null) {
			FormPart field = (FormPart) obj;
			
			String mapKey = (String) field.name;
			// "Add Maps+" is an entry key, not a map; it closes this screen and opens the country
			// list instead.
			if (mapKey.equals("Add Maps+")) {
				finish();
				Intent intent = new Intent(this, CountryListActivity.class);
				startActivity(intent);
			}
			else {
			
				String mapName = (String) field.value;
				MapStore mapStore = MapStore.getInstance();
				// A listed map whose data is missing gets an error instead of opening.
				if (!mapStore.hasMap(mapKey)) {
					showMessageDialog("Error - Missing map","This map is missing. Please re-download.", null);
					showDialog(1);
				}
				else {		        
			        Intent intent = new Intent(this, HelloActivity.class);
			        // HelloActivity gets mode "mm" with the map key and display name.
			        intent.putExtra("mode", "mm");
			        intent.putExtra("key", mapKey);
			        intent.putExtra("name", mapName);
			         
			        startActivity(intent);
				}
			}
		}
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case 0:
				toggleEditMode();
				break;
			case 9999:
				result = openHome(this);
				break;
			case android.R.id.home:
				result = handleHomeUp();
				break;
			default:
				result = false;			
		}
		return result;
	}
	
	
	@Override
	protected void onPause() {
		stopDelete();
		super.onPause();
	}
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {	
		// Returns false when item 0 is absent, so the menu is not shown.
		boolean result = false;
		MenuItem menuItem = menu.findItem(0);
		
		if (menuItem != null) {
			if (isEditMode()) {
				// The Edit item's title follows the current mode.
				menuItem.setTitle("Cancel-Edit");
			}
			else {
				menuItem.setTitle("Edit");
			}
			result = true;
		}
		return result;
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle state) {
		// Same cleanup as onPause, done before state is saved.
		stopDelete();
		super.onSaveInstanceState(state);
	}
}
