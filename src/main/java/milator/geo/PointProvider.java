/*
 * Abstract source of a Point, which subclasses supply through getPoint.
 */
package milator.geo;

public abstract class PointProvider {
	public abstract Point getPoint();
}
