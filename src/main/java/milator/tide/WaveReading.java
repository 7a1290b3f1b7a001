/*
 * Station reading with type code 2, built by StationReading.create for format 2.
 */
package milator.tide;

class WaveReading extends ReadingBase
{
	public WaveReading (String nameStr, String stateStr, float latitude, float longitude)
	{
		super (nameStr, stateStr, latitude, longitude);
	}

	public int getTypeCode ()
	{
		return 2;
	}
}
