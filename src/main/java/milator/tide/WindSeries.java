package milator.tide;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Series of wind samples of a station
 *
 */
public class WindSeries implements ElementSource {

  private Vector elements = new Vector(); // WindSample
  private String title = "";
  private String id = ""; // station name, code or what ever
  private String site = "";
  private String speedUnit = "Knots"; // default
  private String directionUnit = "Degrees True"; // default
  private float longitude = 0.0f;
  private float latitude = 0.0f;

  public WindSeries() {
  }

  public Enumeration elements() {
   return elements.elements();
  }

  /**
   * Trims the text; null throws NullPointerException.
   */
  public void setTitle(String s) {
    this.title = s.trim();
  }

  public void addSample(WindSample ws) {
    elements.addElement(ws);
  }

  public void setStationId(String s) {
    this.id = s.trim();
  }

  /**
   * Unparseable or null text throws IllegalArgumentException and leaves the old value.
   */
  public void setLongitude(String s) {
    try {
      this.longitude = Float.parseFloat(s);
    }
    catch (Exception e) {
      throw new IllegalArgumentException("Error parsing longitude:" + e.toString());
    }
  }

  public void setLatitude(String s) {
    try {
      this.latitude = Float.parseFloat(s);
    }
    catch (Exception e) {
      throw new IllegalArgumentException("Error parsing latitude:" + e.toString());
    }
  }

  public void setSite(String s) {
    this.site = s.trim();
  }

  /**
   * Sets the direction and speed units named in the given text.
   */
  public void setUnits(String s) {
    // try to maintain a mapping from the schema units to the local ui standards
    String toLwr = s.toLowerCase();
    // Only "degrees" and "knots", in any case, are recognised; other text leaves the current
    // units.
    if (toLwr.indexOf("degrees") != -1) {
      directionUnit = "Degrees True";
    }
    if (toLwr.indexOf("knots") != -1) {
      speedUnit = "Knots";
    }
  }
}
