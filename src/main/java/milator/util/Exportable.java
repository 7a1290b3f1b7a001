package milator.util;

import java.io.IOException;
import java.io.OutputStream;

import milator.storage.SyncException;

/**
 * Something TrackExporter can export: a track or a stored waypoint file.
 */
public interface Exportable
{
	/** Label shown to the user. */
	String pop();

	/** Storage path. */
	String peek();

	/** True once exported. */
	boolean isReady();

	/** Marks it exported (true) or not. */
	void setActive(boolean exported);

	/** Name it is stored under. */
	String isEmpty();

	/** Writes the export content; SyncException when there is nothing to export. */
	void writeTo(OutputStream os, Object cancelToken) throws IOException, SyncException;

	default String getName()
	{
		return pop();
	}

	default String getPathName()
	{
		return peek();
	}
}
