/*
 * Collects a station's descriptive fields and its predictions in the order they arrive, and
 * exposes the predictions through the StationSource enumeration. Every setter trims its input, and
 * timeZoneLabel is LST/LDT until it is set.
 */
package milator.tide;

import java.util.Enumeration;
import java.util.Vector;

public class StationInfo implements StationSource
{
    private Vector items;
    private String name;
    private String stationId;
    private String unit;
    private String timeZone;
    private String timeZoneLabel;
    private String latitude;
    private String longitude;
    
    public StationInfo()
    {
        // elements enumerates this Vector, and addPrediction appends to it without checking for
        // duplicates.
        items = new Vector();
        name = "";
        stationId = "";
        unit = "";
        timeZone = "";
        timeZoneLabel = "LST/LDT";
        latitude = "";
        longitude = "";
    }
    
    public Enumeration elements()
    {
        return items.elements();
    }
    
    public void setName(String s)
    {
        name = s.trim();
    }

    public void addPrediction(Prediction item)
    {
        items.addElement(item);
    }
    
    public void setStationId(String s)
    {
        stationId = s.trim();
    }
    
    public void setUnit(String s)
    {
        unit = s.trim();
    }
    
    public void setTimeZone(String s)
    {
        timeZone = s.trim();
    }
    
    public void setTimeZoneLabel(String s)
    {
        timeZoneLabel = s.trim();
    }
    
    public void setLatitude(String s)
    {
        latitude = s.trim();
    }
    
    public void setLongitude(String s)
    {
        longitude = s.trim();
    }    
}
