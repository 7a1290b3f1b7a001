/*
 * Decides whether tile (x, y) belongs to one zoom level. It first checks an inclusive bounding
 * box, then turns the tile into a column-major cell number. Finally it binary-searches a list of
 * cell-number ranges stored as Points.
 */
package milator.globalarea;

import java.util.Vector;

import milator.geo.Point;

class BoundedZoomInfo implements ZoomInfo {
	int zoom;
	int xMin, yMin, xMax, yMax;
	Vector cells;

	BoundedZoomInfo(int zoom, int xmin, int ymin, int xmax, int ymax) {
		this.zoom = zoom;
		this.xMin = xmin;
		this.yMin = ymin;
		this.xMax = xmax;
		this.yMax = ymax;
		cells = new Vector();
	}

	static boolean inCells(Vector vector, double val) {
		int index = findCell(vector, val);
		return (index != -1);
	}

	/**
	 * Each Point holds a low bound in x and a high bound in y. The search needs the ranges sorted
	 * ascending and not overlapping.
	 */
	private static int findCell(Vector vector, double val) {
		int left = 0;
		int right = vector.size() - 1;
		while (left <= right) {
			int mid = (left + right) / 2;
			Point mval = (Point) vector.elementAt(mid);
			if (mval.x <= val && val <= mval.y) {
				return mid;
			} else if (mval.y < val) {
				left = mid + 1;
			} else if (val < mval.x) {
				right = mid - 1;
			}
		}
		return -1;
	}

	/**
	 * With xmin 10, ymin 20 and ymax 23 each column has 4 cells, so (11, 22) maps to 4*1 + 2 = 6.
	 */
	double cellIndex(int x, int y, int xmin, int xmax, int ymin, int ymax) {
		int nx = xmax - xmin + 1;
		int ny = ymax - ymin + 1;
		return (ny * (x - xmin) + (y - ymin));
	}

	@Override
	public int getZoom() {
		return zoom;
	}

	public void addCell(Point pt) {
		cells.addElement(pt);
	}

	@Override
	public boolean contains(int x, int y) {
		if (x < xMin || x > xMax)
			return false;
		if (y < yMin || y > yMax)
			return false;
		double cell = cellIndex(x, y, xMin, xMax, yMin, yMax);
		return inCells(cells, cell);
	}
}
