package milator.network;

import java.util.Enumeration;

import milator.util.PixelPath;

/**
 * Shared data about a route to be exported.
 * 
 */
public interface RouteInfo
{

	/**
	 * Title to display.
	 */
	public String getTitle();

	/**
	 * Sub-title to display.
	 */
	public String getSubtitle();

	/**
	 * Status message to display.
	 */
	public String getStatus();

	/**
	 * Enumeration with points on the route.
	 */
	public Enumeration getPoints();

	/**
	 * Track distance.
	 */
	public float getDistance();

	/**
	 * Track speed.
	 */
	public float getSpeed();

	/**
	 * Is tracking currently active?
	 */
	public boolean isActive();
	
	/**
	 * Track represented as a pixel path.
	 */
	public PixelPath getTrack();
}
