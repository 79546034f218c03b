package com.ixtafen.kamobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows its children as horizontal pages, one screen wide each; a swipe of more than a quarter of
 * the width, or snapToScreen, switches to the next or previous page.
 */
public class RealViewSwitcher extends ViewGroup {

	public interface OnScreenSwitchListener {
		void onScreenSwitched(int screen);

		void onStartSwitch(int screen);
	}

	private OnScreenSwitchListener listener;
	private int currentScreen;
	private int lastScreen;
	private float downX;
	private int downScroll;
	private boolean dragging;

	public RealViewSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScreenSwitchListener(OnScreenSwitchListener listener) {
		this.listener = listener;
	}

	/**
	 * The screen shown before the last switch.
	 */
	public int getLastScreen() {
		return lastScreen;
	}

	/**
	 * Shows the screen at once, without telling the listener.
	 */
	public void setCurrentScreen(int screen) {
		currentScreen = Math.max(0, Math.min(screen, Math.max(getChildCount() - 1, 0)));
		scrollTo(currentScreen * getWidth(), 0);
	}

	/**
	 * Switches to the screen and tells the listener, while getLastScreen still gives the one
	 * left.
	 */
	public void snapToScreen(int screen) {
		screen = Math.max(0, Math.min(screen, getChildCount() - 1));
		if (listener != null) {
			listener.onStartSwitch(screen);
		}
		lastScreen = currentScreen;
		setCurrentScreen(screen);
		if (listener != null && screen != lastScreen) {
			listener.onScreenSwitched(screen);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		scrollTo(currentScreen * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downScroll = getScrollX();
			dragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > 16) {
			dragging = true;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downScroll = getScrollX();
			break;
		case MotionEvent.ACTION_MOVE:
			scrollTo(downScroll + (int) (downX - ev.getX()), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float dx = ev.getX() - downX;
			dragging = false;
			if (dx < -getWidth() / 4f) {
				snapToScreen(currentScreen + 1);
			} else if (dx > getWidth() / 4f) {
				snapToScreen(currentScreen - 1);
			} else {
				setCurrentScreen(currentScreen);
			}
			break;
		}
		return true;
	}
}
