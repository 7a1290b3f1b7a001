/*
 * List row for one stored waypoint file; the form part's value is the shown label and its name is
 * the store path.
 */
package milator.view;

import milator.util.FormPart;

class WaypointEntry implements TextLabel {
	final WaypointListDialog owner;
	FormPart waypoint;
	
	public WaypointEntry(WaypointListDialog owner, FormPart waypoint) {
		this.owner = owner;
		this.waypoint = waypoint;
	}
	
	public FormPart getWaypoint() {
		return waypoint;
	}

	@Override
	public String getLabel() {
		return (String)waypoint.value;
	}
	
}
