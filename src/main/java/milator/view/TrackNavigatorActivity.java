/*
 * Base for screens built around a TrackNavigatorView. onCreate creates the view, and the view's
 * pending tasks are cancelled or resumed along with the activity lifecycle. The back key goes
 * through the view's display history; when that history is empty, default handling runs, or the
 * activity finishes.
 */
package milator.view;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;

public abstract class TrackNavigatorActivity extends ActivityWithBuiltInDialogs {
	public TrackNavigatorView trackView;

	/**
	 * Returns true when back was consumed. While tracking stats are shown, back is swallowed with
	 * no change. View types 5 and 7 pause map recording before leaving. A pop result of -1 means
	 * no history is left, so this returns false.
	 */
	protected boolean handleBackPressed() {
		boolean ret = true;
		if (trackView.isTrackingStatsShown()) {
			return true;
		}
		int viewType = trackView.getCurrentViewType();
		if ((viewType == 5) ||
			(viewType == 7)) {
			trackView.pauseMapRecording();
		} 
		int prevHistory = trackView.popDisplayHistory();
		if (prevHistory == -1)
			ret = false;
		return ret;
	}

	protected boolean exitIfUnhandled() {
		if (!handleBackPressed())
			finish();
		// Always reports the key as handled, because the activity either went back one view or
		// finished.
		return true;
	}	
	
	@Override
	protected boolean usesLocation() {
		return true;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		trackView = new TrackNavigatorView(this);
		setContentView(trackView);
	}
	
	/**
	 * Selects the action bar's navigation tab at index tab (milator.c.Tabs), when the bar shows
	 * tabs; otherwise nothing changes.
	 */
	public void selectTab(int tab, boolean animate) {
		ActionBar bar = getSupportActionBar();
		if (bar != null && bar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS
				&& tab < bar.getTabCount()) {
			bar.setSelectedNavigationItem(tab);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)  {
			if (handleBackPressed())
				return true;
		}
		// Reached when handleBackPressed returns false or for other keys, so the platform's
		// default handling applies.
		return super.onKeyDown(keyCode, event);
	}

	protected void onPause() {
		trackView.cancelPendingTasks();
		super.onPause();
	}
	
	protected void onResume() {
		trackView.resumePendingTasks();
		super.onResume();
	}
	
	protected void onSaveInstanceState(Bundle outState) {
		trackView.cancelPendingTasks();
		super.onSaveInstanceState(outState);
	}

}
