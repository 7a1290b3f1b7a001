/*
 * Station reading with type code 0, built by StationReading.create for format 0.
 */
package milator.tide;

class TideReading extends ReadingBase
{
	public TideReading (String nameStr, String stateStr, float latitude, float longitude)
	{
		super (nameStr, stateStr, latitude, longitude);
	}

	public int getTypeCode ()
	{
		return 0;
	}
}
