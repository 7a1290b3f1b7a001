/*
 * Abstract entry point for track storage, shared through getInstance. Subclasses find, open, list
 * and save records and their analysis. Finding, saving tracks and listing declare the unchecked
 * DataException.
 */
package milator.storage;

import java.util.Vector;

import milator.tracker.Track2;

public abstract class TrackStore
{
	/**
	 * Typed as the concrete TrackFileStore; created on the first getInstance call and returned to
	 * every later caller.
	 */
	private static TrackFileStore instance = null;
	
	public static TrackStore getInstance()
	{
		if (instance == null) {
			instance = new TrackFileStore();
		}
		return instance;
	}
	
	public abstract TrackRecord findRecord(String id, String localPath) throws DataException;
	
	public abstract TrackRecord openRecord(String pathName, String baseLocalPath, boolean refresh);
	
	public abstract void saveTrack(TrackRecord record, Track2 track, String baseName, String baseLocalPath, boolean uncompressed) throws DataException;
	
	public abstract void saveTrackFor(Track2 track, String fullName, TrackRecord rec, boolean compress, int minPoints) throws DataException;
	
	public abstract Vector listNames(String localFolder) throws DataException;

	public abstract void saveTrackAnalysis(TrackRecord record, Track2 track,
			String trackFolderPath, String baseLocalPath, boolean summaryOnly);
}
