/*
 * Runs track delete, rename and reverse operations on a RouteOperationTask in a new thread, with
 * dialogs for input, progress and outcome. Deletes and reverses go through runTrackOperation.
 * Rename first asks for a name in dialog 4 and continues in onString. The task's onComplete is
 * reposted to the UI thread, where onOperationFinished clears the worker, closes progress dialog
 * 3, reports in message dialog 1 and tells the listener on success. Only the most recently started
 * worker is kept.
 */
package milator.view;

import java.util.Vector;

import milator.importer.OperationCallback;
import milator.importer.RouteOperationTask;
import milator.importer.StoredEntry;
import milator.storage.TrackRecord;

// Operation codes: 0, 1, 2 delete variants; 3, 4 rename; 5, 6 reverse.
class TrackEditor implements OperationCallback, StringCallback {
	private milator.view.ActivityWithBuiltInDialogs activity;	
	private RouteOperationTask worker;
	/**
	 * Set by startRename for onString: true means pendingItem is a StoredEntry, false means a
	 * TrackRecord.
	 */
	private boolean renameIsFolder = false;
	private Object pendingItem = null;
	private TrackEditListener listener;

	public TrackEditor(ActivityWithBuiltInDialogs activity1, TrackEditListener lsner) {
		activity = activity1;
		listener = lsner;
		worker = null;		
	}

	private void startRename(Object item,
			boolean isFolderToken) {
		if (item != null) {
			pendingItem = item;
			renameIsFolder = isFolderToken;
			// Passes this editor, whose onString then receives the entered name.
			activity.showDeleteDialog("Rename", "Please enter a new name.", "", this,null);
			activity.showDialog(4);
		} else {
			activity.showMessageDialog("Please select", "Nothing selected for renaming.", null);
			activity.showDialog(1);
		}
	}

	/**
	 * Runs a delete or reverse operation on the given tracks in a worker thread.
	 * @param tracks tracks to process
	 * @param operation operation code
	 */
	private void runTrackOperation(Vector tracks, int operation) {
		// With nothing selected, prompts instead: codes 5 and 6 say 'reverse', and any other code
		// says 'delete'.
		if (tracks == null || tracks.size() <= 0) {
			String itemName;
			if(operation == 5
					|| operation == 6)
				itemName = "reverse";
			else
				itemName = "delete";
			String msg = "Please select tracks you want to "+itemName+".";
			activity.showMessageDialog("Select Tracks",msg,null);
			activity.showDialog(1);
			return;
		}
		try {
			String msgTitle = "Deleting selected Tracks.";
			String msgBody = "Please wait while we delete selected tracks ...";
			worker = new RouteOperationTask(operation, this);
			// Each code hands the Vector to a different setter: 2 to entries, 1 to the route list,
			// 0 to route refs, and 5 and 6 to a route set. Only 5 and 6 change the delete wording.
			if(operation == 2)
				worker.setEntries(tracks);
			else if(operation == 1)
				worker.setRouteList(tracks);
			else if(operation == 0)
				worker.setRouteRefs(tracks);
			else if(operation == 5
					|| operation == 6) {
				msgTitle = "Reversing selected Tracks.";
				msgBody = "Please wait while we reverse selected tracks ...";
				worker.setRouteSet(tracks);
			}
				
			if (worker != null) {
				activity.showProgress(msgTitle,
						msgBody);
				activity.showDialog(3);
				Thread purgeWorkerThread = new Thread(worker);
				purgeWorkerThread.start();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Shows the outcome of a finished operation.
	 * @param operation operation code
	 * @param error
	 *            true on failure, false on success
	 * @param errorMsg error details, may be null
	 */
	final void onOperationFinished(int operation, boolean error,
			String errorMsg) {
		// Cleared first, so a later cancelWorker does nothing for a finished task.
		worker = null;
		try {
			activity.dismissDialog(3);
		} catch (Exception e) {
		}
		if (error) {
			String errorTitle = "";
			// Codes 0 to 2 get a deletion title, 3 and 4 renaming, and 5 and 6 reversing. Code 3
			// with message 'disk full' shows 'Renaming error:disk full'.
			if (operation == 2 || 
					operation == 0 || 
					operation == 1) {
				errorTitle = "Deletion error:";
			} else if (operation == 3 || 
					operation == 4) {
				errorTitle = "Renaming error:";
			} else if (operation == 5 ||
					operation == 6)
				errorTitle = "Reversing error:";
			if (errorMsg != null)
				errorTitle += errorMsg;
			activity.showMessageDialog("Error", errorTitle, null);
			activity.showDialog(1);
		} else {
			String successTitle = "";
			if (operation == 2 || 
					operation == 0 || 
					operation == 1) {
				successTitle = "Deletion successful.";
			} else if (operation == 3 || 
					operation == 4) {
				successTitle = "Renaming successful.";
			} else if (operation == 5 ||
					operation == 6) {
				successTitle = "Reversing successful.";
				// Only code 5 adds the note about where the reversed recorded track is saved.
				if(operation == 5)
					successTitle += 
						" You selected a recorded track to reverse. The reversed track is now saved under Imported Routes. The reverse operation preserved all information with the exception of absolute time. Relative time info was preserved.";
			}
			activity.showMessageDialog("Success", successTitle, null);
			activity.showDialog(1);
			if(listener != null)
				listener.onTrackEdited(operation);
		}
	}

	
	/**
	 * Calls execute on the current task and drops it. It does nothing when no task is held, and
	 * exceptions are swallowed.
	 */
	public void cancelWorker() {		
		try {
			if (worker != null) {
				worker.execute();
				worker = null;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onComplete(int operationToken, boolean error, String msg) {
		// Reposts through runOnUiThread, so dialogs and the listener are handled on the UI thread.
		activity.runOnUiThread(new EditorResultPoster(this,operationToken, error, msg));
	}


	@Override
	public void onString(String inputName) {
		// Null or empty input returns without any message, leaving dialog 4 open.
		if (inputName == null || inputName.equals(""))
			return;	
		// Example: 'Trip A ' followed by a newline and more text keeps 'Trip A ' and trims it to
		// 'Trip A'. A name of only spaces becomes empty and shows the error dialog.
		int newLineIdx = inputName.indexOf('\n');
		if(newLineIdx != -1)
			inputName = inputName.substring(0,newLineIdx);
		inputName = inputName.trim();
		if (inputName == null || inputName.equals("")) {
			activity.showMessageDialog("Input Error",
					"Please enter a valid name.", null);
			activity.showDialog(1);
		} else {
			try {
				activity.dismissDialog(4);
			} catch (Exception e) {
			}
			// The cast matches the item kind startRename stored: code 4 for a StoredEntry, code 3
			// for a TrackRecord.
			if (renameIsFolder) {
				StoredEntry selectedEntry = (StoredEntry) pendingItem;
				worker = new RouteOperationTask(
						4, this);
				worker.setEntryAndName(selectedEntry, inputName);
			} else {
				TrackRecord selectedRec = (TrackRecord) pendingItem;
				worker = new RouteOperationTask(3, this);
				worker.setRouteAndName(selectedRec, inputName);
			}
			activity.showProgress("Renaming",
					"Renaming...");
			activity.showDialog(3);
			Thread purgeWorkerThread = new Thread(worker);
			purgeWorkerThread.start();
		}
	}


	public void deleteTracks(Vector routes) {
		runTrackOperation(routes, 0);
	}

	public void renameRoute(StoredEntry entry) {
		startRename(entry, true);
	}


	public void renameItem(TrackRecord rec) {
		startRename(rec, false);
	}


	public void removeTracks(Vector tracks) {
		runTrackOperation(tracks, 1);
	}


	public void purgeTracks(Vector tracks) {
		runTrackOperation(tracks, 2);
	}


	public void reverseTracks(Vector tracks) {
		runTrackOperation(tracks,
				5);
	}


	public void reverseTracksAlt(Vector tracks) {
		runTrackOperation(tracks,
				6);
	}
}
