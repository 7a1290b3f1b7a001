/*
 * Loads a station catalog for a country, catalog type and key, and hands it to a CatalogListener.
 * load first checks the cache case; otherwise run shows progress dialog 3 and starts a
 * CatalogRequest on a new thread. The request calls onCatalogLoaded from that thread, which posts
 * a LoadResultRunnable so that handleLoadResult runs on the UI thread. handleLoadResult closes
 * dialog 3 and either shows an error in dialog 1 or notifies the listener. launchCatalogActivity
 * separately picks the activity for a catalog by its file type.
 */
package milator.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.Vector;

import milator.tide.CatalogStore;

class StationCatalogLoader implements milator.tide.CatalogListener {
	private int country;
	private int catalogType;
	private String key;
	private ActivityWithBuiltInDialogs dialogs;
	private milator.tide.CatalogRequest loader = null;
	private CatalogListener listener; 
	
	public static void launchCatalogActivity(Activity caller,int country,int catalogType,String key){
		Class cls = null;
		int ftype = CatalogStore.getInstance().getFileType(country, catalogType, key);
		// 0: key/value catalog page, 1: station list
		switch(ftype){
		case 0: 
			cls = StationCatalogKeyValueActivity.class;
			break;
		case 1:
			cls = StationListActivity.class;
			break;
		default:
			cls = null;
		}		
		// Any other file type starts no activity.
		if (cls != null){
            Intent catIntent = new Intent(caller, cls);
            // Numbers are sent as strings, so country 3 arrives as the extra "3".
            catIntent.putExtra("country", "" + country);
            catIntent.putExtra("key", key);
            catIntent.putExtra("ctype", "" +catalogType);
            caller.startActivity(catIntent);
         }
	}
	public StationCatalogLoader(int country,int catalogType,String key,ActivityWithBuiltInDialogs parent,CatalogListener listener){
		this.country = country;
		this.catalogType = catalogType;
		this.key = key;
		dialogs = parent;
		this.listener = listener;
	}
	
	
	private void notifyListener(Vector v,int catalogType){
		if (listener != null){
			listener.onCatalogReady(v, catalogType);
		}
	}
	
	 private void run() {
        dialogs.showProgress(
                "Loading from disk.",
                "Please wait while we load the catalog file...");
        dialogs.showDialog(3);
        
        loader = new milator.tide.CatalogRequest(country, catalogType, key, this );
        new Thread(loader).start();
    }	
	 
	 private boolean tryLoadFromCache(){
		 CatalogStore cs = CatalogStore.getInstance();
		 boolean loaded = false;
		 // Counts as cached only when the key is a top name and no file exists for it; the
		 // listener then gets a null vector and -1.
		 if (cs.isTopName(country,catalogType,key) && !cs.fileExists(country,catalogType,key)){
			 notifyListener(null,-1);
			 loaded = true;
		 }
		 return loaded;
	 }
	@Override
	public void onCatalogLoaded(final int country, final int catalogType, final String name, final int status,
			Vector stations,boolean error, String errorMessage) {
		// Called on the loader thread; the runnable moves the handling to the UI thread.
		dialogs.runOnUiThread(new LoadResultRunnable(this,country,catalogType,name,status,stations,error,errorMessage));
	}
	public void handleLoadResult(int country, int catalogType, String name, int status,
			Vector stations,boolean error, String errorMessage){
		
		try{
			dialogs.dismissDialog(3);
        }catch(Exception ioe){}
		if (error){
			String emsg = "Error:";
			
			if (errorMessage != null){
				// With errorMessage "io" the text reads "Error:io"; with null it is just "Error:".
				emsg = "Error:" +errorMessage;
			}
			dialogs.showMessageDialog("Error",emsg, (DialogInterface.OnClickListener)null);
	        dialogs.showDialog(1);    

		}else{
			// The status value is passed as the listener's catalog type argument.
			notifyListener(stations,status); 
		}
	}
  
	public void cancel(){
		if (loader != null){
			loader.execute();
			// Cleared so that a second cancel does nothing.
			loader = null;
		}
	}
	
	public void load() {
		boolean loadedFromCache = tryLoadFromCache();
		if (!loadedFromCache){
			run();
		}
	}
	
}
