/*
 * Task handed to the export progress dialog; running it stops the export through the controller.
 */
package milator.view;

import milator.util.Task;

class ExportCallback implements Task {
  final TrackExportController owner;
  
  ExportCallback(TrackExportController owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void execute()
  {
    this.owner.stopExport();
  }
}
