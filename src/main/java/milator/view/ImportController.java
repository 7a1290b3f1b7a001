/*
 * Imports GPX or KML track files, either from external storage or from an http URL.
 * showImportChooser offers the two sources as dialog 5. The choice reaches handleImportChoice,
 * which opens a file dialog (9) or a URL prompt (4). A URL import first downloads the file with
 * MapFetchTask on a worker thread. Its result returns through onComplete and
 * DownloadResultRunnable to onDownloadDone, which calls importFile. importFile runs a
 * GpxImportTask or KmlImportTask on its own thread, and that result returns through onFinished and
 * ImportResultRunnable to onImportDone. Each running task is also given to the progress dialog
 * (dialog 0) as its cancel task, and cancelTasks stops whatever is still running.
 */
package milator.view;

import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;

import milator.importer.GpxImportTask;
import milator.importer.ImportListener;
import milator.importer.KmlImportTask;
import milator.importer.RouteStore;
import milator.network.CompletionListener;
import milator.network.MapFetchTask;
import milator.storage.DeviceInfo;
import milator.util.FileUtil;
import milator.util.FormPart;
import milator.util.Task;

class ImportController implements ImportListener, CompletionListener {
	/**
	 * The same text serves both the message dialog and the FormPart returned by
	 * createUnsupportedError.
	 */
	static private String unsupportedFormatMessage = "Only GPX and KML files are supported for import.";
	/**
	 * Each task is set when its step starts and cleared only by cancelTasks.
	 */
	private MapFetchTask downloadTask;
	private Task 		 importTask;
	ActivityWithBuiltInDialogs activity;
	/**
	 * The array index is the mode that handleImportChoice receives, so 0 imports from a file and 1
	 * from the web.
	 */
	private static String[] importOptions = {"Import from File", "Import from Web"};
	/**
	 * These listeners are built in field initializers that capture this controller, so they can
	 * call back into it.
	 */
	DialogInterface.OnClickListener chooserListener = new DismissAndResetListener(this);
	FileSelectionListener fileSelectedListener = new FileCallbackAdapter(this);
	StringCallback importCallback = new StringCallbackAdapter(this);
	IntCallback downloadChooserListener = new IntCallbackAdapter(this);
	public ImportController(final ActivityWithBuiltInDialogs activity) {
		this.activity = activity;
		this.downloadTask = null;
		this.importTask = null;
	}
	/**
	 * @return the external storage directory, or null if there is none.
	 */
	public static File getExternalStorageDir() {
		File importMediaDir = null;
		// This returns null when no storage is mounted, and importFromFile reports that case to
		// the user.
		if (DeviceInfo.isExternalStorageMounted()) {
			importMediaDir = Environment.getExternalStorageDirectory();
		}
		return importMediaDir;
	}
	/**
	 * @param mode 0 imports from file, 1 from the web.
	 */
	private void handleImportChoice(int mode) {
		try {
			activity.dismissDialog(5);
		} catch(Exception ex) {
			//Do nothing.
		}
		// Any other mode does nothing beyond dismissing the chooser.
		if (mode == 0)  {
			importFromFile();
		} else if  (mode == 1) {
			showUrlPrompt();
		}
	}
	private void startDownload(final String url, final String path) {
		downloadTask = new MapFetchTask(this, url, path, null);
		// The progress dialog gets the download task, so cancelling the dialog can stop the
		// transfer.
		activity.showTaskProgress("Downloading file", "Downloading file.....", this.downloadTask);
		activity.showDialog(0);
		new Thread(downloadTask).start();
	}
	
	//Lets the import chooser callback reach the private handler.
	static void onImportChoice(final ImportController controller, int mode) {
		controller.handleImportChoice(mode);
	}
	
	/**
	 * This runs on the UI thread. On failure an error of "timeout" shows as "Download
	 * error:timeout", and a null error shows "Download error:" alone.
	 */
	final void onDownloadDone(final String path, boolean fetchFailed, String error) {
		try {
			activity.dismissDialog(0);
		}catch(Exception ex) {
			//Do nothing.	
		}
		if(fetchFailed) {
			if(error != null) {
				error = "Download error:" + error;
			} else {
				error = "Download error:";
			}
			activity.showMessageDialog("Download error", error, null);
			activity.showDialog(1);
		} else {
			//Download is ok.
			importFile(path);
		}
	}
	
	/**
	 * A null or empty error both show as just "Import failed:". On success the dialog uses
	 * chooserListener.
	 */
	final void onImportDone(boolean fetchFailed,String error_) {
		try {
			activity.dismissDialog(0);
		}catch(Exception ex) {
			//Do nothing.	
		}
		if(fetchFailed) {
			if(error_ == null || error_.equals("")) {
				error_ = "Import failed:";
			} else {
				error_ = "Import failed:" + error_;
			}
			activity.showMessageDialog("Import failed", error_, null);
			activity.showDialog(1);
		} else {
			activity.showMessageDialog("Import successful", "File imported successfully.", chooserListener);
			activity.showDialog(1);
		}
	}
	
	public static FormPart createUnsupportedError() {
		return new FormPart("Unsupported file format", unsupportedFormatMessage);
	}
	
	public static boolean isSupportedFile(String name) {
		return (GpxImportTask.isGpxFile(name) || KmlImportTask.isKmlFile(name));
	}
	
	private void showUnsupportedFormat() {
		activity.showMessageDialog("Unsupported file format", unsupportedFormatMessage, null);
		activity.showDialog(1);
	}
	
	public void importFile(final String name) {
		Runnable run = null;
		// GPX is checked first, so a name that both checks accept is imported as GPX.
		if(GpxImportTask.isGpxFile(name)) {
			GpxImportTask task = new GpxImportTask(name, this);
			// importTask is set before the progress dialog is shown, so that the dialog can cancel
			// it.
			importTask = task;
			run = task;
		} else if(KmlImportTask.isKmlFile(name)) {
			KmlImportTask task = new KmlImportTask(name, this);
			importTask = task;
			run = task;
		} else {
			// An unsupported name returns before any progress dialog or thread is started.
			showUnsupportedFormat(); 
			return;
		}
		activity.showTaskProgress("Importing file", "Importing file.....", this.importTask);
		activity.showDialog(0);
		new Thread(run).start();
	}
	
	@Override
	public void onComplete(String url, boolean fetchFailed, String error) {
		//This method is called on a background thread by the downloadTask. 
		//Need to be called back on UI thread.
		activity.runOnUiThread(new DownloadResultRunnable(this, url, fetchFailed, error));
	}
	
	@Override
	public void onFinished(boolean fetchFailed,String error) {
		//This method is called on a background thread by the importTask. 
		//Need to be called back on UI thread.
		activity.runOnUiThread(new ImportResultRunnable(this, fetchFailed, error));
	}

	public void importFromFile() {
		File sdCard = getExternalStorageDir();
		if (sdCard == null)  {
			activity.showMessageDialog("Info", "Device must have media card/SDCard to import from file.", null);
			activity.showDialog(1);
		} else {
			activity.showFileDialog(sdCard, fileSelectedListener);
			activity.showDialog(9);
		}
	}

	public void importFromUrl(String fetchUrl) {
		if(fetchUrl == null || fetchUrl.equals("")) {
			fetchUrl = "";
		} else {
			if(!fetchUrl.startsWith("http://")) {
				fetchUrl =  "";
			}
		}
		if(fetchUrl.equals("")) {
			activity.showMessageDialog("URL error", "URLs must begin with http://", null);
			activity.showDialog(1);
		} else {
			try {
				// The prompt is dismissed only once the URL passes the http check.
				activity.dismissDialog(4);
			}catch(Exception ex) {
				//Do nothing.	
			}
			//Delete old file if any.
			boolean isValid = true;
			String fileName = "";
			try {
				// The format is judged from the URL text, before anything is downloaded.
				isValid = (KmlImportTask.isKmlFile(fetchUrl) || GpxImportTask.isGpxFile(fetchUrl));
				if (!isValid) {
					showUnsupportedFormat();
					return;
				}
				isValid = true;
				String name = "";
				try {
					// A failure to extract the name, or a null or empty name, is reported as an
					// unsupported format.
					name = FileUtil.fileNameOf(fetchUrl);
				} catch(Exception ex) {
					isValid = false;
				}
				//Validate the filename.
				isValid = (isValid && (name != null) && !name.equals(""));
				if(!isValid)  {
					showUnsupportedFormat();
					return;
				}
				RouteStore store = RouteStore.getInstance();
				// The download target is the store's path for that name, and any old copy is
				// deleted first.
				fileName  = store.getFilePath(name);
				FileUtil.deleteFile(fileName);
			} catch (Exception ex) {
				//Download anyway.
			}
			// If the path step throws, the download starts anyway, with fileName as far as it was
			// set, possibly "".
			startDownload(fetchUrl, fileName);
		}
	}

	public void showUrlPrompt() {
		// The entered text goes to importCallback, and the prompt is dialog 4.
		activity.showDeleteDialog("Import from web", "Please enter http url where the track/route file is located.", "", importCallback, null);
		activity.showDialog(4);
	}

	public void showImportChooser() {
		activity.showChoiceDialog(importOptions, "Please select how you want to import file.", downloadChooserListener, null, 0);
		activity.showDialog(5);
	}
	
	/**
	 * Each task is cancelled in its own try and then cleared, so a second call only dismisses the
	 * progress dialog.
	 */
	public void cancelTasks() {
		try {
			if(downloadTask != null) {
				downloadTask.execute();
				downloadTask = null;
			}
		}catch (Exception ex) {
			//ignore.
		}
		try {
			if(importTask != null) {
				importTask.execute();
				importTask = null;
			}
		}catch (Exception ex) {
			//ignore.
		}
		try {
			activity.dismissDialog(0);
		} catch(Exception ex) {
		}
	}
}
