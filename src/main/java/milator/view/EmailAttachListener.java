/*
 * When the email prompt is confirmed, closes yes/no dialog 2 and mails the exported files as
 * attachments with a fixed body text.
 */
package milator.view;

import android.content.DialogInterface;

import java.util.Enumeration;
import java.util.Vector;

import milator.util.FormPart;

class EmailAttachListener implements DialogInterface.OnClickListener {
  final TrackExportController owner;
  
  EmailAttachListener(TrackExportController owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    try
    {
      this.owner.activity.dismissDialog(2);
    } catch (Exception localException) {
    }
    // Each FormPart from the last export contributes its value, cast to String, as one attachment
    // entry; exportedFiles must already have been set by ExportDoneRunnable.
    Vector attachments = new Vector();
    Enumeration element = this.owner.exportedFiles.elements();
    while (element.hasMoreElements()) {
      FormPart part = (FormPart)element.nextElement();
      attachments.addElement((String)part.value);
    }
    ShareHelper.sendMail(this.owner.activity, null, "GPX route/track/waypoint files attached.", "This email contains compressed GPX files for routes/tracks/waypoints. The file was exported by Harbor Nav app for Android.\n\n\n--\nHarbor Nav - Marine navigation with voice prompts - Never get lost again!!  ( http://harbornav.example )", attachments);
  }
}
