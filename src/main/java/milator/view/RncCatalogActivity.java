/*
 * Shows a list of catalog entries for one country and catalog key, both read from the launching
 * intent and validated before any view is built. CatalogLoader loads the list, and onResult fills
 * the adapter or shows a refresh button when there is no list. Tapping an entry passes its key to
 * CatalogLoader.launchCatalog. The Refresh menu item runs a CatalogDownloader on a new thread
 * behind progress dialog 0. The DownloadListener callback onComplete is posted to the UI thread
 * and either reports an error or loads the list again with the key "top.top". Both tasks are
 * stopped on pause and on state save.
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
import android.widget.ListView;
import android.widget.Toast;

import java.util.Enumeration;
import java.util.Vector;

import milator.catalog.CatalogDownloader;
import milator.catalog.CatalogPaths;
import milator.catalog.DownloadListener;
import milator.storage.MapStoreClient;
import milator.util.FormPart;

public class RncCatalogActivity extends ActivityWithBuiltInDialogs
implements DownloadListener, ResultListener {

    // the button to refresh if the catalog is not even downloaded and empty
    private Button refreshButton = null;
    private ListView catalogList = null;
    private View.OnClickListener refreshClickListener = new RncCatalogClickListener(this);

	// the currently displayed catalog
	private LabelListAdapter catalogAdapter;
	// catalog downloader
	private CatalogLoader catalogDownloader = null;
	/**
	 * Set only by loadFromNetwork; cancelTasks calls execute on it and clears it.
	 */
	private CatalogDownloader catalogFetcher = null;
	
	/**
	 * Region index from the intent's "country" extra, checked with
	 * MapStoreClient.isValidRegionIndex.
	 */
	private int country;	
	private String catalogKey;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		// perform the country and key text validation here and fail early if the args are invalid
        try 
		{
            // getExtras returns null when the intent has no extras. The resulting exception lands
            // in the catch, as do a non-numeric country and a missing or empty key.
            Bundle extras = getIntent().getExtras();

            this.country = Integer.parseInt(extras.getString("country"));
            if(!MapStoreClient.isValidRegionIndex(this.country))
            	throw new IllegalStateException("Invalid country code");

            String k = extras.getString("key");
            if((k==null)||(k.equals("")))
            	throw new IllegalStateException("Invalid catalog key");
			this.catalogKey = k;
        } catch (Exception e) {
			// Shows a toast and finishes; the return keeps the view and loader from being set up
			// with bad arguments.
			showInvalidCatalogError();
			return;
        }
        buildCatalogView();
        startDownload(this.country, this.catalogKey);            
	}
	
	private void startDownload(int country, String catalogKey)
	{
		// start the downloader ! First download the item list. the selection will trigger another download
		catalogDownloader =
			new CatalogLoader(country, catalogKey, this, this);
		catalogDownloader.loadCatalog();
	}
	
	void onCatalogItemClick(
			ListView listView, View clickedView, int position, long arg3) 
	{		
		// The adapter holds the CatalogItem objects built in populateCatalog; the item's key, not
		// its title, is what gets opened.
		Object o = listView.getAdapter().getItem(position);
		if(o!=null){
			CatalogItem ci = (CatalogItem)o;
			openCatalogItem(ci.getKey());
		}
	}
	
	private void populateCatalog(Vector catalogItems){
		// A null vector leaves the current list as it is.
		if(catalogItems == null)
			return;
		
		// Cleared first, so a repeated load replaces the entries instead of adding to them; each
		// FormPart's name becomes the key and its value the title.
		this.catalogAdapter.clear();
		Enumeration enumeration = catalogItems.elements();
		while(enumeration.hasMoreElements()){			
			FormPart fp = (FormPart)enumeration.nextElement();
			String key = (String)fp.name;
			String title = (String)fp.value;
			
            CatalogItem ci = new CatalogItem(key, title);
            catalogAdapter.add(ci);
		}
		catalogAdapter.notifyDataSetChanged();
	}
	
	private void openCatalogItem(String catalogKey){
		CatalogLoader.launchCatalog(this, this.country, catalogKey);
	}
	
	///////////////////////////////////////////////
	//
	// Required : interface DownloadListener
	// to notify this activity once the catalog mapnames list is loaded
	// 
	///////////////////////////////////////////////

	@Override
	public void onComplete(boolean error, String error_message)
	{
		// Posted to the UI thread, since showLoadResult works with dialogs and views.
		this.runOnUiThread(
				new RncCatalogLoadRunnable(this, error, error_message));
	}
	
	void showLoadResult(boolean error, String error_message)
	{
        try
        {
            // Closes dialog 0 from loadFromNetwork; the empty catch absorbs the exception Android
            // throws when that dialog was never shown.
            this.dismissDialog(0);
        } catch (Exception e){
        }
		if (error){
			// A null message gives the text "Error:" alone.
			showMessageDialog("Error", (error_message == null) ?
					"Error:" : "Error:" + error_message, (DialogInterface.OnClickListener) null);
			this.showDialog(1);
		}else {	        
			// On success the list is loaded again with the key "top.top", which replaces
			// catalogDownloader.
			startDownload(this.country, "top.top");
		}
	}
	
    /**
     * population the catalog when there is a list of entries to be downloaded.
     */
	@Override
	public void onResult(Vector catalogItems, int i) {
		// refreshButton and catalogList exist here, because buildCatalogView runs before the first
		// load starts.
		if(catalogItems == null){
			// no lists yet.
			this.refreshButton.setVisibility(View.VISIBLE);
			this.catalogList.setVisibility(View.GONE);
		}else{
			this.refreshButton.setVisibility(View.GONE);
			this.catalogList.setVisibility(View.VISIBLE);
			populateCatalog(catalogItems);
		}
	}
	
	private void showInvalidCatalogError(){
		Toast.makeText(this,
		"Illegal country code or key use for starting the activity : RncCatalogActivity.",
		Toast.LENGTH_LONG).show();
		this.finish();
	}
	
	private void cancelTasks(){
		// Each task is stopped and its field cleared, so a repeated call does nothing.
		if (this.catalogDownloader != null){
			this.catalogDownloader.cancelLoading();
			this.catalogDownloader = null;
		}
		if (this.catalogFetcher != null){
			this.catalogFetcher.execute();
			this.catalogFetcher = null;
		}
	}
	
	@Override
	protected void onPause() {
		// Running tasks are stopped before the pause.
		cancelTasks();
		super.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		cancelTasks();
		super.onSaveInstanceState(bundle);
	}
	
	
    private void buildCatalogView() {
        LayoutInflater inflater = (LayoutInflater)getSystemService
                                                   (Context.LAYOUT_INFLATER_SERVICE);
        View catalog = inflater.inflate(LayoutIds.catalog_screen_view, null);

    	this.refreshButton = (Button)catalog.findViewById(ViewIds.refresh);
    	this.refreshButton.setOnClickListener(this.refreshClickListener);

        this.catalogList = (ListView)catalog.findViewById(ViewIds.list);
        this.catalogAdapter = new LabelListAdapter(this);
        this.catalogList.setAdapter(this.catalogAdapter);
        this.catalogList.setOnItemClickListener(new RncCatalogItemClickListener(this));

        setContentView(catalog);
    }
    
    protected boolean navigateUp(){
    	return openHome(this);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	addHomeItem(menu);
    	String key = this.catalogKey;
    	// Refresh is offered only when CatalogPaths reports type 2 for the current key; its id 0
    	// is handled in onOptionsItemSelected.
    	int key_type = CatalogPaths.getInstance().typeForFile(key);
		if (key_type == 2){
	    	menu.add(0, 0, 0,"Refresh");			
		}
    	return true;
    }

    final void refreshCatalog() {
    	loadFromNetwork();
    }
    
    
	private void loadFromNetwork() {
		// A new downloader replaces any earlier one. Its progress dialog is bound before the
		// worker thread starts, and showLoadResult dismisses dialog 0.
		this.catalogFetcher = new CatalogDownloader(this.country, this);
		showTaskProgress("Loading", "Loading from network.....", this.catalogFetcher);
		this.showDialog(0);
		(new Thread(this.catalogFetcher)).start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Case 0 always reports handled; Home and Up return the result of openHome, and other ids
		// return false.
		boolean handled = false;
		switch (item.getItemId()) {
			case 0:
				this.loadFromNetwork();
				handled = true;
				break;
			case 9999:
				handled = openHome(this);
				break;
			case android.R.id.home:
				handled = navigateUp();
				break;
			default:
				break;
		}
		return handled;
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}
}
