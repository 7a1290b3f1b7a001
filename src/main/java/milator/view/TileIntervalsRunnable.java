/*
 * Carries a loaded ZoomFilter onto the UI thread and passes it to TileInitializer.onTileIntervals
 * when run.
 */
package milator.view;

import milator.globalarea.ZoomFilter;

class TileIntervalsRunnable implements Runnable {
    final TileInitializer owner;
    final ZoomFilter intervals;

    TileIntervalsRunnable(TileInitializer initializer, ZoomFilter intervals) {
        owner = initializer;
        this.intervals = intervals;
    }

    @Override
    public void run() {
        owner.onTileIntervals(intervals);
    }
}
