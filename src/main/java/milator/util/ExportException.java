package milator.util;

import java.util.Vector;

/**
 * One download queued by DownloadQueue (not an exception): source url, destination and the form
 * parameters.
 */
public class ExportException
{
	public String url;
	public String mapName;
	public Vector params;

	public ExportException(String url, String mapName, Vector params)
	{
		this.url = url;
		this.mapName = mapName;
		this.params = params;
	}
}
