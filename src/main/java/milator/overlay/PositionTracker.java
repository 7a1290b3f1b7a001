/*
 * Replays recorded tracks as a moving position, one point per timer tick. restart turns the queued
 * sources into pendingLoads and calls loadNext, which sets busy and starts a LoadTask thread.
 * onLoaded, called from that thread, installs the track's points and clears busy. Each tick shows
 * one point; when the points run out, the next source is loaded, and when none is left the
 * listener gets onStop.
 */
package milator.overlay;

import java.util.Enumeration;
import java.util.TimerTask;
import java.util.Vector;

import milator.storage.AppSettings;
import milator.storage.TrackSource;
import milator.tracker.GpsPoint;
import milator.tracker.Track2;

public class PositionTracker extends TimerTask {
	int retries = 0;
	int attempts = 0;
	int pending = 0;
	int intervalMs = 1000;
	MapViewport request;
	MapTool locator;
    NavigationListener listener;
    private Track2 track;
    volatile Enumeration pendingTiles;
    Enumeration pendingLoads;
    private Vector queued;
    private volatile boolean busy;
    private boolean forceCenter;
    AppSettings settings;

	public PositionTracker(NavigationListener listener, MapTool locator, MapViewport request) {
		this.listener = listener;
		this.locator = locator;

		this.request = request;
		this.track = null;
        this.pendingTiles = null;
        this.pendingLoads = null;
        this.queued = null;
        this.busy = false;
        this.forceCenter = false;
        // Any nonzero rotation sets forceCenter, so every point is recentred and the viewport box
        // test is skipped.
        if (this.request.rotation != 0.0f)
        	this.forceCenter = true;
        settings = AppSettings.getInstance();
	}
	private void loadNext() {
		boolean done = true;
		// The previous track is cleared before the next source loads, whether or not another
		// source remains.
		if (this.track != null) {
			this.track.clear();
			this.track = null;
		}
		if (this.pendingLoads != null) {
			if (pendingLoads.hasMoreElements()) {
				TrackSource src = (TrackSource)pendingLoads.nextElement();
				try {
					busy = true;
					LoadTask task = new LoadTask(this, this, src);
					done = false;
	                new Thread(task).start();
				} catch (Exception e) {
					busy = false;
				}
			}
		}
		if (done)
			this.listener.onStop();
	}
	private void processNext() {
		// While a load is in flight the tick is skipped. onLoaded clears busy once the points are
		// ready.
		if (busy) {
			return;
		}
		if (this.pendingTiles == null) {
			this.listener.onStop();
			return;
		}
    	if (this.pendingTiles.hasMoreElements()) {
			GpsPoint pt = (GpsPoint)this.pendingTiles.nextElement();
			MercPoint mpt = this.locator.toPoint(this.request, pt);
			int left = this.request.left;
			int top = this.request.top;
			int right = this.request.right;
			int bottom = this.request.bottom;
			boolean shouldCenter = true;
			// Bounds include left and top but exclude right and bottom. In a 0..512 box, a point
			// at (600, 100) is outside, so the listener gets the point and the marker moves to
			// (256, 256).
			if (mpt.mercX >= left && mpt.mercX < right && !this.forceCenter) {
				if (mpt.mercY >= top && mpt.mercY < bottom) {
					shouldCenter = false;
				}
			}
			if (shouldCenter) {
				this.listener.onPosition(pt);
				int xcenter = (left+right)/2;
				int ycenter = (top+bottom)/2;
				mpt.mercX = xcenter;
				mpt.mercY = ycenter;
			}
			
			// fix digits after decimal point...
			float scaledSpeed = ((int)(pt.getSpeed()*100))/100.0f;
			String speedStr = settings.formatSpeedNumber((double) pt.getSpeed()) + settings.getSpeedUnitName();
			this.listener.onPositionText(mpt, speedStr);
		} else {
			this.loadNext();
		}
	}	
	public void reset() {
        if (this.queued != null)
        	this.queued.removeAllElements();
        if (this.track != null) {
        	this.track.clear();
        	this.track = null;
        }
        this.pendingTiles = null;
        this.busy = false;
	}
	public void enqueue(TrackSource request) {
		if (this.queued == null) {
			this.queued = new Vector();
		}
		this.queued.addElement(request);
	}
	public void onLoaded(Track2 track) {
		// Results that arrive while busy is false, for example after reset, are dropped.
		if (!busy)
			return;
		this.track = track;
		if (this.track == null) {
			this.loadNext();
		} else {
	        this.pendingTiles = this.track.points();
	        busy = false;
		}
	}
	public boolean restart(NavigationListener listener, MapTool tool, MapViewport request) {

		this.listener = listener;
		this.locator = tool;
		this.request = request;
		// Replays every queued source from the first. If nothing was ever enqueued, it returns
		// false and starts nothing.
		if (this.queued != null) {
			pendingLoads = this.queued.elements();
			this.loadNext();
			return true;
		}
		return false;
	}
	@Override
	public void run() {
		processNext();
	}
}
