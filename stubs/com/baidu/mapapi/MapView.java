// Stand-in for the Baidu map SDK (old com.baidu.mapapi): the map view. It draws no map tiles, only
// a plain background with a grid that moves with the map, then its overlays, then its child views
// placed at their map points (MapView.LayoutParams). Dragging pans the map; a tap goes to the
// overlays' onTap, topmost first. Zoom levels 3 to 19 (see Projection).
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	static final int MIN_ZOOM = 3;
	static final int MAX_ZOOM = 19;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final Projection projection = new Projection(this);
	private final MapController controller = createController();
	private final Paint gridPaint = new Paint();
	private com.baidu.platform.comapi.basestruct.GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 12;
	/**
	 * Stored only; nothing reads it, because this map has no zoom animation. The real MapView uses
	 * it to decide whether overlays are drawn while a zoom runs.
	 */
	private boolean drawOverlayWhenZooming = true;
	/**
	 * Stored only: no zoom buttons are ever shown here. The real MapView shows its built-in zoom
	 * controls when this is on.
	 */
	private boolean builtInZoomControls;

	private float downX, downY, lastX, lastY;
	private boolean dragging;
	private final int touchSlop;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
		gridPaint.setColor(Color.rgb(200, 200, 190));
		gridPaint.setStrokeWidth(1);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	protected MapController createController() {
		return new MapController(this);
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	int getZoomLevel() {
		return zoom;
	}

	com.baidu.platform.comapi.basestruct.GeoPoint getMapCenter() {
		return center;
	}

	int setZoomLevel(int level) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		mapMoved();
		return zoom;
	}

	void setMapCenter(com.baidu.platform.comapi.basestruct.GeoPoint point) {
		center = new GeoPoint(point.getLatitudeE6(), point.getLongitudeE6());
		mapMoved();
	}

	private void mapMoved() {
		requestLayout();
		invalidate();
	}

	public void setDrawOverlayWhenZooming(boolean draw) {
		drawOverlayWhenZooming = draw;
	}

	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(236, 234, 224));
		// grid lines every 256 world pixels, so that panning shows
		double world = Projection.worldSize(zoom);
		double cx = Projection.worldX(center.getLongitudeE6() / 1E6, world);
		double cy = Projection.worldY(center.getLatitudeE6() / 1E6, world);
		float startX = (float) (getWidth() / 2.0 - (cx % 256));
		float startY = (float) (getHeight() / 2.0 - (cy % 256));
		for (float x = startX % 256; x < getWidth(); x += 256) {
			canvas.drawLine(x, 0, x, getHeight(), gridPaint);
		}
		for (float y = startY % 256; y < getHeight(); y += 256) {
			canvas.drawLine(0, y, getWidth(), y, gridPaint);
		}
		for (Overlay o : new ArrayList<Overlay>(overlays)) {
			o.draw(canvas, this, true);
			o.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTouchEvent(event, this)) {
				return true;
			}
		}
		// Only single-finger drags and taps are handled, with no pinch zoom as the real map view
		// has, so the zoom changes only through MapController.setZoom.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(event.getX() - downX) + Math.abs(event.getY() - downY) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				GeoPoint c = projection.fromPixels(
						(int) (getWidth() / 2f - (event.getX() - lastX)),
						(int) (getHeight() / 2f - (event.getY() - lastY)));
				lastX = event.getX();
				lastY = event.getY();
				setMapCenter(c);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				GeoPoint p = projection.fromPixels((int) event.getX(), (int) event.getY());
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(p, this)) {
						break;
					}
				}
				performClick();
			}
			dragging = false;
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// a map takes all the room it is given
		int w = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? getSuggestedMinimumWidth() : MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
				? getSuggestedMinimumHeight() : MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(w, h);
		measureChildren(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point p = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (lp.point != null) {
				projection.toPixels(lp.point, p);
			} else {
				p.set(lp.x, lp.y);
			}
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			int left, top;
			switch (lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) {
			case Gravity.CENTER_HORIZONTAL:
				left = p.x - w / 2;
				break;
			case Gravity.RIGHT:
				left = p.x - w;
				break;
			default:
				left = p.x;
			}
			switch (lp.alignment & Gravity.VERTICAL_GRAVITY_MASK) {
			case Gravity.CENTER_VERTICAL:
				top = p.y - h / 2;
				break;
			case Gravity.BOTTOM:
				top = p.y - h;
				break;
			default:
				top = p.y;
			}
			child.layout(left, top, left + w, top + h);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, LayoutParams.TOP_LEFT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, null, LayoutParams.TOP_LEFT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(getContext(), attrs);
		return new LayoutParams(p.width, p.height, null, LayoutParams.TOP_LEFT);
	}

	/** Where a child view of the map goes: at a map point (or at x, y when the point is null), aligned by Gravity bits. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int LEFT = Gravity.LEFT;
		public static final int RIGHT = Gravity.RIGHT;
		public static final int TOP = Gravity.TOP;
		public static final int BOTTOM = Gravity.BOTTOM;
		public static final int CENTER_HORIZONTAL = Gravity.CENTER_HORIZONTAL;
		public static final int CENTER_VERTICAL = Gravity.CENTER_VERTICAL;
		public static final int CENTER = Gravity.CENTER;
		public static final int TOP_LEFT = Gravity.TOP | Gravity.LEFT;
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public com.baidu.platform.comapi.basestruct.GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, com.baidu.platform.comapi.basestruct.GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
