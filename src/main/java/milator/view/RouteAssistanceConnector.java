/*
 * Connects a screen to RouteAssistanceService through a bound connection. start records the route
 * and its callbacks, then either applies them to an already bound service or starts and binds the
 * service with pendingAction set to 0. resume binds with pendingAction 1 so that a running service
 * is stopped. RouteAssistanceServiceConnection writes service and bound back into this object and
 * runs the pending action once connected. release detaches the callbacks and unbinds without
 * stopping the service.
 */
package milator.view;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import milator.assist.AssistRouteSource;
import milator.storage.TrackRecord;
import milator.tracker.NavigationSink;
import milator.tracker.RouteAssistanceService;

public class RouteAssistanceConnector {
  private String routeName, routeKey;
  private Context context;
  private NavigationSink listener = null;
  private AssistRouteSource trackListener = null;
  private TrackRecord routeInfo = null;
  private ServiceConnection connection = new RouteAssistanceServiceConnection(this);
  RouteAssistanceService service;
  /**
   * -1 means none, 0 means apply the route and 1 means stop tracking; the connection callback
   * reads this and clears it.
   */
  int pendingAction;
  /**
   * Result of the last bindService call; guards unbind.
   */
  boolean bound;

  public RouteAssistanceConnector(Context context) {
    this.context = context;
    routeName = null;
    routeKey = null;
    service = null;
    pendingAction = -1;
    bound = false;
    listener = null;
  }

  private void stopServiceFor(int mode) {
    if (RouteAssistanceService.isModeAllowed(mode)) {
      Intent intent = new Intent(context, RouteAssistanceService.class);
      context.stopService(intent);
    }
  }

  /**
   * Unbinding is skipped when no bind is outstanding; unbindService throws for a connection that
   * is not bound.
   */
  private void unbind() {
    pendingAction = -1;
    if (bound) {
      context.unbindService(connection);
      bound = false;
    }
    service = null;
  }
  
  /**
   * Requires a connected service. Shutdown and listener removal happen before unbind, while the
   * reference is still valid, and the service itself is stopped only if stopMode is allowed.
   */
  final void stopTracking() {
    service.shutdown();
    service.setListener(null);
    listener = null;
    unbind();
    stopServiceFor(RouteAssistanceService.stopMode);
  }
  
  final void applyRoute() {
    // Failures are logged, not rethrown, so an error here never reaches the caller of start or the
    // connection callback.
    try {
      RouteAssistanceService.setRegion(routeName, routeKey);
      service.setListener(listener);
      service.start2(trackListener, routeInfo);
    } catch (Exception ex) {
      Log.e("RouteAssistanceConnector", "Could not start route assistance", ex);
    }
  }
  
  public void release() {
    if (service != null) {
      service.setListener(null);
      listener = null;
    }
    unbind();    
  }
  
  public void start(String name, String key,
                      NavigationSink listener,
                      AssistRouteSource trackListener,
                      TrackRecord routeInfo) {
     routeName = name;
     routeKey = key;
     this.listener = listener;
     this.trackListener = trackListener;
     this.routeInfo = routeInfo;
     if (service != null) {
       applyRoute();
     } else {
       // The service is both started and bound, so it keeps running after release unbinds.
       RouteAssistanceService.setRegion(routeName, routeKey);
       pendingAction = 0;
       Intent serviceIntent = new Intent(context, RouteAssistanceService.class);
       context.startService(serviceIntent);
       serviceIntent = new Intent(context, RouteAssistanceService.class);
       bound = context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
     }
  }
  
  public void resume() {
    if (RouteAssistanceService.isRunning()) {
      if (service != null) {
        stopTracking();
      } else {
        pendingAction = 1;
        Intent serviceIntent = new Intent(context, RouteAssistanceService.class);
        bound = context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
      }
    }
  }
}
