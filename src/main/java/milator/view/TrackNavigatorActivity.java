package milator.view;

import android.os.Bundle;
import android.view.KeyEvent;

public abstract class TrackNavigatorActivity extends ActivityWithBuiltInDialogs {
	public TrackNavigatorView trackView;

	/**
	 * Returns false only when no earlier display remains. While tracking stats are shown, back is
	 * consumed. View types 5 and 7 end map recording before the history is popped.
	 */
	protected boolean handleBackPressed() {
		boolean ret = true;
		if (trackView.isTrackingStatsShown()) {
			return true;
		}
		int viewType = trackView.getCurrentViewType();
		if ((viewType == 5) ||
			(viewType == 7)) {
			trackView.finishMapRecording();
		} 
		int prevHistory = trackView.popDisplayHistory();
		if (prevHistory == -1)
			ret = false;
		return ret;
	}

	/**
	 * Always reports the key as handled, and finishes when there was nothing left to pop.
	 */
	protected boolean exitIfUnhandled() {
		if (!handleBackPressed())
			finish();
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
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)  {
			if (handleBackPressed())
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onPause() {
		trackView.cancelAllOperations();
		super.onPause();
	}
	
	/**
	 * Operations cancelled in onPause or onSaveInstanceState are restarted here.
	 */
	protected void onResume() {
		trackView.restoreOperations();
		super.onResume();
	}
	
	protected void onSaveInstanceState(Bundle outState) {
		trackView.cancelAllOperations();
		super.onSaveInstanceState(outState);
	}

}
