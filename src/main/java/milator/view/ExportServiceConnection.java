/*
 * Receives the bound export service and acts on the controller's state: 0 shows progress and
 * starts an export from the pending fields, 1 shows progress and reattaches to a running export,
 * and any other state only keeps the service reference.
 */
package milator.view;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import milator.network.ServiceBinder2;

class ExportServiceConnection implements ServiceConnection {
  final TrackExportController owner;
  
  ExportServiceConnection(TrackExportController owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onServiceConnected(ComponentName name, IBinder service)
  {
    this.owner.exportService = ((ServiceBinder2)service).getService();
    if (this.owner.state == 0)
    {
      this.owner.showExportProgress(true);
      this.owner.exportService.startExport(this.owner.pendingTracks, this.owner.shareAfterExport, this.owner.showShareDialog);
      this.owner.exportService.setListener(this.owner);
    }
    else if (this.owner.state == 1)
    {
      this.owner.showExportProgress(true);
      this.owner.exportService.setListener(this.owner);
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName name)
  {
    // Clears the reference so that stopExport and cancelExport skip their service calls after a
    // disconnect.
    this.owner.exportService = null;
  }
}
