/*
 * Wraps one StationReading as a list label whose text is the station's getState value.
 */
package milator.view;

import milator.tide.StationReading;

public class StationRow implements TextLabel {
	private StationReading station;

	StationRow(StationReading station) {
		this.station = station;
	}

	public StationReading getStation() {
		return station;
	}

	@Override
	public String getLabel() {
		return station.getState();
	}
}
