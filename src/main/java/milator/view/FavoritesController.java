/*
 * Runs favorites operations (load, add, remove) on background threads and reports their outcome on
 * the UI thread. Each public operation builds a FavoritesTask, and runTask shows progress dialog 0
 * before it starts the thread. The task reports back through onResult, which posts a
 * FavoritesResultRunnable so that onTaskFinished runs on the UI thread. onTaskFinished closes
 * dialog 0, then shows an error or success message in dialog 1 or forwards the station lists to
 * the FavoritesListener. After cancel, station lists are no longer forwarded.
 */
package milator.view;

import android.content.DialogInterface;

import java.util.Vector;

import milator.tide.CatalogStore;
import milator.tide.FavoritesTask;
import milator.tide.ResultListener;
import milator.tide.StationList;
import milator.tide.StationReading;

class FavoritesController implements ResultListener {
	private ActivityWithBuiltInDialogs dialogs;
	FavoritesListener listener;
	/**
	 * Set by cancel and checked in notifyListener; once it is true it stays true for this
	 * controller.
	 */
	boolean cancelled;
	FavoritesTask task;
	
	FavoritesController(final ActivityWithBuiltInDialogs parent,final FavoritesListener listener){
		dialogs = parent;
		this.listener = listener;
		cancelled = false;
		task = null;
	}
	 
	// code: 0 = load, 1 = add, 2 = remove
	final void onTaskFinished(int code,boolean error,String errorMsg,Object result){
		  // Closes the progress dialog that runTask opened, before any message dialog appears.
		  try{
			    dialogs.dismissDialog(0);
	    }catch(Exception ioe){
	    }
			    
		if (error){
			String msg = "";
			// An unknown code leaves the prefix empty; an add failure with errorMsg "timeout"
			// reads "Error adding to favorites:timeout".
			switch(code){
			case FavoritesTask.LOAD_FAVORITES:msg = "Error loading favorites:"; break;
			case FavoritesTask.ADD_FAVORITE_STATION:msg  = "Error adding to favorites:";break;
			case FavoritesTask.REMOVE_FAVORITE_STATION:msg = "Error removing from favorites:";break;
			}
			if (errorMsg != null){
				msg +=errorMsg;
			}
			    dialogs.showMessageDialog("Error",msg, (DialogInterface.OnClickListener)null);
			    dialogs.showDialog(1);    
		}else{
			
			switch(code){
				case FavoritesTask.LOAD_FAVORITES:
					StationList sl = (StationList) result;
					Vector stations = sl.getStations();
					// A load that returns no station vector shows nothing and does not notify the
					// listener.
					if (stations != null){
						notifyListener(stations,FavoritesTask.LOAD_FAVORITES); 
					}
				break;
				
				case FavoritesTask.ADD_FAVORITE_STATION:
					dialogs.showMessageDialog("Success","Add to favorites successfull.", (DialogInterface.OnClickListener)null);
				    dialogs.showDialog(1);    
				break;
				
				case FavoritesTask.REMOVE_FAVORITE_STATION:
					// A removal may return no list; the success message is shown either way.
					if (result != null){
						sl = (StationList) result;
						notifyListener(sl.getStations(),FavoritesTask.REMOVE_FAVORITE_STATION); 
					}
					dialogs.showMessageDialog("Success","Remove from favorites successfull.", (DialogInterface.OnClickListener)null);
				    dialogs.showDialog(1);    
				break;
			}
		}
	}
	   
	@Override
	public void onResult(int code,boolean error,String errorMsg,Object result) {
		// Results arrive on the task's worker thread, so all dialog work is posted to the UI
		// thread.
		dialogs.runOnUiThread(new FavoritesResultRunnable(this,code,error,errorMsg,result)); 
	}
	

	public void cancel(){
		try{
		  cancelled = true;
		  if (task != null){
			  task.execute();
			  task = null;
		  }
		}catch(Exception ioe){}
	 }
	 
	public void addFavorite(StationReading sr){
		 FavoritesTask ft = new FavoritesTask(FavoritesTask.ADD_FAVORITE_STATION,this);
		 ft.setStation(sr);
		 runTask(ft,"Saving .....");
	}
	  
	 public void loadFavorites(){
		if (!CatalogStore.getInstance().favoritesExist()){
			dialogs.showMessageDialog("Info", "You have not added any favorites.", (DialogInterface.OnClickListener)null);
		    dialogs.showDialog(1);    
		}else{
		  FavoritesTask task = new FavoritesTask(FavoritesTask.LOAD_FAVORITES,this);
		  runTask(task,"Loading .....");
		}
	 }
	 
	  public void removeFavorite(StationReading sr){
		  FavoritesTask ft = new FavoritesTask(FavoritesTask.REMOVE_FAVORITE_STATION,this);
		  ft.setStation2(sr);
		  runTask(ft,"Deleting.....");
	  }
	  private void runTask(FavoritesTask task,String msg){
		  // Holds only the latest task, so that cancel can reach it.
		  this.task = task;
		  dialogs.showTaskProgress("Running operation",msg, task);
	      dialogs.showDialog(0);
	      new Thread(task).start();				  
	  }
	  private void notifyListener(Vector stations,int op){
		  if (!cancelled){
			 if (listener != null){ 
			    listener.onFavoritesUpdated(stations,op);
			 }
		}
	 }
}
