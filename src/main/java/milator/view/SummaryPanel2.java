/*
 * Builds the statistics summary screen from an inflated layout: a content panel with a day count
 * and one line for each trail category, and a footer that names the display units. Callers set
 * data with setTrailStats or setDayStats, then call rebuild, which clears both panels and adds the
 * lines again. Each line view is created once and cached in a field, so later rebuilds only
 * refresh its right-hand text. Number formatting and unit names come from the shared settings
 * instance, so a rebuild after a settings change picks them up.
 */
package milator.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import milator.analysis.CategoryStats;
import milator.analysis.DayCache;
import milator.analysis.Summary;
import milator.storage.AppSettings;
import milator.storage.FeatureTable;
import milator.util.DateUtil;

public class SummaryPanel2 {
    private LinearLayout contentPanel;
    private LinearLayout footerPanel;
    /**
     * Cached line views, one per row; each stays null until the first rebuild that has data for
     * its row, and is reused after that.
     */
    private View liftsView;
    private View runsView;
    private TextView summaryText;
    private View greenView;
    private View blackView;
    private View blueView;
    private View unknownView;
    private View redView;
    private View daysView;
    /**
     * Trail statistics shown by rebuild; when null, only the day row can appear and no footer is
     * added.
     */
    private Summary trailStats;
    /**
     * Set only through setDayStats; setTrailStats clears it.
     */
    private DayCache dayStats;
    private int greenLabelLength = "9 green trails".length();
    /**
     * Shared settings, read for the unit names in the footer text.
     */
    AppSettings units = AppSettings.getInstance();
    private LayoutInflater inflater;

    /** Main markup of the Summary panel. */
    private LinearLayout root;
    
    public SummaryPanel2(Context context) {
        inflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; getRoot exposes it within the package.
        root = (LinearLayout) inflater.inflate(R.layout.summary_view, null);
        contentPanel = (LinearLayout) root.findViewById(R.id.contentPanel);
        footerPanel = (LinearLayout) root.findViewById(R.id.footerPanel);
    }

    /**
     * Inflates a line only when no starter view is given, and sets the left label and its color
     * only then. A reused view keeps its first label and color and only gets new right-hand text.
     * Callers store the returned view back into their cache field.
     */
    private View buildLine(View starter, String leftStr, String rightStr, int color) {
    	View lineView = starter;
        if ( lineView == null ) {
            lineView = inflater.inflate(R.layout.summary_line, null);
            TextView leftText = (TextView)lineView.findViewById(R.id.leftText);
            leftText.setTextColor(color);
            leftText.setText(leftStr);
        }
        
        TextView rightText = (TextView)lineView.findViewById(R.id.rightText);
        rightText.setText(rightStr);
        return lineView;
    }

    
    /**
     * Builds the right-hand text for one category. Lifts get only a count, such as 4 Lifts. Other
     * categories get a count phrase, then distance, max speed, average speed and the formatHms
     * duration, plus vertical when it is enabled; a green count of 3 starts with 3 green trails,
     * followed by a comma and the distance text.
     */
    private String formatStats(CategoryStats stats, short category) {
        int catLen = stats.count;
        String sDist;
        String sMax;
        String sAvg;
        String sTime;
        String retVal;
        StringBuffer pathRec;
        
        if (category == FeatureTable.TYPE_DEFAULT) {
        	retVal = "" + catLen + " Lifts";
        } else {
            pathRec = new StringBuffer();
            if (category == FeatureTable.TYPE_OTHER) {
                pathRec.append(catLen + " Runs");
            } else if (category == FeatureTable.TYPE_GREEN) {
                pathRec.append(catLen + " green trails");
            } else if (category == FeatureTable.TYPE_BLUE) {
                pathRec.append(catLen + " blue trails");
            } else if (category == FeatureTable.TYPE_BLACK) {
                pathRec.append(catLen + " black trails");
            } else if (category == FeatureTable.TYPE_RED) {
                pathRec.append(catLen + " red trails");
            }
            // The unknown category has no count phrase, so its text starts with the distance and
            // no leading comma is added.
            if (category != FeatureTable.TYPE_UNKNOWN) {
                pathRec.append(", ");
            }
            AppSettings appSettings = AppSettings.getInstance();
            sMax = appSettings.formatSpeedNumber((double)stats.maxSpeed);
            sAvg = appSettings.formatSpeedNumber((double)stats.avgSpeed);
            sTime = DateUtil.formatHms(stats.duration);
            // The distance text is followed directly by the distance unit name, with no space
            // between them.
            sDist = appSettings.formatSpeed(stats.distance) + appSettings.getDistanceUnitName();
            
        	// Vertical is appended, with a space before the height unit, only when the settings
        	// show vertical.
        	retVal = pathRec.append(sDist + ", " + sMax + " max, " + sAvg + " avg, " + sTime 
                        + (appSettings.isShowVert() ? ", " + appSettings.formatAltitude((double)stats.vertical) 
                                + " " + appSettings.getHeightUnit() : "")).toString();
        }
        return retVal;
    }
    
    private void addFooter(View footerLine) {
        footerPanel.addView(footerLine);
    }

    /**
     * Each category builder follows one pattern: fetch that category's statistics and return null
     * if there are none, so nothing is added; otherwise create or refresh its cached line.
     */
    private View buildLiftsRow() {
    	CategoryStats stats = trailStats.getLifts();
    	View line = null;
    	if ( stats != null) {
            String retStr = formatStats(stats, FeatureTable.TYPE_DEFAULT);
            liftsView = buildLine(liftsView, "Lifts:", retStr, Color.BLACK);
            line = this.liftsView;
        }	    
    	return line;
    }
    
    private View buildRunsRow() {
    	CategoryStats stats = trailStats.getRun();
    	View line = null;
    	if ( stats != null) {
            String retStr = formatStats(stats, FeatureTable.TYPE_OTHER);
            runsView = buildLine(runsView, "Runs:", retStr, Color.BLACK);
            line = this.runsView;
        }	    
    	return line;
    }
    
    /**
     * The left label uses the trail color from ColorScheme; lifts, runs and days use black.
     */
    private View buildGreenRow() {
    	CategoryStats stats = trailStats.getGreen();
    	View line = null;
    	if ( stats != null) {
            String retStr = formatStats(stats, FeatureTable.TYPE_GREEN);
            greenView = buildLine(greenView, "Green Trails:", retStr, ColorScheme.TRAIL_GREEN);
            line = this.greenView;
        }
    	return line;
    }
    
    private View buildBlueRow() {
    	CategoryStats stats = trailStats.getBlue();
    	View line = null;
    	if ( stats != null) {
            String retStr = formatStats(stats, FeatureTable.TYPE_BLUE);
            blueView = buildLine(blueView, "Blue Trails:", retStr, ColorScheme.TRAIL_BLUE);
            line = this.blueView;
        }
    	return line;
    }
    
    private View buildBlackRow() {
    	CategoryStats stats = trailStats.getBlack();
    	View line = null;
    	if ( stats != null) {
            String retStr = formatStats(stats, FeatureTable.TYPE_BLACK);
            blackView = buildLine(blackView, "Black Trails:", retStr, ColorScheme.TRAIL_BLACK);
            line = this.blackView;
        }
    	return line;
    }
    
    private View buildUnknownRow() {
    	CategoryStats stats = trailStats.getUnknown();
    	View line = null;
    	if ( stats != null) {
            String retStr = formatStats(stats, FeatureTable.TYPE_UNKNOWN);
            unknownView = buildLine(unknownView, "Unknown:", retStr, ColorScheme.TRAIL_UNKNOWN);
            line = this.unknownView;
        }
    	return line;
    }
    
    private View buildRedRow() {
    	CategoryStats stats = trailStats.getRed();
    	View line = null;
    	if ( stats != null) {
            String retStr = formatStats(stats, FeatureTable.TYPE_RED);
            redView = buildLine(redView, "Red Trails:", retStr, ColorScheme.TRAIL_RED);
            line = this.redView;
        }
    	return line;
    }
    
    /**
     * Uses the day cache's count, giving text such as 12 days.
     */
    private View buildDaysRow() {
    	View line = null;
    	if ( dayStats != null) {
            String retStr = "" + dayStats.getDayCount() + " days";
            daysView = buildLine(daysView, "Days:", retStr, Color.BLACK);
            line = this.daysView;
        }
    	return line;
    }
    
    /**
     * Produces text such as Dist in <distance unit>, speed in <speed unit>, with Vert in <height
     * unit> appended when vertical is shown.
     */
    private String describeUnits() {
        String retVal;

        retVal = "Dist in " + units.getDistanceUnitName() + ", speed in "
                + units.getSpeedUnitName();
        
        if ( units.isShowVert() ) {
            retVal += ", Vert in " + units.getHeightUnit();
        }
        
        return retVal;
    }
    
    /**
     * Creates the footer text view once, centered on gray; each call rewrites its unit text, so a
     * settings change shows on the next rebuild.
     */
    private TextView buildSummaryText() {
    	if ( summaryText == null ) {
    	    summaryText = createTextView(false);
    	    summaryText.setGravity(Gravity.CENTER);
    	    summaryText.setBackgroundColor(Color.GRAY);
    	}

        if ( summaryText != null) {
    	    String unitText = describeUnits();
            summaryText.setText(unitText);
        }

        return summaryText;
    }

    /**
     * Inflates a platform single-line list row without a parent and puts a dim divider drawable
     * below its text; the flag only switches the gravity to left and vertically centered.
     */
    TextView createTextView(boolean bold ) {

    	TextView view = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, null);

    	if ( bold ) {
    		view.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
    	} 

    	view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, android.R.drawable.divider_horizontal_dim_dark);
    	
    	return view;
    }
    
    public void rebuild() {
        // Cached line views are still children of these panels from the last rebuild; removing all
        // views first detaches them so they can be added again, since a view that still has a
        // parent cannot be added.
        contentPanel.removeAllViews();
        footerPanel.removeAllViews();

        View line = null;

        // Lines are added in this order: days, lifts, runs, black, blue, green, unknown, red; a
        // null line is skipped.
        if (dayStats != null) {
        	line = buildDaysRow();
        	if ( line != null ) {
                contentPanel.addView(line);
            }
        }

        if (trailStats != null) {
        	line = buildLiftsRow();
        	if  (line != null ) {
                contentPanel.addView(line);
            }
        	
        	line = buildRunsRow();
        	if  (line != null ) {
        		contentPanel.addView(line);
        	}

        	line = buildBlackRow();
        	if  (line != null ) {
        		contentPanel.addView(line);
        	}
        	
        	line = buildBlueRow();
        	if  (line != null ) {
        		contentPanel.addView(line);
        	}

        	line = buildGreenRow();
        	if  (line != null ) {
                contentPanel.addView(line);
            }

        	line = buildUnknownRow();
        	if  (line != null ) {
                contentPanel.addView(line);
            }
        	line = buildRedRow();
        	if  (line != null ) {
                contentPanel.addView(line);
            }
        	
        	// The unit footer appears only when trail statistics are set.
        	line = buildSummaryText();
        	if  (line != null ) {
                addFooter(line);
            }
        }
        
    }

    public void setTrailStats(Summary stats) {
        // Clearing day statistics means a later rebuild shows no day row for plain trail
        // statistics.
        dayStats = null;
        trailStats = stats;
    }

    public void setDayStats(DayCache dstats) {
        // Order matters: setTrailStats clears dayStats, so dayStats must be assigned after it. The
        // argument must not be null.
        setTrailStats(dstats.getSummary());
        dayStats = dstats;
    }

    View getRoot() {
    	return root;
    }
}
