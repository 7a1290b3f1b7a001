/*
 * Dialog content for a point of interest, shown in one of two modes. showPoiText displays
 * read-only text lines, and showEditor shows latitude and longitude inputs that match the
 * coordinate format from AppSettings. parseCoordinates reads the same setting, converts the
 * visible fields into numbers and stores them as floats. On a parse error it reports through the
 * activity's dialogs. getLatitude and getLongitude return NaN until a parse succeeds, so callers
 * should call parseCoordinates first and check its result.
 */
package milator.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import milator.storage.AppSettings;
import milator.util.CoordinateFormat;

class PoiInfoDialog
{
   public static int MODE_NONE = -1;
   public static int MODE_DEGREES = 0;
   private TextView thirdLine;
   private TextView firstLine;
   private TextView secondLine;
   
   /**
    * Serves as the Context for inflation and adapters, and shows the error dialogs when parsing
    * fails.
    */
   private ActivityWithBuiltInDialogs activity;
   private View dialogView;
   private TextView helpLine;
   private EditText nameField;

   /**
    * These two layouts alternate. showEditor shows editingLayout, showPoiText shows
    * autoFilledLayout, and each hides the other.
    */
   private View editingLayout;
   private View autoFilledLayout;
   
   private EditText latDegreeField;
   private EditText latMinuteField;
   private EditText latSecondField;
   private Spinner latHemisSpinner;
   
   private View latMinuteLayout;
   private View latSecondLayout;
   private View latHemisLayout;
   
   private EditText lonDegreeField;
   private EditText lonMinuteField;
   private EditText lonSecondField;
   private Spinner lonHemisSpinner;
   
   private View lonMinuteLayout;
   private View lonSecondLayout;
   private View lonHemisLayout;
   
   /**
    * Stays NaN until parseCoordinates reaches its end. A failed parse leaves the previous values
    * unchanged.
    */
   private float latitude = Float.NaN;
   private float longitude = Float.NaN;
   
   PoiInfoDialog(ActivityWithBuiltInDialogs activity)
   {
      this.activity = activity;
      buildViews();
   }

   /**
    * Narrows the parsed coordinates to float storage; only parseCoordinates calls this.
    */
   private void setCoordinates(float latitude, float longitude)
   {
      this.latitude = latitude;
      this.longitude = longitude;
   }
   
   /**
    * Called once from the constructor. It looks up every widget in the poi_info layout and sets up
    * the two hemisphere spinners.
    */
   void buildViews()
   {
      LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      dialogView = inflater.inflate(LayoutIds.poi_info, null);
      
      helpLine = (TextView)dialogView.findViewById(ViewIds.helpline);
      nameField = (EditText)dialogView.findViewById(ViewIds.name); 
      
      autoFilledLayout = dialogView.findViewById(ViewIds.autofilledlayout);
      firstLine = (TextView)dialogView.findViewById(ViewIds.firstline);
      secondLine = (TextView)dialogView.findViewById(ViewIds.secondline);
      thirdLine = (TextView)dialogView.findViewById(ViewIds.thirdline);
      
      editingLayout = dialogView.findViewById(ViewIds.editinglayout);
      
      latDegreeField = (EditText)dialogView.findViewById(ViewIds.latdegree);
      latMinuteLayout = dialogView.findViewById(ViewIds.latminutelayout);
      latMinuteField = (EditText)dialogView.findViewById(ViewIds.latminute);
      latSecondLayout = dialogView.findViewById(ViewIds.latsecondlayout);
      latSecondField = (EditText)dialogView.findViewById(ViewIds.latsecond);
      latHemisLayout = dialogView.findViewById(ViewIds.lathemislayout);
      latHemisSpinner = (Spinner)dialogView.findViewById(ViewIds.lathemisselection);
      ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, 
         android.R.layout.simple_spinner_item, CoordinateFormat.LAT_HEMISPHERES);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      latHemisSpinner.setAdapter(adapter);
      // The latitude picker defaults to its first entry and the longitude picker to its second.
      // These positions are passed to the parse methods as they are.
      latHemisSpinner.setSelection(0);
      
      lonDegreeField = (EditText)dialogView.findViewById(ViewIds.londegree);
      lonMinuteLayout = dialogView.findViewById(ViewIds.lonminutelayout);
      lonMinuteField = (EditText)dialogView.findViewById(ViewIds.lonminute);
      lonSecondLayout = dialogView.findViewById(ViewIds.lonsecondlayout);
      lonSecondField = (EditText)dialogView.findViewById(ViewIds.lonsecond);
      lonHemisLayout = dialogView.findViewById(ViewIds.lonhemislayout);
      lonHemisSpinner = (Spinner)dialogView.findViewById(ViewIds.lonhemisselection);
      ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(activity, 
         android.R.layout.simple_spinner_item, CoordinateFormat.LON_HEMISPHERES);
      adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      lonHemisSpinner.setAdapter(adapter2);
      lonHemisSpinner.setSelection(1);
   }
   
   /**
    * The coordinate format is read on every call, so a format changed in the options takes effect
    * the next time the editor opens. A format value other than 0, 1 or 2 leaves the minute, second
    * and hemisphere rows as they were.
    */
   public void showEditor(String helpText)
   {
      autoFilledLayout.setVisibility(View.GONE);
      editingLayout.setVisibility(View.VISIBLE);
      helpLine.setText(helpText);
      
      AppSettings settings = AppSettings.getInstance();
      int coords = settings.getCoords();
      // In format 0 only the degree fields stay visible, matching the parseDegrees branch in
      // parseCoordinates, which reads no hemisphere spinner.
      if (coords == 0)
      {
         // degrees only
         latMinuteLayout.setVisibility(View.GONE);
         lonMinuteLayout.setVisibility(View.GONE);
         latSecondLayout.setVisibility(View.GONE);
         lonSecondLayout.setVisibility(View.GONE);
         latHemisLayout.setVisibility(View.GONE);
         lonHemisLayout.setVisibility(View.GONE);
      }
      else if (coords == 2)
      {
         // degrees and minutes
         latMinuteLayout.setVisibility(View.VISIBLE);
         lonMinuteLayout.setVisibility(View.VISIBLE);
         latSecondLayout.setVisibility(View.GONE);
         lonSecondLayout.setVisibility(View.GONE);
         latHemisLayout.setVisibility(View.VISIBLE);
         lonHemisLayout.setVisibility(View.VISIBLE);
      }
      else if (coords == 1)
      {
         // degrees, minutes and seconds
         latMinuteLayout.setVisibility(View.VISIBLE);
         lonMinuteLayout.setVisibility(View.VISIBLE);
         latSecondLayout.setVisibility(View.VISIBLE);
         lonSecondLayout.setVisibility(View.VISIBLE);
         latHemisLayout.setVisibility(View.VISIBLE);
         lonHemisLayout.setVisibility(View.VISIBLE);
      }
   }
   
   /**
    * The coordinates are formatted by float string conversion, so 45.5 becomes "45.5". A NaN
    * elevation leaves the third line empty, while 1234.5 shows as "1234.5".
    */
   public void showPoi(String helpText, String name, float latitude, 
      float longitude, float elevation)
   {
      String elevString = (!Float.isNaN(elevation)) ? "" + elevation : "";
      showPoiText(helpText, name, "" + latitude, "" + longitude,
         elevString);
   }
   
   /**
    * Switches to read-only mode. The name still goes into the editable name field, so it stays
    * editable in this mode too.
    */
   public void showPoiText(String helpText, String name, String line1, 
      String line2, String line3)
   {
      editingLayout.setVisibility(View.GONE);
      autoFilledLayout.setVisibility(View.VISIBLE);
      helpLine.setText(helpText);
      nameField.setText(name);
      firstLine.setText(line1);
      secondLine.setText(line2);
      thirdLine.setText(line3);
   }
   
   public View getView()
   {
      return dialogView;
   }
   
   /**
    * Chooses the parser from the same coordinate format that showEditor uses. Each branch catches
    * any exception, shows its toString in a message dialog, calls showDialog(1) and returns false
    * without touching the stored coordinates. For a format value other than 0, 1 or 2, no branch
    * runs, so NaN is stored and the method returns true.
    */
   public boolean parseCoordinates()
   {
      AppSettings settings = AppSettings.getInstance();
      int coords = settings.getCoords();
      
      double latitude = Double.NaN;
      double longitude = Double.NaN;
      
      if (coords == 0)
      {
         try
         {
            // The boolean argument is true for latitude and false for longitude, in every branch.
            latitude = CoordinateFormat.parseDegrees(latDegreeField.getText().toString(), true);
            longitude = CoordinateFormat.parseDegrees(lonDegreeField.getText().toString(), false);
         }
         catch (Exception e)
         {
            String errMsg = e.toString();
            activity.showMessageDialog("Error", errMsg, (DialogInterface.OnClickListener)null);
            activity.showDialog(1);
            return false;
         }
      }
      else if (coords == 2)
      {
         try
         {
            String latDegreeString = latDegreeField.getText().toString();
            String lonDegreeString = lonDegreeField.getText().toString();
            String latMinuteString = latMinuteField.getText().toString();
            String lonMinuteString = lonMinuteField.getText().toString();
            // These are raw spinner positions, so -1 is passed through when nothing is selected.
            int latHemis = latHemisSpinner.getSelectedItemPosition();
            int lonHemis = lonHemisSpinner.getSelectedItemPosition();

            latitude = CoordinateFormat.parseDegreesMinutes(latDegreeString, latMinuteString,
               latHemis, true);
            longitude = CoordinateFormat.parseDegreesMinutes(lonDegreeString, lonMinuteString,
               lonHemis, false);
         }
         catch (Exception e) 
         {
            String errMsg = e.toString();
            activity.showMessageDialog("Error", errMsg, (DialogInterface.OnClickListener)null);
            activity.showDialog(1);
            return false;
         }
      }
      else if (coords == 1)
      {
         try
         {
            String latDegreeString = latDegreeField.getText().toString();
            String lonDegreeString = lonDegreeField.getText().toString();
            String latMinuteString = latMinuteField.getText().toString();
            String lonMinuteString = lonMinuteField.getText().toString();
            String latSecondString = latSecondField.getText().toString();
            String lonSecondString = lonSecondField.getText().toString();
            int latHemis = latHemisSpinner.getSelectedItemPosition();
            int lonHemis = lonHemisSpinner.getSelectedItemPosition();

            // Format 1 also reads the seconds fields, which showEditor makes visible only for this
            // value.
            latitude = CoordinateFormat.parseDegreesMinutesSeconds(latDegreeString, latMinuteString,
               latSecondString, latHemis, true);
            longitude = CoordinateFormat.parseDegreesMinutesSeconds(lonDegreeString, lonMinuteString,
               lonSecondString, lonHemis, false);
         }
         catch (Exception e) 
         {
            String errMsg = e.toString();
            activity.showMessageDialog("Error", errMsg, (DialogInterface.OnClickListener)null);
            activity.showDialog(1);
            return false;
         }
      }
      // Runs only after a branch succeeded or no branch applied. The double results are narrowed
      // to float here, which loses precision beyond float range.
      setCoordinates((float)latitude, (float)longitude);
      return true;
   }
   
   /**
    * Returns NaN until parseCoordinates has succeeded, or after it ran with a coordinate format it
    * does not handle.
    */
   public float getLatitude()
   {
      return this.latitude;
   }
   
   public float getLongitude()
   {
      return this.longitude;
   }
}
