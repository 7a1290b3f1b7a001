/*
 * Binding callback for the tracking service: on connect it stores the manager and runs whatever
 * start or stop request the controller deferred while it had no manager.
 */
package milator.view;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import milator.tracker.TrackBinder;

class TrackServiceConnection implements ServiceConnection {
    final TrackServiceController owner;

    TrackServiceConnection(TrackServiceController parent) {
        owner = parent; 
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        owner.manager = ((TrackBinder)service).getManager();
        owner.connected = true;
        
        // Codes match the controller's requests: 0 starts recording, 1 stops recording, 2 starts
        // following with the listener, 3 stops following. The code is reset only once a manager
        // has been obtained.
        if (owner.manager != null && owner.pendingAction != -1 ) {
            if (owner.pendingAction == 0) {
            	owner.resumeRecording();
            } else if ( owner.pendingAction == 1 ) {
            	owner.stopTracking();
            } else if (owner.pendingAction == 2) {
                owner.resumeWithListener();
            } else if (owner.pendingAction == 3) {
            	owner.finishRecording();
            }
            owner.pendingAction = -1;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        owner.manager = null;
    }        

}
