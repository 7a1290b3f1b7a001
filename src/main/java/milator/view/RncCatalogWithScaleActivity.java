package milator.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Enumeration;
import java.util.Vector;

import milator.catalog.ScaleEntry;
import milator.storage.MapStoreClient;

/**
 * The activity to display and download from a catalog of Raster Navigational Chart.
 */
public class RncCatalogWithScaleActivity
extends MapdownloadActivityBase
implements ResultListener {

    // the currently displayed catalog list
    private ListView catalogList = null;
    // clicks for the catalog items call this callback handler. .
    private RncCatalogWithScaleAdapter scaleAdapter;
    // the downloader object.
    private CatalogLoader catalogDownloader = null;
    private int country;
	private String catalogKey;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// perform the country and key text validation here and fail early if the args are invalid
        try 
		{
            Bundle extras = getIntent().getExtras();

            // Invalid or missing extras go to resumeDownloadTask, which shows a toast and
            // finishes. The return below then skips building any views.
            this.country = Integer.parseInt(extras.getString("country"));
            if(!MapStoreClient.isValidRegionIndex(this.country))
            	throw new IllegalStateException("Invalid country code");
        	
            String k = extras.getString("key");
            if((k==null)||(k.equals("")))
            	throw new IllegalStateException("Invalid catalog key");
			this.catalogKey = k;
			
        } catch (Exception e) {
			resumeDownloadTask();
			return;
        }
        buildCatalogView();
        startDownload(this.country, this.catalogKey);            
	}
	
	private void startDownload(int country, String catalog_key)
	{
		// start the downloader ! First download the item list. the selection will trigger another download
		this.catalogDownloader =
			new CatalogLoader(country, catalog_key, this, this);
		this.catalogDownloader.loadCatalog();
	}
	
	///////////////////////////////////////////////
	//
	// interface OnItemClickListener for the list view
	// 
	///////////////////////////////////////////////

	void onScaleItemClick(
			ListView listView, View clickedView, int position, long arg3) 
	{		
		Object o = listView.getAdapter().getItem(position);
		// just a -hell- check to see if we have a valid list item.
		if(o!=null){
			RncCatalogItemWrapper item = (RncCatalogItemWrapper)o;
			String scaleName = item.getTitle();
			// The item's title is passed as the scale key, and its label as the description.
			String serverPath = item.getLabel();
			openScaleItem(scaleName, serverPath);
		}
	}
	
    ///////////////////////////////////////////////
    //
    // interface : ResultListener
    // to populate the catalog when there is a list of entries to be downloaded.
    // 
    ///////////////////////////////////////////////

    @Override
	public void onResult(Vector scaleEntries, int i) {
		// A null result leaves the list untouched. This screen has no empty-state button.
		if(scaleEntries != null){
			this.catalogList.setVisibility(View.VISIBLE);
			populateScales(scaleEntries);
		}
    }
    
    // add the scales to the adapter
	private void populateScales(Vector scaleEntries){
		if(scaleEntries == null)
			return;
		
		// Entries are replaced, not merged, and are added in vector order.
		this.scaleAdapter.clear();

		Enumeration enumeration = scaleEntries.elements();
		while(enumeration.hasMoreElements()){
			ScaleEntry se = (ScaleEntry)enumeration.nextElement();
            RncCatalogItemWrapper scaleEntry = new RncCatalogItemWrapper(this, se);
            scaleAdapter.add(scaleEntry);
		}
		scaleAdapter.notifyDataSetChanged();
	}
	
	private void openScaleItem(String scale_key, String description){
		this.startDownloadFile(scale_key, description);
	}
	
	private void resumeDownloadTask(){
		Toast.makeText(this,
				"Illegal country code or key use for starting the activity : RncCatalogActivity.",
				Toast.LENGTH_LONG).show();
		this.finish();
	}
	
	private void buildCatalogView() {
		LayoutInflater inflater = (LayoutInflater)getSystemService
		(Context.LAYOUT_INFLATER_SERVICE);
		View catalog = inflater.inflate(LayoutIds.catalog_screen_view, null);
		
		this.catalogList = (ListView)catalog.findViewById(ViewIds.list);
		this.scaleAdapter = new RncCatalogWithScaleAdapter(this, this);
		this.catalogList.setAdapter(this.scaleAdapter);
		this.catalogList.setOnItemClickListener(new RncCatalogWithScaleItemClickListener(this));
		setContentView(catalog);
	}
	
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }
    
    /**
     * Home navigation goes through this method, which leaves via navigateHome.
     */
    protected boolean stopDownloadTask(){
    	return openHome(this);
    };
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	addHomeItem(menu);
    	menu.add(0, 0, 0, "Register");
    	menu.add(0, 1, 0,"Order By Name");
    	menu.add(0, 2, 0,"Order By Scale");
    	menu.add(0, 3, 0, "Bulk Download");
    	return true;
    }
    
    private void downloadAll(){
    	Vector v = this.scaleAdapter.toEntries();
    	// Queues every item the adapter currently holds. If the adapter returns null, nothing is
    	// queued.
    	if (v != null)
    		startDownloadList(v, true, 15);
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts true. Only help, home and unknown ids change it.
		boolean handled = true;
		switch (item.getItemId()) {
			case 0:
				// The "Register" item (id 0) calls startRefresh.
				startRefresh();
				break;
			case 1:
				this.scaleAdapter.sortByName();
				break;
			case 2:
				this.scaleAdapter.sortByScale();
				break;
			case 3:
				downloadAll();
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
