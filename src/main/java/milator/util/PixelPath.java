/*
 * Holds a path as parallel lists of x and y pixel coordinates at zoom 17, built from lon,lat text,
 * plus one current position that stays at -1, -1 until updatePosition is called.
 */
package milator.util;

import milator.overlay.MercPoint;

public class PixelPath
{
	IntList xValues = new IntList(5);
	IntList yValues = new IntList(5);
	
	int pixelX = -1;
	int pixelY = -1;
	
	public IntList getXValues() { return xValues; }

	public void updatePosition(float lon, float lat)
	{
		MercPoint mp = MercatorProjection.latLngToPixel(lat, lon, 17);
		pixelX = mp.mercX;
		pixelY = mp.mercY;
	}
	
	// Parses a comma separated list of lon,lat pairs.
	public boolean parseCoordinates(String coords)
	{
		boolean ok = false;
		try
		{
			String[] coordList = StringUtils.split(coords, ",");
			int i = 0;
			while (i < coordList.length) {
				float lon = Float.parseFloat(coordList[i]);
				i++;
				// An odd count of numbers makes this index run past the array, so the method
				// returns false, though pairs parsed before that stay in the lists.
				float lat = Float.parseFloat(coordList[i]);
				i++;
				MercPoint mp = MercatorProjection.latLngToPixel(lat, lon, 17);
				xValues.append(mp.mercX);
				yValues.append(mp.mercY);
			}
			ok = true;
		}
		catch(Exception e)
		{
			
		}
		return ok;
	}
	
	public IntList getYValues() { return yValues; }
	public int getPixelX() { return pixelX; }
	public int getPixelY() { return pixelY; }
};
