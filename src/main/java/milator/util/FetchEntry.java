package milator.util;

import java.util.Vector;

/**
 * One request queued by FetchQueue: the caller's key, the url and the form parameters.
 */
public class FetchEntry
{
	public Object key;
	public String url;
	public Vector params;

	public FetchEntry(Object key, String url, Vector params)
	{
		this.key = key;
		this.url = url;
		this.params = params;
	}
}
