/*
 * Searches charts within one country. The country index comes from the launching intent, and a
 * spinner lists that country's regions. runSearch, the search button's entry point, starts a
 * GeoQueryTask on a new thread behind progress dialog 0. The ResultCallback method onResult posts
 * a SearchResultPoster to the UI thread. Results become RouteListItem rows that the menu can sort
 * by name or scale, and tapping a row hands that route to startDownloadFile. The running search is
 * held in searchTask and stopped on pause and on state save.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.Enumeration;
import java.util.Vector;

import milator.network.GeoQueryTask;
import milator.network.ResultCallback;
import milator.network.RouteInfo;
import milator.storage.MapStoreClient;

/**
 * The activity to search for charts and download them.
 */
public class SearchMapActivity extends MapdownloadActivityBase
implements ResultCallback {
    private View.OnClickListener searchClickListener = new SearchButtonClick(this);
	//  The layout inflater.
	private LayoutInflater searchInflater;    
    /**
     * Region index from the intent's "country" extra; it selects the spinner's region names and is
     * passed to each GeoQueryTask.
     */
    private int countryCode;
    private EditText searchField;
    private Spinner stateSpinner;
    private RouteListAdapter resultAdapter;
    /**
     * Set by runSearch; cancelSearch calls execute on it and clears it.
     */
    private GeoQueryTask searchTask = null;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// perform the country validation here and fail early if the args are invalid
        try {
            Bundle extras = getIntent().getExtras();
            // Missing extras, a non-numeric country or an invalid index all land in the catch,
            // which shows a toast and finishes.
            this.countryCode = Integer.parseInt(extras.getString("country"));
            if (!MapStoreClient.isValidRegionIndex(this.countryCode))
                throw new IllegalStateException("Invalid country code");
        } catch (Exception e) {
			resumeDownloadTask();
			return;
        }
        // The inflater is looked up only after validation succeeds, and buildSearchView depends on
        // it.
        this.searchInflater =
			(LayoutInflater)getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
        buildSearchView(this.countryCode);
	}
	
	///////////////////////////////////////////////
	//
	// interface OnItemClickListener for the list view
	// 
	///////////////////////////////////////////////

	void onResultClick(ListView listView, View clickedView,
			int position, long arg3) {
		// Rows are the RouteListItem objects from populateResults; each row's route name and label
		// are passed to startDownloadFile.
		Object o = listView.getAdapter().getItem(position);
		// just a -hell- check to see if we have a valid list item.
		if (o != null) {
			RouteListItem item = (RouteListItem) o;
			this.startDownloadFile(item.getRouteName(), item.getLabel());
		}
	}

	private void populateResults(Vector searchResults) {
		// Cleared first, so each search replaces the previous results.
		this.resultAdapter.clear();

		Enumeration enumeration = searchResults.elements();
		while (enumeration.hasMoreElements()) {
			RouteInfo routeInfo = (RouteInfo) enumeration.nextElement();
			RouteListItem scaleEntry = new RouteListItem(routeInfo);
			this.resultAdapter.add(scaleEntry);
		}
        // After the adapter is notified, the passed vector is emptied, so the caller cannot read
        // these results from it afterwards.
        this.resultAdapter.notifyDataSetChanged();
		// wipe out the contents of the result vector
		searchResults.removeAllElements();
	}
	
	private void buildSearchView(int countryCode)
	{
		this.updateTitle();
		View searchView = this.searchInflater.inflate(LayoutIds.search_maps_view, null);
		
		this.searchField = (EditText)searchView.findViewById(ViewIds.searchstring);
		this.stateSpinner = (Spinner)searchView.findViewById(ViewIds.state);
		// The spinner shows the region names in MapStoreClient's order, and runSearch uses the
		// selected position to index getRegionNames, so the two lists must stay in step.
		String[] stateNames = MapStoreClient.getInstance().getRegionNames(countryCode);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, stateNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.stateSpinner.setAdapter(adapter);

        Button searchButton = (Button)searchView.findViewById(ViewIds.search);
        searchButton.setOnClickListener(this.searchClickListener);
        
        ListView resultList = (ListView)searchView.findViewById(ViewIds.list);
        // The empty view is shown while the adapter holds no results.
        resultList.setEmptyView(searchView.findViewById(ViewIds.empty));
		
		this.resultAdapter = new RouteListAdapter(this);
		resultList.setAdapter(this.resultAdapter);
		resultList.setOnItemClickListener(new SearchItemClick(this));
		
		this.setContentView(searchView);
	}
	
	private void resumeDownloadTask(){
			Toast.makeText(this,
			"Illegal country code use for starting the activity.",
			Toast.LENGTH_LONG).show();
			// finish ends the activity, and onCreate returns right after, so no view is built.
			this.finish();
	}
	
	private void cancelSearch(){
		// Calls execute on the held task and drops it, so a repeated call does nothing.
		if (this.searchTask != null){
			this.searchTask.execute();
			this.searchTask = null;
		}
	}

	@Override
	protected void onPause() {
		// Stops a running search before the pause.
		cancelSearch();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		cancelSearch();
		super.onSaveInstanceState(bundle);
	}
	
    protected boolean stopDownloadTask(){
    	return openHome(this);
    };
	
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }
    
	private void updateTitle(){
		String country_desc = "";
		// A code of -1 leaves the country part empty, giving the title "Search Marine Charts for
		// .".
		if (this.countryCode != -1)
			country_desc = MapStoreClient.getInstance().getCountryName(this.countryCode);
		String title = "Search Marine Charts for " + country_desc + ".";
		this.setTitle(title);
	}
	
    private void hideKeyboard(){
    	// Any failure while hiding the keyboard is ignored, since the search goes ahead either
    	// way.
    	try {
    		InputMethodManager imm = (InputMethodManager) this.getSystemService(
        	      Context.INPUT_METHOD_SERVICE);
        	imm.hideSoftInputFromWindow(this.searchField.getWindowToken(), 0);
    	} catch (Exception e){
    		
    	}
    }
    
	// entry point for the search button
	final void runSearch() {
		String searchString = this.searchField.getText().toString();
		boolean error = false;
		// The text is trimmed before the check, so blank input such as "   " is rejected, and the
		// trimmed text is what gets searched.
		if ((searchString == null) || ((searchString = searchString.trim()).equals(""))){
			error = true;
		}
		if (error){
			showMessageDialog("Invalid search text",
			"Please enter a valid map or feature name to search.", (DialogInterface.OnClickListener) null);
			this.showDialog(1);
		}else {
			int selection_pos = this.stateSpinner.getSelectedItemPosition();
			String[] stateNames = MapStoreClient.getRegionNames(this.countryCode);
			String stateName = "";
			// Position 0 or any out-of-range position sends an empty region; for example, position
			// 2 of five names sends stateNames[2].
			if ((selection_pos > 0) && (selection_pos < stateNames.length))
				stateName = stateNames[selection_pos];
			hideKeyboard();
			this.searchTask = new GeoQueryTask(
					this, searchString, stateName, this.countryCode, this);
			// The progress dialog is bound to the task before dialog 0 is shown and the thread is
			// started; showSearchResult dismisses it.
			showTaskProgress( "Searching", "Searching " + searchString + ".....", this.searchTask);
			this.showDialog(0);
			(new Thread(this.searchTask)).start();
		}
	}
	
    ///////////////////////////////////////////////
    //
    // interface : ResultCallback
    // to handle results returned from the task in the background
    // 
    ///////////////////////////////////////////////

	@Override
	public void onResult(
			boolean error, String errorMessage, Vector searchResults)
	{
		// Hands the result to the UI thread through SearchResultPoster, since the dialogs and the
		// list must be updated there.
		this.runOnUiThread(new SearchResultPoster(this, error, errorMessage, searchResults));
	}
	
	public void showSearchResult(
			boolean error, String errorMessage, Vector searchResults)
	{
		try {
			// Closes dialog 0; the empty catch absorbs the exception Android throws when that
			// dialog was never shown.
			this.dismissDialog(0);
		} catch (Exception e) {
		}
		if(error){
			showMessageDialog("Search error","Search error: " + errorMessage, (DialogInterface.OnClickListener) null);
			this.showDialog(1);
		}else {            
            // A null vector without an error keeps the current list.
            if (searchResults != null) {
				// replace the list of search entries
                this.populateResults(searchResults);
            }
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		addHomeItem(menu);
		menu.add(0, 0, 0, "Order By Name");
		menu.add(0, 1, 0, "Order By Scale");
		return true;
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts as true, so the sort cases need not set it; Home and Up return their navigation
		// result, and unknown ids return false.
		boolean handled = true;
		switch (item.getItemId()) {
			case 0:
				this.resultAdapter.sortByName();
				break;
			case 1:
				this.resultAdapter.sortByScale();
				break;
			case 9999:
				handled = openHome(this);
				break;
			case android.R.id.home:
				handled = stopDownloadTask();
				break;
			default:
				handled = false;
				break;
		}
		return handled;
	}

}
