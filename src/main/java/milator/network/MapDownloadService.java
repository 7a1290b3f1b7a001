/*
 * Bound service that downloads a list of maps one after another, each on its own thread through a
 * MapDownloader, while holding wake and wifi locks. startDownloads stores the list and either
 * starts the queue at once or, when ProductVariant.isAstore() is true, first creates the object
 * held in licenseChecker and calls its a(). The service's own a(...) callback then starts the
 * queue or reports an error. Downloader progress, completion and errors are forwarded to the
 * static status Slot and to an optional listener. onComplete starts the next pending map until the
 * list runs out. Every stop path ends in stopDownload, which releases the locks.
 */
package milator.network;

import android.content.Intent;
import android.os.IBinder;

import java.util.Enumeration;
import java.util.Vector;

import milator.storage.MapStoreClient;
import milator.storage.ProductVariant;
import milator.util.FormPart;
import milator.util.Slot;
import milator.util.Task;

/**
 * Background service that downloads one or more map files one-at-a-time,
 * holding a wake lock + wifi lock for the duration and broadcasting progress
 * to the static {@link Slot}.
 */
public class MapDownloadService extends ServiceCommon implements com.android.vending.licensing.q, Task , DownloadListener2 {
    private final IBinder binder = new ServiceBinder(this);
    /**
     * Non-null while a download is active; startDownloads refuses to start another while it is
     * set.
     */
    private MapDownloader downloadTask = null;
    private com.android.vending.licensing.n licenseChecker = null;
    private DownloadListener2 listener = null;
    /**
     * Guards listener, which setListener may replace while callbacks arrive from the download
     * thread.
     */
    private Object listenerLock = new Object();
    private volatile boolean cancelled = false;
    private static boolean running = false;
    /**
     * Static, so it is shared by every instance and can be reached through the static
     * getDownloader.
     */
    private static Slot statusSlot = new Slot();
    // Pending maps: Vector of (name, value) where name is the map code and value is the file name
    private Vector pendingMaps ;
    /**
     * Cursor into pendingMaps; each startNextPending call consumes one FormPart.
     */
    private Enumeration pendingIterator;

    private void startTask(String mapCode, String fileName) {
        downloadTask = new MapDownloader(this, mapCode, fileName, this);
        new Thread(downloadTask).start();
    }

    /**
     * Messages are dropped once the service is cancelled, so neither the slot nor the listener
     * sees anything after execute(). Exceptions from the listener are swallowed so they cannot
     * stop the queue.
     */
    private void notifyListener(String msg, boolean isError, boolean isDone, int code) {
        if (cancelled) {
            return ;
        }
        broadcastStatus(msg, isError, isDone, code);
        synchronized (listenerLock) {
            if (listener != null) {
                try {
                    if (isDone) {
                        listener.onComplete(msg);
                    } else if (isError) {
                        listener.onError(msg, code);
                    } else {
                        listener.onProgress(msg);
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Slot codes: 1 for progress, 2 for done and 3 for error, with the caller's code passed
     * through unchanged.
     */
    private void broadcastStatus(String msg, boolean isError, boolean isDone, int code) {
        if (isDone) {
            statusSlot.set((short) 2, msg, code);
        } else if (isError) {
            statusSlot.set((short) 3, msg, code);
        } else {
            statusSlot.set((short) 1, msg, code);
        }
    }

    private static void setRunning(boolean running) {
        MapDownloadService.running = running;
    }

    public static void stopDownloader(){
        statusSlot.reset();
    }
    public static Slot getDownloader() {
        return statusSlot;
    }

    private void releaseLicenseChecker() {
        if (licenseChecker != null) {
            licenseChecker.b();
            licenseChecker = null;
        }
    }

    private boolean hasMorePending() {
        return pendingIterator != null && pendingIterator.hasMoreElements();
    }

    /**
     * Each element's name is the map code and its value is the file name. A cancelled service
     * consumes the element without starting a download.
     */
    private void startNextPending() {
        if (pendingIterator != null && pendingIterator.hasMoreElements()) {
            FormPart part = (FormPart) pendingIterator.nextElement();
            String mapCode = (String) part.name;
            String fileName = (String) part.value;
            if (!isCancelled()) {
                startTask(mapCode, fileName);
            }
        }
    }

    private void restartQueue() {
        loadPendingMaps();
    }

    private boolean isCancelled() {
        return cancelled;
    }

    /**
     * Clears cancelled so that a service stopped earlier can download again, then publishes the
     * starting status before taking the locks.
     */
    private void beginDownload() {
        cancelled = false;
        broadcastStatus("Starting Download", false, false, -1);
        acquireLocks();
    }

    @Override
    public void execute() {
        try {
            // Marks the service cancelled first so that callbacks from the stopping downloader are
            // suppressed, then resets the shared slot and stops the service.
            cancelled = true;
            stopDownloader() ;
            stopDownload(true);
        } catch (Exception ignored) {
            // ignored
        }
    }

    @Override
    public void onError(String msg, int code) {
        // Any error ends the whole batch, and the remaining pending maps are not attempted.
        notifyListener(msg, true, false, code);
        stopDownload(true);
    }

    public void startDownloads(Vector maps) {
        // Ignored while a download is running. The list is stored before either branch so that
        // both branches reach loadPendingMaps with it.
        if (downloadTask != null) {
            return;
        }
        beginDownload();
        pendingMaps = maps;
        if (!ProductVariant.isAstore()) {
            // No license check: go straight to the first pending map
            restartQueue();
        } else {
            licenseChecker = new com.android.vending.licensing.n(this,
                ProductVariant.getPackageName(), this);
            licenseChecker.a();
        }
    }

    public void setListener(DownloadListener2 listener) {
        synchronized (listenerLock) {
            this.listener = listener;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setRunning(true);
    }

    /**
     * The active downloader is told to stop only when the service is cancelled; otherwise its
     * reference is just dropped. Passing false, as onDestroy does, skips stopSelf.
     */
    public void stopDownload(boolean removeNotification) {
        if (downloadTask != null) {
            if (cancelled) {
                downloadTask.execute();
            }
            downloadTask = null;
        }
        releaseLicenseChecker();
        setRunning(false);
        if (removeNotification) {
            stopSelf();
        }
        releaseLocks();
    }

    @Override
    public void onDestroy() {
        stopDownload(false);
    }

    @Override
    public void a(boolean allow, boolean error, String errorMsg) {
        // With no error and allow set, the queue starts; a denial or an error goes through
        // onError, which stops the service.
        releaseLicenseChecker();
        if (!error) {
            if (allow) {
                restartQueue();
            } else {
                String ignoreMsg = "Please ensure that you have " +
                    "network connectivity and the app is indeed purchased from market." +
                    " Google's servers indicate that app is not purchased from market" + "." +
                    " If this is not correct, please contact us at " + MapStoreClient.getInstance().getSupportEmail() + ".";
                onError(ignoreMsg, 0);
            }
        } else {
            onError(errorMsg, 0);
        }
    }

    @Override
    public void onComplete(String msg) {
        // For example, with two maps the first completion posts an intermediate progress message
        // and starts the second map; the second completion posts done and stops the service.
        if (hasMorePending()) {
            // Start downloading the next pending map
            notifyListener("Download finished for current map.", false, false, -1);
            startNextPending();
        } else {
            notifyListener(msg, false, true, -1);
            stopDownload(true);
        }
    }

    public void loadPendingMaps() {
        // A null or empty list stops the service at once instead of leaving it idle with the locks
        // held.
        if (pendingMaps != null && !pendingMaps.isEmpty()) {
            pendingIterator = pendingMaps.elements();
            startNextPending();
        } else {
            stopDownload(true);
        }
    }

    @Override
    public void onProgress(String msg) {
        notifyListener(msg, false, false, -1);
    }

    @Override
    public void onReady() {

    }

}
