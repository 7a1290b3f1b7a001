/*
 * Turns KML SAX events into routes and waypoints in the route store. Each Placemark is handled in
 * a mode set by its geometry: a LineString opens a temporary route and a Track2, a Point creates a
 * waypoint, and the coordinates element's text is applied according to that mode. When the
 * Placemark ends, a line is exported and finalized as a named route and a point joins the waypoint
 * collection; endDocument then stores the collected waypoints. cancel and releaseResources remove
 * a route or entry still held.
 */
package milator.importer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import milator.storage.DataException;
import milator.storage.TrackRecord;
import milator.tracker.Track2;
import milator.poi.Waypoint;
import milator.poi.WaypointCollection;
import milator.poi.WaypointManager;

class KmlParseHandler extends DefaultHandler {

  private boolean isCancelled() {
    return cancelled;
  }

  private volatile boolean cancelled = false;

  private static final int POINT = 0;
  /**
   * Mode values; -1 means no geometry has been seen yet in the current Placemark.
   */
  private static final int LINE_STRING = 1;

  StoredEntry entry = null;
  TrackRecord track;
  TrackRecord lastTrack;
  Track2 currentTrack;

  boolean valid = true;
  String collectionName = null;

  private String placemarkName;
  /**
   * Counts line Placemarks that were saved; endDocument attaches the waypoints to lastTrack only
   * when it is exactly one.
   */
  private int placemarkCount = 0;

  private void endLineString() {
  }

  /**
   * Synchronized with cancel, so no route is created after releaseResources ran. A second
   * LineString in the same Placemark reuses the route but replaces currentTrack, so only the last
   * line's points are exported.
   */
  private synchronized void startLineString(Attributes atts) throws StoreException {
    setMode(LINE_STRING);
    // create the temp route
    if (track == null && !isCancelled()) {
      track = RouteStore.getInstance().createTempRoute(collectionName, false);
    }

    currentTrack = new Track2();
  }

  private void startName(Attributes atts) {
    // do nothing
  }

  private void startCoordinates(Attributes atts) {
    // no-op
  }

  private void endPoint() {
  }

  private void endCoordinates() {
    // Coordinates are applied at the end tag, when textBuffer holds the element's whole text.
    String coordinateString = textBuffer.toString();
    applyCoordinates(coordinateString);
  }

  private void endName() {
    // Every name end tag overwrites placemarkName and startPlacemark resets it, so the last name
    // before a Placemark's end tag is the one used.
    setPlacemarkName(textBuffer.toString());
  }

  private void applyCoordinates(String coordinate) {
    // With mode -1 the coordinates are ignored.
    switch (getMode()) {
      case LINE_STRING:
        if (currentTrack != null) {
          CoordinateParser.parseTrack(currentTrack, coordinate);
        }

        break;

      case POINT:
        if (currentWaypoint != null) {
          CoordinateParser.readCoordinate(currentWaypoint, coordinate);
        }

        break;
    }
  }

  private int getMode() {
    return mode;
  }

  private void setMode(int mode) {
    this.mode = mode;
  }

  private String getPlacemarkName() {
    return placemarkName;
  }

  private void startPoint(Attributes atts) {
    setMode(POINT);

    // Created here but added to the collection only in endPlacemark, once its name is known.
    currentWaypoint = waypoints.newWaypoint(0.0f, 0.0f, 
        Float.NaN, 1, -1);
  }

  private void startPlacemark(Attributes atts) {
    // set mode to none
    this.setMode(-1);
    setPendingText("");
    setPlacemarkName("");
  }

  private synchronized void endPlacemark() throws StoreException, DataException {
    int mode = getMode();

    switch (mode) {
      case LINE_STRING:
        if (track != null && currentTrack != null) {
          String name = getPlacemarkName();
          // The name is set before exportRoute and updateRoute write the route.
          track.setName(name);
          RouteStore store = RouteStore.getInstance();
          store.exportRoute(track, currentTrack);
          store.updateRoute(track, null, null, null);
          // Recording the saved route in lastTrack keeps the cleanup below from deleting it.
          ++placemarkCount;
          lastTrack = track;
        }

        break;

      case POINT:
        if (currentWaypoint != null) {
          String name = getPlacemarkName();
          currentWaypoint.setName(name);
          waypoints.add(currentWaypoint);
        }

        break;
    }

    // reset state
    setMode(-1);
    setPendingText("");
    setPlacemarkName("");
    currentTrack = null;
    currentWaypoint = null;
    // A route opened but not saved in this Placemark, for example when a Point after the
    // LineString changed the mode, is deleted here; track is then cleared so the next LineString
    // gets a new route.
    if (track != null && track != lastTrack) {
      try {
        RouteStore.getInstance().deleteRoute(track);
      }
      catch(Exception re) {
        // no-op
      }
    }
    track = null;
  }

  private void setPlacemarkName(String placemarkName) {
    this.placemarkName = placemarkName;
  }

  private int mode;
  private String pendingText;

  private void setPendingText(String pendingText) {
    this.pendingText = pendingText;
  }

  WaypointCollection waypoints;
  Waypoint currentWaypoint;
  float[] floatBuf;
  double[] doubleBuf;
  StringBuffer textBuffer;

  public KmlParseHandler() {
    textBuffer = new StringBuffer();
    currentWaypoint = null;
    waypoints = WaypointManager.createCollection();
    floatBuf = new float[2];
    doubleBuf = new double[2];
    cancelled = false;
    collectionName = null;
    setMode(-1);
    setPlacemarkName("");
    setPendingText("");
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
        if (waypoints != null && waypoints.size() > 0) {
          // Waypoints go into the one saved line when exactly one line Placemark was stored;
          // otherwise they are saved as a collection named after the file.
          if (placemarkCount == 1 && lastTrack != null) {
            lastTrack.addPoint(waypoints);
          }
          else {
            RouteStore store = RouteStore.getInstance();
            // entry keeps the saved entry afterwards, so a later releaseResources call deletes it
            // as well.
            entry = store.getEntry(collectionName);
            store.saveCollection(entry, waypoints);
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
    // Deletes held data at once; every later callback is skipped because cancelled is already set.
    releaseResources();
  }

  public void setCollectionName(String name) {
    collectionName = name;
  }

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
        if ("Placemark".equals(localName)) {
          endPlacemark();
        }
        else if ("Point".equals(localName)) {
          endPoint();
        }
        else if ("coordinates".equals(localName)) {
          endCoordinates();
        }
        else if ("name".equals(localName)) {
          endName();
        }
        else if ("LineString".equals(localName)) {
          endLineString();
        }
      }
      catch (Exception e) {
        throw new SAXException(e.toString());
      }
    }
  }

  @Override
  public void error(SAXParseException exception) {
    // Only marks the result invalid; KmlImportTask then treats the import as failed and calls
    // releaseResources.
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
        if ("Placemark".equals(localName)) {
          startPlacemark(atts);
        }
        else if ("Point".equals(localName)) {
          startPoint(atts);
        }
        else if ("coordinates".equals(localName)) {
          startCoordinates(atts);
        }
        else if ("name".equals(localName)) {
          startName(atts);
        }
        else if ("LineString".equals(localName)) {
          startLineString(atts);
        }
      }
      catch (Exception e) {
        throw new SAXException(e.toString());
      }
      finally {
        // Cleared after every start tag, even when a handler throws, so text never carries from
        // one element into the next.
        textBuffer.setLength(0);
      }
    }
  }

  boolean isValid() {
    return valid;
  }
}
