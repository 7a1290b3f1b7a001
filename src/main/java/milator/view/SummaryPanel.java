/*
 * Shows a track's statistics as labelled rows in an inflated summary layout, with a footer naming
 * the units. setTrack stores the stats and refresh rebuilds the content. Refresh clears both
 * panels, adds the distance, time, average speed, max speed and pace rows, adds a vertical row
 * when the settings enable it, and finally adds the footer. Each row view is inflated once and
 * then reused, so later refreshes only update its value text. Units and number formats come from
 * the AppSettings singleton, and getView returns the root layout for embedding.
 */
package milator.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import milator.stats.TrackStats;
import milator.storage.AppSettings;
import milator.util.DateUtil;

public class SummaryPanel {

  /**
   * Each row view field starts null, is created on first use by fillRow, and is then kept so
   * refresh can reuse it.
   */
  private View maxSpeedView;

  private View avgSpeedView;

  private View distanceView;

  private View paceView;

  private View verticalView;

  private View timeView;

  private TextView footerText;

  /**
   * Stats to display; while null, refresh leaves both panels empty.
   */
  private TrackStats track;

  private LinearLayout rootLayout;

  private LinearLayout contentLayout;

  private LinearLayout footerLayout;

  private LayoutInflater inflater;

  /**
   * The singleton is fetched once, but its units and flags are read again on every refresh.
   */
  AppSettings units = AppSettings.getInstance();

  /**
   * Inflates the summary layout with no parent, so the caller must add the result of getView to a
   * container.
   */
  public SummaryPanel(Context context) {
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    rootLayout = (LinearLayout) inflater.inflate(LayoutIds.summary_view, null);
    contentLayout = (LinearLayout) rootLayout.findViewById(ViewIds.contentPanel);
    footerLayout = (LinearLayout) rootLayout.findViewById(ViewIds.footerPanel);
  }

  /**
   * Fill the text field with summary item name, value pair. Add to passed view.
   * If passed view is null, create it.
   */
  private View fillRow(View view, String title, String value, int titleColor) {
    // Title and colour are set only on first inflation. Later calls with an existing view change
    // only the value text, so a different title passed then is ignored.
    if (view == null) {
      view = inflater.inflate(LayoutIds.summary_line, null);

      //subtitle color is passed
      TextView tv1 = (TextView) view.findViewById(ViewIds.leftText);
      tv1.setTextColor(titleColor);
      tv1.setText(title);
    }
    TextView tv2 = (TextView) view.findViewById(ViewIds.rightText);
    tv2.setText(value);
    return view;
  }

  private void addFooter(View footer) {
    footerLayout.addView(footer);
  }

  private View buildDistanceRow() {
    View row = null;
    if (track != null) {
      String distance = units.formatSpeed(track.distance);
      String distInUnit = distance + " " + units.getDistanceUnitName();
      distanceView = fillRow(distanceView, "Distance", distInUnit, Color.BLACK);
      row = distanceView;
    }
    return row;
  }

  private View buildTimeRow() {
    View row = null;
    if (track != null) {
      long msecs = track.duration;
      String timeValue = DateUtil.formatHms(msecs);
      timeView = fillRow(timeView, "Time", timeValue, Color.BLACK);
      row = timeView;
    }
    return row;
  }

  private View buildMaxSpeedRow() {
    View row = null;
    if (track != null) {
      String maxValue = units.formatSpeedNumber((double) track.maxSpeed);
      String maxSpeedInUnit = maxValue + " " + units.getSpeedUnitName();
      maxSpeedView = fillRow(maxSpeedView, "Max Speed", maxSpeedInUnit, Color.BLACK);
      row = maxSpeedView;
    }
    return row;
  }

  private View buildAvgSpeedRow() {
    View row = null;
    if (track != null) {
      String avgValue = units.formatSpeedNumber((double) track.avgSpeed);
      String avgSpeedInUnit = avgValue + " " + units.getSpeedUnitName();
      avgSpeedView = fillRow(avgSpeedView, "Avg Speed", avgSpeedInUnit, Color.BLACK);
      row = avgSpeedView;
    }
    return row;
  }

  private View buildVerticalRow() {
    View row = null;
    if (track != null) {
      // Vertical is the altitude range made non-negative by abs. For example, max 120 and min 80
      // give 40 before unit formatting.
      float vertHt = Math.abs(track.maxAltitude - track.minAltitude);
      String vertInUnit = units.formatAltitude((double) vertHt);
      vertInUnit += " " + units.getHeightUnit();
      verticalView = fillRow(verticalView, "Vertical", vertInUnit, Color.BLACK);
      row = verticalView;
    }
    return row;
  }

  private View buildPaceRow() {
    View row = null;
    if (track != null) {
      double distMeters = track.distance;
      long msec = track.duration;
      // Both pace strings come from the same distance and duration. The second one is shown in
      // brackets, followed by the speed unit name.
      final String paceValue = units.formatPace(distMeters, msec);
      final String paceInUnits = units.formatPaceValue(distMeters, msec);
      final String pace = paceValue + " ( " + paceInUnits + " " + units.getSpeedUnitName() + " ) ";
      paceView = fillRow(paceView, "Pace", pace, Color.BLACK);
      row = paceView;
    }
    return row;
  }

  private String buildFooterText() {
    // The footer always names the distance and speed units. It adds the height unit only when
    // vertical display is on, which matches whether refresh adds the vertical row.
    String footer = "Dist in " + units.getDistanceUnitName() + ", speed in " + units.getSpeedUnitName();
    if (units.isShowVert()) {
      footer += ", Vert in " + units.getHeightUnit();
    }
    return footer;
  }

  /**
   * Creates a text line meant to be used as a footer
   * for summary items
   * Invoked lazily as needed, but built after summary
   * items built
   */
  private TextView getFooterView() {
    // The footer view is created once and reused, but its text is rebuilt on every call so unit
    // changes show up.
    if (footerText == null) {
      footerText = createTextLine(false);
      footerText.setGravity(Gravity.CENTER);
      footerText.setBackgroundColor(Color.GRAY);
    }
    if (footerText != null) {
      String footer = buildFooterText();
      footerText.setText(footer);
    }
    return footerText;
  }

  /**
   * Creates a single text line with a divider below it
   */
  TextView createTextLine(boolean isFullWidth) {
    TextView view;
    // isFullWidth only switches gravity to left and vertically centred; otherwise the platform
    // layout's own gravity stays.
    view = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, null);
    if (isFullWidth) {
      view.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }
    view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, android.R.drawable.divider_horizontal_dim_dark);
    return view;
  }

  /**
   * Rebuilds the total layout
   */
  public void refresh() {
    // Both panels are cleared first so the reused row and footer views have no parent when added
    // again. Adding a view that still has a parent throws on Android.
    this.contentLayout.removeAllViews();
    this.footerLayout.removeAllViews();
    if (track == null) {
      //everything already cleared
      return;
    }
    
    View v = buildDistanceRow();
    if (v != null) {
      this.contentLayout.addView(v);
    }
    v = buildTimeRow();
    if (v != null) {
      this.contentLayout.addView(v);
    }
    v = buildAvgSpeedRow();
    if (v != null) {
      this.contentLayout.addView(v);
    }
    v = buildMaxSpeedRow();
    if (v != null) {
      this.contentLayout.addView(v);
    }
    v = buildPaceRow();
    if (v != null) {
      this.contentLayout.addView(v);
    }
    // The vertical row is built only when enabled, so its cached view is left unchanged while
    // hidden.
    if (units.isShowVert()) {
      v = buildVerticalRow();
      if (v != null) {
        this.contentLayout.addView(v);
      }
    }
    TextView footer = getFooterView();
    if (footer != null) {
      addFooter(footer);
    }
  }

  /**
   * Takes effect only on the next refresh call.
   */
  public void setTrack(TrackStats track) {
    this.track = track;
  }

  View getView() {
    return rootLayout;
  }

}
