/*
 * Holds one map feature's name, type code, length and segment count, as read by MapFileReader. The
 * type is one of FeatureTable's codes, and the two type tests compare it only against
 * TYPE_DEFAULT.
 */
package milator.storage;

public class TrackInfo
{
	String name;
	short type;
	double length;
	short segmentCount;

	public TrackInfo(String name,short type, double length, short segmentCount)
	{
		this.name = name;
		this.type = type;
		this.length = length;
		this.segmentCount = segmentCount;
	}

	public String getName()
	{
		return name;
	}

	public short getType()
	{
		return type;
	}

	public double getLength()
	{
		return length;
	}

	public short getSegmentCount()
	{
		return segmentCount;
	}

	public boolean isDefaultType()
	{
		return this.type == FeatureTable.TYPE_DEFAULT;
	}

	public boolean isNonDefaultType()
	{
		return this.type != FeatureTable.TYPE_DEFAULT;
	}

	@Override
	public String toString()
	{
		return "name= " + name + ":type=" + type + ":length=" + length + ":numseg=" + segmentCount;
	}
}
