/*
 * Builds an undirected zoom-17 track from raw latitude/longitude fixes, adding an edge only when a
 * fix lies at least thresholdMeters (30) from the last point kept.
 */
package milator.tracker;

import milator.geo.Point;
import milator.overlay.MercPoint;
import milator.util.GeoMath;
import milator.util.MercatorProjection;

public class 	RouteTrack extends Track
{
	private float thresholdMeters = 30;
	private Point lastPoint = null;
	private MercPoint lastTile = null;
	public RouteTrack()
	{
		super(true, 17); 
	}
	public boolean addLocation(float lat, float lon)
	{
		boolean result = false;
		// Any position not the same as the last kept point counts as a change, even when it is too
		// close to add an edge.
		if (lastPoint == null || !GeoMath.samePosition(lastPoint.x, lastPoint.y, lat, lon))
		{
			boolean add = true;
			MercPoint curr = MercatorProjection.latLngToPixel(lat, lon, zoom);
	    	if (getStart() == null)
	    	{
	        	setStart(curr);
	        	// The first fix only sets the start, and no edge is added yet.
	        	add = false;
	    	}
	    	else if (lastPoint != null)
	    	{	    		
	    		double dist = GeoMath.haversineDistance((float)lastPoint.x, (float)lastPoint.y, lat, lon);
	    		add = (float)dist >= thresholdMeters;	    		
	    		if (add)
	    		{
		    		addEdgeCoords(lastTile.mercX, lastTile.mercY, curr.mercX, curr.mercY);
	    		}
	    	}
	    	// The end follows every accepted fix, so it can sit beyond the last edge.
	    	setEnd(curr);
	    	
	    	if (lastPoint == null)
	    	{
				lastPoint = new Point(lat, lon);
	    		lastTile = curr;
	    	}
	    	else if (add)
	    	{
	    		lastPoint.x = lat;
	    		lastPoint.y = lon;
	    		lastTile.mercX = curr.mercX;
	    		lastTile.mercY = curr.mercY;
	    	}
			result = true;
		}
		return result;
	}
}
