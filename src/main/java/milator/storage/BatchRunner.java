/*
 * Runs one batch over a Vector in the current mode and reports the outcome once to a LoadListener.
 * Mode 0 deletes maps and mode 1 deletes tracks by name through MapStore, mode 2 resets SyncItems
 * and mode 3 opens TrackRecords. A failing item clears success and appends its exception text, and
 * the remaining items still run.
 */
package milator.storage;

import java.util.Enumeration;
import java.util.Vector;

public class BatchRunner implements Runnable
{
	private Vector items;
	
	private LoadListener listener;

	private int mode;

	private String errors;

	private boolean success;

	public BatchRunner(LoadListener listener, int mode) 
	{
		this.listener = listener;
		this.mode = mode;
		success = true;
		errors = "";
	}
	
	private void processStrings() {
		MapStore map = MapStore.getInstance();
		Enumeration e = items.elements();
		while (e.hasMoreElements()) {
			String str = (String) e.nextElement();
			try {
				map.deleteMap(str);
			} catch (Exception ex) {
				success = false;
				errors += ex.toString();
			}
		}
	}
	private void deleteStrings() {
		MapStore map = MapStore.getInstance();
		Enumeration e = items.elements();
		while (e.hasMoreElements()) {
			String str = (String) e.nextElement();
			try {
				map.deleteTrack(str);
			} catch (Exception ex) {
				success = false;
				errors += ex.toString();
			}
		}
	}

	private void runItems() {
		Enumeration e = items.elements();
		while (e.hasMoreElements()) {
			SyncItem item = (SyncItem) e.nextElement();
			try {
				item.reset();
			} catch (Exception ex) {
				success = false;
				errors += ex.toString();
			}
		}
	}

	private void runRecords() {
		Enumeration e = items.elements();
		while (e.hasMoreElements()) {
			TrackRecord item = (TrackRecord) e.nextElement();
			try {
				item.open();
			} catch (Exception ex) {
				success = false;
				errors += ex.toString();
			}
		}
	}

	/**
	 * An unknown mode processes nothing and reports success. An exception outside the per-item
	 * try, such as a null items Vector or an element of the wrong type, reports false with that
	 * exception's text instead.
	 */
	public void execute() {
		try {
			switch (mode) {
			case 0:
				processStrings();
				break;

			case 1:
				deleteStrings();
				break;

			case 2:
				runItems();
				break;

			case 3:
				runRecords();
				break;
			}
			
			if (listener != null) {
				listener.onProgress(mode, success, errors);
			}
		} catch (Exception e) {
			if (listener != null) {
				listener.onProgress(mode, false, e.toString());
			}
		}		
	}

	/**
	 * Each init method sets the mode together with the Vector, replacing the mode given to the
	 * constructor.
	 */
	public void initStrings(Vector strings)
	{
		mode = 0;
		this.items = strings; 
	}

	public void initDeleteStrings(Vector strings)
	{
		mode = 1;
		this.items = strings; 
	}

	public void initItems(Vector items)
	{
		mode = 2;
		this.items = items; 
	}

	@Override
	public void run() {
		execute();
	}
}
