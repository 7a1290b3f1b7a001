/*
 * Draws an adjustable crop rectangle that always stays centred in the view, with a round handle at
 * each corner. A touch-down on a handle's 40x40 hit box selects that handle, moves resize the
 * rectangle, and touch-up releases it; each of these steps invalidates the view so onDraw
 * recomputes the corners. Only rectWidth and rectHeight are stored, so every corner position is
 * derived from them and the current view size.
 */
package milator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import milator.storage.DeviceInfo;
import milator.util.GeoMath;

class CropRectView extends View {
	private Paint fillPaint;
	private Paint strokePaint;
	private Paint handlePaint;
	private int rectWidth, rectHeight;
	private Context context;
	/**
	 * Corner points as x,y pairs in the order top-left, top-right, bottom-right, bottom-left;
	 * rebuilt on every draw.
	 */
	int[] handles = new int[8];
	/**
	 * -1 means the radius has not been computed yet.
	 */
	private int cachedHandleRadius = -1;
	private int dragStartX = -1, dragStartY = -1;
	/**
	 * Index 0 to 3 of the dragged corner, or -1 when no drag is active.
	 */
	private int activeHandle = -1;

	public CropRectView(Context context, int w, int h) {
		super(context);
		this.context = context;
		this.rectWidth = w;
		this.rectHeight = h;
		strokePaint = new Paint();
		strokePaint.setColor(Color.CYAN);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(3);
		strokePaint.setAntiAlias(true);
		fillPaint = new Paint();
		fillPaint.setColor(0x32707070);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		handlePaint = new Paint();
		handlePaint.setColor(0xffffa500);
		handlePaint.setAntiAlias(true);
		handlePaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Example: a 400x300 view with a 100x50 rectangle gives start 150,125 and end 250,175, so the
	 * right and bottom handles sit on the last pixel, 249 and 174.
	 */
	private void updateHandles() {
		int cx = getWidth();
		int cy = getHeight();
		int centerx = cx / 2;
		int centery = cy / 2;

		int startx = centerx - rectWidth / 2;
		int starty = centery - rectHeight / 2;
		int endx = startx + rectWidth;
		int endy = starty + rectHeight;
		handles[0] = startx; // top-left
		handles[1] = starty;
		handles[2] = endx - 1; // top-right
		handles[3] = starty;
		handles[4] = endx - 1; // bottom-right
		handles[5] = endy - 1;
		handles[6] = startx; // bottom-left
		handles[7] = endy - 1;
	}
	
	private int getHandleRadius()
	{
		if (cachedHandleRadius == -1) {
			float base = 8;
			float density = DeviceInfo.getDensity();
			float r = base * density;
			// Eight density-scaled pixels truncated to int, e.g. density 1.5 gives 12; computed
			// once and then cached.
			cachedHandleRadius = (int)r;
		}
		return cachedHandleRadius;
	}
	
	private boolean hitHandle(int x, int y)
	{
		int handleCount = handles.length/2;

		// Handles are tested in index order, so where hit boxes overlap on a small rectangle the
		// lower index wins.
		for (int i = 0; i < handleCount; ++i) {
			int centerx = handles[2*i];
			int centery = handles[2*i+1];
			// fixed 40x40 touch area around each handle
			int rectx = centerx - 20;
			int recty = centery - 20;
			int rectw = 40;
			int recth = 40;
			boolean inside = GeoMath.rectContains(rectx, recty, rectw, recth, x, y);
			if (inside) {
				dragStartX = x;
				dragStartY = y;
				activeHandle = i;
				return true;
			}
		}
		return false;
	}

	private void resetDrag()
	{
		dragStartX = -1;
		dragStartY = -1;
		activeHandle = -1;
	}
	
	private boolean startDrag(int x, int y)
	{
		resetDrag();
		return hitHandle(x, y);
	}

	private boolean dragTo(int x, int y)
	{
		if (activeHandle == -1) {
			resetDrag();
			return hitHandle(x, y);
		}
		// Because the rectangle stays centred, moving any corner outward grows the size by the
		// full delta. The left-side handles 0 and 3 flip the x sign, and the top handles 0 and 1
		// flip the y sign. E.g. dragging top-left from x 200 to 190 gives deltax 10, so a width of
		// 100 becomes 110.
		int deltax = x - dragStartX;
		if (activeHandle == 0 || activeHandle == 3) {
			deltax = -deltax;
		}
		// Sizes clamp at zero so a drag past the centre cannot make them negative.
		rectWidth = Math.max(0, rectWidth + deltax);
		int deltay = y - dragStartY;
		if (activeHandle == 0 || activeHandle == 1) {
			deltay = -deltay;
		}
		rectHeight = Math.max(0, rectHeight + deltay);
		// Deltas are per move event, so the start point follows the finger.
		dragStartX = x;
		dragStartY = y;
		return true;
	}
	
	private boolean endDrag(int x, int y)
	{
		if (activeHandle != -1) {
			resetDrag();
			return true;
		}
		return false;
	}
	
	public void setSize(int width, int height)
	{
		rectWidth = width;
		rectHeight = height;
	}
	
	/**
	 * Fills the first four slots with left, top, right and bottom; right and bottom are exclusive,
	 * one past the drawn handles.
	 */
	public void getBounds(int[] bounds)
	{
		int cx = getWidth();
		int cy = getHeight();
		int centerx = cx / 2;
		int centery = cy / 2;
		int startx = centerx - rectWidth / 2;
		int starty = centery - rectHeight / 2;
		int endx = startx + rectWidth;
		int endy = starty + rectHeight;
		bounds[0] = startx;
		bounds[1] = starty;
		bounds[2] = endx;
		bounds[3] = endy;
	}

	@Override
	public void onDraw(Canvas canvas) {
		updateHandles();
		int startx = handles[0];
		int starty = handles[1];
		int endx = handles[4];
		int endy = handles[5];
		canvas.drawRect(startx, starty, endx, endy, fillPaint);
		canvas.drawRect(startx, starty, endx, endy, strokePaint);
		int handleCount = handles.length/2;
		for (int i = 0; i < handleCount; ++i) {
			int centerx = handles[2*i];
			int centery = handles[2*i+1];
			int radius = getHandleRadius();
			if (i == activeHandle) {
				int enlargedRadius = radius << 1;
				handlePaint.setColor(0xff2dfb04);
			}
			else
				handlePaint.setColor(0xffffa500);
			canvas.drawCircle(centerx, centery, radius, handlePaint);			
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int)event.getX();
		int y = (int)event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			if (startDrag(x, y)) {
				invalidate();
				return true;
			}
			return false;
		}
		case MotionEvent.ACTION_UP: {
			if (endDrag(x, y)) {
				invalidate();
				return true;
			}
			return false;
		}
		case MotionEvent.ACTION_MOVE: {
			if (dragTo(x, y)) {
				invalidate();
				return true;
			}
			return false;
		}
		}
		return false;
	}
}
