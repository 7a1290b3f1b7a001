/*
 * Turns a stream of GpsPoint fixes into a Track at a chosen zoom, and init must run first because
 * it creates the track. A fix closer than thresholdMeters (30) to the last accepted fix is
 * dropped. The first accepted fix sets the start, and each later one adds an edge from the
 * previous pixel when it lands on a different pixel. commitEnd copies the last pixel into the
 * track's end.
 */
package milator.tracker;

import milator.overlay.MercPoint;
import milator.util.MercatorProjection;

public class 	TrackRecorder
{
    private float thresholdMeters = 30;
    private MercPoint tiles[] = new MercPoint[4];
    private GpsPoint lastFix;
    private int fixCount;
    Track track;
    MercPoint lastTile;
	private int zoom;

    public void 	commitEnd()
    {    	
    	// Before any accepted fix, lastTile is null, so the end becomes null.
    	track.setEnd(lastTile);    	
    }

    public void 	onFix(GpsPoint fix)
    {
    	
    	if (lastFix != null)
    		if ((float)fix.distanceTo(lastFix.x, lastFix.y) < thresholdMeters) 
    			return;
    	
    	// x holds latitude and y longitude, as the projection expects.
    	MercPoint curr = MercatorProjection.latLngToPixel(fix.x, fix.y, zoom);
    	if (track.getStart() == null)
    	{
        	track.setStart(curr);
    	}
    	else
    	{
        	int ax = lastTile.mercX;
        	int ay = lastTile.mercY;
        	int nextX = curr.mercX;
        	int nextY = curr.mercY;        	
        	// Two fixes far enough apart can still fall in one pixel at a low zoom; then no
        	// zero-length edge is added, but lastTile and lastFix still advance.
        	boolean same = ax == nextX && ay == nextY;
        	if (!same)
        	{
        		track.addEdgeCoords(ax, ay, nextX, nextY);        			
        	}
    	}
    	lastTile = curr;
    	lastFix = fix;
    }

    public void init(boolean isUndirected, int trackZoom)
    {
        track = new Track(isUndirected, trackZoom);
        zoom = trackZoom;
        lastTile = null;
        for (int i = 0; i < tiles.length; ++i)
            tiles[i] = new MercPoint();
        fixCount = 0;
        lastFix = null;
    }

    public Track getTrack()
    {
        return track;
    }
}
