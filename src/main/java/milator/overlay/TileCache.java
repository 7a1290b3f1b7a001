/*
 * Keeps tile bitmaps by key and evicts the oldest inserted keys when full. The limit comes from
 * the SpiralTable count. A larger limit is used whenever getMoveAlt is not -1.
 */
package milator.overlay;

import android.graphics.Bitmap;

import java.util.Hashtable;
import java.util.Vector;

import milator.storage.AppSettings;

class TileCache {
	static int currentMax = 18;
	static int normalMax = 18;
	static int largeMax = 18;
	private static int baseSize = 6;
	private static TileCache instance = null;
	private Hashtable bitmaps;
	private Vector keys;

	private TileCache() {
		bitmaps = new Hashtable();
		keys = new Vector();
	}
	static boolean usesLargeCache() {
		int ma = AppSettings.getInstance().getMoveAlt();
		if (ma != -1)
			return true;
		return false;
	}
	public static TileCache getInstance() {
		if (instance == null) {
			instance = new TileCache();
			int count = SpiralTable.getCount(true);
			// For a count of 9, normal is min(18, 25) = 18 and large is min(36, 34) = 34.
			normalMax = Math.min(2*count, count + 16);
			largeMax = Math.min(2*(2*count), (2*count)+16);
			if (usesLargeCache())
				currentMax = largeMax;
			else
				currentMax = normalMax;
		}
		return instance;
	}
	private void trim() {
		int oldCurrent  = currentMax;
		int newCurrent = usesLargeCache() ? largeMax : normalMax;
		if (oldCurrent < newCurrent) {
			currentMax = newCurrent;
			return;
		}
		currentMax = newCurrent;
		// Shrinking the limit from 34 to 18 drops the 17 oldest keys; an unchanged limit drops
		// one.
		int toTrim = 1 + (oldCurrent - newCurrent);
		for (int i = 0; i < toTrim; i++) {
			String key = (String) keys.firstElement();
			keys.removeElementAt(0);
			bitmaps.remove(key);
		}
	}
	public synchronized Bitmap get(String key) {
		return (Bitmap) bitmaps.get(key);
	}

	public synchronized void put(String key, Bitmap bitmap) {
		if (bitmaps.size() >= currentMax) {
			trim();
		}
		// A key already present is left as is, though a trim may already have run.
		if (bitmaps.containsKey(key))
			return;
		keys.addElement(key);
		bitmaps.put(key, bitmap);
	}
}
