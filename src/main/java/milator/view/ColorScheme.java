/*
 * Holds app-wide colour values in static fields; the mutable ones get their startup values in the
 * static initializer, and the trail category colours are fixed finals.
 */
package milator.view;

import android.graphics.Color;

class ColorScheme
{
    public static int markerColor;
    public static int trackColor;
    public static int routeColor;
    public static int textColor;
    public static int alertColor;
    /** Row colours of the trail categories in the season summary. */
    public static final int TRAIL_GREEN = Color.rgb(0x00, 0x99, 0x00);
    public static final int TRAIL_BLUE = Color.BLUE;
    public static final int TRAIL_BLACK = Color.BLACK;
    public static final int TRAIL_RED = Color.RED;
    public static final int TRAIL_UNKNOWN = Color.GRAY;
    private static int backgroundColor;
    private static int shadowColor;
    
    static
    {
        backgroundColor = Color.BLACK;
        shadowColor = Color.BLACK;
        routeColor = Color.rgb(0x01, 0xdf, 0x01);
        trackColor = Color.rgb(0x2e, 0x9a, 0xfe);
        markerColor = Color.BLACK;
        textColor = Color.rgb(0xc0, 0xc0, 0xc0);
        alertColor = Color.RED;
    }
}
