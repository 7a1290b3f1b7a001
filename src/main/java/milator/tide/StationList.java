/*
 * Contract for a station list that can be loaded from text, saved as text and edited through add
 * and remove.
 */
package milator.tide;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.util.Vector;

public interface StationList 
{
    public Vector getStations();
    
    public void load(LineNumberReader inStream) throws IOException;
    
    public void save(PrintStream out);
    
    public boolean add(StationReading entry);
    
    public boolean remove(StationReading entry);
}
