/*
 * Holds a path as an ordered list of integer Mercator pixel edges at one zoom, with optional start
 * and end points, a waypoint index, and per-edge lengths and bearings derived from the edges.
 * addEdge keeps the edge Vector free of repeats through edgeMap, where Edge equality decides
 * whether reversed edges count as the same. save writes the version, zoom, start, end and then the
 * edges to the end of the stream. load and readTrack read that layout back, and readTrack can
 * append a second stream and join the gap with one edge. draw converts the edges back to longitude
 * and latitude for a TrackPainter.
 */
package milator.tracker;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import milator.util.GeoMath;
import milator.overlay.MercPoint;
import milator.poi.Waypoint;
import milator.poi.WaypointCollection;
import milator.poi.WaypointManager;
import milator.util.AngleMath;
import milator.util.FloatList;
import milator.util.MercatorProjection;

public class Track
{
	public boolean 	isUndirected()
	{
		return undirected;
	}

	private boolean 	undirected = true;
	/**
	 * Per-edge length and bearing in edge order; both are null until computeGeometry runs and
	 * again after reset.
	 */
	FloatList 			lengths = null;
	FloatList 			bearings = null;
	
    /**
     * Rebuilds both lists from scratch. Each edge's pixel ends are converted to coordinates at the
     * track zoom to get the haversine length, and negated pixel y is used for the bearing; with no
     * edges both lists stay null.
     */
    private void computeGeometry()
    {
    	lengths = null;
    	bearings = null;
    	
        int zoom = getZoom();
        Enumeration edges = enumerateEdges();
        float geo[] = new float[2];
        while (edges.hasMoreElements())
        {
            Edge edge = (Edge)edges.nextElement();
            int sx = edge.startX, sy = edge.startY, ex = edge.endX, ey = edge.endY;
            if (lengths == null)
            {
            	lengths = new FloatList();
            	bearings = new FloatList();                    	
            }
            MercatorProjection.pixelToLatLngInto(sx, sy, zoom, geo);
            float startLon = geo[0], startLat = geo[1];
            MercatorProjection.pixelToLatLngInto(ex, ey, zoom, geo);
            float endLon = geo[0], endLat = geo[1];
            float len = (float)GeoMath.haversineDistance(startLat, startLon, endLat, endLon);
            float bearing = (float)AngleMath.bearing(-sy, sx, -ey, ex);
            
        	lengths.append(len);
        	bearings.append(bearing);
        }                
    }
    
    private boolean isGeometryStale()
    {
    	// Recomputes only when the waypoint index holds more entries than there are edges and
    	// there is at least one edge; e.g. 5 entries over 3 edges qualifies, while 0 edges never
    	// does.
    	return (indexSize() > getEdgeCount() && getEdgeCount() > 0);
    }
    
   
    
	public void 		setZoom(int theZoom)
    {
    	zoom = theZoom;
    }

    public void 		addEdgeCoords(int sx, int sy, int ex, int ey)
    {
    	// Picks Edge or OrientedEdge from the track's flag, so duplicate detection follows the
    	// track's direction rule.
    	addEdge(Edge.create(sx, sy, ex, ey, isUndirected()));
    }

    /**
     * Emits one polyline through lineTo as longitude, latitude. The first edge adds both its
     * endpoints and each later edge only its end, so three edges give four vertices; the line
     * follows the edges only where each one starts at the previous end.
     */
    public void 		draw(TrackPainter painter)
    {
    	float sx = 0, sy = 0, ex, ey;
        int o = zoom;
        int i = 0;
        int nverts = getEdgeCount();
        if (nverts > 0)
        {
            float xpoints[] = new float[nverts + 1];
            float ypoints[] = new float[nverts + 1];
            Enumeration edgeEnum = edges.elements();
            int n = 0;
            float geo[] = new float[2];
            while(edgeEnum.hasMoreElements())
            {
                Edge edge = (Edge)edgeEnum.nextElement();
                if (n == 0)
                {
                	MercatorProjection.pixelToLatLngInto(edge.startX, edge.startY, o, geo);
                    sx = geo[0];
                    sy = geo[1];

                    painter.lineTo(sx, sy);
                    i++;                	
                	
                	MercatorProjection.pixelToLatLngInto(edge.endX, edge.endY, o, geo);
                    ex = geo[0];
                    ey = geo[1];
                    
                    painter.lineTo(ex, ey);
                    i++;
                    n++;
                }
                else
                {
                	MercatorProjection.pixelToLatLngInto(edge.endX, edge.endY, o, geo);
                    ex = geo[0];
                    ey = geo[1];
                    
                    painter.lineTo(ex, ey);
                    i++;
                }
               
            }
        }
    
    }

    /**
     * Drops the duplicate map and the waypoint map but keeps the edges, index, start and end;
     * reset wipes everything.
     */
    public void 		clear()
    {
    	if (edgeMap != null)
    		edgeMap.clear();
    	if (edgeSet != null)
    		edgeSet.clear();
    }

    public void 		setEnd(MercPoint theEnd)
    {
        end = theEnd;
    }

    public void 		setStart(MercPoint theStart)
    {
        start = theStart;
    }

    /**
     * Raises any zoom below 13 to 13; e.g. 10 becomes 13, while 15 stays 15.
     */
    public static int 	clampZoom(int z)
    {
    	return z < 13 ? 13 : z;
    }
    
    public Track(boolean isUndirected)
    {
        init(isUndirected);
    }


    public Track(boolean isUndirected, int trackZoom)
    {
        init(isUndirected);
        // Set after init, which would otherwise leave the zoom at -1.
        zoom = trackZoom;
    }


	public MercPoint 	getStart()
    {
        return start;
    }

    public MercPoint 	getEnd()
    {
        return end;
    }

    public int 			getZoom()
    {
        return zoom;
    }

    public Enumeration 	enumerateEdges()
    {
        return edges.elements();
    }

    public int 			getEdgeCount()
    {
        return edges != null ? edges.size() : 0;
    }
    /**
     * Empties the edges, both maps and the index in place and drops the geometry and endpoints;
     * the zoom, version and direction flag stay.
     */
    public void 		reset()
    {
    	if (edges != null)
    		edges.removeAllElements();
    	if (edgeMap != null)
    		edgeMap.clear();
    	if (edgeSet != null)
    		edgeSet.clear();
    	if (index != null)
			index.clear();
    	if (lengths != null)
    		lengths = null;
    	if (bearings != null)
    		bearings = null;
    	
        start = end = null;
    }

    public void 		addEdge(Edge edge)
    {
    	// An edge equal to one already present, including its reverse on an undirected track, is
    	// ignored, so the Vector keeps first-seen order without repeats.
    	if (!edgeMap.containsKey(edge))
    	{
	        edgeMap.put(edge, edge);
	        edges.addElement(edge);
    	}
    }

    public Vector 		getEdges()
    {
        return edges;
    }

    /**
     * Each waypoint passes through addWaypoint, which skips any already present.
     */
    public void addIndex(WaypointCollection idx)
    {
    	for (Enumeration eles = idx.elements(); eles.hasMoreElements(); )
    	{
    		addWaypoint((Waypoint)eles.nextElement());
    	}
    	
    }
    
    
    private void init(boolean isUndirected)
    {
        // The version is written by save; readTrack reads and ignores it.
        version = 1;
        zoom = -1;
        start = null;
        end = null;
        edgeMap = new Hashtable();
        // 547 is only the Vector's initial capacity.
        edges = new Vector(547);
        // The index and waypoint map are created lazily by ensureIndex.
        index = null;
        edgeSet = null;
        undirected = isUndirected;
    }

    public static Track create(boolean isUndirected, int trackZoom)
    {
    	return new Track(isUndirected, trackZoom);
    }
    
    
    private int version;
    private MercPoint start;
    private MercPoint end;
    private Hashtable edgeMap;
    private Vector edges;
    protected int zoom;
    private WaypointCollection index;
    private HashMap edgeSet;


	/**
	 * edgeSet keeps each waypoint once, judged by its equals and hashCode, before the waypoint is
	 * added to the index.
	 */
	private void addWaypoint(Waypoint w)
    {
		ensureIndex();        
            if (!edgeSet.containsKey(w))
    		{
    			edgeSet.put(w, w);
    	    	index.add(w);    	       	
    		}    	
    }


    private int indexSize()
    {
    	return index != null ? index.size() : 0;
    }
	/**
	 * Integer bit mix that spreads nearby sums across the hash range; shifts are unsigned, and
	 * overflow wraps as int arithmetic does.
	 */
	public static int mixHash(int key)
    {
        key = ~key + (key << 15);
        key ^= key >>> 12;
        key += key << 2;
        key ^= key >>> 4;
        key *= 2057;
        return key ^ (key >>> 16);
    }

    

    void ensureIndex()
    {
    	if (edgeSet == null)
		{	
			edgeSet = new HashMap();
		}        	
    	if (index == null)
    	{
    		index = WaypointManager.createCollection();
    		// Created once with the track's zoom as its offset; a later setZoom does not change
    		// it.
    		index.setIndexOffset(getZoom());   		
    	}
	}

	public WaypointCollection getIndex()
	{
		return index;
	}

	public boolean hasIndex()
	{

		// False both when no index exists and when it is empty.
		return index != null && index.size() > 0;
	}

	/*
	 * Serialized track layout:
	 *
	 *   VERSION       'int'
	 *   ZOOM          'int'
	 *   START         'boolean' null flag, followed by the point when the flag is false
	 *   END           'boolean' null flag, followed by the point when the flag is false
	 *   EDGE *        'int' 'int' 'int' 'int', up to the end of the stream
	 */

	public static void readTrack(Track track, DataInputStream dis, boolean continues) throws IOException
	{
		// The version is skipped. The zoom must equal the track's, because edge pixels are only
		// meaningful at one zoom.
		dis.readInt(); // version
		int zoom = dis.readInt();
		if (zoom != track.getZoom())
		{
			throw new IOException("Attempt to unserialize a unique track of different zoom.");
		}
		// The end held before reading is used to join the new part in continue mode.
		MercPoint last = track.getEnd();
		MercPoint newStart = null;
		boolean nullStart = dis.readBoolean();
		if (!nullStart)
		{
			newStart = new MercPoint();
			newStart.readFrom(dis);
			// The stream's start becomes the track start only when the track has neither a start
			// nor an end, so appending keeps the original start.
			if (track.getStart() == null && last == null)
			{
				track.setStart(newStart);
			}
		}
		boolean nullEnd = dis.readBoolean();
		if (!nullEnd)
		{
			MercPoint newEnd = new MercPoint();
			newEnd.readFrom(dis);
			track.setEnd(newEnd);
		}
		else
		{
			// When the stream has no end, its start becomes the track end.
			if (newStart != null)
			{
				track.setEnd(newStart);
			}
		}

		if (continues)
		{
			// In continue mode a gap between the old end and the new start gets one joining edge;
			// e.g. an old end of (10,20) and a new start of (12,20) add (10,20)-(12,20), and
			// identical points add nothing.
			if (last != null && newStart != null && !last.equals(newStart))
			{
				track.addEdge(Edge.create(last.mercX, last.mercY, newStart.mercX, newStart.mercY, track.isUndirected()));
			}
		}


		try
		{
			// Edges run to the end of the stream. An EOFException, including one from a truncated
			// edge, ends the loop normally and the partial edge is not added; any other failure is
			// rethrown as an IOException.
			while (true)
			{
				Edge edge = Edge.createEmpty(track.isUndirected());
				edge.read(dis);
				track.addEdge(edge);
			}
		}
		catch (EOFException ex)
		{
		}
		catch (Exception e)
		{
			throw new IOException(e.toString());

		}
	}
	
    /**
     * Replaces the version, zoom, start and end from the stream but adds edges to any already
     * present, without clearing them first.
     */
    public void load(DataInputStream dis) throws IOException
    {
        version = dis.readInt();
        zoom = dis.readInt();

		start = null;
		boolean isNull = dis.readBoolean();
        if (!isNull)
        {
        	start = new MercPoint();
        	start.readFrom(dis);
        }
        
		end = null;
		 isNull = dis.readBoolean();
        if (!isNull)
        {
        	end = new MercPoint();
        	end.readFrom(dis);
        }
        
        
        try
        {
            while (true)
            {
            	Edge edge = Edge.createEmpty(isUndirected());
                edge.read(dis);
                addEdge(edge);
            }
        }
        catch (EOFException ex)
        {
        }
        catch (Exception e)
        {
        	throw new IOException(e.toString());
        	
        }


    }

    public void save(DataOutputStream dos) throws IOException
    {
        // The edges go last with no count, so readers take everything up to the end of the stream
        // as edges.
        dos.writeInt(version);
        dos.writeInt(zoom);

		boolean isStartNull = start == null;
		dos.writeBoolean(isStartNull);
		if (!isStartNull)
		{
			start.writeTo(dos);
		}
		boolean isEndNull = end == null;
		dos.writeBoolean(isEndNull);
		if (!isEndNull)
		{
			end.writeTo(dos);
		}
        
        for (Enumeration eles = edges.elements(); eles.hasMoreElements(); )
        {
            Edge edge = (Edge)eles.nextElement();
            edge.write(dos);
        }
    }
    public void refresh()
    {
    	// Otherwise getLengths and getBearings keep returning the previous lists, which may be
    	// null.
    	if (isGeometryStale())
    	{
    		computeGeometry();
    	}	
    	
	}


	public FloatList getLengths()
	{
		return lengths;
	}

	public FloatList getBearings()
	{
		return bearings;
	}

	
}
