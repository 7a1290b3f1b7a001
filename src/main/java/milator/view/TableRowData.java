/*
 * Formats one WindSample as table cells. Column 0 gives month/day, such as "3/14", and column 1
 * gives the sample's time text. Column 2 shows "(Slack)" for sample type 0, "--" for a NaN speed,
 * and otherwise the float as text, such as "1.5". Column 3 shows "--" for a NaN direction. Any
 * other column is empty.
 */
package milator.view;

import milator.tide.WindSample;

public class TableRowData implements TableRow
{
	private WindSample sample;
	final TableAdapter owner;

	public TableRowData(TableAdapter owner, WindSample sample)
	{
		this.owner = owner;
		this.sample = sample;
	}

	@Override
	public String getCell(int displayColumn)
	{
		String text = "";
		switch (displayColumn)
		{
			case 0:
				text = sample.getMonth()+"/"+sample.getDay() ;
				break;
			case 1:
				text = sample.getTime();
				break;
			case 2:
				if (sample.getType() == 0)
				{
					text = "(Slack)";
				}
				else
				{
					float speed = sample.getSpeed();
					if (Float.isNaN(speed))
					{
						text = "--";
					}
					else
					{
						text = "" + speed;
					}
				}
				break;
			case 3:
				{
				float direction = sample.getDirection();
				if(Float.isNaN(direction))
				{
					text = "--";
				}
				else
				{
					text = ""+direction;
				}
				}
				break;
		}
		return text;
	}

	@Override
	public String getLabel()
	{
		// Rows carry no label text.
		return "";
	}
}
