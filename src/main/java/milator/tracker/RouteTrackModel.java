/*
 * Holds an editable route whose points can be appended, inserted, moved or removed. Each edit
 * keeps in step the coordinate lists, their pixel projections at one fixed zoom, and the sorted
 * list of marker indices. Once smoothing is on, it also keeps the per-segment distance and bearing
 * lists current. A second, lazily created marker collection holds markers that are not tied to
 * point indices and is moved with the same pixel arithmetic as the route points. writeText stores
 * the points as a new timestamped gzip track file, plus separate files for the marker index, the
 * on-route markers and the other markers, all in one directory. writeTo reads those files back
 * through a TrackRecord, projects the loaded points into the pixel lists and checks that the
 * marker indices fit the point count.
 */
package milator.tracker;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import milator.util.GeoMath;
import milator.poi.Waypoint;
import milator.poi.WaypointCollection;
import milator.poi.WaypointManager;
import milator.storage.TrackRecord;
import milator.storage.TrackSource;
import milator.util.AngleMath;
import milator.util.AppException;
import milator.util.FileUtil;
import milator.util.FloatList;
import milator.util.IntList;
import milator.util.Logger;
import milator.util.MercatorProjection;

/**
 * Keeps a route as four parallel lists indexed by point (lonLats, latLats, pixelX, pixelY), which
 * must always have the same length. onRoutePois is an ascending list of point indices, and
 * poiMarkers is kept in the same order, so entry k of one matches entry k of the other. When
 * smoothing is on, lengths and bearings hold one entry per segment, where segment k runs from point
 * k to point k+1.
 */
public class RouteTrackModel implements TrackPainter
{

    /**
     * Longitude of each route point; pixelX and pixelY are derived from this and latLats at
     * zoomLevel, so any change here must be mirrored in the pixel lists.
     */
    protected FloatList lonLats;

    /**
     * Latitude of each point, always read together with lonLats at the same index as one
     * coordinate pair.
     */
    protected FloatList latLats;

    /**
     * Pixel x of each point projected at zoomLevel; drawSegment rescales these values to other
     * zooms by bit shifts instead of reprojecting.
     */
    protected IntList pixelX;

    /**
     * Pixel y at zoomLevel; every bearing calculation negates it before passing it to
     * AngleMath.bearing, so all stored bearings share one axis direction.
     */
    protected IntList pixelY;

    /**
     * Point index of each on-route marker, kept ascending by addSorted; setPointAt and setHeight
     * shift the entries so they keep naming the same points after inserts and removals.
     */
    protected IntList onRoutePois;

    /**
     * On-route markers, kept at the same positions as onRoutePois; it is written and read as a
     * whole file, so that alignment must also hold for what is on disk.
     */
    protected WaypointCollection poiMarkers;

    /**
     * Markers bound to no point index; null until getStartPoint or setAssistMarkers assigns it, so
     * every reader here null-checks it first.
     */
    protected WaypointCollection assistMarkers;

    /**
     * Zoom at which the pixel lists and every marker tile are computed; set to 18 by the
     * constructor and never changed afterwards.
     */
    private int zoomLevel;

    /**
     * When true, each edit keeps lengths and bearings current; render can switch it on, but
     * nothing here switches it off.
     */
    private boolean smoothing = false;

    /**
     * Scratch array for latLngToPixelInto, index 0 receiving x and 1 receiving y; every projection
     * reuses it, so values must be copied out before the next call.
     */
    private int[] pixelBuffer;
    /**
     * Distance of each segment k, from point k to k+1; null until the first segment is computed,
     * and getLengths hands it out as is.
     */
    private FloatList lengths = null;
    /**
     * Bearing of each segment, at the same positions as lengths; both lists are created, grown and
     * shrunk together so their sizes stay equal.
     */
    private FloatList bearings = null;
    /**
     * Scratch pair for pixelToLatLngInto; the code reads longitude from index 0 and latitude from
     * index 1.
     */
    private float[] pointBuffer = new float[2];
    /**
     * Index kept only for getLevel and setLevel; it starts at -1 and no other member here reads
     * it.
     */
    private int selectedIndex = -1;

    /**
     * Builds a model with smoothing off, so no segment data exists until render computes it.
     */
    public RouteTrackModel()
    {
        this(false);
    }

    /**
     * Starts empty at zoom 18 and hands that zoom to the on-route marker collection through
     * setIndexOffset. lengths and bearings stay null even with smoothing on, until the first
     * segment is added.
     */
    public RouteTrackModel(boolean smoothing)
    {
        this.smoothing = smoothing;
        lengths = null;
        bearings = null;
        lonLats = new FloatList();
        latLats = new FloatList();
        pixelX = new IntList();
        pixelY = new IntList();
        onRoutePois = new IntList();
        poiMarkers = WaypointManager.createCollection();
        assistMarkers = null;
        zoomLevel = 18;
        poiMarkers.setIndexOffset(zoomLevel);
        pixelBuffer = new int[2];
    }

    /**
     * Counts the on-route markers and treats a missing collection as zero; allPoisPlaced compares
     * this count with the point count.
     */
    private int getRouteData()
    {
        return poiMarkers != null ? poiMarkers.size() : 0;
    }

    // The first line of the index file is a header and is skipped.
    private static IntList readIndex(LineNumberReader reader) throws IOException {
        // Returns a new list holding every integer line after the header; reading ends when
        // readLine returns null. A malformed line throws NumberFormatException, which escapes
        // unchanged.
        IntList result = null;
        try {
            result = new IntList();
            reader.readLine();
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                result.append(Integer.parseInt(line));
            }
        } catch (final EOFException e) {
            return result;
        } catch (final NumberFormatException e2) {
            throw e2;
        } catch (final IOException e3) {
            throw e3;
        } catch (final Exception e4) {
            throw new IOException(e4.toString());
        }
        return result;
    }

    /**
     * Appends one entry to each list: the great-circle distance from the coordinates, and a
     * bearing from the pixel positions. Callers pass the earlier point first, so the entry
     * describes segment k to k+1. Creating both lists together keeps their sizes equal.
     */
    private void appendOffset(final float lat1, final float lon1, final float lat2, final float lon2, final int py1, final int px1, final int py2, final int px2) {
        if (this.lengths == null) {
            this.lengths = new FloatList();
            this.bearings = new FloatList();
        }
        final float distance = (float) GeoMath.haversineDistance(lat1, lon1, lat2, lon2);
        // Pixel y goes first and negated, as in every other bearing call here, so all bearings
        // share one convention.
        final float bearingDeg = (float) AngleMath.bearing(-py1, px1, -py2, px2);
        this.lengths.append(distance);
        this.bearings.append(bearingDeg);
    }

    /**
     * Inserts the index at its sorted position and places the marker at that same position in
     * poiMarkers, keeping entry k of both lists on the same point. Example: indices [1, 4] and
     * index 3 give position 1, so the new marker lands between the two existing ones. The tile is
     * computed at zoomLevel like the route pixels.
     */
    private void addPoiMarker(final float longitude, final float latitude, final String name, final int index) {
        final int newIndex = this.onRoutePois.addSorted(index);
        final Waypoint wayPoint = this.poiMarkers.newWaypoint(latitude, longitude, Float.NaN, 0, -1);
        wayPoint.computeTile(this.zoomLevel);
        wayPoint.setName(name);
        this.poiMarkers.insert(wayPoint, newIndex);
    }

    /**
     * Runs right after a point was inserted at i, with the count already including it. In the
     * middle case, old segment i-1 now spans the new point, so its slot is overwritten with the
     * new outgoing segment and the incoming segment is inserted before it. Example: A,B,C with
     * [AB, BC] and X inserted at 1: set(XB, 0) gives [XB, BC], then addAt(AX, 0) gives [AX, XB,
     * BC].
     */
    private void updateOffsets(int i) {
        int count = this.pointCount();
        if (count >= 2) {
            if (this.lengths == null) {
                this.lengths = new FloatList();
                this.bearings = new FloatList();
            }
            final int childIndex = i - 1;
            final boolean hasPrev = i >= 1;
            // The pre-decrement turns count into the last point index, so hasNext is true only
            // when a point follows i.
            final boolean hasNext = i < --count;
            if (hasPrev && hasNext) {
                final float latitude2 = this.latLats.getAt(i);
                final int py2 = this.pixelY.getAt(i);
                final float longitude2 = this.lonLats.getAt(i);
                final int px2 = this.pixelX.getAt(i);
                final float latitude3 = this.latLats.getAt(i + 1);
                final int py3 = this.pixelY.getAt(i + 1);
                final float longitude3 = this.lonLats.getAt(i + 1);
                final int px3 = this.pixelX.getAt(i + 1);
                final float distance = (float) GeoMath.haversineDistance(latitude2, longitude2, latitude3, longitude3);
                final float bearing = (float) AngleMath.bearing(-py2, px2, -py3, px3);
                this.lengths.set(distance, childIndex);
                this.bearings.set(bearing, childIndex);
                final float latitude4 = this.latLats.getAt(i - 1);
                final int py4 = this.pixelY.getAt(i - 1);
                final float longitude4 = this.lonLats.getAt(i - 1);
                final int px4 = this.pixelX.getAt(i - 1);
                final float latitude5 = this.latLats.getAt(i);
                final int py5 = this.pixelY.getAt(i);
                final float longitude5 = this.lonLats.getAt(i);
                final int px5 = this.pixelX.getAt(i);
                final float distance2 = (float) GeoMath.haversineDistance(latitude4, longitude4, latitude5, longitude5);
                final float bearing2 = (float) AngleMath.bearing(-py4, px4, -py5, px5);
                this.lengths.addAt(distance2, childIndex);
                this.bearings.addAt(bearing2, childIndex);
            }
            else if (hasPrev && !hasNext) {
                // Insertion at the end: the list then holds i-1 entries, so addAt at i-1 appends
                // the new incoming segment.
                Logger.info("This case should never occur because we always shift to right.");
                final float latitude6 = this.latLats.getAt(i - 1);
                final int py6 = this.pixelY.getAt(i - 1);
                final float longitude6 = this.lonLats.getAt(i - 1);
                final int px6 = this.pixelX.getAt(i - 1);
                final float latitude7 = this.latLats.getAt(i);
                final int py7 = this.pixelY.getAt(i);
                final float longitude7 = this.lonLats.getAt(i);
                final int px7 = this.pixelX.getAt(i);
                final float distance3 = (float) GeoMath.haversineDistance(latitude6, longitude6, latitude7, longitude7);
                final float bearing3 = (float) AngleMath.bearing(-py6, px6, -py7, px7);
                this.lengths.addAt(distance3, childIndex);
                this.bearings.addAt(bearing3, childIndex);
            }
            else if (!hasPrev && hasNext) {
                // Insertion at the front: the segment from the new point 0 to the old first point
                // goes in at 0, shifting all others up.
                final float latitude8 = this.latLats.getAt(i);
                final int py8 = this.pixelY.getAt(i);
                final float longitude8 = this.lonLats.getAt(i);
                final int px8 = this.pixelX.getAt(i);
                final float latitude9 = this.latLats.getAt(i + 1);
                final int py9 = this.pixelY.getAt(i + 1);
                final float longitude9 = this.lonLats.getAt(i + 1);
                final int px9 = this.pixelX.getAt(i + 1);
                final float distance4 = (float) GeoMath.haversineDistance(latitude8, longitude8, latitude9, longitude9);
                final float bearing4 = (float) AngleMath.bearing(-py8, px8, -py9, px9);
                this.lengths.addAt(distance4, i);
                this.bearings.addAt(bearing4, i);
            }
        }
    }

    /**
     * Only the coordinate lists are written; the pixel lists are rebuilt from them on load.
     * saveTrack passes count-1 as the last index.
     */
    private void writeTrack(final DataOutputStream dos, final int firstPointIndex, final int lastPointIndex) throws IOException {
        Track2.writePoints(dos, this.lonLats, this.latLats, firstPointIndex, lastPointIndex);
    }

    /**
     * Writes the markers to routepoints.txt.gz in trackDirectory. A null or empty collection
     * writes nothing and leaves any existing file untouched.
     */
    public static void saveRoutePoints(final WaypointCollection pois, final String trackDirectory) throws IOException {
        if (pois != null && pois.size() > 0) {
            final String poisIndexFile = routePointsPath(trackDirectory);
            WaypointManager.getInstance().writeTextFile(pois, poisIndexFile);
        }
    }

    // Writes a header line followed by one index per line.
    private static void writeIndex(final IntList indices_, final PrintStream ps) {
        // readIndex discards the first printed line, so the 0 written there is never read back as
        // an index.
        int i = 0;
        ps.println(0);
        for (int count = indices_.count(); i < count; ++i) {
            ps.println(indices_.getAt(i));
        }
    }

    /**
     * Writes nothing for a null or empty list. PrintStream hides write errors, so checkError after
     * close is the only way a failed write is reported. The finally block flushes and closes again
     * but swallows any error, so cleanup cannot replace an exception already thrown.
     */
    public static void saveRpIndex(final IntList indices_, final String trackDirectory) throws IOException {
        if (indices_ == null || indices_.count() <= 0) {
            return;
        }
        final String poisIndexFile = rpIndexPath(trackDirectory);
        PrintStream ps = null;
        try {
            // Truncating ensures that a shorter index fully replaces a longer earlier one.
            final FileOutputStream fos = FileUtil.openTruncated(poisIndexFile);
            final GZIPOutputStream gzos = FileUtil.gzipOutput(fos);
            ps = new PrintStream(gzos);
            writeIndex(indices_, ps);
            ps.close();
            if (ps.checkError()) {
                throw new IOException("Failed to write route point index file");
            }
        }
        catch (IOException e) {
            throw e;
        } catch (Exception e2) {
            throw new IOException(e2.toString());
        } finally {
            try {
                if (ps != null) {
                    ps.flush();
                    ps.close();
                }
            }
            catch (Exception e3) {}
        }
    }

    /**
     * Adds a slash only when it is missing, so both "tracks/a" and "tracks/a/" give
     * "tracks/a/routepoints.txt.gz".
     */
    public static String routePointsPath(final String trackDirectory) {
        return (trackDirectory.endsWith("/") ? trackDirectory : (trackDirectory + "/")) + "routepoints.txt.gz";
    }

    /**
     * Creates the second marker collection on first use, giving it the same zoom offset as
     * poiMarkers; an existing collection is left as it is.
     */
    private void getStartPoint() {
        if (this.assistMarkers == null) {
            this.assistMarkers = WaypointManager.createCollection();
            this.assistMarkers.setIndexOffset(this.zoomLevel);
        }
    }

    /**
     * Must run while point i still exists and the count still includes it, because the middle case
     * reads point i+1. When i has neighbours on both sides, its two segments merge into one from
     * i-1 to i+1. Example: A,B,C,D with [AB, BC, CD], removing B (i=1): set(AC, 1) gives [AB, AC,
     * CD], then removeAt(0) gives [AC, CD].
     */
    private void refreshOffsets(int i) {
        int count = this.pointCount();
        if (count >= 2) {
            final int childIndex = i - 1;
            final boolean hasPrev = i >= 1;
            final boolean hasNext = i < --count;
            if (hasPrev && hasNext) {
                final float latitude2 = this.latLats.getAt(childIndex);
                final int py2 = this.pixelY.getAt(childIndex);
                final float longitude2 = this.lonLats.getAt(childIndex);
                final int px2 = this.pixelX.getAt(childIndex);
                final float latitude3 = this.latLats.getAt(i + 1);
                final int py3 = this.pixelY.getAt(i + 1);
                final float longitude3 = this.lonLats.getAt(i + 1);
                final int px3 = this.pixelX.getAt(i + 1);
                final float distance = (float) GeoMath.haversineDistance(latitude2, longitude2, latitude3, longitude3);
                final float bearing = (float) AngleMath.bearing(-py2, px2, -py3, px3);
                this.lengths.set(distance, i);
                this.bearings.set(bearing, i);
                this.lengths.removeAt(childIndex);
                this.bearings.removeAt(childIndex);
            }
            else if (hasPrev && !hasNext) {
                // Removing the last point drops its incoming segment, which is the final list
                // entry.
                this.lengths.removeAt(childIndex);
                this.bearings.removeAt(childIndex);
            }
            else if (!hasPrev && hasNext) {
                // Removing the first point drops segment 0, its only outgoing segment.
                this.lengths.removeAt(i);
                this.bearings.removeAt(i);
            }
        }
    }

    /**
     * Works like saveRoutePoints for the markers not bound to point indices, writing
     * alongroute.txt.gz; a null or empty collection writes nothing.
     */
    public static void saveAlongRoute(final WaypointCollection points, final String trackDirectory) throws IOException {
        if (points != null && points.size() > 0) {
            final String pointsIndexFile = alongRoutePath(trackDirectory);
            WaypointManager.getInstance().writeTextFile(points, pointsIndexFile);
        }
    }

    /**
     * Builds the path with the same slash rule as routePointsPath.
     */
    public static String alongRoutePath(final String trackDirectory) {
        return (trackDirectory.endsWith("/") ? trackDirectory : (trackDirectory + "/")) + "alongroute.txt.gz";
    }

    /**
     * Reads the gzip index from the directory that record.peek() names. Returns null when the file
     * does not exist, so writeTo keeps its current index. Every failure, including a malformed
     * line, becomes an IOException whose message begins with the load failure text.
     */
    public static IntList loadRpIndex(final TrackRecord record) throws IOException {
        IntList d = null;
        final String poisIndexFile = rpIndexPath(record.peek());
        if (FileUtil.exists2(poisIndexFile)) {
            InputStream fis = null;
            GZIPInputStream gzis = null;
            try {
                final File f = new File(poisIndexFile);
                fis = new FileInputStream(f);
                gzis = new GZIPInputStream(fis);
                final InputStreamReader isr = new InputStreamReader(gzis);
                final LineNumberReader lnr = new LineNumberReader(isr);
                d = readIndex(lnr);
            }
            catch (Exception e) {
                throw new IOException("Failed to load route point index file: " + e.toString());
            } finally {
                // Each stream is closed with errors ignored, so a failing close never replaces the
                // result or the exception already thrown.
                if (gzis != null) {
                    try {
                        gzis.close();
                    }
                    catch (Exception ex) {}
                }
                if (fis != null) {
                    try {
                        fis.close();
                    }
                    catch (Exception ex2) {}
                }
            }
        }
        return d;
    }

    /**
     * Checks that the index list fits the points: it may not have more entries than there are
     * points, and because it is ascending only its last entry needs a range check. Both messages
     * are gathered before throwing. Example: 5 points with indices [0, 2, 7] fail with 7 > 4.
     */
    private void validate() throws IOException {
        if (this.onRoutePois != null) {
            final int poiLength = this.onRoutePois.getSize();
            final int lonLatsLength = this.lonLats.count();
            boolean iserr = false;
            String errMsg = "";
            if (poiLength > this.lonLats.count()) {
                iserr = true;
                errMsg = "OnRoutePois length higher then LonLats:" + poiLength + ">" + lonLatsLength;
            }
            if (poiLength > 0) {
                final int maxIdx = this.onRoutePois.getAt(poiLength - 1);
                if (maxIdx > lonLatsLength - 1) {
                    iserr = true;
                    errMsg = errMsg + "max OnRoutePoi index higher then LonLats:" + maxIdx + ">" + (lonLatsLength - 1);
                }
            }
            if (iserr) {
                throw new IOException(errMsg);
            }
        }
    }

    /**
     * Recomputes, in place, the two segments touching a moved point: coord-1 (incoming) and coord
     * (outgoing). It only sets entries, so both lists must already hold a value for each segment.
     * The first point has no incoming segment and the last has no outgoing one. Does nothing while
     * smoothing is off.
     */
    private void smoothAround(final int coord) {
        if (this.smoothing) {
            final int sz = this.pointCount();
            if (coord >= 1) {
                final int previousPoint = coord - 1;
                final float latitude2 = this.latLats.getAt(previousPoint);
                final int py2 = this.pixelY.getAt(previousPoint);
                final float longitude2 = this.lonLats.getAt(previousPoint);
                final int px2 = this.pixelX.getAt(previousPoint);
                final float latitude3 = this.latLats.getAt(coord);
                final int py3 = this.pixelY.getAt(coord);
                final float longitude3 = this.lonLats.getAt(coord);
                final int px3 = this.pixelX.getAt(coord);
                final float distance = (float) GeoMath.haversineDistance(latitude2, longitude2, latitude3, longitude3);
                final float bearing = (float) AngleMath.bearing(-py2, px2, -py3, px3);
                this.lengths.set(distance, previousPoint);
                this.bearings.set(bearing, previousPoint);
            }
            if (coord < sz - 1) {
                final int nextPoint = coord + 1;
                final float lat1 = this.latLats.getAt(coord);
                final int py4 = this.pixelY.getAt(coord);
                final float long1 = this.lonLats.getAt(coord);
                final int px4 = this.pixelX.getAt(coord);
                final float lat2 = this.latLats.getAt(nextPoint);
                final int py5 = this.pixelY.getAt(nextPoint);
                final float long2 = this.lonLats.getAt(nextPoint);
                final int px5 = this.pixelX.getAt(nextPoint);
                final float distance2 = (float) GeoMath.haversineDistance(lat1, long1, lat2, long2);
                final float bearing2 = (float) AngleMath.bearing(-py4, px4, -py5, px5);
                this.lengths.set(distance2, coord);
                this.bearings.set(bearing2, coord);
            }
        }
    }

    /**
     * Appends one entry per consecutive pair, pointCount-1 in total. Because it appends, the lists
     * must start null or empty, which render checks before calling it.
     */
    private void recomputeOffsets() {
        final int sz = this.pointCount();
        if (sz >= 2) {
            for (int i = 1; i < sz; ++i) {
                final float previousLon = this.lonLats.getAt(i - 1);
                final int previousPixelX = this.pixelX.getAt(i - 1);
                final float previousLat = this.latLats.getAt(i - 1);
                final int previousPixelY = this.pixelY.getAt(i - 1);
                final float longitude = this.lonLats.getAt(i);
                final int pixelx = this.pixelX.getAt(i);
                final float latitude = this.latLats.getAt(i);
                final int pixely = this.pixelY.getAt(i);
                this.appendOffset(previousLat, previousLon, latitude, longitude, previousPixelY, previousPixelX, pixely, pixelx);
            }
        }
    }

    /**
     * Writes nothing when there are no points. The file name is the current time in milliseconds
     * plus .trk, so each save adds a new file instead of replacing the previous one.
     */
    private void saveTrack(final String trackDirectory) throws IOException {
        if (this.lonLats == null || this.lonLats.count() <= 0) {
            return;
        }
        String inStart = trackDirectory;
        if (!inStart.endsWith("/")) {
            inStart += "/";
        }
        final String path = inStart + System.currentTimeMillis() + ".trk";
        DataOutputStream dos = null;
        try {
            final FileOutputStream fos = FileUtil.openTruncated(path);
            final GZIPOutputStream gzos = FileUtil.gzipOutput(fos);
            dos = new DataOutputStream(gzos);
            this.writeTrack(dos, 0, this.lonLats.count() - 1);
            // Closing here also finishes the gzip stream, and a failure is thrown; the second
            // close in finally ignores errors.
            dos.close();
        }
        catch (IOException e) {
            throw e;
        } catch (Exception e2) {
            throw new IOException(e2.toString());
        } finally {
            try {
                if (dos != null) {
                    dos.flush();
                    dos.close();
                }
            }
            catch (Exception ex) {}
        }
    }

    /**
     * Path of the gzip index file, using the same slash rule as the other path helpers.
     */
    private static String rpIndexPath(final String trackDirectory) {
        return (trackDirectory.endsWith("/") ? trackDirectory : (trackDirectory + "/")) + "rpindex.txt.gz";
    }

    /**
     * Saves the marker index; nothing is written when it is empty.
     */
    private void saveOnRouteIndex(final String trackDirectory) throws IOException {
        saveRpIndex(this.onRoutePois, trackDirectory);
    }

    /**
     * Saves the on-route markers; nothing is written when there are none.
     */
    private void savePoiMarkers(final String trackDirectory) throws IOException {
        saveRoutePoints(this.poiMarkers, trackDirectory);
    }

    /**
     * Saves the other markers; nothing is written when the collection is null or empty.
     */
    private void saveAssistPoints(final String trackDirectory) throws IOException {
        saveAlongRoute(this.assistMarkers, trackDirectory);
    }

    /**
     * True when the marker count equals the point count; render and isComplete both rely on this
     * test.
     */
    private boolean allPoisPlaced() {
        return this.pointCount() == this.getRouteData();
    }

    /**
     * Appends a point and projects it into both pixel lists. With smoothing on, it also appends
     * the segment from the previous point; the first point adds no segment.
     */
    @Override
    public void lineTo(final float longitude, final float latitude) {
        this.lonLats.append(longitude);
        this.latLats.append(latitude);
        MercatorProjection.latLngToPixelInto(latitude, longitude, this.zoomLevel, this.pixelBuffer);
        this.pixelX.append(this.pixelBuffer[0]);
        this.pixelY.append(this.pixelBuffer[1]);
        if (this.smoothing) {
            // This is the count after the append, so count-1 is the new point and count-2 the one
            // before it.
            final int currentPixelIdx = this.lonLats.count();
            if (currentPixelIdx >= 2) {
                final float previousLon = this.lonLats.getAt(currentPixelIdx - 2);
                final int previousPixelX = this.pixelX.getAt(currentPixelIdx - 2);
                final float previousLat = this.latLats.getAt(currentPixelIdx - 2);
                final int previousPixelY = this.pixelY.getAt(currentPixelIdx - 2);
                final float longitude2 = this.lonLats.getAt(currentPixelIdx - 1);
                final int pixelx = this.pixelX.getAt(currentPixelIdx - 1);
                final float latitude2 = this.latLats.getAt(currentPixelIdx - 1);
                final int pixely = this.pixelY.getAt(currentPixelIdx - 1);
                this.appendOffset(previousLat, previousLon, latitude2, longitude2, previousPixelY, previousPixelX, pixely, pixelx);
            }
        }
    }

    /**
     * setPointAt runs first, so existing markers at or after index move past the new point before
     * its own marker is added. Example: markers at [2] and insertion at 2 give [3], then [2, 3].
     */
    public void insertPoint(final float longitude, final float latitude, final int index, final String name) {
        this.setPointAt(longitude, latitude, index);
        this.addPoiMarker(longitude, latitude, name, index);
    }

    @Override
    public void drawLabelAt(final float longitude, final float latitude, final String name) {
        // The count before appending is the index the new point will take, and its marker is bound
        // to that index.
        final int i = this.lonLats.count();
        this.lineTo(longitude, latitude);
        this.addPoiMarker(longitude, latitude, name, i);
    }

    /**
     * Moves point segmentIndex by u pixels at the given zoom. Type 8 subtracts from x, 4 adds to
     * x, 1 subtracts from y and 2 adds to y. Any other type applies no offset but still converts
     * the point back, so rounding can move it slightly. An out-of-range index is ignored.
     */
    @Override
    public void drawSegment(final int segmentIndex, final int type, final int u, final int zoom) {
        final int sz = this.pixelX.count();
        if (segmentIndex >= 0 && segmentIndex < sz) {
            final int dpx = this.pixelX.getAt(segmentIndex);
            final int dpy = this.pixelY.getAt(segmentIndex);
            // Scale the stored pixel position to the requested zoom level.
            int distToSubtract = zoom - this.zoomLevel;
            boolean delta = true;
            // Each zoom step doubles pixel coordinates, so the zoom difference becomes a shift
            // count. Stored zoom 18 and zoom 16 give 2 and a right shift, dividing by 4; zoom 20
            // gives a left shift, multiplying by 4.
            if (distToSubtract < 0) {
                delta = false;
                distToSubtract = -distToSubtract;
            }
            int dpx2;
            int dpy2;
            if (delta) {
                dpx2 = dpx << distToSubtract;
                dpy2 = dpy << distToSubtract;
            }
            else {
                dpx2 = dpx >> distToSubtract;
                dpy2 = dpy >> distToSubtract;
            }
            switch (type) {
                case 8: {
                    dpx2 -= u;
                    break;
                }
                case 4: {
                    dpx2 += u;
                    break;
                }
                case 1: {
                    dpy2 -= u;
                    break;
                }
                case 2: {
                    dpy2 += u;
                    break;
                }
            }
            // The moved pixel becomes coordinates at the caller's zoom, and those are reprojected
            // at zoomLevel so the stored pixels match the new coordinates.
            MercatorProjection.pixelToLatLngInto(dpx2, dpy2, zoom, this.pointBuffer);
            final float newLongitude = this.pointBuffer[0];
            final float newLatitude = this.pointBuffer[1];
            this.lonLats.set(newLongitude, segmentIndex);
            this.latLats.set(newLatitude, segmentIndex);
            MercatorProjection.latLngToPixelInto(newLatitude, newLongitude, this.zoomLevel, this.pixelBuffer);
            final int newPx = this.pixelBuffer[0];
            final int newPy = this.pixelBuffer[1];
            this.pixelX.setAt(newPx, segmentIndex);
            this.pixelY.setAt(newPy, segmentIndex);
            // The neighbouring segments are refreshed only after all four lists hold the new
            // position.
            this.smoothAround(segmentIndex);
        }
    }

    /**
     * Renames the on-route marker of a point, or creates a new one at that point's coordinates
     * when the point has none.
     */
    @Override
    public void setLabel(final int segmentIndex, final String label) {
        final Waypoint wayPoint = this.getEdge(segmentIndex);
        if (wayPoint != null) {
            wayPoint.setName(label);
        }
        else {
            this.addPoiMarker(this.lonLats.getAt(segmentIndex), this.latLats.getAt(segmentIndex), label, segmentIndex);
        }
    }

    /**
     * Fills only the coordinate lists and leaves the pixel lists unchanged; loadTrackFiles
     * projects the points after all reads are done.
     */
    public void readTrack(final DataInputStream dis, final int z) throws AppException {
        Track2.readPoints(dis, this.lonLats, this.latLats, z);
    }

    /**
     * Saves the points, the marker index, the on-route markers and the other markers, in that
     * order, into one directory. An exception in one step leaves the later files unwritten.
     */
    @Override
    public void writeText(final String trackDirectory) throws IOException {
        this.saveTrack(trackDirectory);
        this.saveOnRouteIndex(trackDirectory);
        this.savePoiMarkers(trackDirectory);
        this.saveAssistPoints(trackDirectory);
    }

    /**
     * Replaces the second marker collection with the given one, which may be null; later edits act
     * on that same object.
     */
    public void setAssistMarkers(final WaypointCollection points) {
        this.assistMarkers = points;
    }

    /**
     * Loads a route from the record instead of writing one: the track files, then the index (the
     * current one is kept when no index file exists), the on-route markers and the other markers.
     * validate runs last, so a mismatched index is reported only after every file has been read.
     */
    @Override
    public void writeTo(final TrackRecord record) throws IOException {
        this.loadTrackFiles(record);
        final IntList loadedIndex = loadRpIndex(record);
        if (loadedIndex != null) {
            this.onRoutePois = loadedIndex;
        }
        this.loadPoiMarkers(record);
        this.loadAssistMarkers(record);
        this.validate();
    }

    /**
     * Inserts a point at x and shifts later points up. x equal to the count appends, and any x
     * outside 0 to count is ignored. Segment data is updated once all lists include the point, and
     * then marker indices at or past x grow by one. Example: indices [0, 2, 5] with x = 2 give [0,
     * 3, 6].
     */
    public void setPointAt(final float longitude, final float latitude, final int x) {
        final int sz = this.pointCount();
        if (x < 0 || x > sz) {
            return;
        }
        this.lonLats.addAt(longitude, x);
        this.latLats.addAt(latitude, x);
        MercatorProjection.latLngToPixelInto(latitude, longitude, this.zoomLevel, this.pixelBuffer);
        this.pixelX.addAt(this.pixelBuffer[0], x);
        this.pixelY.addAt(this.pixelBuffer[1], x);
        if (this.smoothing && this.pointCount() >= 2) {
            this.updateOffsets(x);
        }
        // Shift the point indices of the markers behind the inserted point.
        for (int poiSize = this.onRoutePois.count(), i = 0; i < poiSize; ++i) {
            final int tmpIdx = this.onRoutePois.getAt(i);
            if (tmpIdx >= x) {
                this.onRoutePois.setAt(tmpIdx + 1, i);
            }
        }
    }

    /**
     * Appends a marker not bound to any point index, creating the collection if needed; its tile
     * uses zoomLevel like the route.
     */
    @Override
    public void drawMarker(final float longitude, final float latitude, final String name) {
        this.getStartPoint();
        final Waypoint wayPoint = this.assistMarkers.newWaypoint(latitude, longitude, Float.NaN, 0, -1);
        wayPoint.computeTile(this.zoomLevel);
        wayPoint.setName(name);
        this.assistMarkers.add(wayPoint);
    }

    /**
     * Moves marker edgeIndex5 of the second collection by offset pixels, using drawSegment's
     * direction codes and zoom shifts. The values from getNumber and getKind are scaled as its
     * pixel x and y at zoomLevel. With no collection the size is -1, so every index is rejected.
     */
    @Override
    public void drawLine(final int edgeIndex5, final int direction, final int offset, final int zoom) {
        int sz;
        if (this.assistMarkers != null) {
            sz = this.assistMarkers.size();
        }
        else {
            sz = -1;
        }
        if (edgeIndex5 < 0 || edgeIndex5 >= sz) {
            return;
        }
        final Waypoint wayPoint = this.getEdgeAt(edgeIndex5);
        if (wayPoint == null) {
            return;
        }
        final int dpx = wayPoint.getNumber();
        final int dpy = wayPoint.getKind();
        int distToSubtract = zoom - this.zoomLevel;
        boolean delta = true;
        if (distToSubtract < 0) {
            delta = false;
            distToSubtract = -distToSubtract;
        }
        int dpx2;
        int dpy2;
        if (delta) {
            dpx2 = dpx << distToSubtract;
            dpy2 = dpy << distToSubtract;
        }
        else {
            dpx2 = dpx >> distToSubtract;
            dpy2 = dpy >> distToSubtract;
        }
        switch (direction) {
            case 8: {
                dpx2 -= offset;
                break;
            }
            case 4: {
                dpx2 += offset;
                break;
            }
            case 1: {
                dpy2 -= offset;
                break;
            }
            case 2: {
                dpy2 += offset;
                break;
            }
        }
        // The shifted pixel becomes coordinates at the caller's zoom, and computeTile then runs
        // again at zoomLevel for the new position.
        MercatorProjection.pixelToLatLngInto(dpx2, dpy2, zoom, this.pointBuffer);
        wayPoint.setCoordinates(this.pointBuffer[0], this.pointBuffer[1]);
        wayPoint.computeTile(this.zoomLevel);
    }

    /**
     * Renames a marker of the second collection; nothing happens when the collection is missing or
     * no marker is found.
     */
    @Override
    public void setTitle(final int edgeIndex, final String title) {
        if (this.assistMarkers != null) {
            final Waypoint wayPoint = this.getEdgeAt(edgeIndex);
            if (wayPoint != null) {
                wayPoint.setName(title);
            }
        }
    }

    /**
     * Reads every child source of the record as a gzip track file, appending its coordinates to
     * the lists. Checked exceptions are rethrown unchanged through sneakyThrow even though the
     * method declares none, so writeTo can still receive IOException or AppException.
     */
    public void loadTrackFiles(final TrackRecord record) {
        try {
            final Enumeration zipfileen = record.getChildren().elements();
            while (zipfileen.hasMoreElements()) {
                DataInputStream dis = null;
                FileInputStream fis = null;
                try {
                    final TrackSource source = (TrackSource) zipfileen.nextElement();
                    final String path = source.getName();
                    final File f = new File(path);
                    fis = new FileInputStream(f);
                    final GZIPInputStream gzis = new GZIPInputStream(fis);
                    dis = new DataInputStream(gzis);
                    this.readTrack(dis, 10000);
                }
                finally {
                    // Closing the data stream also closes the gzip and file streams. The file
                    // stream is closed on its own only when the gzip wrapper was never built, as
                    // when reading the gzip header fails.
                    if (dis != null) {
                        try {
                            dis.close();
                        }
                        catch (IOException ex) {}
                    }
                    else if (fis != null) {
                        try {
                            fis.close();
                        }
                        catch (IOException ex) {}
                    }
                }
            }
        }
        catch (AppException e) {
            throw sneakyThrow(e);
        }
        catch (IOException e2) {
            throw sneakyThrow(e2);
        }
        catch (Exception e3) {
            // Any other exception, such as a child that is not a TrackSource, is wrapped in an
            // IOException first.
            throw sneakyThrow(new IOException(e3.toString()));
        }
        // Projection runs once after all files have been read, appending a pixel pair for every
        // point in the coordinate lists, starting at index 0.
        for (int size = this.lonLats.count(), i = 0; i < size; ++i) {
            final float longitude = this.lonLats.getAt(i);
            final float latitude = this.latLats.getAt(i);
            MercatorProjection.latLngToPixelInto(latitude, longitude, this.zoomLevel, this.pixelBuffer);
            this.pixelX.append(this.pixelBuffer[0]);
            this.pixelY.append(this.pixelBuffer[1]);
        }
    }

    /**
     * Reads routepoints.txt.gz into the existing marker collection when the file exists; a missing
     * file leaves the collection unchanged.
     */
    public void loadPoiMarkers(final TrackRecord record) throws IOException {
        final String path = routePointsPath(record.peek());
        if (FileUtil.exists2(path)) {
            WaypointManager.getInstance().readInto(path, false, this.poiMarkers);
        }
    }

    /**
     * Removes only the last point, together with its marker and segment, through setHeight; an
     * empty route stays as it is.
     */
    @Override
    public void clearCanvas() {
        final int count = this.lonLats.count();
        if (count > 0) {
            this.setHeight(count - 1);
        }
    }

    /**
     * Creates the second collection only when alongroute.txt.gz exists, then reads the file into
     * it.
     */
    public void loadAssistMarkers(final TrackRecord record) throws IOException {
        final String path = alongRoutePath(record.peek());
        if (FileUtil.exists2(path)) {
            this.getStartPoint();
            WaypointManager.getInstance().readInto(path, false, this.assistMarkers);
        }
    }

    /**
     * True for points that have a predecessor, indices 1 to count-1; setColor checks this before
     * reading index-1.
     */
    @Override
    public boolean isVisible(final int index) {
        final int currentSize = this.pointCount();
        if (index >= 1 && index < currentSize) {
            return true;
        }
        return false;
    }

    /**
     * Returns the live on-route collection, so callers that change it must keep its order matching
     * onRoutePois.
     */
    @Override
    public WaypointCollection getEdgeIndex() {
        return this.poiMarkers;
    }

    /**
     * Inserts the midpoint of the segment ending at poiIndex at position poiIndex, so the existing
     * point moves to poiIndex+1. The name is the current marker's name plus _p, or
     * Marker:<index>_p when there is none. The midpoint is a plain average of coordinates: (10,
     * 50) and (12, 52) give (11, 51).
     */
    @Override
    public void setColor(final int poiIndex) {
        if (!this.isVisible(poiIndex)) {
            return;
        }
        final float previousLongitude = this.lonLats.getAt(poiIndex - 1);
        final float previousLatitude = this.latLats.getAt(poiIndex - 1);
        final float longitude = this.lonLats.getAt(poiIndex);
        final float latitude = this.latLats.getAt(poiIndex);
        final Waypoint currentPoi = this.getEdge(poiIndex);
        final String newName = (currentPoi != null) ? (currentPoi.getName() + "_p") : ("Marker:" + poiIndex + "_p");
        this.insertPoint((previousLongitude + longitude) / 2.0f, (previousLatitude + latitude) / 2.0f, poiIndex, newName);
    }

    /**
     * Returns the zoom at which pixels are stored, 18 as set by the constructor.
     */
    @Override
    public int getCount() {
        return this.zoomLevel;
    }

    /**
     * True for points that have a successor, indices 0 to count-2; setWidth checks this before
     * reading index+1.
     */
    @Override
    public boolean isSelected(final int index) {
        final int sz = this.pointCount() - 1;
        if (index >= 0 && index < sz) {
            return true;
        }
        return false;
    }

    /**
     * Live longitude list, not a copy.
     */
    @Override
    public FloatList getXs() {
        return this.lonLats;
    }

    /**
     * Counterpart of setColor for the segment starting at poiIndex: the midpoint goes in at
     * poiIndex+1 and the name gets _a. Example: with four points, poiIndex 3 is rejected because
     * it has no successor.
     */
    @Override
    public void setWidth(final int poiIndex) {
        if (!this.isSelected(poiIndex)) {
            return;
        }
        final float nextLongitude = this.lonLats.getAt(poiIndex + 1);
        final float nextLatitude = this.latLats.getAt(poiIndex + 1);
        final float longitude = this.lonLats.getAt(poiIndex);
        final float latitude = this.latLats.getAt(poiIndex);
        final Waypoint currentPoi = this.getEdge(poiIndex);
        final String newName = (currentPoi != null) ? (currentPoi.getName() + "_a") : ("Marker:" + poiIndex + "_a");
        this.insertPoint((nextLongitude + longitude) / 2.0f, (nextLatitude + latitude) / 2.0f, poiIndex + 1, newName);
    }

    /**
     * Live latitude list, not a copy.
     */
    @Override
    public FloatList getYs() {
        return this.latLats;
    }

    /**
     * Removes point poiIndex and its marker, and the index must be valid. The steps run in a fixed
     * order: remove the marker, shift the indices, merge the segments while the point still
     * exists, then remove it from all four lists. Example: indices [1, 3, 4] with poiIndex 3
     * become [1, 4], then [1, 3].
     */
    @Override
    public void setHeight(final int poiIndex) {
        final int markerIndex = this.onRoutePois.indexOf(poiIndex);
        if (markerIndex != -1) {
            this.poiMarkers.removeAt(markerIndex);
            this.onRoutePois.removeValue(poiIndex);
        }
        // The entries that belong to later points each move down one.
        for (int poiSize = this.onRoutePois.count(), i = 0; i < poiSize; ++i) {
            final int tmpIdx = this.onRoutePois.getAt(i);
            if (tmpIdx > poiIndex) {
                this.onRoutePois.setAt(tmpIdx - 1, i);
            }
        }
        if (this.smoothing) {
            this.refreshOffsets(poiIndex);
        }
        this.lonLats.removeAt(poiIndex);
        this.latLats.removeAt(poiIndex);
        this.pixelX.removeAt(poiIndex);
        this.pixelY.removeAt(poiIndex);
    }

    /**
     * Finds a point's marker through the point's position in onRoutePois; returns null when the
     * point has none.
     */
    @Override
    public Waypoint getEdge(final int pointIndex) {
        final int markerIndex = this.poiIndexOf(pointIndex);
        if (markerIndex != -1) {
            return this.poiMarkers.waypointAt(markerIndex);
        }
        return null;
    }

    /**
     * Live pixel x list at zoomLevel.
     */
    @Override
    public IntList getViewport() {
        return this.pixelX;
    }

    /**
     * Marker at a position in the second collection, or null when the collection is missing.
     */
    @Override
    public Waypoint getEdgeAt(final int markerIndex) {
        return (this.assistMarkers != null) ? this.assistMarkers.waypointAt(markerIndex) : null;
    }

    /**
     * Live pixel y list at zoomLevel.
     */
    @Override
    public IntList getBounds() {
        return this.pixelY;
    }

    /**
     * Second marker collection, which may be null.
     */
    @Override
    public WaypointCollection getPoints() {
        return this.assistMarkers;
    }

    /**
     * Removes a marker of the second collection by position; nothing happens when the collection
     * is missing.
     */
    @Override
    public void setAlpha(final int markerIndex) {
        if (this.assistMarkers != null) {
            this.assistMarkers.removeAt(markerIndex);
        }
    }

    @Override
    public int getLevel() {
        return this.selectedIndex;
    }

    /**
     * Stores the index as given, with no range check.
     */
    @Override
    public void setLevel(final int index) {
        this.selectedIndex = index;
    }

    /**
     * Position of the point index in onRoutePois, which is also the marker's position in
     * poiMarkers, or -1 when the point has no marker.
     */
    public int poiIndexOf(final int idx) {
        return this.onRoutePois.indexOf(idx);
    }

    /**
     * Builds segment data for the whole route once, when none exists and the marker count equals
     * the point count. It then turns smoothing on so later edits keep that data current. Later
     * calls do nothing while lengths has entries.
     */
    @Override
    public void render() {
        if ((this.lengths == null || this.lengths.count() <= 0) && this.allPoisPlaced()) {
            this.recomputeOffsets();
            this.smoothing = true;
        }
    }

    /**
     * May be null until a first segment has been computed.
     */
    @Override
    public FloatList getLengths() {
        return this.lengths;
    }

    /**
     * Same positions and lifetime as the list from getLengths.
     */
    @Override
    public FloatList getBearings() {
        return this.bearings;
    }

    /**
     * Point count taken from the longitude list, whose size all four parallel lists share.
     */
    public int pointCount() {
        return this.lonLats.count();
    }

    /**
     * Drops all on-route markers and their indices, but keeps the points, segment data and the
     * second marker collection.
     */
    public void clearAll() {
        this.onRoutePois.clear();
        this.poiMarkers.clear();
    }

    // Distance from each marker to the end of the route, accumulated from the last point backwards.
    protected float[] computeDistances() {
        // Returns null when there are no on-route markers. Otherwise each marker slot starts as
        // NaN and receives the running total when the walk reaches its point. Example: three
        // points with segments of 100 and 50 and markers on points 0 and 2 give [150, 0].
        final WaypointCollection waypoints = this.getEdgeIndex();
        float[] distances = null;
        if (waypoints != null && waypoints.size() > 0) {
            int assistPointIdx = waypoints.size();
            distances = new float[assistPointIdx];
            for (int i = 0; i < assistPointIdx; ++i) {
                distances[i] = Float.NaN;
            }
            final FloatList points_x = this.getXs();
            final FloatList points_y = this.getYs();
            float previous_x = Float.NaN;
            float previous_y = Float.NaN;
            boolean isPreviousSet = false;
            float totalDistance = 0.0f;
            for (int pointsIdx = points_x.getSize() - 1; pointsIdx >= 0; --pointsIdx) {
                // The variable named current_x holds latitude and current_y longitude, which
                // matches the latitude-first order this file uses for haversineDistance.
                final float current_x = points_y.getAt(pointsIdx);
                final float current_y = points_x.getAt(pointsIdx);
                float distance;
                if (isPreviousSet) {
                    distance = (float) GeoMath.haversineDistance(previous_x, previous_y, current_x, current_y);
                }
                else {
                    distance = 0.0f;
                    isPreviousSet = true;
                }
                totalDistance += distance;
                final int poiIndex = this.poiIndexOf(pointsIdx);
                if (poiIndex != -1) {
                    distances[poiIndex] = totalDistance;
                }
                previous_x = current_x;
                previous_y = current_y;
            }
            // Scans from the last slot down and stops at the first NaN. Reaching -1 means every
            // slot was filled; otherwise IllegalStateException is thrown, as when a marker has no
            // index entry.
            --assistPointIdx;
            while (assistPointIdx >= 0) {
                if (Float.isNaN(distances[assistPointIdx])) {
                    break;
                }
                --assistPointIdx;
            }
            if (assistPointIdx >= 0) {
                throw new IllegalStateException("An error ocurred in setting distance for each assist point.");
            }
        }
        return distances;
    }

    /**
     * Same test as allPoisPlaced: true when the marker count equals the point count.
     */
    public boolean isComplete() {
        return this.allPoisPlaced();
    }

    // Rethrows a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged. At
        // call sites T is inferred as RuntimeException, so no throws clause is needed. The
        // RuntimeException return type lets callers write throw sneakyThrow(e), so the compiler
        // treats that statement as ending the path.
        throw (T) thrown;
    }
}
