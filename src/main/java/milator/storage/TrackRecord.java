/*
 * Contract for a stored track that extends Exportable and redeclares its getName and getPathName.
 * open, close, setName and getSection report storage failures through the unchecked DataException,
 * and the point, entry and segment getters may also throw GeoException. A record is read as
 * Vectors of points, entries or segments, with bounds and center returned as TrackAnalysisEntry
 * values. It moves to and from a TrackPainter through saveTo and loadFrom, and takes points as
 * WaypointCollection values, either appended or placed at an IntList index. BatchRunner calls open
 * on each record in its mode 3.
 */
package milator.storage;

import java.io.IOException;
import java.util.Vector;

import milator.analysis.SegmentAnalyzer;
import milator.stats.TrackAnalysisEntry;
import milator.poi.WaypointCollection;
import milator.util.AppException;
import milator.util.Exportable;
import milator.util.GeoException;
import milator.util.IntList;
import milator.tracker.TrackPainter;

public interface TrackRecord extends Exportable
{
	public void open() throws DataException;

	public void close() throws DataException;
	
	public void refresh();

	@Override
	public String getName();
	
	public void setName(String name) throws DataException;
	
	@Override
	public String getPathName();
	
	public Vector getChildren();
	
	public Vector getPoints() throws DataException, GeoException;

	public Vector getEntries(String itemDesc) throws DataException, GeoException;

	public Vector getSegments() throws DataException, GeoException;
	
	public TrackAnalysisEntry getBounds();
	
	public TrackAnalysisEntry getCenter();
	
	public boolean isModified();
	
	public boolean isReadOnly();

	public TrackPainter createReader() throws IOException, AppException;

	public IntList createWriter() throws IOException;

	public WaypointCollection pushOrUnwind(int zoom) throws IOException;
	
	public String decodedPath();
	
	public SegmentAnalyzer getSection(String name) throws DataException;

	public boolean isVisible();

	public WaypointCollection getPointAt(int index) throws IOException;

	public String peek();
	
	public boolean isEmpty2();
	
	public boolean isSameAs(TrackRecord tr);

	public void addPoint(WaypointCollection point) throws IOException;

	public void addPointAt(IntList index, WaypointCollection point) throws IOException;

	public void saveTo(TrackPainter r) throws IOException;

	public void loadFrom(TrackPainter r) throws IOException, AppException;
}
