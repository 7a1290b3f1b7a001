/*
 * Maps integer feature ids to TrackInfo records and defines the short type codes those records
 * carry. MapFileReader fills a table through addFeature; getFeature casts whatever the map holds
 * for an id to TrackInfo.
 */
package milator.storage;

import milator.util.IntKeyMap;

public class FeatureTable
{
	public static short TYPE_GREEN = 0;
	public static short TYPE_BLUE = 1;
	public static short TYPE_BLACK = 2;
	public static short TYPE_DEFAULT = 3;
	public static short TYPE_OTHER = 4;
	public static short TYPE_UNKNOWN = 5;
	public static short TYPE_RED = 6;

	/**
	 * One past the highest code, so 7 here; it is usable as a size for arrays indexed by type.
	 */
	public static int TYPE_COUNT = TYPE_RED+1;

	private IntKeyMap features = new IntKeyMap();

	public TrackInfo getFeature(int id)
	{
		return (TrackInfo)features.get(id);
	}

	public void clear()
	{
		if(features!=null)
		{
			features.clear();
		}
	}

	public void addFeature(int id, String name, short type,double length, short segmentCount)
	{
		TrackInfo f = new TrackInfo(name, type, length, segmentCount);
		features.put(id, f);
	}
}
