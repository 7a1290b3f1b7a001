/*
 * Drawing and data target for tracks. Track.draw calls only lineTo, passing longitude then
 * latitude for each polyline vertex. The other methods cover styling, markers and labels, output
 * to a TrackRecord or as text, and access to collected coordinates, waypoint collections, lengths,
 * bearings, viewport and bounds.
 */
package milator.tracker;

import java.io.IOException;

import milator.poi.Waypoint;
import milator.poi.WaypointCollection;
import milator.storage.TrackRecord;
import milator.util.FloatList;
import milator.util.IntList;

public interface TrackPainter
{

	void setLabel(int index, String s);

	int getCount();

	void drawMarker(float x, float y, String text);

	void lineTo(float lon, float lat);

	void setWidth(int width);

	void setHeight(int height);

	void setLevel(int level);

	void setAlpha(int alpha);

	void setColor(int rgb);

	void render();

	void drawLabelAt(float sx, float sy, String string);

	void writeTo(TrackRecord tl) throws IOException;

	void drawSegment(int sx, int sy, int ex, int ey);

	void clearCanvas();

	void writeText(String string) throws IOException;

	FloatList getYs();

	FloatList getXs();

	WaypointCollection getPoints();

	void drawLine(int x, int y, int i, int j);

	WaypointCollection getEdgeIndex();

	Waypoint getEdge(int i);

	void setTitle(int i, String string);

	boolean isVisible(int index);

	boolean isSelected(int i);

	int getLevel();

	IntList getViewport();

	FloatList getLengths();

	FloatList getBearings();

	IntList getBounds();

	Waypoint getEdgeAt(int i);

}
