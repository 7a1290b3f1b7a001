/*
 * Checked exception raised by the route store, usually carrying the text of an underlying
 * exception.
 */
package milator.importer;

public class StoreException extends Exception
{
    public StoreException(String message)
    {
        super(message);
    }
}
