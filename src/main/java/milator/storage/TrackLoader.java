/*
 * Builds or extends a Track from TrackRecords queued with addTrack, running on a worker thread and
 * reporting to a StatusListener. loadTracks walks each record's child TrackSources, creating the
 * track from the first reader and adding later ones to it. It then attaches waypoint indexes for
 * records that are read-only or pass isEmpty2. An error in one record sets failed, appends to
 * errors and moves on to the next record. execute sets a cancel flag, checked between records and
 * readers; a cancelled load resets the track and skips the callback.
 */
package milator.storage;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import milator.tracker.Track;
import milator.util.Task;
import milator.poi.WaypointCollection;

public class TrackLoader implements Runnable, Task
{
	
	Track track;
	StatusListener listener;
	
	String trackName;
	private boolean managed;
	
	private volatile boolean cancelled;
	boolean failed;
	String errors;
	
	Vector tracks;
	
	public TrackLoader(Track track, StatusListener listener, String trackName, boolean isManaged)
	{
		this.track = track;
		this.listener = listener;
		this.trackName = trackName;
		this.managed = isManaged;
		this.cancelled = false;
		this.failed = false;
		this.errors = "";
		this.tracks = new Vector();
	}
	
	/**
	 * Used after a normal read throws. It sets the reader to the preferred zoom and the managed
	 * flag, then creates the track or adds to it in the same way as the normal path.
	 */
	private void fallbackLoad(TrackSource nextReader, boolean append)
	{
		int zoomSize = Track.clampZoom(-1);
		nextReader.setMode(this.managed, zoomSize);
		if(this.track == null)
		{
			this.track = nextReader.getTrack(this.managed);
		}
		else
		{
			nextReader.addTrack(this.track, this.managed, append);
		}
		
	}
	
	/**
	 * Creates a blank track for records that supplied no reader to build one from.
	 */
	private void createTracker()
	{
		this.track = Track.create(this.managed, 13);
	}
	
	private void loadTracks()
	{
		for(Enumeration trackEnum = this.tracks.elements(); trackEnum.hasMoreElements(); )
		{
			if(cancelled) return;
			
			
			TrackRecord trackRecord = (TrackRecord) trackEnum.nextElement();
			trackRecord.refresh();
			
			try
			{
				// firstTime stays true only when the record has no child readers. FILLER_append is
				// false for the first reader of each record, including later records, and true for
				// every reader after it.
				boolean firstTime = true;
				boolean FILLER_append = false;
				for (Enumeration trackList = trackRecord.getChildren().elements();
							trackList.hasMoreElements();)
				{
					
					if (cancelled) return;	
					TrackSource nextReader = (TrackSource) trackList.nextElement();
					
					try
					{
						if(this.track == null)
						{
							this.track = nextReader.getTrack(this.managed);
							
							// if this track does not have its preferred zoom,
							// delete it and recreate.
							if(this.track.getZoom() != Track.clampZoom(-1))
							{
								this.track = null;
								throw new IOException("Forced to recreate");
							}							
							
						}
						else
						{
							// just add to the existing track
							nextReader.addTrack(this.track, this.managed, FILLER_append);
						}
					}
					catch(Exception e)
					{
						// An exception from fallbackLoad reaches the outer catch, which fails the
						// whole record and skips its remaining readers.
						fallbackLoad(nextReader, FILLER_append);
					}
					firstTime = false;
					FILLER_append = true;	
				}
				
				if(trackRecord.isReadOnly())
				{
					if(firstTime)
					{
						if(this.track == null)
						{
							this.createTracker();
						}
						
					}
					
					WaypointCollection waypoints = trackRecord.pushOrUnwind(this.track.getZoom());
					if(waypoints != null)
					{
						if(this.track != null)
						{
							this.track.addIndex(waypoints);	
						}
					}
				}
				
				if(trackRecord.isEmpty2())
				{
					
					if(firstTime)
					{
						if(this.track == null)
						{
							this.createTracker();
						}
						
					}
										
					WaypointCollection waypoints = trackRecord.getPointAt(this.track.getZoom());
					
					if(waypoints != null)
					{
						if(this.track != null)
						{
							this.track.addIndex(waypoints);	
						}
						
					}
					
				}
			}
			catch (Exception se)
			{
				failed = true;
				errors += "Loading track " + trackRecord.pop() + " " + se.toString();
			}
		}
		
		// Runs once after all records, and only when the edge text setting is on.
		if(this.track != null)
		{
			if(AppSettings.getInstance().isEdgeTextEnabled()){
				track.refresh();
			}
		}

	}

	
	@Override
	public void execute(){
		cancelled = true;
	}
	
	public void addTrack(TrackRecord rec)
	{
		tracks.addElement(rec);
	}
	
	/**
	 * Exceptions that escape loadTracks's per-record handling reach the listener as a failure with
	 * a null track, unless the load was cancelled.
	 */
	public void process(){
		try
		{
			loadTracks();	
			if(cancelled)
			{
				if(this.track!=null)
				{
					this.track.reset();
				}
				return;
			}
			
			if(listener!=null){
				listener.onTrackStatus(this.track, this.failed, this.errors);
			}
		}
		catch(Exception e)
		{
			if(listener != null && !cancelled){	
				listener.onTrackStatus(null, true, e.toString());
			}
		}
	}
	
	@Override
	public void run() {
		process();
	}
}
