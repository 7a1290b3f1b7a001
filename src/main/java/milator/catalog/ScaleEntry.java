package milator.catalog;

/**
 * One row of a chart list file: the chart id (getName), its display name (getDescription) and
 * its scale (getValue).
 */
public class ScaleEntry
{
	private String key;
	private String name;
	private float value;

	public ScaleEntry(String key, String name, float value)
	{
		this.key = key;
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return key;
	}

	public String getDescription()
	{
		return name;
	}

	public float getValue()
	{
		return value;
	}
}
