/*
 * Stand-in for the Google Maps v1 add-on's MapView. It renders no map: it shows a plain
 * background, draws its overlays, places child views given a GeoPoint through its Projection,
 * and hands taps to the overlays.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 10;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(0xffe8e4d8);
	}

	/**
	 * Ignored in this stub; the add-on's MapView shows its zoom controls when on is true.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	/**
	 * Ignored in this stub; the add-on's MapView switches to satellite imagery when on is true.
	 */
	public void setSatellite(boolean on) {
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			int x = 0, y = 0;
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp instanceof LayoutParams) {
				LayoutParams mlp = (LayoutParams) lp;
				Point p = projection.toPixels(mlp.point, null);
				x = p.x - ((mlp.alignment & LayoutParams.CENTER_HORIZONTAL) != 0 ? w / 2 : 0);
				y = p.y - ((mlp.alignment & LayoutParams.BOTTOM) != 0 ? h : 0);
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, true);
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only taps reach the overlays here; the add-on's MapView also pans on drags.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = projection.fromPixels((int) ev.getX(), (int) ev.getY());
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(p, this)) {
					return true;
				}
			}
		}
		return true;
	}

	/** Places a child at a GeoPoint by the given alignment. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM = 80, CENTER_HORIZONTAL = 1, BOTTOM_CENTER = BOTTOM | CENTER_HORIZONTAL;
		public final GeoPoint point;
		public final int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
