package a.a.a.a.a.a.c;

/**
 * Stand-in for the spatial-index library's match record (obfuscated name a; a_2 here because the
 * package a.a.a.a.a.a.c.a holds the index, a.a.a.a.a.a.c.a.d), which no registry serves. One
 * record is the nearest point of one chart feature to a track point, as d.a(lat, lon, maxDistance)
 * finds it. Only the members milator.analysis reads.
 */
public class a_2 {
    /** The feature's id: its index in the order the feature file lists them, from 0. */
    public final int c;
    private final boolean alongside;
    private final float distance;
    private final float lat;
    private final float lng;

    public a_2(int featureId, boolean alongside, float distance, float lat, float lng) {
        this.c = featureId;
        this.alongside = alongside;
        this.distance = distance;
        this.lat = lat;
        this.lng = lng;
    }

    /** true when the point lies alongside the feature, false when its nearest point is an end. */
    public boolean a() {
        return alongside;
    }

    /** Distance in metres from the track point to the feature. */
    public float d() {
        return distance;
    }

    /** Latitude of the feature's nearest point. */
    public float e() {
        return lat;
    }

    /** Longitude of the feature's nearest point. */
    public float f() {
        return lng;
    }
}
