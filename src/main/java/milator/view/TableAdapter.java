/*
 * Fills a four-column table of wind samples: date, time, speed and direction. populate takes every
 * element of the source it is given as a WindSample row, and the stored StationReading is used
 * only for the footer. The footer notes the time zone for type codes 2 and 1 only.
 */
package milator.view;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import java.util.Enumeration;

import milator.tide.ElementSource;
import milator.tide.StationReading;
import milator.tide.WindSample;

class TableAdapter extends TableListView
{
	private StationReading source;

	public TableAdapter(Context context, StationReading source)
	{
		this.source = source;
		initViews(context);
	}

	@Override
	public int getColumnCount()
	{
		/*
		  Date -- Time -- Speed -- Direction
		 */
		return 4;
	}

	
	@Override
	public String getColumnText(int displayColumn)
	{
		String text = "";
		switch (displayColumn)
		{
		case 0:
			text = "Date";
			break;
		case 1:
			text = "Time";
			break;
		case 2:
			text = "Speed";
			break;
		case 3:
			text = "Direction";
			break;
		}
		return text;
	}

	
	@Override
	public void onRowClick(ListView l, View v, int position, long id)
	{
	}

	/**
	 * Reads the parameter, which shadows the stored reading. Every element must be a WindSample,
	 * or the cast throws.
	 */
	public void populate(ElementSource source)
	{
		this.adapter.clear();
		Enumeration elements = source.elements();
		while (elements.hasMoreElements())
		{
			WindSample sample = (WindSample)elements.nextElement();
			TableRowData row = new TableRowData(this, sample);
			adapter.add(row);
		}
		adapter.notifyDataSetChanged();
	}

	
	@Override
	public String getFooterText()
	{
		String rt = "Speed in knots, Direction in Degrees True";
		// Type code 2 adds a device-time-zone note and 1 adds an LST/LDT note; any other code
		// leaves only the units text.
		int stationType = this.source.getTypeCode();
		if (stationType == 2)
		{
			rt += ", Time in Device's Timezone";
		}
		else
			if (stationType == 1)
			{
				rt += ", Time in LST/LDT";
			}
		return rt;
	}

}
