/*
 * Runs either a save or an edit-load of a track on a worker thread, chosen by the mode given at
 * construction, and reports the outcome to a TrackOperationListener. setup, or setTrack, must
 * supply the painter, record and name before run. Saving creates a new route through RouteStore
 * when there is no record, and otherwise saves the painter into the existing record. Editing
 * builds a painter from the record. Errors accumulate in failed and errors, and execute only
 * suppresses the callback.
 */
package milator.storage;

import milator.importer.RouteStore;
import milator.tracker.TrackPainter;
import milator.util.AppException;
import milator.util.Task;

public class TrackOperation implements Runnable, Task
{
	public static final int OPERATION_SAVE = 0;
	public static final int OPERATION_EDIT = 1;
	
	private int mode;
	private TrackOperationListener listener;
	private volatile boolean cancelled;
	private boolean failed;
	private String errors;
	
	private String trackName;
	private TrackRecord track;
	/**
	 * The painter is the input when saving and the output when editing.
	 */
	private TrackPainter result;
	
	public TrackOperation(int mode, TrackOperationListener listener)
	{
		this.mode = mode;
		this.listener = listener;
		this.cancelled = false;
		this.failed = false;
		this.errors = "";
		this.trackName = "";
		this.track = null;
		this.result = null;
	}
	
	private boolean isCancelled()
	{
		return this.cancelled;
	}
	
	private void saveTrack()
	{
		try
		{
			RouteStore fileIndex = RouteStore.getInstance();
			
			if(this.track == null)
			{
				// The new record is kept in track, so it is what the listener receives.
				this.track = fileIndex.createRouteFrom(this.result, trackName);
			}
			else
			{
				this.track.saveTo(this.result);
			}
		}
		catch (Exception se)
		{
			this.failed = true;
			this.errors += se.toString();
		}
	}
	
	/**
	 * AppException is reported as the track having too many points to edit; any other exception,
	 * including a missing record, reports its own text.
	 */
	private void loadForEditing()
	{
		try
		{
			this.result = this.track.createReader();
			if(AppSettings.getInstance().isEdgeTextEnabled()){
				this.result.render();
			}
		}
		catch (AppException e)
		{
			this.failed = true;
			this.errors += "This track has way too many points to be edited on an embedded device.";
		}
		catch (Exception e)
		{
			this.failed = true;
			this.errors += e.toString();
		}
	}
	
	/**
	 * An unknown mode does nothing and is still reported as not failed.
	 */
	private void dispatch()
	{
		if(this.mode == OPERATION_SAVE)
		{
			this.saveTrack();
		}
		else if(this.mode == OPERATION_EDIT)
		{
			this.loadForEditing();
		}
	}
	
	@Override
	public void execute()
	{
		this.cancelled = true;
	}
	
	public void setTrack(TrackRecord track)
	{
		this.track = track;
	}
	
	public void setup(TrackPainter track, TrackRecord record, String trackName)
	{
		this.result = track;
		this.track = record;
		this.trackName = trackName;
	}
	
	public void process()
	{
		try
		{
			dispatch();
			if(!isCancelled())
			{
				// The listener is called without a null check, so one must be given.
				listener.onOperationComplete(this.mode, this.failed, this.errors, this.track, this.result);
			}
		}
		catch(Exception e)
		{
			if(!isCancelled())
			{
				this.failed = true;
				this.errors += e.toString();
				listener.onOperationComplete(this.mode, this.failed, this.errors, null, null);
			}
		}
	}
	
	@Override
	public void run()
	{
		process();
	}
}
