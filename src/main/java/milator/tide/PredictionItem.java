/*
 * Holds one tide prediction, a dated high or low with a time and height, built from text fields
 * and read through Prediction. The setters and parseDate normalise or parse input strings and
 * throw IllegalArgumentException for numbers they cannot read. The getters return month and day as
 * two-digit strings, and toString writes the item back out as a small XML fragment.
 */
package milator.tide;

import milator.util.StringUtils;

class PredictionItem implements Prediction            
{
    private int year;
    private short month;
    private short day;
    private String dayName;
    private String time;
    private float height;
    /**
     * Defaults to true, and setLow changes it only for H or L in either case, so any other marker
     * keeps the previous value.
     */
    private boolean low;
    
    public PredictionItem()
    {
        year = 0;
        month = 0;
        day = 0;
        dayName = "";
        time = "";
        height = 0.0f;
        low = true;
    }
    

    
    public String getMonth()
    {
        // Pads single digits with a leading zero, so month 3 gives "03" while 12 gives "12".
        return month < 10 ? "0" + month : "" + month;
    }
    
    public void parseDate(String s)
    {
        String clean = s.trim();
        // Dash separators are tried first; a value with slashes fails that split, gives three
        // parts on the slash split and is then parsed the same way.
        String[] parts = StringUtils.split(clean, "-");
        
        if (parts.length != 3)
        {
            parts = StringUtils.split(clean, "/");
            if (parts.length != 3)
            {
                throw new IllegalArgumentException("Date string must be in YYYY/MM/DD or YYYY-MM-DD format");
            }
        }
        
        try
        {
            // Parts are not range-checked, and fields are assigned in order, so a bad day value
            // throws after year and month have already been updated.
            year = Integer.parseInt(parts[0]);
            month = Short.parseShort(parts[1]);
            day = Short.parseShort(parts[2]);
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("Error parsing date:" + e.toString());
        }
    }
    
    public String getDay()
    {
        return day < 10 ? "0" + day : "" + day;
    }
    
    public void setDayName(String s)
    {
        dayName = s.trim();
    }
    
    public String getDayName()
    {
        return dayName;
    }
    
    public void setTime(String s)
    {
        // Removes every space in the value, not only those at the ends.
        time = StringUtils.replaceAll(s, " ", "");
    }
    
    public String getTime()
    {
        return time;
    }
    
    public void setHeight(String s)
    {
        try
        {
            height = Float.parseFloat(s);
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("Error parsing height:" + e.toString());
        }
    }
    
    public float getHeight()
    {
        return height;
    }
    
    public void setLow(String s)
    {
        String temp = s.trim();
        
        if (temp.equalsIgnoreCase("H"))
        {
            low = false;
        }
        else if (temp.equalsIgnoreCase("L"))
        {
            low = true;
        }
    }
    
    public boolean isLow()
    {
        return low;
    }
    
    public String getYear()
    {
        return "" + year;
    }
    
    public String toString()
    {
        // The date is rebuilt as year-month-day with padded month and day, and the flag is written
        // as H or L, the same letters setLow accepts.
        return "<item>" + "<date>" + getYear() + "-" + getMonth() + "-" + getDay() + "</date>" + "<day>" + getDayName() + "</day>"
        + "<time>" + getTime() + "</time>" + "<pred>" + getHeight() + "</pred>" + "<highlow>" + (isLow() ? "L" : "H") + "</highlow>" + " </item>";
    }        
}
