/*
 * Station reading with type code 1, built by StationReading.create for format 1.
 */
package milator.tide;

class CurrentReading extends ReadingBase
{
	public CurrentReading (String nameStr, String stateStr, float latitude, float longitude)
	{
		super (nameStr, stateStr, latitude, longitude);
	}

	public int getTypeCode ()
	{
		return 1;
	}
}
