/*
 * Map view whose touch handling recovers from running out of memory: on the first OutOfMemoryError
 * it frees cached screen images and the content background, runs the collector and retries the
 * touch once.
 */
package com.ixtafen.kamobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.google.android.maps.MapView;

import xs2.CanvasWrapper;
import xs2.custom.ContentManager;

public class MyMapView extends MapView {
	
	public MyMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public boolean onTouchEvent(MotionEvent ev) {
		boolean ret = false;
		try {
			return super.onTouchEvent(ev);
		} catch (OutOfMemoryError e) {
			Log.w("MyMapView", "Out of memory", e);
			CanvasWrapper.resetScreenImages();
			ContentManager.resetBackground();
			System.gc();
			try {
				return super.onTouchEvent(ev);
			} catch (OutOfMemoryError w) {
				Log.w("MyMapView", "Out of memory(2)", w);
				System.gc();
				invalidate();
				// A second failure, or any other Throwable, ends with false, so the touch counts
				// as unhandled.
				return false;
			}
		} catch (Throwable e) {
			Log.w("MyMapView", "Throwable", e);
		}
		return ret;
	}
}
