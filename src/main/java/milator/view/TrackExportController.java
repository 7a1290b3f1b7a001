/*
 * Coordinates track export through a started and bound background service and the activity's
 * numbered dialogs. Entry points first check settings (external storage when exporting to file, a
 * valid email otherwise), then start and bind the service; ExportServiceConnection reads state to
 * start a new export or reattach to a running one. The service reports through onMessage and
 * onComplete, both posted to the UI thread, where ExportDoneRunnable shows the result and
 * stopExport tears the service down. Dialog ids are shared across these classes: 0 is task
 * progress, 1 a message, 2 a yes/no question.
 */
package milator.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.widget.Toast;

import java.util.Vector;

import milator.network.TrackExportService;
import milator.storage.AppSettings;
import milator.storage.DeviceInfo;
import milator.storage.MapStore;
import milator.storage.ResultListener;
import milator.storage.TrackExporter;
import milator.util.Slot;
import milator.util.Task;
import milator.util.UrlBuilder;

public class TrackExportController implements ResultListener
{
    ActivityWithBuiltInDialogs activity;
    TrackExportService exportService;
    private ServiceConnection serviceConnection;
    private Task exportCallback;
    private DialogInterface.OnClickListener onEmailConfirmed;
    /**
     * Tells the connection what to do once bound: -1 before any bind, 0 to start a new export, 1
     * to reattach to one already running.
     */
    short state;
    /**
     * True after a successful bindService with no unbind since; it guards unbindService.
     */
    private boolean bound;

    /**
     * Inputs captured by startExportService and read by the connection when the service arrives;
     * pendingTracks is null on the export-all path.
     */
    TrackExporter pendingTracks;
    boolean shareAfterExport;
    boolean showShareDialog;
    Vector exportedFiles;
    DialogInterface.OnClickListener shareListener;
    private DialogInterface.OnClickListener emailListener;

    public TrackExportController(ActivityWithBuiltInDialogs activity,
            DialogInterface.OnClickListener emailAction)
    {
        this.state = -1;
        this.exportService = null;
        this.serviceConnection = new ExportServiceConnection(this);
        this.exportCallback = new ExportCallback(this);
        this.shareAfterExport = false;
        this.showShareDialog = true;

        this.pendingTracks = null;
        this.shareListener = new ShareConfirmListener(this);
        this.exportedFiles = null;
        this.emailListener = new EmailAttachListener(this);

        this.activity = activity;
        this.onEmailConfirmed = emailAction;
    }

    /**
     * Picks a question for shareFor 0, 1 or 2 and appends a common sentence; any other value
     * leaves the question empty, so only that sentence, with its leading space, is returned.
     */
    private static String getShareMessage(int shareFor)
    {
        String shareMessage = "";
        switch (shareFor)
        {
            case 0:
                shareMessage = "Would you like to share edited route/track?";
                break;
            case 1:
                shareMessage = "Would you like to share the track you just finished recording?";
                break;
            case 2:
                shareMessage = "Would you like to share the waypoints/markers on your device?";
                break;
        }
        shareMessage = shareMessage
                + " This provides you a backup copy of the same, enables sharing on Facebook & Twitter and facilitates easy import on any device/platform that we support.";
        return shareMessage;
    }

    /**
     * startService is called before binding, so the service keeps running after an unbind; this
     * lets an export survive cancelExport and be found again by checkExportStatus.
     */
    private void startExportService(TrackExporter tracks, boolean shareAfterExport,
            boolean showSharebox)
    {
        this.shareAfterExport = shareAfterExport;
        this.showShareDialog = showSharebox;
        this.pendingTracks = tracks;
        this.activity.startService(new Intent(this.activity, TrackExportService.class));
        bindExportService((short) 0);
    }

    private void bindExportService(short state)
    {
        // state must be set before binding because the connection reads it when the service
        // arrives; the bound flag is OR-ed so a later failed bind does not clear an earlier
        // successful one.
        this.state = state;
        // The connection then receives the service and acts on state.
        this.bound |= this.activity.bindService(new Intent(this.activity, TrackExportService.class),
                this.serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Export-all path after confirmation: runs the same storage or email check as exportSelected,
     * then starts the service with null tracks and the share dialog turned off.
     */
    final void exportAfterCheck(boolean shareAfterExport)
    {
        AppSettings settings = AppSettings.getInstance();
        if (settings.isExportFile())
        {
            if (!checkSdCard()) {
                return;
            }
        }
        else
        {
            if (!UrlBuilder.isValidEmail(settings.getEmail()))
            {
                // With a missing or invalid email, shows the message with the caller's action
                // attached and stops without exporting.
                this.activity
                        .showMessageDialog("Missing Email",
                                "You need to set email address to export tracks via email. Please set email address in the next screen",
                                this.onEmailConfirmed);
                this.activity.showDialog(1);
                return;
            }
        }
        startExportService(null, shareAfterExport, false);
    }

    /**
     * Shows progress dialog 0 and hands it exportCallback, whose execute calls stopExport; errors
     * from showing the dialog are swallowed.
     */
    final void showExportProgress(boolean shareAfterExport)
    {
        try
        {
            this.activity.showTaskProgress("Track Export", "Exporting selected tracks.....", this.exportCallback);
            this.activity.showDialog(0);
        }
        catch (Exception localException)
        {
        }
    }

    /**
     * Returns true only when external storage is mounted and the export directory could be
     * obtained; each failure shows message dialog 1 and returns false, and success shows a toast
     * with the path.
     */
    private boolean checkSdCard()
    {
        boolean result = false;
        AppSettings settings = AppSettings.getInstance();
        if (!DeviceInfo.isExternalStorageMounted()) {
            this.activity.showMessageDialog("SDCard not found!!", "This device does not have SDCard.", null);
            this.activity.showDialog(1);
        }
        else {
            String exportPath = null;
            try
            {
                exportPath = settings.getExportDirectoryOrThrow();
            }
            catch (Exception localException)
            {
                this.activity.showMessageDialog("Error preparing export directory!!", localException.toString(), null);
                this.activity.showDialog(1);
                return result;
            }
            
            String msg = (new StringBuilder())
                .append("Selected tracks will be exported to file in directory. ").append(exportPath).toString();
            Toast.makeText(this.activity, msg, Toast.LENGTH_LONG).show();
            result = true;
        }

        return result;
    }

    /**
     * Clears exportService even when nothing is bound, so later calls see no service.
     */
    private void unbindExportService()
    {
        // Skipped when no bind is outstanding.
        if (this.bound)
        {
            this.activity.unbindService(this.serviceConnection);
            this.bound = false;
        }
        this.exportService = null;
    }

    /**
     * Full teardown: calls the service's execute, unbinds, then stops the started service. It is
     * reached from the progress task and after a result has been shown.
     */
    final void stopExport()
    {
        if (this.exportService != null) {
            this.exportService.execute();
        }
        unbindExportService();
        this.activity.stopService(new Intent(this.activity, TrackExportService.class));
    }

    /**
     * Gate for email sharing, read by ExportDoneRunnable for the Ok action and by offerEmail.
     */
    final boolean canSendEmail()
    {
        return false;
    }

    /**
     * Detaches this controller from the service and unbinds without stopping the service, then
     * removes the saved state of dialogs 1, 0 and 2, each in its own try so one failure does not
     * skip the rest.
     */
    public void cancelExport()
    {
        if (this.exportService != null)
        {
            this.exportService.setListener(null);
        }
        unbindExportService();
        try
        {
            this.activity.removeDialogState(1);
        }
        catch (Exception localException1)
        {
        }
        try
        {
            this.activity.removeDialogState(0);
        }
        catch (Exception localException2)
        {
        }
        try
        {
            this.activity.removeDialogState(2);
        }
        catch (Exception localException3)
        {
        }
    }

    /**
     * Posted with runOnUiThread so the progress dialog is only touched on the UI thread.
     */
    @Override
    public void onMessage(String message)
    {
        this.activity.runOnUiThread(new SetProgressMessageRunnable(this, message));
    }

    /**
     * With null tracks, shows a Select Tracks message instead; otherwise checks storage when
     * exporting to file, or a valid email when not, and starts the service with the share dialog
     * enabled.
     */
    public void exportSelected(TrackExporter tracks, boolean shareAfterExport)
    {
        boolean shouldExport = tracks != null;
        if (shouldExport)
        {
            AppSettings settings = AppSettings.getInstance();
            if (settings.isExportFile())
            {
                if (!checkSdCard()) {
                    return;
                }
            }
            else
            {
                if (!UrlBuilder.isValidEmail(settings.getEmail()))
                {
                    this.activity
                            .showMessageDialog("Missing Email",
                                    "You need to set email address to export tracks to file. Please set email address in the next screen",
                                    this.onEmailConfirmed);
                    this.activity.showDialog(1);
                    return;
                }
            }
            startExportService(tracks, shareAfterExport, true);
        }
        else
        {
            this.activity.showMessageDialog("Select Tracks", "Please select tracks to export.", null);
            this.activity.showDialog(1);
        }
    }

    /**
     * shareFor -1 exports at once; any other value first asks the yes/no question from
     * getShareMessage, and ShareOptionListener runs exportSelected only on confirm.
     */
    public void exportWithShare(TrackExporter tracks, boolean shareAfterExport, int shareFor)
    {
        if (shareFor == -1)
        {
            exportSelected(tracks, shareAfterExport);
        }
        else
        {
            String shareMessage = getShareMessage(shareFor);
            ShareOptionListener shareOptionListener = new ShareOptionListener(this, tracks, shareAfterExport);
            this.activity.showYesNo("Share", shareMessage, shareOptionListener, null);
            this.activity.showDialog(2);
        }
    }

    /**
     * Asks for confirmation only when the store holds at least one track; with zero tracks it
     * shows a toast and nothing else happens.
     */
    public void exportAll(boolean shareAfterExport)
    {
        MapStore store = MapStore.getInstance();

        if (store.getTrackCount() > 0)
        {
            ExportAllListener exportAllListener = new ExportAllListener(this, shareAfterExport);
            this.activity.showYesNo("Export all tracks", "This will export all tracks on the device. Continue?",
                            exportAllListener, null);
            this.activity.showDialog(2);
        } else
        {
            String msg = "You do not have any tracks to export.";
            Toast.makeText(this.activity, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Result from the service, handed with the produced files to ExportDoneRunnable on the UI
     * thread.
     */
    @Override
    public void onComplete(boolean hasError, String message, Vector exportedFiles)
    {
        this.activity.runOnUiThread(new ExportDoneRunnable(this, exportedFiles, hasError, message));
    }

    /**
     * True only when tracks is non-null, export goes by email rather than to file, and the stored
     * email fails isValidEmail; a file export or a valid email gives false.
     */
    public boolean canExportByEmail(TrackExporter tracks)
    {
        boolean result = false;

        if (tracks != null)
        {
            AppSettings settings = AppSettings.getInstance();
            if ((!settings.isExportFile()) && (!UrlBuilder.isValidEmail(settings.getEmail()))) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Reads the service's exporter slot. Code 0 returns false; 1 rebinds in state 1 to reattach
     * progress; 2 or 3 shows the stored done or error text as dialog 1, calls stopExporter and
     * returns true. Any other code returns true with no action.
     */
    public boolean checkExportStatus()
    {
        boolean result = true;
        Slot slot = TrackExportService.getExporter();
        short code = slot.getCode();
        switch (code)
        {
        case 0:
            result = false;
            break;
        case 1:
            bindExportService((short) 1);
            break;
        case 2:
        case 3:
            String title = "";
            String text = "";
            if (code == 2)
            {
                title = "Track Export Done";
                text = slot.getText();
            }
            else if (code == 3)
            {
                title = "Track Export Error";
                text = slot.getText();
            }
            try
            {
                this.activity.showMessageDialog(title, text, null);
                this.activity.showDialog(1);
            }
            catch (Exception localException)
            {
            }
            TrackExportService.stopExporter();
        }
        
        return result;
    }

    /**
     * Shows the email question as dialog 2 when canSendEmail allows it; EmailAttachListener then
     * mails exportedFiles.
     */
    void offerEmail()
    {
        if (canSendEmail())
        {
            this.activity.showYesNo("Send via email.", "Would you like to share exported tracks via email. Continue?",
                            this.emailListener, null);
            this.activity.showDialog(2);
        }
    }
}
