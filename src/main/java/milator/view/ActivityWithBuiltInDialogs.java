/*
 * Gives each screen of the app one lazily built, reusable instance of each of eleven dialogs,
 * addressed by the ids 0 to 10 that onCreateDialog, removeDialogState and isAlertPending share. A
 * show method only fills the cached dialog with titles, labels and listeners. The caller then
 * calls showDialog with the matching id, which reaches onCreateDialog and gets back that same
 * prepared instance. A null callback is replaced by a default listener held in a field or created
 * on the spot. Pausing or saving state removes every dialog through dismissAllDialogs, so a dialog
 * must be prepared again before it is next shown, and location tracking is started and stopped
 * with the same lifecycle.
 */
package milator.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Field;

import milator.c.LocationTracker;
import milator.config.Features;
import milator.config.Prompts;
import milator.storage.DeviceInfo;
import milator.storage.MapStoreClient;
import milator.storage.ProductVariant;
import milator.state.ViewState;
import milator.util.Task;

/**
 * Base activity with lazily created, reusable dialogs and optional location tracking.
 */
public abstract class ActivityWithBuiltInDialogs extends ActionBarActivity {

	/**
	 * Static, so one handler object serves all activities; onCreate installs it as the
	 * process-wide default uncaught exception handler.
	 */
	private static Thread.UncaughtExceptionHandler fatalErrorHandler = new FatalErrorHandler();
    public static String[] locationChoices = {"Use current location", "Select location on map", "Enter coordinates"};
    LocationTracker locationTracker = null;
    /**
     * Static and sized to Prompts.TEXTS, so each prompt index is marked once per process and stays
     * marked across all activities until the process ends; showPrompt both reads and sets it.
     */
    private static boolean[] promptsShown = new boolean[Prompts.TEXTS.length];
    // A simple dialog with a cancel button (and message, title etc.)
    private AlertDialog cancelDialog = null;
    /**
     * Default listener for the cancel dialog's negative button, used by getCancelDialog and by
     * showDialogWithButton when no callback is given.
     */
    private DismissDialogListener2 cancelListener = new DismissDialogListener2(this);
    // Progress dialog with cancel button for long running tasks.
    ProgressWithCallback taskDialog = null;

    // yes-no values for now.
	private AlertDialog yesNoDialog = null;
	/**
	 * Default for both the yes and the no button whenever showYesNoButtons receives a null
	 * callback for that button.
	 */
	private DialogInterface.OnClickListener yesNoListener = new DismissDialog2Listener(this);

	// simple progress' of time.
	ProgressDialog progressDialog = null;

	// input dialog (text edit box + 2/3 buttons).
	private AlertDialog inputDialog = null;
	/**
	 * Inflated together with the input dialog and kept so showInputDialog can find the edit box
	 * and the three buttons; it is replaced whenever the dialog is rebuilt.
	 */
	private View inputView = null;
    DialogInterface.OnClickListener dialogDismissListener = new DialogDismissListener2(this);

	// Multiple choice (combobox) support
	private AlertDialog choiceDialog = null;
	private View choiceView = null;
	private String[] choiceItems = null; // use object identity.

	// POI editor
	private AlertDialog poiDialog = null;
	/**
	 * Root view taken from PoiInfoDialog by getPoiDialog; both POI editor methods look up the name
	 * field and the save and cancel buttons in it.
	 */
	private View poiView = null;
	PoiInfoDialog poiInfo = null;
    /**
     * Coordinates of the POI being edited: showPoiEditor stores the given values and
     * showPoiEditorWithCoords sets all three to NaN, which marks that no coordinates apply.
     */
    float coordX = Float.NaN, coordY = Float.NaN, coordZ = Float.NaN;

    // Selection list.
	private AlertDialog listDialog = null;
	/**
	 * The list view and the array last given to showListDialog; the array is compared by identity
	 * so the adapter is only rebuilt for a new array, and both are cleared by
	 * removeDialogState(7).
	 */
	private ListView listView = null;
	private String[] listItems = null;
	
	// triple state dialog.
	private AlertDialog yesNoCancelDialog = null;
	/**
	 * Fallback for any button of the three-button dialog whose callback is null, including Cancel
	 * in showExpiredDialog.
	 */
	private DialogInterface.OnClickListener dismiss8Listener = new DismissDialog8Listener(this);
    /**
     * Listener for the Update button of the expiry dialog built in showExpiredDialog.
     */
    DialogInterface.OnClickListener dismiss8ThenRun = new DismissDialog8ThenRunListener(this);
    /**
     * Listener for the Details button of the expiry dialog built in showExpiredDialog.
     */
    DialogInterface.OnClickListener dismiss8OpenUrl = new DismissDialog8OpenUrlListener(this);

    // File browser/dialog
    private AlertDialog fileDialog = null;
    private DialogInterface.OnClickListener dismiss9Listener = new DismissDialog9Listener(this);
    /**
     * Built on the first showFileDialog and reused by later calls; removeDialogState(9) drops it
     * together with the file dialog.
     */
    FileBrowser fileBrowser = null;

	// AboutDialog
	private AlertDialog aboutDialog = null;
    private View aboutView = null;
    private String aboutText = null;

    /**
     * Text for display on expiry message.
     *
     * @param type Chart type
     * @return alert message text.
     */
    public static String getExpiryMessage(short type) {
        // Type 0 and type 1 each get a message ending with the renew address from MapStoreClient;
        // any other type returns the empty string.
        String retVal = "";
        if (type == 0)
            retVal =
                    "Your season pass has expired.  We have to disable certain features to meet our " +
                            "licensing obligations. For details/renewal, please click Details or visit " +
                            MapStoreClient.getInstance().getRenewUrl();
        else if (type == 1)
            retVal =
                    "Your chart has expired. If you have purchased map/chart upgrade, simply re-download the chart. " +
                            "We have to disable certain features to meet our " +
                            "licensing obligations. For details/renewal, please click Details or visit " +
                            MapStoreClient.getInstance().getRenewUrl();
        return retVal;
    }

	/**
	 * Handle Home item -- common across all the activities.
	 */
	protected static void addHomeItem(Menu menu) {
        // Id 9999 is the one each subclass's onOptionsItemSelected routes to openHome.
        MenuItem home = menu.add(0, 9999, 0, "Home");
        home.setIcon(R.drawable.homebutton);
        MenuItemCompat.setShowAsAction(home, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
	}
	protected static boolean openHome(Activity activity) {
		try {
			Intent home = new Intent(activity, HomeScreenActivity.class);
			// CLEAR_TOP brings an existing HomeScreenActivity in the task forward and finishes the
			// activities above it, instead of stacking a new copy.
			home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(home);
			return true;
		} catch( Exception ignored) {
		}
		// Any failure to start the home screen yields false, which the menu handlers pass on as
		// not handled.
		return false;
	}
	// Sets the action bar display options and makes the device report no permanent menu key.
	private void disablePermanentMenuKey() {
		ActionBar bar = getSupportActionBar();
	    bar.setDisplayOptions(15);
		try {

			ViewConfiguration config = ViewConfiguration.get(this);
			// Reflectively clears the framework's private static sHasPermanentMenuKey so devices
			// with a hardware menu key still show the action bar overflow; if the field is absent
			// or inaccessible the exception is swallowed and the device keeps its own setting.
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception ignored) {
		}
	}
	
	
	/**
	 * Create the yes-no dialog on demand.
	 */
	private AlertDialog createYesNoDialog() {
		// Built once and reused; removeDialogState(2) clears the field so the next call builds a
		// fresh dialog.
		if (yesNoDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setPositiveButton("Yes", yesNoListener);
			builder.setNegativeButton("No", yesNoListener);
			yesNoDialog = builder.create();
		}
		return yesNoDialog;
	}
	/**
	 * Input dialog.
	 */
	private AlertDialog createInputDialog() {
		if (inputDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Placeholder text; showInputDialog sets the real title and message before each use.
			builder.setTitle("blah");
			builder.setMessage("foo");
			// Not cancelable, so the back key does not close it; only the listeners set on its
			// buttons do.
			builder.setCancelable(false);
			inputView = this.getLayoutInflater().inflate(LayoutIds.key_input_screen, null);
			builder.setView(inputView);
			inputDialog = builder.create();
		}
		return inputDialog;
	}
	/**
	 * Creates the choice selection dialog.
	 */
	private AlertDialog createChoiceDialog() {
		if (choiceDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("blah");
			builder.setCancelable(false);
			// The layout must hold ViewIds.button1, ViewIds.button2 and ViewIds.list, which
			// showChoiceDialog looks up on every call.
			choiceView = this.getLayoutInflater().inflate(LayoutIds.pick_choices, null);
			builder.setView(choiceView);
			choiceDialog = builder.create();
		}
		return choiceDialog;
	}
	private AlertDialog createListDialog() {
		if (listDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("");
			builder.setCancelable(true);
			// Created in code and kept in listView so showListDialog can swap its adapter without
			// rebuilding the dialog.
			listView = new ListView(this);
			builder.setView(listView);
			listDialog = builder.create();
		}
		return listDialog;	
	}
	private AlertDialog createYesNoCancelDialog() {
		if (yesNoCancelDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Not cancelable, so the dialog ends only through one of its three buttons.
			builder.setCancelable(false);
            builder.setPositiveButton("Yes", dismiss8Listener);
			builder.setNegativeButton("No", dismiss8Listener);
			builder.setNeutralButton("Cancel", dismiss8Listener);
			yesNoCancelDialog = builder.create();
		}
		return yesNoCancelDialog;
	}

    private AlertDialog createFileDialog() {
        if (fileDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Select File");
            builder.setCancelable(true);
            fileDialog = builder.create();
            // browser will be lazily created. no views are created ahead of time.
            fileDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Cancel", dismiss9Listener);
        }
        return fileDialog;
    }

	// about dialog -- lazy creation.
	private AlertDialog createAboutDialog() {
		if (aboutDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("blah");
			builder.setCancelable(true);
			// The layout must hold ViewIds.okButton, the WebView ViewIds.about_info_text and
			// ViewIds.textline, all used by showAbout.
			aboutView = this.getLayoutInflater().inflate(LayoutIds.about_info, null);
			builder.setView(aboutView);
		    aboutDialog = builder.create();
		}
		return aboutDialog;	
	}

	/**
	 * Prepares the input dialog with two or three buttons.
	 * text may be null, leaving the input field unchanged.
	 */
	public void showInputDialog(int numButtons, String button1Name, String button2Name, String button3Name,
                         String title, String message, String text, StringCallback button1Callback,
                         StringCallback button2Callback, StringCallback button3Callback) {
		// Every call rewires all three buttons, so listeners from an earlier use never carry over;
		// a null callback gets a default listener instead.
		AlertDialog dialog = createInputDialog();
		dialog.setTitle(title);
		dialog.setMessage(message);
		final EditText editedText = (EditText)inputView.findViewById(ViewIds.inputKey);
		Button button1 = (Button)inputView.findViewById(ViewIds.button1);
		button1.setText(button1Name);
		Button button2 = (Button)inputView.findViewById(ViewIds.button2); 
		button2.setText(button2Name);
		Button button3 = (Button)inputView.findViewById(ViewIds.button3); 
		// More than two buttons makes the third visible with its label; otherwise it is GONE and
		// takes no space.
		if (numButtons > 2) {
			if (button3.getVisibility() != View.VISIBLE)
				button3.setVisibility(View.VISIBLE);
			button3.setText(button3Name);
		} else {
			if (button3.getVisibility() != View.GONE)
				button3.setVisibility(View.GONE);
		}
		// The edit box is reused across calls, so a null text keeps whatever it held from the
		// previous use.
		if (text != null)
			editedText.setText(text);
		if (button1Callback != null) {
			button1.setOnClickListener(new EditTextSubmitListener(this, editedText, button1Callback));
		} else {
			button1.setOnClickListener(new DismissDialog4Listener(this));
		}
		if (button2Callback != null)
			button2.setOnClickListener(new InputConfirmListener(this, editedText, button2Callback));
		else
			button2.setOnClickListener(new CancelDialogListener(this));
		if (button3Callback != null)
			button3.setOnClickListener(new PromptOkListener(this, editedText, button3Callback));
		else
			button3.setOnClickListener(new DismissDialogListener(this));
	}

	/**
	 * Shows the file selection dialog.
	 *
	 * @param rootPath root path to start the browsing
	 * @param callback the callback to execute on selection of a file.
	 */
	public void showFileDialog(File rootPath, FileSelectionListener callback) {
		AlertDialog alertDialog = createFileDialog();

		// The first call builds the browser and attaches its view; later calls reuse it and only
		// point it at the new rootPath and callback.
		if (fileBrowser == null) {
			fileBrowser = new FileBrowser(this, rootPath, callback);
			alertDialog.setView(fileBrowser.getView());
		} else {
			fileBrowser.open(rootPath, callback);
		}
	}

	public void showProgress(String title, String message) {
		// Only fills the shared progress dialog; showDialog(3) displays it.
		ProgressDialog progressDialog = getProgressDialog();
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
	}
	/**
	 * Prepares the POI dialog for the given coordinates.
	 *  @param latitude Latitude of the POI
	 *  @param longitude Longitude of the POI
	 */
	public void showPoiEditor(String title, String message, float latitude, float longitude,
                              float altitude, String name, String command, CoordinateListener callback) {
		coordX = latitude;
		coordY = longitude;
        coordZ = altitude;
		// Called for its side effect: on first use it creates poiInfo and poiView, which the
		// following lines need.
		getPoiDialog();
		// The POI info dialog will then switchover.
		poiInfo.showPoi(title, message, latitude, longitude, altitude);
		EditText editedText = (EditText)poiView.findViewById(ViewIds.name);
		Button saveButton = (Button)poiView.findViewById(ViewIds.save);
		saveButton.setText(name);
		final Button cancelButton = (Button)poiView.findViewById(ViewIds.cancel);
		cancelButton.setText(command);
		cancelButton.setOnClickListener(new DismissDialog6Listener(this));
		// With a callback, save goes through InputSubmitListener with the name field; without one,
		// save only gets a default listener.
		if (callback != null) {
			saveButton.setOnClickListener(new InputSubmitListener(this, editedText, callback));
		} else
			saveButton.setOnClickListener(new DismissDialog6ClickListener(this));
	} 
	public void showMessageDialog(String title, String message, DialogInterface.OnClickListener callback) {
		// Uses the cancel dialog, id 1, with a single button labelled Cancel.
		showDialogWithButton(title, message, callback, "Cancel");
	}

	/**
	 * Dialog with 'yes-no' buttons.
	 * @param title
	 * @param message
	 * @param yesCallback -- can be null.
	 * @param noCallback -- can be null.
	 */
	public void showYesNo(String title, String message, DialogInterface.OnClickListener yesCallback, DialogInterface.OnClickListener noCallback) {
		showYesNoButtons(title, message, "Yes", "No", yesCallback, noCallback);
	}		
	/**
	 * The dialog with a cancel button -- uses the supplied cancel callback
	 * or just dismisses.
	 */
	public void showDialogWithButton(String title, String message, DialogInterface.OnClickListener cancelCallback, String cancelButton) {
		// The single negative button is replaced on every call, and a null callback restores
		// cancelListener.
		AlertDialog dialog = getCancelDialog();
		dialog.setTitle(title);
		dialog.setMessage(message);
		// Passed a callback which is invoked when cancel is clicked.
		if (cancelCallback != null)
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelButton, cancelCallback);
		else
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelButton, cancelListener);
	}

	public void showAbout(String title, String content, String buttonLabel, android.view.View.OnClickListener buttonClick)  {
		AlertDialog dialog = createAboutDialog();
		dialog.setTitle(title);
		final Button okButton = (Button)aboutView.findViewById(ViewIds.okButton);
		final WebView contentView = (WebView)(aboutView.findViewById(ViewIds.about_info_text));
        aboutText = content;
        // The content is loaded into the WebView as HTML with UTF-8 encoding; buttonLabel goes to
        // the textline TextView, not onto okButton.
        contentView.loadData(aboutText, "text/html", "utf-8");

		if (buttonClick != null)
			okButton.setOnClickListener(new DelegatingClickListener(this, buttonClick));
		else
			okButton.setOnClickListener(new DismissDialog10Listener(this));
		
		final TextView textline = (TextView)aboutView.findViewById(ViewIds.textline);
		textline.setText(buttonLabel);
	}
	/**
	 * Yes/no dialog with custom button labels.
	 * 
	 * @param yesCallback
	 * @param noCallback
	 */
	public void showYesNoButtons(String title, String message, String buttonYes, String buttonNo, DialogInterface.OnClickListener yesCallback,
			DialogInterface.OnClickListener noCallback)  {
		// Both buttons are rebound on every call with the given labels, falling back to
		// yesNoListener for a null callback.
		AlertDialog dialog = createYesNoDialog();
		dialog.setTitle(title);
		dialog.setMessage(message);
		if (noCallback != null)
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, buttonNo, noCallback);
		else 
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, buttonNo, yesNoListener);
		if (yesCallback != null)
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonYes, yesCallback);
		else 
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonYes, yesNoListener);
		
	}
	public void showThreeButtonDialog(String title, String message, String button1, String button2, String button3, 
			DialogInterface.OnClickListener yesCallback,
			DialogInterface.OnClickListener noCallback,
			DialogInterface.OnClickListener cancelCallback)  {
		// button1 is the positive button, button2 the negative one and button3 the neutral one;
		// any null callback falls back to dismiss8Listener.
		AlertDialog dialog = createYesNoCancelDialog();
		dialog.setTitle(title);
		dialog.setMessage(message);
		if (noCallback != null)
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, button2, noCallback);
		else 
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, button2, dismiss8Listener);
		if (yesCallback != null)
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, button1, yesCallback);
		else 
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, button1, dismiss8Listener);
		if (cancelCallback != null)
			dialog.setButton(DialogInterface.BUTTON_NEUTRAL, button3, cancelCallback);
		else 
			dialog.setButton(DialogInterface.BUTTON_NEUTRAL, button3, dismiss8Listener);
		
	}
	/**
	 * Prepares the POI dialog without coordinates.
	 * 
	 * @param title
	 * @param description
	 * @param field
	 * @param value
	 * @param button1
	 * @param button2 save button label
	 * @param button3 cancel button label
	 * @param saveCallback
	 * @param cat whether to show the full text info or only the editor
	 */
	public void showPoiEditorWithCoords(String title, String description, String field, String value,
			String button1, String button2, String button3, CoordinateListener saveCallback, boolean cat) {
		// reset the coordinates
		coordX = Float.NaN;
		coordY = Float.NaN;
		coordZ = Float.NaN;
    	
		// cat true shows the text view with description, field and value, false only the editor;
		// with a save callback, cat also chooses between InputSubmitListener and
		// PoiNameSaveListener.
		getPoiDialog();
		// The POI info dialog will then switchover.

        if (cat)
            poiInfo.showPoiText(title, description, field, value, button1);
        else
            poiInfo.showEditor(title);

		final EditText editedText = (EditText)poiView.findViewById(ViewIds.name);
		Button saveButton = (Button)poiView.findViewById(ViewIds.save);
		saveButton.setText(button2);
		
		final Button cancelButton = (Button)poiView.findViewById(ViewIds.cancel);
		cancelButton.setText(button3);
		cancelButton.setOnClickListener(new DismissDialog6OnClickListener(this));

		if (saveCallback != null) {
            if (cat)
                saveButton.setOnClickListener(new InputSubmitListener(this, editedText, saveCallback));
            else
                saveButton.setOnClickListener(new PoiNameSaveListener(this, editedText, saveCallback));
        } else
			saveButton.setOnClickListener(new DismissDialogListener3(this));
	}	
	/**
	 * Input dialog with "Ok" and "Cancel" buttons.
	 *
	 * @param title
	 * @param message
	 * @param text
	 * @param okCallback
	 * @param cancelCallback
	 */
	public void showDeleteDialog(String title, String message, String text, StringCallback okCallback, StringCallback cancelCallback) {
		// Ok is button1 and Cancel is button2; numButtons 2 hides the third button, so the Delete
		// label is not shown and the null third callback never applies.
		showInputDialog(2, "Ok", "Cancel", "Delete", title, message, text, okCallback, cancelCallback, null);
	}	

	/**
	 * Progress dialogs here are fixed kinds -- so no need of other params.
	 */
	public void showTaskProgress(String title, String message, final Task task) {	
		// Displayed later with showDialog(0); the dialog is indeterminate and only its Cancel
		// button ends it.
		ProgressWithCallback dialog = getTaskDialog();
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setCallback(task); // task can be set null also.
	}

	/**
	 * Returns, creates if necessary the cancel dialog (only one for the activity).
	 */
	protected AlertDialog getCancelDialog() {
		// Shared by showDialogWithButton, showMessageDialog and the startup error in onCreate, all
		// shown as id 1.
		if (cancelDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setNegativeButton("Cancel", cancelListener);
			cancelDialog = builder.create();
		}
		return cancelDialog;
	}

	public void showListDialog(final String[] data, String title, final AdapterView.OnItemClickListener policy) {
		AlertDialog dialog = createListDialog();
		dialog.setTitle(title);
		// Change list
		if (data != listItems) {
			listItems = data;
			ArrayAdapter<String> adapter = new ArrayAdapter<String> (this, android.R.layout.simple_list_item_1, data);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(policy);
		}
	}
	public void showChoiceDialog(final String[] data, String title, IntCallback okFn, IntCallback cancelFn, int defaultScaleLog) {
		AlertDialog alertDialog = createChoiceDialog();
		alertDialog.setTitle(title);
		
		Button okButton = (Button)choiceView.findViewById(ViewIds.button1);
		Button cancelButton = (Button)choiceView.findViewById(ViewIds.button2);
		ListView choiceList = (ListView)choiceView.findViewById(ViewIds.list);
		
		choiceList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		choiceList.setItemsCanFocus(false);
		// The adapter and the default check are only set when data is not the same object as
		// choiceItems.
		if (data != choiceItems) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String> (this, android.R.layout.simple_list_item_single_choice, data);
			choiceList.setAdapter(adapter);
			// -1 leaves no row checked; any other value checks that index, so 2 checks the third
			// row.
			if (defaultScaleLog != -1)
				choiceList.setItemChecked(defaultScaleLog, true);
		}
		// OK gets CheckedItemClickListener with okFn and cancel gets ListSelectClickListener with
		// cancelFn; each null callback gets a default listener instead.
		if (okFn != null)
			okButton.setOnClickListener(new CheckedItemClickListener(this, choiceList, okFn));
		else
			okButton.setOnClickListener(new DismissDialogClickListener(this));
		if (cancelFn != null)
			cancelButton.setOnClickListener(new ListSelectClickListener(this, choiceList, cancelFn));
		else
			cancelButton.setOnClickListener(new DismissDialogClickListener2(this));
	}
	/**
	 * Location management related functionality
	 */
	protected boolean checkLocation(int activityKind, boolean centerIf2D) {
		// Without a tracker, because usesLocation was false or the store variant was disabled at
		// onCreate, the check always reports false.
		if (locationTracker != null)
			return locationTracker.checkLocation(centerIf2D, activityKind);
		return false;
	}

    /**
     * Shows the expiry dialog with Update, Cancel and Details buttons.
     * @param type Chart type for which the message has to be displayed
     */
    public void showExpiredDialog(short type) {
        // Type 1 gets the chart header; every other type gets the license header.
        String header = type == 1?"Old / Expired Chart":"License Expired";
        String message = getExpiryMessage(type);
        String button1 = "Update";
        ProductVariant.isAstoreUkOrCa();
        // Update, Cancel and Details map to positive, negative and neutral; Cancel falls back to
        // dismiss8Listener, and showDialog(8) then displays the dialog prepared here.
        showThreeButtonDialog(header, message, button1, "Cancel", "Details", dismiss8ThenRun, null, dismiss8OpenUrl);
        showDialog(8);
    }
    /**
     * Shows a short notice as a toast; longDuration keeps it up longer.
     */
    public void showNotice(String text, boolean longDuration) {
        Toast.makeText(this, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
    /**
     * True while the built-in dialog with this id (an Alerts value) is showing.
     */
    public boolean isAlertPending(int id) {
        // The array order matches the ids used by onCreateDialog and removeDialogState, so index 0
        // is taskDialog and index 10 is aboutDialog.
        Dialog[] dialogs = {taskDialog, cancelDialog, yesNoDialog, progressDialog, inputDialog, choiceDialog,
                poiDialog, listDialog, yesNoCancelDialog, fileDialog, aboutDialog};
        // A negative or too large id, a dialog never built, or one that is built but hidden all
        // give false; id 8 checks yesNoCancelDialog and id 11 returns false.
        return id >= 0 && id < dialogs.length && dialogs[id] != null && dialogs[id].isShowing();
    }

    /**
     * Shows a Prompts hint as a notice the first time it comes up in this run; true when shown now.
     */
    public boolean showPrompt(int prompt) {
        // Returns false without showing once the prompt has been seen; an index outside
        // Prompts.TEXTS throws ArrayIndexOutOfBoundsException.
        if (promptsShown[prompt])
            return false;
        promptsShown[prompt] = true;
        showNotice(Prompts.TEXTS[prompt], true);
        return true;
    }

    public boolean isFeatureEnabled(int feature) {
        // Only Features.INSTALLED can be true, and only while the store variant is enabled; every
        // other feature id gives false.
        return feature == Features.INSTALLED && ProductVariant.isAstoreEnabled();
    }

    /**
     * ViewState.RESET closes every built-in dialog and drops its state.
     */
    public void setViewState(int state) {
        // Any other state is ignored here.
        if (state == ViewState.RESET)
            dismissAllDialogs();
    }
	protected boolean checkLocation(int activityKind) {
		// Defaults centerIf2D to true.
		return checkLocation(activityKind, true); //$NON-NLS-1$
	}
	/**
	 * Called from onCreate to set up the views.
	 */
	protected void setupViews() {
	}
	
	/**
	 * Subclasses return true to get a LocationTracker in onCreate, which also requires the store
	 * variant to be enabled.
	 */
	protected boolean usesLocation() {
		return false;
	}
	/**
	 * Always finishes and returns true, so menu handlers can return its result as handled.
	 */
	protected boolean finishActivity() {
		finish();
		return true;
	}

	/**
	 * Nulling the field makes the matching create or get method build a new dialog next time, and
	 * super.removeDialog drops the activity's managed copy so showDialog asks onCreateDialog
	 * again.
	 */
	public void removeDialogState(int id) {
		// Any dialog's.
		switch (id) {
		case 0:
			taskDialog = null;
			break;
		case 1:
			cancelDialog = null;
			break;
		case 2:
			yesNoDialog = null;
			break;
		case 3:
			progressDialog = null;
			break;
		case 4:
			inputDialog = null;
			break;
		case 5:
			choiceDialog = null;
			break;
		case 6:
			poiDialog = null;
			break;
		case 7:
			listDialog = null;
			// The list view and items go with the dialog, so the next showListDialog builds a new
			// adapter even for the same array.
			listView = null;
			listItems = null;
			break;
		case 8:
			yesNoCancelDialog = null;
			break;
		case 9:
			fileDialog = null;
			// The browser is dropped too, since its view belonged to the old dialog.
			fileBrowser = null;
			break;
		case 10:
			aboutDialog = null;
			break;
		default:
		}
		super.removeDialog(id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // On failure the cancel dialog is prepared and shown at once as id 1, and the rest of
        // onCreate still runs.
        if (DeviceInfo.initialize(this) == false) {
            String title = "Device Context Error";
            String text = "An error occured preparing DeviceContext. The app will not work correctly.";
            showMessageDialog(title, text, null);
            showDialog(1);
        }
		if (usesLocation() && ProductVariant.isAstoreEnabled())
			locationTracker = new LocationTracker(this);
		disablePermanentMenuKey();
		setupViews();
		
		// Each created subclass sets the process-wide default handler again.
		Thread.setDefaultUncaughtExceptionHandler (fatalErrorHandler);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Any dialog's.
		Dialog retval = null;
		// Each id returns the cached instance from its create or get method, so content set by a
		// show method before showDialog is kept; an unknown id returns null.
		switch (id) {
		case 0:
			retval = getTaskDialog();
			break;
		case 1:
			retval = getCancelDialog();
			break;
		case 2:
			retval = createYesNoDialog();
			break;
		case 3:
			retval = getProgressDialog();
			break;
		case 4:
			retval = createInputDialog();
			break;
		case 5:
			retval = createChoiceDialog();
			break;
		case 6:
			retval = getPoiDialog();
			break;
		case 7:
			retval = createListDialog();
			break;
		case 8:
			retval = createYesNoCancelDialog();
			break;
		case 9:
			retval = createFileDialog();
			break;
		case 10:
			retval = createAboutDialog();
			break;
		}
		return retval;
	}
	
	@Override
	protected void onPause() {
		if (locationTracker != null)
			locationTracker.stop();
		// All dialogs are removed on pause, so any content prepared earlier is lost and must be
		// set again before the next showDialog.
		dismissAllDialogs();
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (locationTracker != null)
			locationTracker.start(true);
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (locationTracker != null)
			locationTracker.stop();
		// With every managed dialog removed first, none of them is saved into outState for
		// restoring.
		dismissAllDialogs();
		super.onSaveInstanceState(outState);
	}


	public ProgressWithCallback getTaskDialog() {
		// Indeterminate and not cancelable by the back key, so only the Cancel button, wired to a
		// new DialogDismissListener rather than the cancelListener field, ends it.
		if (taskDialog == null) {
			taskDialog = new ProgressWithCallback(this);
			DialogDismissListener cancelListener = new DialogDismissListener(this);
			taskDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", cancelListener);
			taskDialog.setIndeterminate(true);
			taskDialog.setCancelable(false);
		}
		return taskDialog;
	}
	public void dismissAllDialogs() {
		// Each removal is tried on its own, so an exception for one id does not stop the remaining
		// ones.
		try {
			removeDialogState(1);
		} catch(Exception ignored) {}
		try {
			removeDialogState(0);
		} catch(Exception ignored) {}
		try {
			removeDialogState(2);
		} catch(Exception ignored) {}
		try {
			removeDialogState(3);
		} catch(Exception ignored) {}
		try {
			removeDialogState(4);
		} catch(Exception ignored) {}
		try {
			removeDialogState(5);
		} catch(Exception ignored) {}
		try {
			removeDialogState(6);
		} catch(Exception ignored) {}
		try {
			removeDialogState(7);
		} catch(Exception ignored) {}
		try {
			removeDialogState(8);
		} catch(Exception ignored) {}
		try {
			removeDialogState(9);
		} catch(Exception ignored) {}
		try {
			removeDialogState(10);
		} catch(Exception ignored) {}

	}
	ProgressDialog getProgressDialog() {
		// Indeterminate and not cancelable; it is shown with id 3.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
		}
		return progressDialog;
	}
	AlertDialog getPoiDialog() {
		// Creating the dialog also creates a new PoiInfoDialog and takes its view, so poiInfo and
		// poiView always belong to the current poiDialog.
		if (poiDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Poi Info");
			builder.setCancelable(false);
			poiInfo = new PoiInfoDialog(this);
			poiView = poiInfo.getView();
			builder.setView(poiView);
			poiDialog = builder.create();
		}
		return poiDialog;
	}

	@Override
	public void setTitle(CharSequence title) {
		// Falls back to the window title when the theme gives no support action bar.
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			bar.setTitle(title);
		} else {
			super.setTitle(title);
		}
	}
}
