/*
 * One named group of part files, kept in insertion order, that onAllPartsDownloaded combines into
 * name.zip and unzips.
 */
package milator.network;

import java.util.Enumeration;
import java.util.Vector;

class MultipartEntry
{
	String name;
	MapDownloader owner;
	Vector parts;
	
	public MultipartEntry(MapDownloader owner)
	{
		this.owner = owner;
		this.name = "";
		this.parts = new Vector();		
	}
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public Enumeration getParts()
	{
		return parts.elements();
	}
	public void addPart(String part)
	{
		parts.addElement(part);
	}
}
