/*
 * Receives the binding result for RouteAssistanceConnector, stores the service instance and bound
 * flag on it, and runs its pending action: 0 applies the route and 1 stops tracking. The action is
 * cleared after it runs so a reconnection does not repeat it; a disconnect only drops the service
 * reference.
 */
package milator.view;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import milator.tracker.ServiceBinder;

class RouteAssistanceServiceConnection implements ServiceConnection {
  final RouteAssistanceConnector owner;
  
  RouteAssistanceServiceConnection(RouteAssistanceConnector owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onServiceConnected(ComponentName className, 
       IBinder service) {         
       // Bound to RouteAssistanceService: get the service instance from the binder
       // and run the action that was waiting for the connection.
       ServiceBinder binder = (ServiceBinder) service;
       owner.service = binder.getService();
       owner.bound = true;
       if (owner.service!= null && owner.pendingAction != -1) {
         if (owner.pendingAction == 0) {
           owner.applyRoute();
         } else if (owner.pendingAction == 1) {
           owner.stopTracking();
         }
         owner.pendingAction = -1;
       }
  }
  
  @Override
  public void onServiceDisconnected(ComponentName arg0) {
    owner.service = null;
  }
}
