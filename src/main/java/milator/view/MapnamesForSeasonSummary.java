/*
 * Shows a list of resorts and, when one is tapped, runs a DayProcessor for that map on a new
 * thread, then shows the result on a second page of a ViewAnimator. Page 0 is the resort list. The
 * summary panel is added as the next page the first time it is needed, and each page is tagged
 * with its index so showSummaryResult can switch to it. The running task is kept in summaryTask:
 * startSummary sets it, the SummaryListener callback complete clears it, and cancelSummary stops
 * it on pause or state save. complete posts a SeasonSummaryRunnable to the UI thread, and BACK
 * returns from the summary page to the list.
 */
package milator.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import milator.analysis.DayCache;
import milator.analysis.DayProcessor;
import milator.analysis.SummaryListener;
import milator.storage.AppSettings;
import milator.storage.MapStore;
import milator.util.DateUtil;
import milator.util.FormPart;

public class MapnamesForSeasonSummary extends ActivityWithBuiltInDialogs 
implements AdapterView.OnItemClickListener, SummaryListener {

	// gui elements
	private ViewAnimator animator;
	private LayoutInflater inflater = null;
	/**
	 * Built in startSummary from the resort name and applied only when a summary page is shown, so
	 * the title always matches the last summary started.
	 */
	private String summaryTitle = "";

	/**
	 * Created in showResortList in MODE_OTHER; its items are FormPart entries whose name is the
	 * map name and whose value is the resort name, as onItemClick reads them.
	 */
	MapnameSelectionAdapter resortAdapter;
	/**
	 * Set in startSummary and cleared in complete or cancelSummary, so pausing only stops a
	 * task that is still running.
	 */
	private volatile DayProcessor summaryTask = null;
	
	// lazy.
	SummaryPanel2 summaryPanel = null;
	/**
	 * Root of summaryPanel. Both stay null until buildSummaryView first runs; after that the same
	 * page is reused for every later summary.
	 */
	View summaryView = null;

	
	//
	// --- Start of UI building and operations ---
	//
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Select resort to view Season's Summary");
		// The ViewAnimator holds one child per page and shows only the displayed child, which is
		// how the list and the summary swap places.
		animator = new ViewAnimator(this);
		animator.setLayoutParams(
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		this.setContentView(animator);
		showResortList();
	}
	
	@Override
	protected void onPause() {
		// Stops any running summary and dismisses dialogs before the activity loses focus.
		cancelSummary();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		resumeSummary();
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		// A running task is stopped here as well; nothing about it is written to the bundle, and
		// onCreate does not read it back.
		cancelSummary();
		super.onSaveInstanceState(bundle);
	}
	
	
	// add a 'page' to the 'ViewAnimator' and set a tag with the page index
	private void addPage(View page, ViewGroup.LayoutParams params) {
		// The index is read before addView, so the first page gets 0 and the summary page gets 1;
		// buildSummaryView and showSummaryResult rely on this tag to switch pages.
		int pageIndex = this.animator.getChildCount();
		this.animator.addView(page, params);
		page.setTag(new Integer(pageIndex));
	}

	private LayoutInflater obtainInflater() {
		// Looked up once and cached for later inflations.
		if (inflater == null) {
			inflater = (LayoutInflater) getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);
		}
		return inflater;
	}

	private void showResortList() {
		FrameLayout listFrame = (FrameLayout) obtainInflater().inflate(
				LayoutIds.list_view_empty_in_frame, null);

		// event handlers for the list
		ListView list = (ListView) listFrame.findViewById(ViewIds.list);
		View emptyList = listFrame.findViewById(ViewIds.empty);
		this.resortAdapter =
			new MapnameSelectionAdapter(this, MapnameSelectionAdapter.MODE_OTHER);		
		this.resortAdapter.setChoiceMode(ListView.CHOICE_MODE_NONE);
		// reloadItems fills the adapter before it is attached; when it yields no items, the empty
		// view is shown in place of the list.
		this.resortAdapter.reloadItems();
		list.setAdapter(resortAdapter);
		list.setOnItemClickListener(this);
		list.setEmptyView(emptyList);        
		// add this page to the viewanimator
		addPage(listFrame, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The list is added first, so it is page 0, the page that BACK returns to.
		animator.setDisplayedChild(0);
		this.setTitle("Select resort to view Season's Summary");
	}

	private void cancelSummary() {
		// Reads the volatile field once into a local, so the null check and the execute call use
		// the same task even if complete clears the field in between.
		DayProcessor task = summaryTask;
		if (task != null){
			// Calls execute on the held task and then drops it, so a second pause does nothing and
			// the toast is not repeated.
			task.execute();
			summaryTask = null;
			Toast.makeText(this,
			"Resort summary analysis was cancelled since activity was paused by sysytem.",
			Toast.LENGTH_LONG).show();
		}
		// Runs even when no task is held, so no progress or message dialog outlives the pause.
		dismissAllDialogs();
	}
	
	private void resumeSummary() {
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}
	
	///////////////////////////////////////////////
	//
	// interface : Callback for the Summary proxy
	// 
	///////////////////////////////////////////////
	
	@Override
	public void complete(DayCache stats, boolean errorOccurred,
			String errorMessage) {
		// Cleared before posting, so a pause after completion finds no task and shows no cancel
		// toast.
		this.summaryTask = null;
		this.runOnUiThread(new SeasonSummaryRunnable(
				this, stats, errorOccurred, errorMessage));
	}
	
	View buildSummaryView(DayCache dayCache) {
		if (this.summaryPanel == null) {
			this.summaryPanel = new SummaryPanel2(this);
			this.summaryView = this.summaryPanel.getRoot();
			addPage(this.summaryView,
					new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		// The panel gets the new DayCache and is rebuilt on each call, so a reused page shows the
		// latest result.
		this.summaryPanel.setDayStats(dayCache);
		this.summaryPanel.rebuild();
		return this.summaryPanel.getRoot();
	}
	
	public void showSummaryResult(DayCache stats, boolean errorOccurred,
			String errorMessage) {
		try {
			// Closes progress dialog 0, opened in startSummary; the empty catch absorbs the
			// exception Android throws when that dialog was never shown.
			this.dismissDialog(0);
		} catch (Exception e) {
		}
		if (errorOccurred){
			showMessageDialog("Error", errorMessage, (DialogInterface.OnClickListener) null);
			this.showDialog(1);
		}else {			
			View v = buildSummaryView(stats);
			Integer i = (Integer) v.getTag();
			// Only a tagged page is switched to. The root from buildSummaryView is tagged by
			// addPage, so on the normal path the summary page is shown and its title is set.
			if (i != null) {
				int index = i.intValue();
				animator.setDisplayedChild(index);
				this.setTitle(summaryTitle);
			}
		}
	}

	
	///////////////////////////////////////////////
	//
	// interface OnItemClickListener
	// for the list view to fetch resorts to view history 
	///////////////////////////////////////////////

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		ListAdapter adapter = (ListAdapter)parent.getAdapter();
		Object o = adapter.getItem(position);
		// the item should not be null, but just in case.
		if (o != null){
			FormPart fp = (FormPart)o;
			// force_summary is false here, so a tap never forces a recalculation.
			startSummary((String)fp.name, (String)fp.value, false);
		}
	}

	private void startSummary(String mapname, String resortName, boolean force_summary){
		// A summary needs the map in MapStore; without it, an error dialog is shown and no task is
		// created.
		if (!MapStore.getInstance().hasMap(mapname)){
			showMessageDialog("Error - Missing map",
			"You must have the map for " + resortName +
			" to view resort summary.",
			(DialogInterface.OnClickListener) null);
			this.showDialog(1);
			return;
		}
		
		try {
			String seasonInfo = DateUtil.seasonName();
			this.summaryTask = new DayProcessor(mapname, this);
			this.summaryTask.setForceRecalc(force_summary);
			// if lifelong is set in the settings, honor that. else
			// this summary is for current season.
			if (AppSettings.getInstance().isLifelong()){
				this.summaryTitle = resortName + ":Lifelong Summary";				
				// Lifelong uses cache mode 2 and the current season uses mode 0, each with an
				// empty string. For a resort "Ridge" the title becomes "Ridge:Lifelong Summary",
				// or "Ridge <season> Summary" otherwise.
				this.summaryTask.setCacheMode((short) 2, "");
			}else{
				this.summaryTitle = resortName + " " + seasonInfo + " Summary";				
				this.summaryTask.setCacheMode((short) 0, "");
			}
			// The progress dialog is bound to the task before dialog 0 is shown and the worker
			// thread is started; any exception in this block becomes an error dialog.
			showTaskProgress(
			"Preparing summary",
			"Generating track summary for " + resortName +".....",
			this.summaryTask);
			this.showDialog(0);
			(new Thread(this.summaryTask)).start();
		} catch (Exception e){
			showMessageDialog("Error", "Error doing resort summary analysis: " + e.toString(),
					(DialogInterface.OnClickListener) null);
			this.showDialog(1);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		addHomeItem(menu);
		return true;
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// for the BACK key, handle specially.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// On the summary page BACK returns to the list and is consumed; on the list it falls
			// through to the default handling.
			if (this.animator.getDisplayedChild() != 0){
				this.animator.setDisplayedChild(0);
				this.setTitle("Select resort to view Season's Summary");
				return true;
			}
		}
    	return super.onKeyDown(keyCode, event);
    }

	protected boolean navigateUp(){
		// Up navigation goes to the home screen through openHome, like the Home menu item.
		return openHome(this);
	}

    @Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays false for unknown ids, so the framework may handle them.
		boolean handled = false;
		switch (item.getItemId()) {
			// 9999 is the Home item that addHomeItem adds.
			case 9999:
				handled = openHome(this);
				break;
			case android.R.id.home:
				handled = navigateUp();
				break;
			default:
				break;
		}
		return handled;
	}
    
	
}
