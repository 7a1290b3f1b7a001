/*
 * Callback that receives an element source, failure flag, message and code.
 */
package milator.tide;

public interface PredictionListener 
{
    public void onResult(ElementSource source, boolean failed, String message, int hlt);
}
