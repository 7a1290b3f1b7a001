/*
 * Callback that receives a parsed element source, failure flag, message and error code.
 */
package milator.tide;

public interface TideCallback 
{
    public void onResult(ElementSource source, boolean failed, String errorMessage, int errorCode);
}
