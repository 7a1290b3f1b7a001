/*
 * Receives a result string, failure flag and error text, such as KmzUnarchiver's KML path.
 */
package milator.importer;

public interface ResultCallback 
{
    public void onComplete(String content, boolean bFailed, String errorLog);
}
