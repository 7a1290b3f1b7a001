/*
 * Keeps one shared, lazily created table of activities, each pairing a met value with a display
 * name, reached through getInstance and read through getActivities.
 */
package milator.util;

public class ActivityTable
{
	private static ActivityTable instance = null;
	/**
	 * Built while the single instance is being constructed, so every entry's owner field points
	 * back to that same instance.
	 */
	private Activity2[] activities = { 
		new Activity2(this, 7.0, "Hiking/Walking/Running"),
		new Activity2(this, 9.0, "Running - Cross Country"),
		new Activity2(this, 15.0, "Running - Stairs Up"),
		new Activity2(this, 4.5, "Bicycling"),
		new Activity2(this, 8.5, "Bicycling - BMX or Mountain"),
		new Activity2(this, 6.0, "downhill, moderate"),
		new Activity2(this, 5.0, "downhill, light"),
		new Activity2(this, 8.0, "downhill, vigorous/racing"),
		new Activity2(this, 7.0, "ski jumping, climb up with skis"),
		new Activity2(this, 7.0, "X-Cntry skiing, 2.5mph, ski walking"),
		new Activity2(this, 8.0, "X-Cntry skiing, 4-4.9mph, moderate"),
		new Activity2(this, 9.0, "X-Cntry skiing, 5-7.9mph, vigorous"),
		new Activity2(this, 14.0, "X-Cntry skiing, >8mph, racing"),
		new Activity2(this, 16.5, "X-Cntry skiing, uphill, max effort"),
		new Activity2(this, 7.0, "Sledding, bobsledding, luge"),
		new Activity2(this, 8.0, "Snow shoeing"),
		new Activity2(this, 3.5, "Snowmobiling")
		};
	
	public static ActivityTable getInstance()
	{
		if (instance == null)
		{
			instance = new ActivityTable();
		}
		return instance;
	}
	
	/**
	 * Returns the internal array itself, so element changes made by one caller are seen by every
	 * other caller.
	 */
	public Activity2[] getActivities()
	{
		return activities;
	}
}
