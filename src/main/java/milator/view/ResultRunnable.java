/*
 * Applies the result of a map operation to the view when run. It closes dialog 0, then either
 * shows the error message through dialog 1 or switches the view to the child that shows the named
 * map.
 */
package milator.view;

import android.content.DialogInterface;
import android.view.View;

import milator.util.FormPart;

class ResultRunnable implements Runnable {
    final TrackNavigatorView host;
    boolean isError;
    String message;
    FormPart mapPair;

    ResultRunnable(TrackNavigatorView host, FormPart mapPair, boolean isError, String message ) {
		this.host = host;
        this.mapPair = mapPair;
        this.isError = isError;
        this.message = message;
    }
    
    public void run() {
	    TrackNavigatorActivity hostActivity;
	    hostActivity = (TrackNavigatorActivity)host.getContext();
				try  {
					hostActivity.dismissDialog(0);
				} catch (Exception ex) {}

                if (isError) {
                	hostActivity.showMessageDialog("Error", message, (DialogInterface.OnClickListener) null);
                    hostActivity.showDialog(1);
                } else if (mapPair != null) {
                    View fmView = host.getMapView((String) mapPair.name);
                    // The map view's tag must hold its child index as an Integer; with no tag, no
                    // switch happens.
                    Integer index = (Integer)fmView.getTag();

                    if ( index != null ) {
                        int mapViewIdx = index.intValue();

                        host.showChildView(mapViewIdx);
                    }
                }	    
    }
}
