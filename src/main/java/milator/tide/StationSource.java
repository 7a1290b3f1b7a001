/*
 * Exposes a source's items through a single enumeration.
 */
package milator.tide;

import java.util.Enumeration;

public interface StationSource 
{
    public Enumeration elements();
}
