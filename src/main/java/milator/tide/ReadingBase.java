package milator.tide;

import milator.overlay.MercPoint;
import milator.util.MercatorProjection;

/**
 * A station reading at a fixed place. getCount and getKind give its Mercator pixel x and y at
 * zoom 18, the zoom the marker overlay scales from.
 */
abstract class ReadingBase extends StationReading
{
	private String name;
	private String state;
	private float latitude;
	private float longitude;
	private MercPoint pixel;

	public ReadingBase (String name, String state, float latitude, float longitude)
	{
		this.name = name;
		this.state = state;
		this.latitude = latitude;
		this.longitude = longitude;
		pixel = MercatorProjection.latLngToPixel (latitude, longitude, 18);
	}

	public String getName ()
	{
		return name;
	}

	public String getState ()
	{
		return state;
	}

	public float getLatitude ()
	{
		return latitude;
	}

	public float getLongitude ()
	{
		return longitude;
	}

	public int getCount ()
	{
		return pixel.mercX;
	}

	public int getKind ()
	{
		return pixel.mercY;
	}
}
