/*
 * Derives a travel heading from successive positions by projecting each one to zoom-18 Mercator
 * pixels and taking the bearing from the last remembered pixel to the new one. A position within
 * 10 of the last one (by GeoMath.approxDistance), or at the same position, leaves both the heading
 * and the remembered point unchanged, so jitter does not swing the heading. The first call after
 * reset only records the position and returns 0.
 */
package milator.tracker;

import milator.util.AngleMath;
import milator.util.GeoMath;
import milator.util.MercatorProjection;

public class 	HeadingTracker
{
    private float lastX, lastY, heading;
    private boolean initialized;	
    private int 		lastTileX, lastTileY;
    private int[] tileBuffer = new int[2];
	
	/**
	 * Takes the pixel y before x, the reverse of the buffer order used by its callers.
	 */
	private void remember(float x, float y, int newTileY, int newTileX)
	{		
		lastX = x;
		lastY = y;
		lastTileY = newTileY;
		lastTileX = newTileX;
		initialized = true;
	}
	private boolean isNear(float lon, float lat)
	{
		return GeoMath.samePosition(lastX, lastY, lon, lat) || GeoMath.approxDistance(lastX, lastY, lon, lat) < 10 ;
	}

    public void reset()
    {
        lastX = lastY = heading = 0;
        initialized = false;
        // -1 marks no remembered pixel; these values go unused while initialized is false.
        tileBuffer[0] = tileBuffer[1] = -1;
        lastTileX = lastTileY = -1;
    }    
    
    public float computeHeading(float lon, float lat)
    {
        if (!initialized)
        {
            int tx, ty;
            MercatorProjection.latLngToPixelInto(lon, lat, 18, tileBuffer);
            tx = tileBuffer[0];
            ty = tileBuffer[1];
            remember(lon, lat, ty, tx);
            heading = 0.0f;
        }
        else 
        if (isNear(lon, lat))
        {
            // too close to the last position: keep the previous heading
        }
        else
        {
            int tx, ty;
            MercatorProjection.latLngToPixelInto(lon, lat, 18, tileBuffer);
            tx = tileBuffer[0];
            ty = tileBuffer[1];
            // Pixel y is negated because Mercator pixel y grows southward, giving the bearing a
            // northward axis.
            heading = (float)AngleMath.bearing(-lastTileY, lastTileX, -ty, tx);
            remember(lon, lat, ty, tx);
        }
        return heading;
    }
    
}
