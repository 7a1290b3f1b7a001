/*
 * Bound service that runs one TrackExporter on a new thread while holding wake and wifi locks.
 * startExport either uses the exporter passed in or builds one in waypoint mode, registers itself
 * as its listener and starts it. The exporter's onMessage and onComplete calls are forwarded to
 * the static PayloadSlot and to an optional listener. Completion, execute() and onDestroy all end
 * in shutdown, which stops the exporter and releases the locks; every path except onDestroy also
 * stops the service. A listener attached later gets the last finished status replayed from the
 * slot.
 */
package milator.network;

import android.content.Intent;
import android.os.IBinder;

import java.util.Vector;

import milator.storage.ResultListener;
import milator.storage.TrackExporter;
import milator.util.PayloadSlot;
import milator.util.Slot;
import milator.util.Task;

/**
 * Background service that runs a {@link TrackExporter}, holds wake/wifi
 * locks, and broadcasts progress through a static {@link PayloadSlot}.
 */
public  class TrackExportService extends ServiceCommon implements ResultListener,Task {
    private final IBinder binder = new ServiceBinder2(this);
    private TrackExporter exportTask = null;
    private ResultListener listener= null;
    private Object listenerLock = new Object() ;
    private volatile boolean cancelled = false;
    private static boolean running = false;
    /**
     * Static, so the last status outlives the service instance, and setListener replays it from
     * here.
     */
    private static PayloadSlot payloadSlot = new PayloadSlot() ;

    
    /**
     * Messages are suppressed after cancellation, and exceptions from the listener are swallowed.
     */
    private void notifyListener(String msg, boolean isError, boolean isDone, Vector data) {
        if (cancelled) {
            return ;
        }
        broadcastStatus(msg, isError, isDone, data);
        synchronized (listenerLock) {
            if (listener != null) {
                try {
                    if (isDone) {
                        listener.onComplete(isError,msg, data);
                    } else {
                        listener.onMessage(msg);
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }
    private static void setRunning(boolean isRunning) {
        TrackExportService.running = isRunning;
    }

    public static void stopExporter(){
    	payloadSlot.reset();
    }
    
    /**
     * Slot codes: 1 for progress, 2 for finished with the payload, and 3 for finished with an
     * error and no payload.
     */
    private void broadcastStatus(String text, boolean isError, boolean isDone, Vector _data) {
        if (isDone) {
        	if(!isError){
        		payloadSlot.set((short) 2, text, -1, _data);
        	}else{        		
        		payloadSlot.set((short) 3, text, 0, null);
        	}            
        } else {
            payloadSlot.set((short) 1, text, -1, null);
        }
    }

    private void shutdown(boolean clearTask) {
        if (exportTask != null) {
            // The exporter's execute() runs on every shutdown, including after a normal
            // completion.
            exportTask.execute();
            exportTask = null;
        }

        setRunning(false);
        if (clearTask) {
            stopSelf();
        }
        releaseLocks();
    }

    public static Slot getExporter(){
    	return payloadSlot ;
    }

    private void beginExport() {
        cancelled = false;
        broadcastStatus("Starting Track Export..", false, false, null);
        acquireLocks();
    }
    @Override
    public void execute() {
        try {
            cancelled = true;
            stopExporter() ;
            shutdown(true);
        } catch (Exception e) {
        }
    }
    @Override
    public void onMessage(String msg) {
        notifyListener(msg, false, false, null);
    }

    public void setListener(ResultListener l) {
        synchronized (listenerLock) {
            listener = l;
        }
        if (listener != null) {
        	// Replay the last finished status to the newly attached listener
        	short code = payloadSlot.getCode();
        	// Codes 0 and 1 are skipped, so only a finished status (2 or 3) is replayed. For
        	// example, after a failed export the slot holds 3 and the new listener receives
        	// onComplete(true, msg, null). Nothing is replayed once the service is cancelled.
        	if((code != 0) && (code != 1)){
        	    boolean isError = (code == 3);
        	    String msg = payloadSlot.getText() ;
        	    Vector payload = (Vector)payloadSlot.getPayload();
        	    notifyListener(msg, isError, true, payload);
        	}
        }
    }

    public void startExport(TrackExporter p_exportTask, boolean overwriteOnDupe,
            boolean useGivenTask) {
        // Only one export runs at a time; a second call during an export is ignored.
        if (exportTask != null) {
            return;
        }

        beginExport();
        if (useGivenTask) {
            exportTask = p_exportTask;
        } else {
            exportTask = new TrackExporter(this, "", "", null);
            exportTask.setWaypointMode(true);
        }

        if (exportTask != null && overwriteOnDupe) {
            exportTask.setOverwrite(true);
        }

        // The listener is set before the thread starts so that the exporter's first messages are
        // not missed.
        exportTask.setListener(this);
        new Thread(exportTask).start();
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

    @Override
    public void onDestroy() {
    	shutdown(false);
    }

    @Override
    public void onComplete(boolean isError, String msg, Vector data) {
        // The result is published before shutdown stops the service.
        notifyListener(msg, isError, true, data);
        shutdown(true);
    }
    
}
