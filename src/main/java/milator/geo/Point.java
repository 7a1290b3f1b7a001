/*
 * Mutable pair of public doubles that acts as its own PointProvider by returning itself.
 */
package milator.geo;

public class Point extends PointProvider {
	public double x, y;

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public Point getPoint() {
		return this;
	}

	public double getX() {
		return this.x;
	}

	public double getY() {
		return this.y;
	}
}
