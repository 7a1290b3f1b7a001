package a.a.a.a.a.a.c.a;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import a.a.a.a.a.a.c.a_2;

/**
 * Stand-in for the spatial-index library's index of a map (obfuscated name d), which no registry
 * serves: the segments of a chart's features read from its l.qix file, and the point-to-segment
 * projection. Only the members the app calls, plus the one query:
 *
 *   public a_2[] a(float lat, float lon, float maxDistance)
 *     the features within maxDistance metres of the point (lat, lon in degrees): one a_2 per
 *     feature, for its segment nearest the point, nearest first (equal distances by feature id);
 *     an empty array when none is that near.
 *
 * l.qix, big-endian: int magic 0x51495831 ("QIX1"), int count, then count records of int
 * featureId, float lat1, float lon1, float lat2, float lon2 (one segment of feature featureId).
 */
public class d {
    private static final int MAGIC = 0x51495831;
    private static final double EARTH_RADIUS = 6371007.2;

    private final int[] ids;
    private final float[] lat1;
    private final float[] lon1;
    private final float[] lat2;
    private final float[] lon2;

    private d(int count) {
        ids = new int[count];
        lat1 = new float[count];
        lon1 = new float[count];
        lat2 = new float[count];
        lon2 = new float[count];
    }

    /** Reads the index file dir/name; null when it is missing or not an index. */
    public static d a(String dir, String name) {
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(
                    new FileInputStream(new File(dir, name))));
            if (in.readInt() != MAGIC) {
                return null;
            }
            int count = in.readInt();
            if (count < 0) {
                return null;
            }
            d index = new d(count);
            for (int i = 0; i < count; i++) {
                index.ids[i] = in.readInt();
                index.lat1[i] = in.readFloat();
                index.lon1[i] = in.readFloat();
                index.lat2[i] = in.readFloat();
                index.lon2[i] = in.readFloat();
            }
            return index;
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Projects the point (py, px) on the segment (y1, x1)-(y2, x2), y latitude and x longitude in
     * degrees: out = {distance in metres from the point to its nearest point on the segment, that
     * point's latitude, its longitude}.
     */
    public static void a(float y1, float x1, float y2, float x2, float py, float px, float[] out) {
        float t = foot(y1, x1, y2, x2, py, px);
        out[1] = t < 1 ? y1 + t * (y2 - y1) : y2;
        out[2] = t < 1 ? x1 + t * (x2 - x1) : x2;
        out[0] = (float) distance(py, px, out[1], out[2]);
    }

    /** See the class comment. */
    public a_2[] a(float lat, float lon, float maxDistance) {
        List<a_2> found = new ArrayList<a_2>();
        float[] out = new float[3];
        for (int i = 0; i < ids.length; i++) {
            a(lat1[i], lon1[i], lat2[i], lon2[i], lat, lon, out);
            if (!(out[0] <= maxDistance)) {
                continue;
            }
            int k = 0;
            while (k < found.size() && found.get(k).c != ids[i]) {
                k++;
            }
            if (k < found.size() && !(out[0] < found.get(k).d())) {
                continue;
            }
            a_2 match = new a_2(ids[i], !isEnd(i, out[1], out[2]), out[0], out[1], out[2]);
            if (k == found.size()) {
                found.add(match);
            } else {
                found.set(k, match);
            }
        }
        Collections.sort(found, new Comparator<a_2>() {
            public int compare(a_2 m1, a_2 m2) {
                int byDistance = Float.compare(m1.d(), m2.d());
                return byDistance != 0 ? byDistance : Integer.compare(m1.c, m2.c);
            }
        });
        return found.toArray(new a_2[found.size()]);
    }

    /** Where the point's foot falls on the segment, 0 (start) to 1 (end), in a local flat frame. */
    private static float foot(float y1, float x1, float y2, float x2, float py, float px) {
        double k = Math.cos(Math.toRadians(py));
        double dx = (x2 - x1) * k;
        double dy = y2 - y1;
        double len2 = dx * dx + dy * dy;
        if (len2 == 0) {
            return 0;
        }
        double t = ((px - x1) * k * dx + (py - y1) * dy) / len2;
        return (float) Math.max(0, Math.min(1, t));
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double sLat = Math.sin(Math.toRadians(lat2 - lat1) / 2);
        double sLon = Math.sin(Math.toRadians(lon2 - lon1) / 2);
        double h = sLat * sLat
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * sLon * sLon;
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /**
     * true when (lat, lon) is an end of segment i's feature: an end of segment i that no other
     * segment of that feature shares.
     */
    private boolean isEnd(int i, float lat, float lon) {
        boolean atStart = lat == lat1[i] && lon == lon1[i];
        boolean atEnd = lat == lat2[i] && lon == lon2[i];
        if (!atStart && !atEnd) {
            return false;
        }
        for (int s = 0; s < ids.length; s++) {
            if (s != i && ids[s] == ids[i]
                    && ((lat == lat1[s] && lon == lon1[s]) || (lat == lat2[s] && lon == lon2[s]))) {
                return false;
            }
        }
        return true;
    }
}
