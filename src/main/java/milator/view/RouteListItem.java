/*
 * Presents a RouteInfo as a ListItem. The subtitle serves as name, the title as description and
 * label, and the distance as value, plus a one-line summary for list rows.
 */
package milator.view;

import java.util.Enumeration;

import milator.network.RouteInfo;
import milator.storage.AppSettings;
import milator.util.CoordinateFormat;

public class RouteListItem extends ListItem {
	RouteInfo route;
	
	public RouteListItem(RouteInfo rInfo) {
		route = rInfo;
	}

	@Override
	public String getName() {		
		return route.getSubtitle();
	}

	@Override
	public String getDescription() {	
		return route.getTitle();
	}

	@Override
	public float getValue() {		
		return route.getDistance();
	}

	@Override
	public String getLabel() {		
		return route.getTitle();
	}
	
	public String getRouteName() {
		return route.getSubtitle();
	}
	/**
	 * Route title.
	 */
	public String getName2() {
		return route.getTitle();
	}
	/**
	 * Route status text.
	 */
	public String getAddress() {		
		return route.getStatus();
	}
	
	/**
	 * Distance, optional speed and up to two point names.
	 */
	public String getDescription2() {
		boolean delimFlag = false;
		int pointIdx = 0;
		Enumeration pointNameList = route.getPoints();
		// Summary layout: formatted distance, then ', ' plus speed and unit name when speed is not
		// NaN, then a space, then at most this many point names. Points A, B and C give '... A,
		// B'.
		int maxPoints = 2;
		StringBuffer buf = new StringBuffer();
		buf.append(CoordinateFormat.formatScale(route.getDistance()));
		float speed = route.getSpeed();
		if(!Float.isNaN(speed)) {
			AppSettings settings = AppSettings.getInstance();
			String speedString = settings.formatSpeed(speed) + 
			settings.getDistanceUnitName();
			buf.append(", ");
			buf.append(speedString);
		}
		buf.append(" ");
		// With no points, the summary ends in the trailing space.
		while(pointNameList.hasMoreElements()) {
			if(delimFlag)
				buf.append(", ");
			delimFlag = true;
			buf.append((String) pointNameList.nextElement());
			pointIdx++;
			if(pointIdx >= maxPoints)
				break;
		}
		return buf.toString();
	}
}
