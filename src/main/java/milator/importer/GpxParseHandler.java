/*
 * Builds routes and waypoints from GPX SAX events and writes them to the route store. startElement
 * and endElement dispatch on the local name; a stack holds the object that a nested name element
 * belongs to (a waypoint, a track record, a track point, or a marker for a waypoint collection),
 * and textBuffer collects the current element's text. Each trk or rte gets a temporary route whose
 * segments are exported as they end and which is finalized at its end tag, while standalone
 * waypoints wait until endDocument. cancel and releaseResources delete whatever route or entry is
 * still in progress.
 */
package milator.importer;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import milator.storage.TrackRecord;
import milator.tracker.GpsPoint;
import milator.tracker.Track2;
import milator.util.IntList;
import milator.poi.Waypoint;
import milator.poi.WaypointCollection;
import milator.poi.WaypointManager;

class GpxParseHandler extends DefaultHandler {

  private boolean isCancelled() {
    return cancelled;
  }

  /**
   * Volatile so a cancel made from another thread is seen by every later callback, each of which
   * checks it first.
   */
  private volatile boolean cancelled = false;

  StoredEntry entry = null;
  TrackRecord track;
  /**
   * The most recent route finalized by endTrack; endDocument may attach the standalone waypoints
   * to it.
   */
  TrackRecord lastTrack; 
  Track2 currentTrack;
  boolean startTimeSet;
  long firstTime;
  GpsPoint currentPoint;

  boolean valid = true;
  String collectionName = null;
  /**
   * Pushed for a wptcollection element and recognized in endName by identity, not by equals.
   */
  private String dummyTag = "dummy";
  private String pendingName = null;

  private Stack stack = null;

  private void startWaypoint(Attributes atts) {
    // A wpt whose lat or lon is missing or unparsable is skipped and nothing is pushed; endWpt
    // then pops nothing because currentWaypoint stays null.
    boolean ok = parseLatLon(doubleBuf, atts);

    if (ok) {
      // create the waypoint
      currentWaypoint = waypoints.newWaypoint(0.0f, 0.0f, Float.NaN, 1, -1);
      currentWaypoint.setCoordinates((float)doubleBuf[0], (float)doubleBuf[1]);
      // The default name counts the waypoints already collected, so the third waypoint gets
      // "waypt_2"; a later name element replaces it.
      String name = "waypt_" + waypoints.size();
      currentWaypoint.setName(name);
      // add to the collection
      waypoints.add(currentWaypoint);
      stack.push(currentWaypoint);
    }
  }

  private void startWaypointCollection(Attributes atts) {
    stack.push(dummyTag);
  }

  /**
   * Synchronized with cancel and releaseResources, so a cancel cannot fall between creating the
   * route and recording it in track, and no route is created once cancelled is set. A trk inside
   * an open track creates nothing new.
   */
  private synchronized void startTrack(Attributes atts) throws StoreException {
    if (track == null && !isCancelled()) {
      track = RouteStore.getInstance().createTempRoute(collectionName, false);
      trkptCount = 0;
      indexList = new IntList(); 
      trackWaypoints = WaypointManager.createCollection();
      stack.push(track);
    }
    // Counts every trk and rte start and is never decremented; endDocument checks whether it is
    // exactly one.
    trackDepth++;
  }

  private void startSegment(Attributes atts) {
    currentTrack = new Track2();
    startTimeSet = false;
    firstTime = 0;
  }

  private void startTrkpt(Attributes atts) {
    // Points outside a trkseg or rte are ignored; nothing is pushed, and endTrkpt pops nothing
    // because currentPoint stays null.
    if (currentTrack == null) {
      return;
    }

    boolean ok = parseLatLon(doubleBuf, atts);

    if (ok) {
      // create the point and add it to the current segment
      currentPoint = new GpsPoint();
      currentPoint.setPosition(doubleBuf[0], doubleBuf[1]);
      currentTrack.addPoint(currentPoint);
      // Counts points across all segments of the open track; addNamedWaypoint derives the newest
      // point's index from it.
      ++trkptCount;
      // push it on the stack so that when we receive the 
      // subsequent elements, elevation etc., we can
      // set them on the current point
      stack.push(currentPoint);
    }
  }

  private int trackDepth = 0;
  private int trkptCount = 0;
  private IntList indexList = null;
  private WaypointCollection trackWaypoints = null;

  private synchronized void endTrack() throws StoreException {
    if (track != null) {
      // an end track for this track
      // write to the store
      RouteStore.getInstance().updateRoute(track, indexList, trackWaypoints, null);
      // Clearing track below means releaseResources no longer deletes this finished route, while
      // lastTrack keeps it for endDocument.
      lastTrack = track;
      stack.pop();
    }
    track = null;
    trkptCount = 0;
  }

  private void endSegment() throws StoreException {
    if (track != null && currentTrack != null) {
      // Each segment's points are written to the open route when the segment ends; a segment
      // outside any track is dropped.
      RouteStore.getInstance().exportRoute(track, currentTrack);
    }
    // reset our state
    currentTrack = null;
    startTimeSet = false;
    firstTime = 0;
  }

  private void endTrkpt() {
    if (currentPoint != null) {
      stack.pop();
    }
    currentPoint = null;
  }

  private void endWpt() {
    if (currentWaypoint != null) {
      stack.pop();
    }
    // done with the current waypoint
    currentWaypoint = null;
  }

  /**
   * Stores lon in buf[0] and lat in buf[1]. A missing attribute makes parseDouble throw
   * NullPointerException; that and a bad number both return false, and since both values are
   * parsed before either is stored, buf is then left unchanged.
   */
  private boolean parseLatLon(double[] buf, Attributes atts) {
    // get the lat and the lon
    boolean ok = true;

    try{
      double lon = Double.parseDouble(atts.getValue("lon"));
      double lat = Double.parseDouble(atts.getValue("lat"));
      buf[0] = lon;
      buf[1] = lat;
    }
    catch (NumberFormatException nfe) {
      ok = false;
    }
    catch (NullPointerException npe) {
      ok = false;
    }

    return ok;
  }

  WaypointCollection waypoints;
  Waypoint currentWaypoint;
  float[] floatBuf;
  double[] doubleBuf;
  StringBuffer textBuffer;

  public GpxParseHandler() {
    dummyTag = "dummy";
    pendingName = null;
    textBuffer = new StringBuffer();
    currentWaypoint = null;
    waypoints = WaypointManager.createCollection();
    floatBuf = new float[2];
    doubleBuf = new double[2];
    cancelled = false;
    collectionName = null;
    stack = new Stack();
  }

  /**
   * Returns true in every case; text that is not a number is stored as NaN, so an empty ele or
   * speed element gives NaN.
   */
  private boolean parseFloatValue(float[] buf, String value) {
    try{
      buf[0] = Float.parseFloat(value);
    }
    catch (NumberFormatException nfe) {
      buf[0] = Float.NaN;
    }

    return true;
  }

  private void endWptCollection() {
    stack.pop();
  }

  /**
   * What a name element names depends on the top of the stack; empty text is ignored in every
   * branch.
   */
  private void endName() {
    if (!stack.empty()) {
      Object item = stack.peek();
      if (item instanceof GpsPoint) {
        GpsPoint point = (GpsPoint)item;
        String name = textBuffer.toString();
        if (name != null && !name.equals("")) {
          // A named track point becomes a waypoint of the track, anchored to that point's index.
          addNamedWaypoint(point, name);
        }
      }
      else if (item instanceof TrackRecord) {
        String name = textBuffer.toString();
        if (name != null && !name.equals("")) {
          TrackRecord r = (TrackRecord)item;
          try {
            r.setName(name);
          }
          catch (Exception e){
            // don't throw
          }
        }
      }
      else if (item instanceof Waypoint) {
        String name = textBuffer.toString();
        if (name != null && !name.equals("")) {
          Waypoint wpt = (Waypoint)item;
          wpt.setName(name);
        }
      }
      else if (item == dummyTag) {
        // for a waypoint collection
        String name = textBuffer.toString();
        if (name != null && !name.equals("")) {
          // Kept until endDocument, where it becomes the saved collection's name.
          pendingName = name;
        }
      }
    }
  }

  private void addNamedWaypoint(GpsPoint point, String name) {
    float lon = (float)point.y;
    float lat = (float)point.x;
    // get the index
    int trkptIndex = trkptCount - 1;
    // The position that addSorted returns is where the waypoint is inserted, keeping
    // trackWaypoints in the same order as indexList.
    int wptIndex = indexList.addSorted(trkptIndex);
    // create the waypoint and add it to trackWaypoints
    Waypoint newWpt = trackWaypoints.newWaypoint(lat, lon, 
      Float.NaN, 0, -1);
    newWpt.setName(name);
    trackWaypoints.insert(newWpt, wptIndex);
  }

  @Override
  public void characters(char[] values, int start, int length) {
    if (!isCancelled()) {
      // Text can arrive in several calls; startElement clears the buffer, so at an end tag it
      // holds the text since the last start tag.
      textBuffer.append(values, start, length);
    }
  }

  @Override
  public synchronized void endDocument() throws SAXException {
    if (!isCancelled()) {
      try {
        // Standalone waypoints go into the track when exactly one trk or rte was started and one
        // was finalized; otherwise they are saved as their own collection.
        if (waypoints != null && waypoints.size() > 0) {
          if (trackDepth == 1 && lastTrack != null) {
            lastTrack.addPoint(waypoints);
          }
          else {
            RouteStore store = RouteStore.getInstance();
            String name = collectionName; 
            if (pendingName != null && !pendingName.equals("")) {
              name = pendingName;
              // A collection named "Default Way Points" is saved as "Default Way Points -
              // Imported".
              if (name.equals("Default Way Points")) {
                name += " - Imported";
              }
            }
            // entry is held only while saving, so a failure inside saveCollection leaves it for
            // releaseResources to delete.
            entry = store.getEntry(name);
            store.saveCollection(entry, waypoints);
            entry = null;
          }
        }
      }
      catch (Exception e) {
        throw new SAXException(e.toString());
      }
    }
  }

  public synchronized void cancel() {
    cancelled = true;
    // Deletes the partly stored data at once; later callbacks do nothing because cancelled is
    // already set.
    releaseResources();
  }

  public void setCollectionName(String name) {
    collectionName = name;
  }

  /**
   * Only a route still in progress or an entry still being saved is deleted; endTrack clears track
   * once a route is finalized.
   */
  public synchronized void releaseResources() {
    try {
      if (entry != null) {
        RouteStore.getInstance().deleteEntry(entry);
        entry = null;
      }
    }
    catch(Exception re) {
      // no-op
    }
    try {
      if (track != null) {
        RouteStore.getInstance().deleteRoute(track);
        track = null;
      }
    }
    catch(Exception re) {
      // no-op
    }
  }

  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException {
    if (!isCancelled()) {
      try {
        if ("wpt".equals(localName)) {
          endWpt();
        }
        else if ("wptcollection".equals(localName)) {
          endWptCollection();
        }
        else if ("trk".equals(localName)) {
          endTrack();
        }
        else if ("trkseg".equals(localName)) {
          endSegment();
        }
        else if ("trkpt".equals(localName)) {
          endTrkpt();
        }
        else if ("rte".equals(localName)) {
          // For a route the segment is exported before endTrack finalizes it, mirroring how
          // startElement opened both for rte.
          endSegment();
          endTrack();
        }
        else if ("rtept".equals(localName)) {
          endTrkpt();
        }
        else if ("name".equals(localName)) {
          endName();
        }
        else if ("time".equals(localName)) {
          if (currentPoint != null) {
            // The first timed point of a segment sets the track's start time and every offset is
            // measured from it; times 10000 then 13000 give offsets 0 and 3000.
            long time = milator.util.DateUtil.parseTimestamp(textBuffer.toString());

            if (!startTimeSet) {
              currentTrack.setStartTime(time);
              startTimeSet = true;
              firstTime = time;
            }

            int tOffset = (int)Math.abs(time - firstTime);
            currentPoint.setTimeOffset(tOffset);
          }
        }
        else if ("ele".equals(localName)) {
          // An ele applies to the current track point if there is one, otherwise to the current
          // waypoint.
          if (currentPoint != null) {
            // for a point
            boolean ok = parseFloatValue(floatBuf, textBuffer.toString());

            if (ok) {
              currentPoint.setElevation(floatBuf[0]);
            }
          }
          else if (currentWaypoint != null) {
            // for a waypoint
            boolean ok = parseFloatValue(floatBuf, textBuffer.toString());
            if (ok) {
              currentWaypoint.setAltitude(floatBuf[0]);
            }
          }
        }
        else if ("desc".equals(localName)) {
        }
        else if ("speed".equals(localName)) {
          if (currentPoint != null) {
            boolean ok = parseFloatValue(floatBuf, textBuffer.toString());

            if (ok) {
              currentPoint.setSpeed(floatBuf[0]);
            }
          }
        }
      }
      catch (Exception e) {
        throw new SAXException(e.toString());
      }
    }
  }

  @Override
  public void error(SAXParseException exception) {
    // Parse errors only mark the result invalid; GpxImportTask then treats the import as failed
    // and releases resources.
    valid = false;

    if (isCancelled()) {
    }
  }

  @Override
  public void fatalError(SAXParseException exception) {
    valid = false;

    if (isCancelled()) {
    }
  }

  @Override
  public void startElement(String uri, 
      String localName, 
      String qName, 
      Attributes atts) throws SAXException {

    if (!isCancelled()) {
      try {
        if ("wpt".equals(localName)) {
          startWaypoint(atts);
        }
        else if ("wptcollection".equals(localName)) {
          startWaypointCollection(atts);
        }
        else if ("trk".equals(localName)) {
          startTrack(atts);
        }
        else if ("trkseg".equals(localName)) {
          startSegment(atts);
        }
        else if ("trkpt".equals(localName)) {
          startTrkpt(atts);
        }
        else if ("rte".equals(localName)) {
          // A rte is handled as a track holding a single segment.
          startTrack(atts);
          startSegment(atts);
        }
        else if ("rtept".equals(localName)) {
          startTrkpt(atts);
        }
      }
      catch (Exception e) {
        throw new SAXException(e.toString());
      }
      finally {
        // Cleared after every start tag, even when a handler throws, so an earlier element's text
        // never carries into the next.
        textBuffer.setLength(0);
      }
    }
  }

  boolean isValid() {
    return valid;
  }
}
