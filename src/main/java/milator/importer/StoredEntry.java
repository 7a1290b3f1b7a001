/*
 * Stored waypoint entry. In FileStoredEntry: pop is its display name, peek its path, isEmpty its
 * list key.
 */
package milator.importer;

import milator.util.Exportable;

public interface StoredEntry extends Exportable
{
    @Override
    public String pop();
    @Override
    public String peek();
    @Override
    public String isEmpty();
    
    public boolean isDefault();
}
