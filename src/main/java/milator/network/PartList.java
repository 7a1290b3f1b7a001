/*
 * Holds the parsed result of one part-list reply. It carries an error with a code, a ready flag
 * meaning nothing needs fetching, or part names that are flat or grouped into MultipartEntry
 * objects when multipart is set. parsePartList fills it, and onResponse and onAllPartsDownloaded
 * read it.
 */
package milator.network;

import java.util.Enumeration;
import java.util.Vector;

class PartList
{
	String baseUrl;
	String mapKey;
	long size;
	Vector parts;
	MapDownloader owner;
	boolean multipart;
	Vector multipartEntries;
	boolean ready;
	String errorMessage;
	int errorCode;

	PartList(MapDownloader mapDownloader)
	{
		baseUrl = "";
		mapKey = "";
		// -1 marks a size the reply did not give.
		size = -1;
		parts = new Vector();
		owner = mapDownloader;
		this.multipart = false;
		multipartEntries = null;
		this.ready = false;
		errorMessage = null;
		// Stays -1 until setError; parsePartList stores only 0, 1 or 2.
		this.errorCode = -1;
	}

	public void setSize(long size)
	{
		this.size = size;
	}

	public void setBaseUrl(String baseUrl)
	{
		// Ensures a trailing slash so names can be appended directly; an empty value becomes "/".
		if (baseUrl.endsWith("/"))
		{
			this.baseUrl = baseUrl;
		}
		else
		{
			this.baseUrl = baseUrl + "/";
		}
	}

	public String getBaseUrl()
	{
		return this.baseUrl;
	}

	public void setMapKey(String mapKey)
	{
		this.mapKey = mapKey;
	}

	void setMultipart(boolean multipart)
	{
		this.multipart = multipart;
	}
	void addMultipartEntry(MultipartEntry qualifier)
	{
		if (multipartEntries == null)
		{
			multipartEntries = new Vector();
		}
		multipartEntries.addElement(qualifier);
	}
	public void addPart(String partName)
	{
		parts.addElement(partName);
	}

	public boolean isReady()
	{
		return ready;
	}
	public void setReady(boolean ready)
	{
		this.ready = ready;
	}
	public void setError(String errorMessage, int reason)
	{
		this.errorMessage = errorMessage;
		this.errorCode = reason;
	}
	public String getErrorMessage()
	{
		return errorMessage;
	}
	public int getErrorCode()
	{
		return errorCode;
	}
	boolean isMultipart()
	{
		return multipart;
	}

	Enumeration getParts()
	{
		return parts.elements();
	}

	Enumeration getMultipartEntries()
	{
		// Null when no multipart entry was added, so callers must check before iterating.
		return (multipartEntries != null) ? multipartEntries.elements() : null;
	}
}
