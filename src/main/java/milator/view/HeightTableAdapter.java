/*
 * Shows a four-column table of tide predictions (date, day, time, height) for one station.
 * loadStations rebuilds the rows from a StationSource, wrapping each Prediction in a
 * HeightTableRow. That row supplies the cell text for the column headers given here.
 */
package milator.view;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import java.util.Enumeration;

import milator.storage.AppSettings;
import milator.tide.Prediction;
import milator.tide.StationSource;

class HeightTableAdapter extends TableListView  {

	public HeightTableAdapter(final Context context) {
		super();
		initViews(context);
	}

	@Override
	public int getColumnCount() {
		// This count must match the cases 0–3 in both getColumnText and HeightTableRow.getCell.
		return 4;
	}

	@Override
	public String getColumnText(int column) {
		String text = "";
		// A column outside 0–3 gets an empty header.
		switch (column) {
			case 0:
				text = "Date";
				break;
			case 1:
				text = "Day";
				break;
			case 2:
				text = "Time";
				break;
			case 3:
				text = "Height";
				break;
		}
		return text;
	}

	@Override
	public void onRowClick(ListView l, View v, int position, long id) {
		//Nothing to do on single tap.
	}

	/**
	 * Replaces the rows with the predictions of the given station.
	 */
	public void loadStations(final StationSource list) {
		// Clearing first makes each call replace the rows rather than append to them.
		adapter.clear();
		Enumeration<Prediction> stationRows = list.elements();
		while(stationRows.hasMoreElements()) {
			Prediction rw = stationRows.nextElement();
			HeightTableRow row = new HeightTableRow(this, rw);
			adapter.add(row);
		}
		// The adapter is notified once, after all the rows are added, so the list refreshes a
		// single time.
		adapter.notifyDataSetChanged();
	}

	@Override
	public String getFooterText() {
		// The unit is read from the current settings on each call, so a change of unit shows on
		// the next refresh.
		String footerText = "Height in " + AppSettings.getInstance().getElevUnit() + ", Time in LST/LDT";
		return footerText;
	}

}
