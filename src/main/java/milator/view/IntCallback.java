/*
 * Delivers a single integer result.
 */
package milator.view;

public interface IntCallback
{
    public void onResult( int value );
}
