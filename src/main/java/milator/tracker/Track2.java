/*
 * Holds a track as a Vector of GpsPoint and converts it between a binary record and GPX text. A
 * binary record is a header of one int and two longs (version or id, start time, end time),
 * followed by points that GpsPoint writes one after another until the stream ends. writeAll and
 * readAll round-trip a whole track, while readPoints and writePoints carry only coordinates
 * through FloatLists. GPX is built by calling writeGpxHeader, writeTrackHeader,
 * writePointsWithDescriptions, writeTrackFooter and writeGpxFooter in that order. Point time
 * offsets count milliseconds from startTime.
 */
package milator.tracker;

import android.location.Location;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import milator.poi.Waypoint;
import milator.poi.WaypointCollection;
import milator.storage.ProductVariant;
import milator.util.AppException;
import milator.util.FileUtil;
import milator.util.FloatList;
import milator.util.IntList;

public class Track2 {
        
    /**
     * Written as the first int of every record header this class produces.
     */
    private static int VERSION = 1;
    /**
     * Put into the creator attribute of the GPX root element.
     */
    private static String creator = "Example Works";
    private Vector points = new Vector();
    /**
     * The base for every point's time offset. It is reset by the first addLocation, by
     * readTrackHeader, by clear and by setStartTime.
     */
    private long startTime = System.currentTimeMillis();
    private String name = "";    
    /**
     * Set only by readAll. While it is null, getSession builds a fresh header on each call.
     */
    private TrackHeader session = null;
    /**
     * While true, clear leaves the points in place.
     */
    private boolean inProgress = false;
    
    /**
     * Every point goes to the recorder in stored order. commitEnd runs after the last fix and
     * before getTrack, so the result covers the whole sequence.
     */
    public static Track encodeTrack(Track2 track, boolean reverse, int fps) {
        TrackRecorder recorder = new TrackRecorder();
        recorder.init(reverse, fps);
        Enumeration e = track.points();
        while(e.hasMoreElements()) {
            GpsPoint p = (GpsPoint)e.nextElement();
            recorder.onFix(p);            
        }
        recorder.commitEnd();
        return recorder.getTrack();
    }
    
    /**
     * Read all the points from the stream
     */
    public static void readPoints(DataInputStream dis, FloatList longitudes, FloatList latitudes, int max_points)  {
        // Every throwable is rethrown through sneakyThrow, so IOException and AppException reach
        // the caller even though the method declares no checked exception.
        try {
            readHeader(dis);
            try {
                // The count starts from the points already in the lists, so max_points caps the
                // combined total, not only this file's share. Example: with 5 points present and
                // max_points 7, the third read raises count to 8 and ends the loop, and the
                // exception follows unless an EOFException came first.
                int count = longitudes.count();
                do {
                    GpsPoint.readLatLon(dis, longitudes, latitudes);
                    count++;
                } while(count <= max_points);
                
                throw new AppException("This file has more points than " + max_points);
            } catch(EOFException e) {
                //nothing
            } catch(AppException e) {
                // AppException is rethrown as is, so the point-limit message is not wrapped.
                throw e;
            } catch(IOException e) {
                throw e;
            } catch(Exception e) {
                // Any other failure is wrapped in an IOException that carries its text.
                throw new IOException(e.toString());
            }
        } catch(Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
    
    private static void writeRecordHeader(DataOutputStream dos, int version, long startTime, long endTime) throws IOException {
        dos.writeInt(version);
        dos.writeLong(startTime);        
        dos.writeLong(endTime);
    }

    public static void writePoints(DataOutputStream dos, FloatList longitudes, FloatList latitudes, int min, int max) throws IOException {
        // Both header times are the current time because the lists carry no timestamps.
        writeRecordHeader(dos, VERSION, System.currentTimeMillis(), System.currentTimeMillis());
        
        // max is clamped to the last index of longitudes; min is used as given.
        max = Math.min(max, (longitudes.count() - 1));
        
        GpsPoint point = new GpsPoint();
        for(int i = min; i <= max; i++) {
            float lon = longitudes.getAt(i);
            float lat = latitudes.getAt(i);
            
            // x holds latitude and y holds longitude, the same mapping the playback code uses when
            // it reads points back.
            point.x = lat;
            point.y = lon;
            point.speed = 0;
            // Offsets are synthesized one second apart by index; for example, index 3 gets 3000
            // ms. Speed, accuracy and elevation are written as zero.
            point.timeOffset = i * 1000;
            point.accuracy = 0;
            point.elevation = 0;
            point.write(dos);
        }
    }
    
    public static void writeGpxHeader(OutputStream os) throws IOException {
        byte[] header = 
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n" +
                 "<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" version=\"1.1\" creator=\"" + creator + "\">\r\n"
                 ).getBytes("UTF-8");
           
        os.write(header);        
    }
    
    public static void writeTrackHeader(OutputStream os, String name) throws IOException {
        // A "]]>" inside the name would end the CDATA section early, so split it
        String safeName = (name == null) ? null : name.replace("]]>", "]]]]><![CDATA[>");
        // String concatenation turns a null name into the literal text "null" inside the CDATA.
        byte header[] = ("<trk>\r\n<name><![CDATA[" + safeName + "]]></name><trkseg>\r\n").getBytes("UTF-8");
        os.write(header);
    }

    private void writeHeader(DataOutputStream dos) throws IOException {
        // The stored startTime is written, with the current time as the end time.
        writeRecordHeader(dos, VERSION, startTime, System.currentTimeMillis());
    }
    
    public static void writeTrackFooter(OutputStream os) throws IOException {        
        byte[] header = "</trkseg>\r\n</trk>\r\n".getBytes("UTF-8");
        os.write(header);
    }
    
    public static void writeUuid(OutputStream os, String name) throws IOException {
        // No uuid element is written for a null or empty name.
        if(name != null && !name.equals("")) {
            String xml = "<uuid>" + name + "</uuid>\r\n";
            FileUtil.writeUtf8(xml, os);
        }
    }
    
    /**
     * Reads and discards the 20 header bytes (4 + 8 + 8) so the stream is left at the first point.
     */
    private static void readHeader(DataInputStream dis) throws IOException {
        dis.readInt();
        dis.readLong();
        dis.readLong();
    }
    
    public static void writeGpxFooter(OutputStream os) throws IOException {
        byte[] footer = "</gpx>\r\n".getBytes("UTF-8");
        os.write(footer);
    }
    
    public int pointCount() {
        return points.size();
    }

    /**
     * The leading int, which writeRecordHeader fills with the version, is kept as the header id.
     * This call also overwrites the track's startTime.
     */
    public TrackHeader readTrackHeader(DataInputStream dis) throws IOException {
        int id = dis.readInt();
        long startTime = dis.readLong();
        long endTime = dis.readLong();         
        this.startTime = startTime;
        TrackHeader t = new TrackHeader(this, startTime, endTime, id);
        return t;
    }
    
    public void setStartTime(long t) {
        startTime = t;
        // When session is null, getSession returns a new, unstored header, so only this object's
        // startTime keeps the value.
        getSession().setStartTime(t);
    }

    public void addLocation(Location l) {
        double lon = l.getLongitude();
        double lat = l.getLatitude();        
        float acc = l.getAccuracy();
        float alt = l.hasAltitude() ? (float)l.getAltitude() : 0;
        float speed = l.hasSpeed() ? l.getSpeed() : 0;
        long timeNow;
        // On this product variant the wall clock is used in place of the fix's own time.
        if(ProductVariant.isPlaybookHd()) {
            timeNow = System.currentTimeMillis();
        } else {
            timeNow = l.getTime();
        }
        GpsPoint p;
        // The first point sets startTime and gets offset 0. Later points get the milliseconds
        // since then; a fix 1500 ms later gets 1500. The int cast holds up to 2,147,483,647 ms,
        // about 24.8 days.
        if(points.size() > 0) {
            p = new GpsPoint(lat, lon, speed, (int)(timeNow - this.startTime), acc, alt);                    
        } else {
            this.startTime = timeNow;                    
            p = new GpsPoint(lat, lon, speed, 0, acc, alt);                    
        }        
        addPoint(p);        
    }
    
    public void writeAll(DataOutputStream dos) throws IOException {
        writeHeader(dos);
        int count = points.size();
        for(int i = 0; i < count; i++) {
            GpsPoint p = (GpsPoint)points.elementAt(i);
            p.write(dos);
        }
    }
    
    /**
     * tIndex is start plus the local index, so markers are matched against positions across the
     * whole track. Example: with start 100 and i 2, tIndex is 102; if 102 sits at position 4 of
     * markerPointIndices, waypoint 4's name is used. Any exception during the lookup leaves the
     * description null.
     */
    public void writePointsWithDescriptions(OutputStream os, int start, 
            IntList markerPointIndices, 
            WaypointCollection waypoints) throws IOException {
        int count = points.size();
        int tIndex = start;
        for(int i = 0; i < count; i++, tIndex++) {
            
            GpsPoint p = (GpsPoint)points.elementAt(i);
            String info = null;
            
            if(markerPointIndices != null && waypoints != null) {
                try {
                    int markerIndex = markerPointIndices.indexOf(tIndex);
                    if(markerIndex != -1) {
                        Waypoint poi = waypoints.waypointAt(markerIndex);
                        if(poi != null) {
                            info = poi.getName();
                        }
                    }
                } catch(Exception e) {}
            } else {
                info = null;
            }
            // Each point is written with the track's startTime and the name found for it, if any.
            p.writeGpx(os, startTime, false, info);            
        }
    }

    public void addPoint(GpsPoint p) {
        points.addElement(p);
    }

    void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    public void readAll(DataInputStream dis) throws IOException {
        // The header replaces any previous session, and the point list is rebuilt from scratch.
        session = readTrackHeader(dis);
        points = new Vector();
        while(true) {
            try {
                GpsPoint p = new GpsPoint();
                p.read(dis);
                addPoint(p);
            } catch(EOFException e) {
                // End of stream is the normal end of the point list.
                break;
            } catch(Exception e) {
                throw new IOException(e.toString());
            }                        
        }
        // Drops spare capacity, since no more points are expected after a full read.
        points.trimToSize();
    }

    public boolean isEmpty() {
        return points.size() == 0;
    }
    
    public Enumeration points() {
        return points.elements();
    }
    
    /**
     * Returns null for an empty track.
     */
    public GpsPoint lastPoint() {
        if(points != null && points.size() != 0) {
            try {
                GpsPoint t = (GpsPoint)points.lastElement();
                return t;
            } catch(NoSuchElementException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Refuses while recording is in progress and only prints a message. A cleared track starts
     * now, so a part saved without points does not take the name of the part it held before.
     */
    public void clear() {
        if(inProgress == true) {
            System.out.println("WONT CLEAR TRACK IN PROGRESS");
        } else {
            points.removeAllElements();
            startTime = System.currentTimeMillis();
        }
    }
    
    public TrackHeader getSession() {
        if(session != null) {
            return session;
        } else {
            // The fallback header uses VERSION as its id and the current time as its end, and is
            // not stored.
            return new TrackHeader(this, startTime, System.currentTimeMillis(), VERSION);
        }
    }

    /**
     * Swaps points from both ends toward the middle and also swaps their time offsets, so offsets
     * stay ascending by position. Example: A(0), B(1000), C(5000) becomes C(0), B(1000), A(5000).
     * A middle point in an odd-length list stays in place.
     */
    public void reverse() {
        Vector v = points;
        int last = v.size() - 1;
        int i = 0;
        while(i < last) {
            GpsPoint p0 = (GpsPoint)v.elementAt(i);
            int t = p0.getTimeOffset();
            GpsPoint pn = (GpsPoint)v.elementAt(last);
            p0.setTimeOffset(pn.getTimeOffset());
            pn.setTimeOffset(t);
            v.setElementAt(pn, i);
            v.setElementAt(p0, last);
            last--;
            i++;
        }        
    }
}
