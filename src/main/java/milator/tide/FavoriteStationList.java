/*
 * Keeps a list of station readings and converts it to and from a line-based text format. load
 * skips one header line, then reads blocks made of a category name line, a count line and entry
 * data that StationReading.read parses with that count and type code, adding each result through
 * add. save writes 0 as the header, then for each station a category line, the count 5 and the
 * entry printed by StationReading.print. Both directions map Tide Stations to 0, Tidal Current
 * Stations to 1 and Active Current Stations to 2, so load and save must change together. The
 * backing Vector is created on the first add.
 */
package milator.tide;

import java.io.EOFException;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Vector;

public class FavoriteStationList implements StationList
{
    /**
     * Null until the first add, so callers of getStations must handle null; hasStations treats
     * null and empty alike.
     */
    private Vector stations;
    
    public FavoriteStationList()
    {
        stations = null;
    }

    public Vector getStations()
    {
        return stations;
    }    
    
    public void load(LineNumberReader in) throws IOException
    {
        try
        {
            // The first line is a header whose value is ignored; save writes 0 there.
            @SuppressWarnings("unused")
            String headerLine = in.readLine();

            while (true)
            {
                StationReading instance;
                String stationType = in.readLine();
                // A null read at a category line means end of input and is the normal way out of
                // the loop.
                if (stationType == null)
                    break;
                String countStr = in.readLine();
                // A non-numeric count throws NumberFormatException, which the general catch below
                // turns into an IOException.
                int count = Integer.parseInt(countStr);

                boolean knownType = false;
                int stationTypeCode = -1;
                
                if (stationType.equals("Tide Stations"))
                {
                    knownType = true;
                    stationTypeCode = 0; 
                }
                else if (stationType.equals("Active Current Stations"))
                {
                    knownType = true;
                    stationTypeCode = 2; 
                }
                else if (stationType.equals("Tidal Current Stations"))
                {
                    knownType = true;
                    stationTypeCode = 1; 
                }

                if (knownType)
                {
                    instance = StationReading.read(in, count, stationTypeCode);

                    // Null readings are dropped, and add rejects a reading equal to one already in
                    // the list.
                    if (instance != null) add(instance);
                }
                else
                {
                    System.out.println("Unknown favorite station cateogry.");
                    // For an unknown category, count lines are read and discarded so reading
                    // continues at the line after them.
                    for (int i = 0; i < count; i++)
                    {
                        in.readLine();
                    }
                }

            }
        }
        catch (EOFException e)
        {
            // this is ok, just means we finished reading the file.
        }
        catch (Exception e)
        {
            // Any other failure surfaces as an IOException that carries only the original
            // exception's text.
            throw new IOException(e.toString());
        }

    }

    public void save(PrintStream out)
    {

        // header line, skipped by load
        out.println(0);

        if (hasStations())
        {
            // Each station gets its own category block, so two stations of the same type produce
            // two blocks rather than one with a count of 2.
            for (Enumeration e = getStations().elements(); e.hasMoreElements();)
            {
                StationReading instance = (StationReading) e.nextElement();

                int stationTypeCode = instance.getTypeCode();

                if (stationTypeCode == 0)
                {
                    out.println("Tide Stations");
                }
                else if (stationTypeCode == 1)
                {
                    out.println("Tidal Current Stations");
                }
                else if (stationTypeCode == 2)
                {
                    out.println("Active Current Stations");
                }
                else
                {
                    // A station whose type code is not 0, 1 or 2 is left out of the output
                    // entirely.
                    System.out.println("Unhandled station type.");
                    continue;
                }

                out.println(5);
                instance.print(out, 5);
            }
        }
    }
    
    /**
     * Duplicates are found with Vector.contains, which compares with equals; returns true only
     * when the station was appended.
     */
    public boolean add(StationReading s)
    {
        boolean ret;
        if (stations == null)
        {
            stations = new Vector();
        }
        
        if (!stations.contains(s))
        {
            stations.addElement(s);
            ret = true;
        }
        
        else
        {
            System.out.println("Station already added.");
            ret = false;
        }
        
        return ret;
    }
    
    public boolean hasStations()
    {
        return stations == null || stations.size() == 0 ? false : true;
    }
    
    /**
     * Returns false for an empty or never-created list; otherwise true only if an equal element
     * was found and removed.
     */
    public boolean remove(StationReading s)
    {
        boolean ret;
        if (!hasStations())
        {
            ret = false;
        }
        else
            ret = stations.removeElement(s);

        return ret;
    }
}
