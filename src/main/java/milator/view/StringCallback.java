/*
 * Receives a single string result, such as trimmed prompt input.
 */
package milator.view;

public interface StringCallback
{
    public void onString( String string );
}
