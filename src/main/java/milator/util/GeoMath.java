/*
 * Static geographic helpers: great-circle and approximate distances between coordinates in
 * degrees, a meters-to-longitude scale, map bounds around a center, and thin wrappers over Math.
 * pixelScale keeps a one-entry cache in static fields shared by every caller, and computeBounds
 * reads its longitude span through it.
 */
package milator.util;

public class GeoMath {

    private static int cachedKey = Integer.MIN_VALUE;
 private static float cachedScale = 0;

 public GeoMath() {}

 public static double arcCos(double value) {
  return Math.acos(value);
 }

 static final double EarthRadius = 6.3710072E06;
 static final double DegreesToRadians = 0.017453292519943295;

  /**
   * Haversine formula with inputs in degrees and a result in the units of EarthRadius: a and b are
   * the latitude and longitude terms, and the distance is 2R times asin of the square root of a +
   * b. For (0,0) to (0,1), a is 0, the square root of b is about 0.0087266, and the result is
   * about 111195.
   */
  public static double haversineDistance(double lat1, double lon1, double lat2, double lon2) {
   double p1 = (lat1 * DegreesToRadians);
   double p2 = (lat2 * DegreesToRadians);
   double a = GeoMath.power(Math.sin((p1 - p2) / 2), 2);

   double b = Math.cos(p1) * Math.cos(p2) *
              GeoMath.power(Math.sin((lon1 * DegreesToRadians - lon2 * DegreesToRadians) / 2), 2);

   double h = a + b;
   double arcSinValue = GeoMath.arcSin(Math.sqrt(h));
   return arcSinValue * 2 * EarthRadius;
  }

  /**
   * Multiplies value by itself exp times, so power(3, 2) is 9 and power(x, 0) is 1.
   */
  public static double power (double value, int exp) {
   int negativeExp = 0;
   if (exp < 0) {
     negativeExp = 1;
   }
   double powerValue = 1;
   while (exp-- > 0) {
     powerValue = powerValue * value;
   }
   if (negativeExp==1) {
     powerValue = 1 / powerValue;
   }
   return powerValue;
  }

 public static double arcSin(double value) {
  return Math.asin(value);
 }

 public static double ln(double value) {
  return Math.log(value);
 }

 public static double approxDistance(float lat1, float lon1, float lat2, float lon2) {
  double deltaLat = lat1 - lat2;
  double deltaLon = lon1 - lon2;
  // The longitude difference is shrunk by the cosine of the first point's latitude before the
  // planar distance in degrees is scaled.
  deltaLon *= Math.cos(Math.abs(lat1) * 0.0174532925);
  return 111195.18 * Math.sqrt(deltaLat*deltaLat + deltaLon*deltaLon);
 }

  //Converts meters to degrees of longitude; the scale is computed for the
  //whole-degree latitude and cached until that changes.
  public static float pixelScale (float latitude, int zoom) {
   // The cast truncates toward zero, so 45.9 and 45.1 share key 45, and -0.5 and 0.5 both use key
   // 0.
   int latInt = (int) latitude;
   if (latInt != cachedKey) {
    cachedKey = latInt;
    double metersPerDegree = 2.0037508342789244E07 * Math.cos(latInt * Math.PI / 180) / 180;
    cachedScale = 100 / (float) metersPerDegree;
   }
   return (cachedScale*zoom)/100;
  }

  public static final int absInt (int arg) {
   return Math.abs(arg);
  }

  //Fills bounds as {minLon, minLat, maxLon, maxLat}.
  private static final float PIXEL_DEGREES = 0.0009043717f;
  public static void computeBounds (float longitude, float latitude, float[] bounds, int width, int zoom) {
   // The latitude half-span depends only on width, while the longitude half-span comes from
   // pixelScale and ignores width. bounds must have at least four slots.
   float deltaLat = (PIXEL_DEGREES * width) / 100;
   float scale = pixelScale(latitude, zoom);
   float deltaLon = scale;
   bounds[0] = longitude - deltaLon;
   bounds[1] = latitude - deltaLat;
   bounds[2] = longitude + deltaLon;
   bounds[3] = latitude + deltaLat;
  }


  public static boolean rectContains (int left, int top, int width, int height, int x, int y) {
   // The ranges are half-open: with left 10 and width 5, x from 10 to 14 is inside and 15 is not.
   boolean containsX = x>=left && x < (left+width);
   boolean containsY = y >= top && y < (top+height);
   return containsX && containsY;
  }

 public static final double abs(double value) {
  return Math.abs(value);
 }

 public static String formatSixDecimals (double value) {
  // Truncates toward zero instead of rounding: 1.2345678 becomes 1234567, which prints as
  // 1.234567.
  int intValue = (int)(value * 1000000);
  double trimmed = intValue/(double)1000000;
  return String.valueOf(trimmed);
 }

 /**
  * True when both points are the same position, to within a millionth of a degree on each axis.
  */
 public static boolean samePosition(double lat1, double lon1, double lat2, double lon2) {
  return Math.abs(lat1 - lat2) < 1e-6 && Math.abs(lon1 - lon2) < 1e-6;
 }

}
