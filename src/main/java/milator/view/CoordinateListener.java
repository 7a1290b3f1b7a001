/*
 * Receives a position with altitude and a text description.
 */
package milator.view;

public interface CoordinateListener
{
    public void onCoordinates( float lat, float lon, float alt, String description );
}
