package milator.c;

/**
 * Indices of the map screen's action-bar navigation tabs, as TrackNavigatorActivity.selectTab
 * takes them.
 */
public final class Tabs {
	public static final int POI = 1;
}
