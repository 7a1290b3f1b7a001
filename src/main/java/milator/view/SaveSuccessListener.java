/*
 * Runs when the save-success message is acknowledged: it resets the editor's dirty flag, closes
 * message dialog 1, and may hand the saved route to the track view for export.
 */
package milator.view;

import android.content.DialogInterface;

import java.util.Vector;

import milator.config.Features;
import milator.util.FileUtil;

class SaveSuccessListener implements android.content.DialogInterface.OnClickListener {
	final RouteEditor routeEditor;

	SaveSuccessListener(RouteEditor routeEditor){
	this.routeEditor = routeEditor;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Read before clearing, because the export below depends on whether edits existed when the
		// save finished.
		boolean wasDirty = routeEditor.isDirty();
		routeEditor.clearDirty();
		try {
			routeEditor.activity.dismissDialog(1);
		}
		catch(Exception ignore) {
		}
		boolean installed = 
		 routeEditor.activity.  isFeatureEnabled(Features.INSTALLED);
		// Pass a changed, saved route on to the track view
		// unless the feature is enabled.
		if(wasDirty && !installed) {
			if(routeEditor.route != null) {
				if(FileUtil.createParentDirs) {
						// The cast requires the editor's activity to be a TrackNavigatorActivity;
						// any other activity type throws ClassCastException here.
						TrackNavigatorView trackView = 
						((TrackNavigatorActivity)routeEditor.activity).trackView;
						Vector tracks = new Vector();
						tracks.addElement(routeEditor.route);
						trackView.exportSelected(true, tracks, null, 0);
				}
			}
		}
	}
}
