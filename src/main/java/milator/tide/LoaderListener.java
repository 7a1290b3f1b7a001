/*
 * Callback that receives a station source, failure flag, message and code.
 */
package milator.tide;

public interface LoaderListener 
{
    public void onResult(StationSource source, boolean failed, String message, int hlt);
}
