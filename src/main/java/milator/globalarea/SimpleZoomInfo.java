/*
 * Accepts tile (x, y) at one zoom when x falls in some x interval and y in some y interval. Each
 * lookup is a binary search.
 */
package milator.globalarea;

import java.util.Vector;

import milator.util.IntPair;

class SimpleZoomInfo implements ZoomInfo {
	int zoom;
    Vector xIntervals;
    Vector yIntervals;

    SimpleZoomInfo(int zoom) {
        this.zoom = zoom;
        xIntervals = new Vector();
        yIntervals = new Vector();
    }
    static boolean inIntervals(Vector vector, int val) {
        int index = findInterval(vector, val);
        return (index != -1);
    }
    /**
     * IntPair col is read as the inclusive low bound and row as the high bound. Intervals must be
     * sorted ascending and disjoint: with [0,3],[7,9], value 8 is found at index 1 and 5 is
     * missed.
     */
    private static int findInterval(Vector vector, int val) {
        int left = 0;
        int right = vector.size() -1;
        while (left <= right) {
            int mid = (left+right)/2;
            IntPair mval = (IntPair)vector.elementAt(mid);
            if (mval.col <= val && val <= mval.row) {
                return mid;
            } else if (mval.row < val) {
                left = mid + 1;
            } else if (val < mval.col) {
                right = mid - 1;
            }
        }
        return -1;
    }

	@Override
	public int getZoom() {
		return zoom;
	}
	public void addXInterval(IntPair pair) {
		xIntervals.addElement(pair);
	}
	@Override
	public boolean contains(int x, int y) {
		return (inIntervals(xIntervals, x) && inIntervals(yIntervals, y));
	}
	public void addYInterval(IntPair pair) {
		yIntervals.addElement(pair);
	}

}
