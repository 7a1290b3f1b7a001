/*
 * Handles the save button. It calls readInputs to validate the form; on failure it reports the
 * error through the save callback and stops with the settings untouched. On success it copies the
 * parsed values and every checkbox state into AppSettings. In debug mode it may also set the map
 * store host. Finally it persists the options and reports success.
 */
package milator.view;

import android.view.View;
import milator.storage.MapStoreClient;
import milator.util.FileUtil;

class SaveClickListener implements View.OnClickListener
{
   final OptionsView owner;
   
   SaveClickListener(OptionsView owner)
   {
      this.owner = owner;
   }
   
   public void onClick(View v)
   {
      try
      {
         owner.readInputs();
      }
      catch (Exception e)
      {
         // Without a registered save callback, validation errors are dropped silently.
         if (owner.saveCallback != null)
         {
            owner.saveCallback.onFinished(v, true, e.toString());
         }
         // Returning here means that a single invalid field stops all settings writes, including
         // the checkbox flags.
         return;
      }

      // These setters only copy values into AppSettings; nothing is persisted until saveOptions
      // runs at the end.
      owner.settings.setUnits(owner.metricIndex);
      owner.settings.setType(owner.skierTypeIndex);
      owner.settings.setMove(owner.coordinateTypeIndex);
      owner.settings.setWeight(owner.weight);
      owner.settings.setInterval(owner.interval);
      // If the email field was left empty, this writes back the email loaded when the view was
      // built.
      owner.settings.setEmail(owner.email);
      owner.settings.setExportFile(owner.exportToSdCard);
      owner.settings.setShowVert(owner.showVertStatsCheck.isChecked());
      owner.settings.setDzFlag(owner.enableDigitalZoomCheck.isChecked());
      owner.settings.setVpFlag(owner.voicePromptsCheck.isChecked());
      owner.settings.setSlFlag(owner.showLatLonCheck.isChecked());
      owner.settings.setCdFlag(owner.courseUpDisabledCheck.isChecked());
      owner.settings.setBlFlag(owner.backlitOnAllowedCheck.isChecked());
      owner.settings.setBcFlag(owner.bearingToCenterCheck.isChecked());
      owner.settings.setRtFlag(owner.disableRealtimeTrackCheck.isChecked());
      owner.settings.setLifelong(owner.enableDebugOptsCheck.isChecked());
      owner.settings.setNegElevFlag(owner.disableEdgeTextCheck.isChecked());

      // The background-map checkbox is stored as 0 when ticked and -1 when not. OptionsView treats
      // any value other than -1 as ticked.
      if (owner.enableBackgroundMapCheck.isChecked()) {
    	  owner.settings.setMoveValue(0);
      }
      else {
    	  owner.settings.setMoveValue(-1);
      }

      // The host changes only in debug mode, and only when a non-empty domain was entered; empty
      // text keeps the current host.
      if (FileUtil.debugMode)
      {
         if (null != owner.domainField)
         {
            String domain = owner.domainField.getText().toString();
            if ((domain != null) && !domain.equals(""))
            {
               MapStoreClient client = MapStoreClient.getInstance();
               client.setHost(domain);
            }
         }
      }
   
      // Persists only after every setter has run; the success callback follows.
      owner.settings.saveOptions();
      if (owner.saveCallback != null)
      {
         owner.saveCallback.onFinished(v, false, "");
      }
   }
}
