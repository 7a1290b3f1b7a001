/*
 * Keeps a popup view pinned to a map point: the point is held as Mercator pixel coordinates (the
 * anchor) at a stored zoom, and the MapView converts it to a screen position at layout time.
 * moveTo sets the anchor from lat/lon, setZoom rescales it when the map zoom changes, and layoutAt
 * places the view so its bottom centre sits on the anchor. The dismiss button hides the view,
 * while text taps go to the BubbleCallback set with setListener.
 */
package milator.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import milator.overlay.MapViewport;
import milator.util.MercatorProjection;

class Bubble
{
    private MapView projection;
    private View root;
    Button textView;
    Button dismissButton;
    private int zoom;
    private int anchorX;
    private int anchorY;
    private int screenX;
    private int screenY;
    /**
     * Scratch pair reused by moveTo for pixel results and by updatePosition for screen results.
     */
    private int[] screenPos;
    BubbleCallback listener;
    
    public Bubble( Context context, MapView view )
    {
        this.projection = view;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        this.root = inflater.inflate( LayoutIds.bubble_poi, null );
        this.textView = (Button)this.root.findViewById( ViewIds.bubbletext );
        this.dismissButton = (Button)this.root.findViewById( ViewIds.dismissbubble );
        this.dismissButton.setOnClickListener( new BubbleDismissListener(this));
        this.zoom = 1;
        this.anchorX = -1;
        this.anchorY = -1;
        this.screenX = -1;
        this.screenY = -1;
        this.screenPos = new int[2];
        this.listener = null;
    }
    
    private void updatePosition(MapViewport viewport)
    {
        this.projection.convertToScreen(this.anchorX, this.anchorY, this.zoom, this.screenPos);
        this.screenX = this.screenPos[0];
        this.screenY = this.screenPos[1];
    }
    
    public int getVisibility()
    {
        return this.root.getVisibility();
    }
    
    public void setVisibility(int visibility)
    {
        this.root.setVisibility(visibility);
    }
    
    public void setText(String text)
    {
        this.textView.setText(text);
    }
    
    protected void layoutAt(MapViewport viewport)
    {
        updatePosition(viewport);
        int w = this.root.getMeasuredWidth();
        int h = this.root.getMeasuredHeight();
        // Centres the view horizontally and puts its bottom edge on the point: screenX 200, width
        // 100 and height 50 give left 150 and top screenY - 50. It relies on the measured size, so
        // it must run after the view has been measured.
        int left = this.screenX - (w /2);
        int top = this.screenY - h;
        this.root.layout(left, top, left+w, top+h);
    }
    
    public void moveTo(MapViewport viewport, float lon, float lat)
    {
        setVisibility(View.VISIBLE);
        this.zoom = viewport.zoom;
        MercatorProjection.latLngToPixelInto(lat, lon, this.zoom, this.screenPos);
        this.anchorX = this.screenPos[0];
        this.anchorY = this.screenPos[1];
        this.root.requestLayout();
    }
    
    public void setListener(BubbleCallback listener)
    {
        this.listener = listener;
        this.textView.setOnClickListener( new BubbleTextClickListener(this) );
    }
    
    public void getScreenPosition(float[] coordinates)
    {
        // Converts the anchor back to lat/lng at the stored zoom and writes the result into
        // coordinates.
        MercatorProjection.pixelToLatLngInto(this.anchorX, this.anchorY, this.zoom, coordinates);
    }
    
    public View getView()
    {
        return this.root;
    }
    
    public void setZoom(int zoom)
    {
        if( zoom != this.zoom )
        {
            // Each zoom step doubles pixel coordinates, so the anchor is shifted by the zoom
            // difference: going from zoom 3 to 5 turns anchorX 100 into 400, and going back turns
            // 400 into 100. Shifting down drops low bits, so 101 becomes 25.
            int deltaZoom = zoom - this.zoom;
            boolean zoomIn = true;
            if( deltaZoom < 0)
            {
                zoomIn = false;
                deltaZoom = 0 - deltaZoom;
            }
            if( zoomIn )
            {
                this.anchorX <<= deltaZoom;
                this.anchorY <<= deltaZoom;
            }
            else
            {
                this.anchorX = this.anchorX>>deltaZoom;
                this.anchorY = this.anchorY>>deltaZoom;
            }
            this.zoom = zoom;
            this.root.requestLayout();
        }
    }
    
    public void refresh()
    {
        this.root.requestLayout();
    }
}
