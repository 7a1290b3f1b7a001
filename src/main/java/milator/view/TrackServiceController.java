package milator.view;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import milator.tracker.TrackListener;
import milator.tracker.TrackManager;
import milator.util.Logger;

/**
 * Drives the TrackManager service through a binding. When no manager handle is held, the request
 * is kept in pendingAction and replayed once bound: 0 resume recording, 1 stop tracking, 2 resume
 * with listener, 3 finish recording, -1 none.
 */
public class TrackServiceController {
    int pendingAction;
    boolean connected;
    private String trackName;
    private String trackDescription;
    TrackManager manager;
    private Context context;
    private ServiceConnection connection = new TrackServiceConnection(this);
    private TrackListener listener = null;
    private boolean bound = false;

    public TrackServiceController(Context context) {
        this.context = context;
        this.trackName = null;
        this.trackDescription = null;
        this.manager = null;
        pendingAction = -1;
        connected = false;
        this.listener = null;
    }

    /**
     * The service is stopped only when TrackManager.canChangeMode allows it for the given mode.
     */
    private void stopServiceIfNeeded(int recordMode) {
        if ( TrackManager.canChangeMode(recordMode) ) {
            context.stopService(new Intent(context, TrackManager.class));
        }
    }
    
    /**
     * Needs a bound manager. It unbinds before asking the service to stop.
     */
    final void stopTracking() {
        manager.stop();
        unbind();
        stopServiceIfNeeded(TrackManager.recordMode);	            

    }
    
    /**
     * The region is set again because a deferred resume runs after binding. Exceptions from
     * starting are logged.
     */
    final void resumeRecording() {
        try {
            TrackManager.setRegion(trackName, trackDescription);
            manager.start();
        } catch (Exception ex) {
            Logger.info("Could not start recording " + ex.toString());
        }
    }
    
    /**
     * Unbinds while a manager handle is held or a bind has been issued. Clearing it makes later
     * requests bind again.
     */
    private void unbind() {
        if (manager != null || bound) {
            context.unbindService(connection);
            manager = null;
            bound = false;
        }
    }

    /**
     * The listener is cleared on both the manager and this controller before unbinding.
     */
    final void finishRecording() {
        manager.stopAutoFollow();
        manager.setListener(null);
        listener = null;
        unbind();
        stopServiceIfNeeded(TrackManager.autoFollowMode);	            
    }
    
    final void resumeWithListener() {
        try {
            TrackManager.setRegion(trackName, trackDescription);
            manager.setListener(listener);
            manager.startAutoFollow();
        } catch (Exception ex) {
            Logger.info("Could not start auto follow " + ex.toString());
        }
    }
    
    /**
     * Does nothing unless TrackManager reports recording. Otherwise it stops tracking, binding
     * first when no handle is held.
     */
    public void finishTracking() {
        if (TrackManager.isRecording() ) {
            if (manager != null) {
                // We have a handle to the service, just stop
                stopTracking();
            } else {
                // We don't have a handle to the service, so initiate bind
                pendingAction = 1;
                bound = true;
                context.bindService(new Intent(context, TrackManager.class), connection,
                    Context.BIND_AUTO_CREATE);
            }
        }
    }
    

    /**
     * Name and description are kept so a resume after binding can set the region again.
     */
    public void startTracking(String name, String description) {
        trackName = name;
        trackDescription = description;
        
        if ( manager != null ) {
            // We have a handle to the service, just start
        	resumeRecording();
        } else {
            // We don't have a handle to the service
            // -- initiate bind/start
            TrackManager.setRegion(trackName, trackDescription);
            pendingAction = 0;
            // Starting the service as well as binding keeps it running after unbind, until
            // stopService is called.
            context.startService(new Intent(context, TrackManager.class));
            bound = true;
            context.bindService(new Intent(context, TrackManager.class), connection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    public void startFollow(String name,
            String description, TrackListener listener ) {
        trackName = name;
        trackDescription = description;
        this.listener = listener;
        
        if ( manager != null ) {
            // We have a handle to the service, just start
        	resumeWithListener();
        } else {
            // We don't have a handle to the service
            // -- initiate bind/start
            TrackManager.setRegion(trackName, trackDescription);
            pendingAction = 2;
            context.startService(new Intent(context, TrackManager.class));
            bound = true;
            context.bindService(new Intent(context, TrackManager.class), connection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * unbind checks the handle itself, so it is safe to call without a manager.
     */
    public void release() {
        if ( manager != null ) {
            manager.setListener(null);
            listener = null;
        }

        unbind();
    }

    /**
     * Acts only while TrackManager reports auto-following.
     */
    public void stopFollow() {
        if (TrackManager.isAutoFollowing()) {
            if (manager != null) {
                // We have a handle to the service, just stop
                finishRecording();
            } else {
                // We don't have a handle to the service, so initiate bind
                pendingAction = 3;
                bound = true;
                context.bindService(new Intent(context, TrackManager.class), connection,
                    Context.BIND_AUTO_CREATE);
            }
        }
    }

}
