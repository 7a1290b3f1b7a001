/*
 * Holds one wind sample built from text. setTimestamp splits a timestamp that DateUtil parses into
 * year, month, day and an HH:mm time, in local time or GMT. setSpeed and setDirection parse
 * floats. The getters return zero-padded strings, and toString writes the sample as an item
 * element.
 */
package milator.tide;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import milator.util.DateUtil;

/**
 * A single wind sample with its timestamp.
 *
 */
class WindRecord implements WindSample {

  private int year = 0;
  private short month = 0;
  private short day = 0;
  private String time = "";
  /**
   * Speed and direction stay NaN until set, so toString prints NaN for a missing value.
   */
  private float speed = Float.NaN;
  private float direction = Float.NaN;
  /**
   * Stored as a char, so getType gives the int back unchanged for 0 to 65535, while -1 comes back
   * as 65535.
   */
  private char type = 3;


  public WindRecord() {
  }

  public String getMonth() {
    // Pads to two digits, for example 3 gives 03 and 11 gives 11.
    return ((month < 10) ? ("0" + ((int)month)) : ("" + ((int)month)));
  }

  public void setType(int type) {
    this.type = (char)type;
  }

  public void setSpeed(String s) {
    try {
      this.speed = Float.parseFloat(s);
    }
    catch (Exception e) {
     // Any parse failure, including a null string, is rethrown as IllegalArgumentException
     // carrying the original text.
     throw new IllegalArgumentException("Error parsing speed:" + e.toString());
    }
  }

  /**
   * Sets the date and time from the timestamp, in local time
   * or in GMT.
   */
  public void setTimestamp(String s, boolean tLocal) {
    Calendar calendar = null;
    // Every string handed to DateUtil ends in Z, the ISO 8601 UTC marker, whether or not the
    // caller supplied it.
    if (!s.endsWith("Z")) {
      s += "Z";
    }
    long timestamp = DateUtil.parseTimestamp(s);
    // A result of 0 counts as a parse failure.
    if (timestamp == 0L) {
      throw new IllegalArgumentException("Error parsing timestamp:" + s);
    }

    {
      TimeZone tz;
      if (tLocal) {
        // Local time uses the default time zone of the running JVM.
        calendar = Calendar.getInstance();
      }
      else {
        tz = TimeZone.getTimeZone("GMT");
        calendar = Calendar.getInstance(tz);
      }
      calendar.setTime(new Date(timestamp));
      year = calendar.get(Calendar.YEAR);
      // Calendar months start at 0, so adding 1 gives 1 to 12.
      month = (short)(calendar.get(Calendar.MONTH) + 1);
      day = (short)(calendar.get(Calendar.DAY_OF_MONTH));
      {
        // Hours and minutes are padded on their own, for example 7 hours and 5 minutes give 07:05.
        String hs = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        if (hs.length() == 1) {
         hs = "0" + hs;
        }
        String ms = String.valueOf(calendar.get(Calendar.MINUTE));
        if (ms.length() == 1) {
          ms = "0" + ms;
        }
        time = hs + ":" + ms;
      }
    }
  }

  public String getDay() {
    return ((day < 10) ? ("0" + ((int)day)) : ("" + ((int)day))); 
  }

  public void setDirection(String s) {
    try {
      this.direction = Float.parseFloat(s);
    }
    catch (Exception e) {
      throw new IllegalArgumentException("Error parsing direction:" + e.toString());
    }
  }

  public String getTime() {
    return time; 
  }
  public float getSpeed() {
    return speed;
  }

  public float getDirection() {
    return direction;
  }

  public int getType() {
    return type;
  }

  public String getYear() {
    return "" + year;
  }

  public String toString() {

    // The year is printed unpadded and the type is left out; the item holds only the timestamp,
    // speed and direction.
    return "<item>" +
           "<timeStamp>" +
           getYear() +
           "-" +
           getMonth() +
           "-" +
           getDay() +
           " " +
           getTime() +
           "</timeStamp>" +
           "<CS>" +
           getSpeed() +
           "</CS>" +
           "<CD>" +
           getDirection() +
           "</CD>" +
           " " +
           "</item>";
  }
}
