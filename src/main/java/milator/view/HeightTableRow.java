/*
 * Formats one tide prediction as the cells of a HeightTableRow, with one case for each column of
 * HeightTableAdapter.
 */
package milator.view;

import milator.storage.AppSettings;
import milator.tide.Prediction;

class HeightTableRow implements TableRow {
	final HeightTableAdapter adapter;
	private Prediction measurement;
	
	public HeightTableRow(final HeightTableAdapter adapter, final Prediction measurement) {
		this.adapter = adapter;
		this.measurement = measurement;
	}
	
	@Override
	public String getCell(int column) {
		String text = "";
		switch (column) {
			case 0:
				// The month and day are joined by a slash, with month first.
				text = measurement.getMonth() + "/" + measurement.getDay();
				break;
			case 1:
				text = measurement.getDayName();
				break;
			case 2:
				text = measurement.getTime();
				break;
			case 3:
				AppSettings options = AppSettings.getInstance();
				float height = measurement.getHeight();
				// The height is formatted by the current settings, and then "L" is added for a low
				// tide or "H" for a high tide.
				if (measurement.isLow()) {
					text = options.formatHeightNumber(height) + "L";
				} else {
					text = options.formatHeightNumber(height) + "H";
				}
				break;
		}
		return text;
	}

	@Override
	public String getLabel() {
		// Rows have no label, so only the column cells are shown.
		return "";
	}
}
