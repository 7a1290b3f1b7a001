/*
 * Holds one map listing (name, description, URL, zoom range, part names and a PixelPath) behind
 * the RouteInfo accessors. The accessors map across as follows: getTitle returns the URL,
 * getSubtitle the name, getStatus the description and getPoints the parts. getDistance and
 * getSpeed return the minimum and maximum zoom, getTrack the source, and isActive is true once a
 * source is set.
 */
package milator.network;

import java.util.Enumeration;
import java.util.Vector;

import milator.util.PixelPath;

public class MapInfo implements RouteInfo
{
	private static MapInfo instance = null;
	private String name;
	private String description;
	private String url;
	private Vector parts;
	private float minZoom;
	private float maxZoom;
	private PixelPath source;
	private short type;


	public MapInfo()
	{
		this.name = "";
		this.description = "";
		this.url = "";
		this.parts = new Vector();
		this.type = -1;
		// NaN marks an unset zoom; test it with Float.isNaN, because NaN never equals itself.
		minZoom = Float.NaN;
		maxZoom = Float.NaN;
		source = null;
	}

	@Override
	public String getTitle()
	{
		return url;
	}
	public void setMinZoom(float minZoom)
	{
		this.minZoom=minZoom;
	}
	public void setUrl(String url)
	{
		this.url = url;
	}
	public void setSource(PixelPath source)
	{
		this.source = source;
	}
	public void setType(short type)
	{
		this.type = type;
	}
	@Override
	public String getSubtitle()
	{
		return name;
	}
	public void setMaxZoom(float maxZoom)
	{
		this.maxZoom= maxZoom;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	@Override
	public String getStatus()
	{
		return description;
	}
	public void setDescription(String description)
	{
		this.description=description;
	}
	@Override
	public Enumeration getPoints()
	{
		return parts.elements();
	}
	public void addPart(String part)
	{
		parts.addElement(part);
	}
	@Override
	public float getDistance()
	{
		return minZoom;
	}
	@Override
	public float getSpeed()
	{
		return maxZoom;
	}
	@Override
	public boolean isActive()
	{
		return source != null;
	}
	@Override
	public PixelPath getTrack()
	{
		return source;
	}
}
