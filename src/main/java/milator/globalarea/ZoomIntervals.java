/*
 * Filters tiles in two steps. The zoom must first lie in one of the listed ranges. The decision
 * then goes to the ZoomInfo stored for that zoom.
 */
package milator.globalarea;

import java.util.Vector;

import milator.util.IntPair;
import milator.util.Logger;

class ZoomIntervals implements  ZoomFilter {
	private Vector ranges;
	private Vector zoomInfos;

	public ZoomIntervals() {
		ranges = new Vector();
		zoomInfos = new Vector();
	}
	/**
	 * Binary search by zoom, so infos must be added in ascending zoom order. A miss returns null.
	 */
	private ZoomInfo findZoomInfo(Vector vector, int zoom) {
		int left = 0;
		int right = vector.size() -1;
		while (left <= right) {
			int mid = (left+right)/2;
			ZoomInfo zinfo = (ZoomInfo)vector.elementAt(mid);
			int mval = zinfo.getZoom();
			if (mval == zoom)
				return zinfo;
			else if (mval < zoom) {
				left = mid + 1;
			} else if (zoom < mval) {
				right = mid - 1;
			}
		}
		return null;
	}


	private boolean isInRange(int zoom) {
		// Linear scan, so ranges may come in any order and may overlap.
		int count = ranges.size();
		for (int index = 0; index < count; index ++) {
			IntPair pair = (IntPair)ranges.elementAt(index);
			if (pair.col <= zoom && zoom <= pair.row)
				return true;
		}
		return false;
	}

	public void addZoomInfo(ZoomInfo info) {
		zoomInfos.addElement(info);
	}
	public void addRange(IntPair range) {
		ranges.addElement(range);
	}

	@Override
	public boolean accept(int x, int y, int zoom) {
		if (!isInRange(zoom))
			return false;
		ZoomInfo zi = findZoomInfo(zoomInfos, zoom);
		if (zi != null) {
			return zi.contains(x, y);
		} else {
			Logger.info("IllegalStateException:Could not find zoominfo for:" + zoom);
			return true;
		}
	}
}
