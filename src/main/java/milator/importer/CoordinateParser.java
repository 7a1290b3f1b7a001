/*
 * Parses comma-separated longitude, latitude and optional altitude text into floats and applies
 * them to a waypoint or a track. normalizeText runs a small state machine that drops leading
 * whitespace and whitespace after commas, and collapses other whitespace runs to one space. After
 * this, coordinate tuples are separated by single spaces. parseCoordinates splits one tuple on
 * commas and parses its parts. readCoordinate applies one tuple to a Waypoint, and parseTrack
 * splits normalized text into tuples and appends one GpsPoint per tuple.
 */
package milator.importer;

import milator.poi.Waypoint;
import milator.tracker.GpsPoint;
import milator.tracker.Track2;
import milator.util.StringUtils;

public class CoordinateParser
{
    private static final boolean isComma(char ch)
    {
        if(ch == ',')
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    private static final boolean isNewline(char ch)
    {
        if(ch == '\r' || ch == '\n')
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Only space and tab count as blanks; any other character, including other whitespace, is
     * treated as part of a token.
     */
    private static final boolean isBlank(char ch)
    {
        if(ch == ' ' || ch == '\t')
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Example trace: "\n 10.5,45.2 \n 11,46,300" becomes "10.5,45.2 11,46,300". Leading characters
     * are skipped in the start state. The first blank after "45.2" emits one space and moves to
     * the newline state, where the following blank characters are skipped. A null argument fails
     * at toCharArray.
     */
    public static final String normalizeText(String lonLatAlt)
    {
        // startState skips leading whitespace, and processedTokenState copies token characters.
        // newlineState skips whitespace after one emitted space, and blanksState skips whitespace
        // that follows a comma.
        final int startState = 0;
        final int processedTokenState = 1;
        final int newlineState = 2;
        final int blanksState = 3;
        
        StringBuffer buf = new StringBuffer();
        
        int state = startState;
        char[] chArray = lonLatAlt.toCharArray(); 
        final int len = chArray.length;
        
        for(int i = 0; i < len; ++i)
        {
            final char ch = chArray[i];
            
            switch(state)
            {
            case startState:
                if(isBlank(ch) || isNewline(ch))
                {
                }
                else if(isComma(ch))
                {
                    buf.append(ch);
                    state = blanksState;
                }
                else
                {
                    buf.append(ch);
                    state = processedTokenState;
                }
                break;
            case processedTokenState:
                if(isBlank(ch) || isNewline(ch))
                {
                    buf.append(' ');
                    state = newlineState;
                }
                else if(isComma(ch))
                {
                    buf.append(ch);
                    state = blanksState;
                }
                else
                {
                    buf.append(ch);
                }
                break;
            case newlineState:
                if(isBlank(ch) || isNewline(ch))
                {
                }
                else if(isComma(ch))
                {
                    buf.append(ch);
                    state = blanksState;
                }
                else
                {
                    buf.append(ch);
                    state = processedTokenState;
                }
                break;
            case blanksState:
                if(isBlank(ch) || isNewline(ch))
                {
                }
                else
                {
                    buf.append(ch);
                    state = processedTokenState;
                }
                break;
            default:
                break;
            }
        }
        
        String normalized = buf.toString();
        return normalized;
    }

    /**
     * The results are written into sLonLatAlt only if the first two parts, and a third if present,
     * all parse. Parts after the third are ignored, and altitude stays NaN when there is no third
     * part. For example, "7.1,50.2" yields {7.1, 50.2, NaN}.
     */
    private static void parseCoordinates(String lonLatAlt, float[] sLonLatAlt, boolean bNormalized)
    {
        float lon = Float.NaN;
        float lat = Float.NaN;
        float alt = Float.NaN;
        boolean bError = false;
        String localLonLatAlt = null;
        
        // parseTrack has already normalized the whole text, so it passes false to avoid a second
        // pass.
        if(bNormalized)
        {
            localLonLatAlt = normalizeText(lonLatAlt);
        }
        else
        {
            localLonLatAlt = lonLatAlt;
        }
        
        String[] tokens = StringUtils.split(localLonLatAlt, ",");
        final int numTokens = tokens.length;
        final int MINTOKENS = 2;
        final int MAXTOKENS = 3;
        
        // A single value such as "7.1" fails here, before any parsing is tried.
        if(numTokens < MINTOKENS)
        {
            throw new IllegalArgumentException("At least longitude and latitude must be specified for each coordinate" + localLonLatAlt);
        }
        
        String token = tokens[0];
        
        try
        {
            lon = Float.parseFloat(token);
        }
        catch(Exception ex)
        {
            lon = Float.NaN;
            bError = true;
        }
        
        token = tokens[1];
        lat = Float.NaN;
        
        try
        {
            lat = Float.parseFloat(token);
        }
        catch(Exception ex)
        {
            bError = true;
        }

        alt = Float.NaN;
        if(numTokens >= MAXTOKENS)
        {
            token = tokens[2];
            try
            {
                alt = Float.parseFloat(token);
            }
            catch(Exception ex)
            {
                bError = true;
            }
        }
        
        // Every part is attempted before this check, so the thrown message shows the whole tuple
        // rather than only the first bad part.
        if(bError)
        {
           throw new IllegalArgumentException("Invalid coordinate string:" + localLonLatAlt); 
        }
        
        sLonLatAlt[0] = lon;
        sLonLatAlt[1] = lat;
        sLonLatAlt[2] = alt;
    }
    
    public static void readCoordinate(Waypoint point, String lonLatAlt)
    {
        float[] sLonLatAlt = new float[3];
        parseCoordinates(lonLatAlt, sLonLatAlt, true);

        point.setCoordinates(sLonLatAlt[0], sLonLatAlt[1]);
        // NaN marks a missing altitude, so an existing altitude on the waypoint is left unchanged
        // when the text has only two parts.
        if(!Float.isNaN(sLonLatAlt[2]))
        {
            point.setAltitude(sLonLatAlt[2]);
        }
        
        return;
    }
    
    public static void parseTrack(Track2 track, String coordinates)
    {
        //longitude,latitude,altitude  
        //space-delimited list of coordinates is expected. Each coordinate tuple should
        // have longitude and latitude. Altitude is optional
        float[] sLonLatAlt = new float[3];
        String normalized = normalizeText(coordinates);
        // Splitting on a single space relies on normalizeText having collapsed whitespace runs
        // between tuples.
        String[] coords = StringUtils.split(normalized, " ");
        int offset = 0;
        // The fourth GpsPoint argument grows by this step for each tuple, so the first three
        // points get 0, 1000 and 2000.
        final int STEPOFFSET = 1000;
        for(String lonLatAlt: coords)
        {
            parseCoordinates(lonLatAlt, sLonLatAlt, false);
            //According to the standard, longitude should come first, followed by
            //latitude, followed by optional altitude
            float lon = sLonLatAlt[0];
            float lat = sLonLatAlt[1];
            float alt = sLonLatAlt[2];
            // The text gives longitude first, but the constructor receives latitude first.
            GpsPoint point = new GpsPoint(lat, 
                                          lon, 
                                          Float.NaN, 
                                          offset, 
                                          Float.NaN, 
                                          alt);
            track.addPoint(point);
            offset += STEPOFFSET;
        }

    }
}
