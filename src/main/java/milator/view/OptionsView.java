/*
 * Builds the options screen and runs its save and cancel flow. It inflates the layout, fills every
 * spinner, text field and checkbox from the shared AppSettings instance, and keeps the current
 * values in package-visible fields. SaveClickListener calls readInputs to validate the widgets
 * into those fields, then copies the fields and checkbox states back into the settings.
 * CancelClickListener only notifies. Callers get the widget tree from getView and should register
 * callbacks with the setters; a click with no callback set reports nothing.
 */
package milator.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.io.IOException;

import milator.storage.AppSettings;
import milator.storage.DeviceInfo;
import milator.storage.ProductVariant;
import milator.util.Activity2;
import milator.util.ActivityTable;
import milator.util.CoordinateFormat;
import milator.util.FileUtil;
import milator.util.UrlBuilder;

class OptionsView
{
   /**
    * Used for inflation and for the spinner adapters; it must stay valid while the view exists.
    */
   private Context context;  
   /**
    * Non-null only when buildViews added the debug section; SaveClickListener checks for null
    * before reading it.
    */
   EditText domainField;
   private LinearLayout rootView;
   private View.OnClickListener saveListener;
   private View.OnClickListener cancelListener;
   private Spinner metricSpinner;
   private Spinner skierTypeSpinner;
   private Spinner coordinateTypeSpinner;   
   private EditText weightField;
   private EditText intervalField;
   private EditText emailField;
   private Spinner exportToSpinner;
   /**
    * Item counts of the activity and distance-unit spinners, recorded in buildViews so readInputs
    * can bound-check the selected positions.
    */
   private int skierTypeCount;
   private int metricCount;
   private EditText sensitivityField;
   OptionsCallback saveCallback;
   OptionsCallback cancelCallback;

   AppSettings settings;
   
   /**
    * These positions must match the order of the exportTypes array built in buildViews: index 0 is
    * "Via Email" and index 1 is "SDCard".
    */
   private static short sdCardExportIndex = 1; 
   private static short emailExportIndex = 0;
   
   /**
    * Values seeded from the settings in buildViews and overwritten by readInputs.
    * SaveClickListener writes them back to the settings.
    */
   int metricIndex;
   int skierTypeIndex;
   int coordinateTypeIndex;
   double weight;
   short interval;
   private int sensitivity;
   String email;
   boolean exportToSdCard;

   /**
    * Inclusive bounds for the interval field. For example, 1 and 6 pass, while 0 and 7 are
    * rejected.
    */
   private static short minInterval = 1;
   private static short maxInterval = 6;
   
   public OptionsView(Context androidContext)
   {
      this.context = androidContext;   
      // Cleared before buildViews runs, because buildViews assigns it only in debug mode.
      this.domainField = null;
      settings = AppSettings.getInstance();
      saveListener = new SaveClickListener(this);
      cancelListener = new CancelClickListener(this);
      buildViews();
      
      // Cleared after the widgets are built. The buttons only use the callbacks on a later click,
      // so the setters can be called at any time before then.
      saveCallback = null;
      cancelCallback = null;
   }
   
   private void buildViews()
   {
      LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Inflated with a null parent, so the root's own layout_ attributes from the XML are not
      // applied here.
      rootView = (LinearLayout)inflater.inflate(LayoutIds.options_view, null);

      // In debug mode an extra section is inflated, given full width and wrapped height, and
      // appended to the container inside the root. It supplies the domain field.
      if (FileUtil.debugMode)
      {
         LinearLayout secondView = (LinearLayout)inflater.inflate(LayoutIds.debug_opt_views, null);
         LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
         secondView.setLayoutParams(lp);
         this.domainField = (EditText)secondView.findViewById(ViewIds.domain);
         LinearLayout containerLayout = (LinearLayout)rootView.findViewById(ViewIds.allViewsContainer);
         containerLayout.addView(secondView);
      }

      metricSpinner = (Spinner)rootView.findViewById(ViewIds.metric);
      String[] distUnits = settings.getDistanceUnits();
      // The spinner positions map directly to the stored unit index, so the adapter must keep the
      // array order returned by getDistanceUnits.
      metricCount = distUnits.length;
      ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, distUnits);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      metricSpinner.setAdapter(adapter);
      metricIndex = settings.getUnits();
      // Any exception from setSelection, for example because of a stored index the adapter does
      // not accept, is ignored, and the spinner keeps its current selection.
      try{ metricSpinner.setSelection(metricIndex); }catch(Exception e){}

      weightField = (EditText)rootView.findViewById(ViewIds.weight);
      weight = settings.getWeight();
      // String concatenation formats the double as Double.toString does, so a stored 70 shows as
      // "70.0". readInputs parses this text back with Double.parseDouble.
      String weightString = "" + weight;
      weightField.setText(weightString);

      Activity2[] activities =
         ActivityTable.getInstance().getActivities();
      // Names are copied in table order, so spinner position i stands for activities[i]. That
      // position is saved as the type index.
      skierTypeCount = activities.length;
      String[] milatorTypes = new String[skierTypeCount];
      for (int i = 0; i < skierTypeCount; i++)
      {
         milatorTypes[i] = activities[i].name;
      }
      skierTypeSpinner = (Spinner)rootView.findViewById(ViewIds.skiertype);
      ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, milatorTypes);
      adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      skierTypeSpinner.setAdapter(adapter2);
      skierTypeIndex= settings.getType();
      try{ skierTypeSpinner.setSelection(skierTypeIndex); }catch(Exception e){}
      
      coordinateTypeSpinner = (Spinner)rootView.findViewById(ViewIds.coordinatetype);
      // The spinner positions are validated against DEGREE_FORMATS.length in readInputs.
      ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, CoordinateFormat.DEGREE_FORMATS);
      adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      coordinateTypeSpinner.setAdapter(adapter3);
      coordinateTypeIndex  = settings.getCoords();
      try{ coordinateTypeSpinner.setSelection(coordinateTypeIndex); }catch(Exception e){}

      intervalField = (EditText)rootView.findViewById(ViewIds.interval);
      interval = settings.getInterval();
      String intervalString = "" + interval;
      intervalField.setText(intervalString);

      emailField = (EditText)rootView.findViewById(ViewIds.email);
      email = settings.getEmail();
      emailField.setText(email);

      String[] exportTypes;

      // The order matters: sdCardExportIndex and emailExportIndex refer to these positions.
      exportTypes = new String[2];
      exportTypes[0] = "Via Email";
      exportTypes[1] = "SDCard";

      exportToSpinner = (Spinner)rootView.findViewById(ViewIds.exportto);
      ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,  exportTypes);
      adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      exportToSpinner.setAdapter(adapter4);
      exportToSdCard = settings.isExportFile();
      // The stored boolean is turned into a spinner position. Any exception is swallowed, as with
      // the other spinners.
      try{
            if(exportToSdCard)
               exportToSpinner.setSelection(sdCardExportIndex);
            else
               exportToSpinner.setSelection(emailExportIndex);            
         }
		 catch(Exception e)
         {
            //Do nothing;
         }
          
 
      // sensitivity
      sensitivity = settings.getMove();
      this.sensitivityField = (EditText)rootView.findViewById(ViewIds.sensitivity);
      // The sensitivity value is shown here, but readInputs does not parse this field back.
      this.sensitivityField.setText("" + this.sensitivity);

       showVertStatsCheck = (CheckBox)rootView.findViewById(ViewIds.showvertstats);
       boolean showVertStats = settings.isShowVert();
       showVertStatsCheck.setChecked(showVertStats);
       
       enableDigitalZoomCheck = (CheckBox)rootView.findViewById(ViewIds.enabledigitalzoom);
       boolean enableDigitalZoom = settings.isDzFlag();
       enableDigitalZoomCheck.setChecked(enableDigitalZoom);

       voicePromptsCheck = (CheckBox)rootView.findViewById(ViewIds.enablevoiceprompts);
       boolean enableVoicePrompts = settings.isVpFlag();
       voicePromptsCheck.setChecked(enableVoicePrompts);
       voicePromptsCheck.setVisibility(View.VISIBLE);

       showLatLonCheck = (CheckBox)rootView.findViewById(ViewIds.showlatlon);
       boolean showLatLon = settings.isSlFlag();
       showLatLonCheck.setChecked(showLatLon);
       
       courseUpDisabledCheck = (CheckBox)rootView.findViewById(ViewIds.courseupdisabled);
       boolean courseUpDisabled = settings.isCdFlag();  
       courseUpDisabledCheck.setChecked(courseUpDisabled);
       
       backlitOnAllowedCheck = (CheckBox)rootView.findViewById(ViewIds.backlitonallowed);
       boolean backlitOnAllowed = settings.isBlFlag();
       backlitOnAllowedCheck.setChecked(backlitOnAllowed);
       
       if(ProductVariant.isPlaybookHd())
       {
          // For this product variant, a suffix is appended to the checkbox's existing label text.
          String lblString = "" + backlitOnAllowedCheck.getText().toString() + "(BB 10 and higher only)"; 
          backlitOnAllowedCheck.setText(lblString);
       }
       
       bearingToCenterCheck = (CheckBox)rootView.findViewById(ViewIds.bearingtocenter);
       boolean bearingToCenter = settings.isBcFlag();
       bearingToCenterCheck.setChecked(bearingToCenter);
       
       disableRealtimeTrackCheck = (CheckBox)rootView.findViewById(ViewIds.disablerealtimetrackoverlay);
       boolean realtimeTrack = settings.isRtFlag();
       disableRealtimeTrackCheck.setChecked(realtimeTrack);

       enableDebugOptsCheck = (CheckBox)rootView.findViewById(ViewIds.enabledebugopts);
       boolean enableDebugOpts = settings.isLifelongValue();
       enableDebugOptsCheck.setChecked(enableDebugOpts);

       disableEdgeTextCheck = (CheckBox)rootView.findViewById(ViewIds.disableedgetext);
       boolean negElevOption = settings.isNegElevOption();
       disableEdgeTextCheck.setChecked(negElevOption);

       enableBackgroundMapCheck = (CheckBox)rootView.findViewById(ViewIds.enablebackgroundmap);
       // The checkbox is ticked for any stored value other than -1. SaveClickListener writes 0
       // when it is ticked and -1 when it is not.
       boolean map = settings.getMoveAlt() != -1;
       enableBackgroundMapCheck.setChecked(map);
       enableBackgroundMapCheck.setVisibility(View.VISIBLE);

      // Both buttons share listeners created in the constructor, and those listeners reach back
      // into this object through its package-visible fields.
      Button saveButton = (Button)rootView.findViewById(ViewIds.save);
      saveButton.setOnClickListener(saveListener);

      Button cancelButton = (Button)rootView.findViewById(ViewIds.cancel);
      cancelButton.setOnClickListener(cancelListener);
   }
   
   public View getView()
   {
     return rootView;
   }

   
   /**
    * Validates the widgets in a fixed order: metric, activity type, coordinate format, weight,
    * interval, email, export target. It throws an IOException at the first failure. Fields
    * assigned before the failing step keep their new values, and later fields keep their old ones.
    */
   final void readInputs() throws IOException
   {
      int metricSelected = metricSpinner.getSelectedItemPosition();
      // getSelectedItemPosition returns -1 when nothing is selected, so a negative position is
      // rejected along with positions at or beyond the item count.
      if ((metricSelected < 0) || (metricSelected >= metricCount))
      {
         throw new IOException ("Invalid metric type.");
      }
      metricIndex = metricSelected;
      
      int skierTypeSelected = skierTypeSpinner.getSelectedItemPosition();
      if ((skierTypeSelected < 0) || (skierTypeSelected >= skierTypeCount))
      {
         throw new IOException ("Invalid ski racer type.");
      }
      this.skierTypeIndex = skierTypeSelected;
      
      int coordinateTypeSelected = coordinateTypeSpinner.getSelectedItemPosition();
      if ((coordinateTypeSelected < 0) ||
         (coordinateTypeSelected >= CoordinateFormat.DEGREE_FORMATS.length))
      {
         throw new IOException ("Invali coordinate type");
      }
      coordinateTypeIndex = coordinateTypeSelected;
      
      String weightString = weightField.getText().toString();
      // Both a parse failure and a negative value reach the catch, which rethrows "Invalid
      // weight." For example, "abc" and "-5" give the same message, while "0" is accepted.
      try
      {
         double tempWeight = Double.parseDouble(weightString);
         if (tempWeight < 0)
         {
            throw new IOException ("Invalid weight.");
         }
         this.weight = tempWeight;
      }
      catch (Exception e)
      {
         throw new IOException ("Invalid weight.");
      }
      
      // The text is trimmed before parsing, because Short.parseShort does not accept surrounding
      // spaces.
      String intervalString = intervalField.getText().toString().trim();
      try
      {
         // Parsed in base 10. Text such as "70000" overflows a short and throws
         // NumberFormatException. "7" parses but fails the range check.
         short tempInterval = Short.parseShort(intervalString, 10);        
         if ((tempInterval < minInterval) || (tempInterval > maxInterval))
         {
            throw new IOException ("Interval should be between " + minInterval + 
               " and " + maxInterval + "seconds.");
         }
         this.interval = tempInterval;
      }
      catch (Exception e)
      {
         // The message is the caught exception's toString. A range failure therefore reaches the
         // user prefixed with "java.io.IOException: ", and a parse failure with the
         // NumberFormatException text.
         throw new IOException (e.toString());
      }

      String emailString = emailField.getText().toString();
      // An empty field leaves the email loaded from the settings unchanged. Only non-empty text is
      // trimmed, validated and stored.
      if ((emailString != null) && !emailString.equals("")) {
         emailString = emailString.trim();     
         if ((UrlBuilder.isValidEmail(emailString) == false)) 
         {           
            throw new IOException ("Email address is invalid.");        
         }
         this.email = emailString;
      }
      
      // Choosing the SD card requires mounted external storage and otherwise throws. Any other
      // position, including -1, means export via email.
      int exportSdOption= exportToSpinner.getSelectedItemPosition();
      if(exportSdOption == sdCardExportIndex)
      {
         if(!DeviceInfo.isExternalStorageMounted())
            throw new IOException("SDCard not found!! This device does not have SDCard");
         else
            this.exportToSdCard = true;
      }
      else
      {
         this.exportToSdCard = false;
      }
   }
   
   /**
    * Registers the receiver for both save outcomes: validation errors and success.
    */
   public void setSaveCallback(OptionsCallback saveCallback)
   {
      this.saveCallback = saveCallback;
   }

   public void setCancelCallback(OptionsCallback cancelCallback)
   {
      this.cancelCallback = cancelCallback;
   }

   /**
    * Package-visible so that SaveClickListener can read isChecked directly. All are assigned in
    * buildViews, and each is initialised from its own settings flag.
    */
   CheckBox showVertStatsCheck; 
   CheckBox enableDigitalZoomCheck;
   CheckBox voicePromptsCheck;
   CheckBox showLatLonCheck;
   CheckBox courseUpDisabledCheck;
   CheckBox backlitOnAllowedCheck;
   CheckBox bearingToCenterCheck;
   CheckBox disableRealtimeTrackCheck;
   CheckBox enableDebugOptsCheck;
   CheckBox disableEdgeTextCheck;
   CheckBox enableBackgroundMapCheck;
}
