/*
 * Loads zoom-level tile intervals in the background and hands them to TrackNavigatorView. start4
 * shows a progress dialog with the GlobalAreaTask as its cancel task, then runs that task on a new
 * thread. The task's callback posts the result to the UI thread through TileIntervalsRunnable.
 * There, onTileIntervals closes the dialog and applies the intervals.
 */
package milator.view;

import milator.globalarea.GlobalAreaListener;
import milator.globalarea.GlobalAreaTask;
import milator.globalarea.ZoomFilter;

class TileInitializer implements GlobalAreaListener {

    TileInitializer(ActivityWithBuiltInDialogs _activity, TrackNavigatorView _view, int globalPriority) {
        task = null;
        activity = _activity;
        tileType = globalPriority;
        view = _view;
    }

    final void onTileIntervals(ZoomFilter zoomFilter) {
        try {
            activity.dismissDialog(0);
        } catch (Exception e) {
            //Do nothing if we cannot find this Dialog.
        }
        view.setTileIntervals(zoomFilter);
    }

    void start4() {
        task = new GlobalAreaTask(tileType, this);
        activity.showTaskProgress("Initializing", "Initializing.....",
                    task);
        activity.showDialog(0);
        Thread thread = new Thread(task);
        thread.start();
    }

    @Override
    public void onGlobalAreaLoaded(ZoomFilter zoomFilter) {
        Runnable runnable = new TileIntervalsRunnable(this, zoomFilter);
        activity.runOnUiThread(runnable);
    }

    private GlobalAreaTask task;
    private ActivityWithBuiltInDialogs activity;
    private int tileType;
    private TrackNavigatorView view;
}
