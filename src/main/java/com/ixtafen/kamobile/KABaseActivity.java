/*
 * Shared behaviour for the app's secondary screens. The options menu is rebuilt from the current
 * URL through MenuManager, and most menu actions close the screen. The Back key is handled as a
 * down/up pair. Analytics start and stop with onStart and onStop, and onStart also sends any view
 * name queued in MainActivity.
 */
package com.ixtafen.kamobile;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;

import xs2.MenuManager;
import xs2.URLManager;

/**
 * Base class for all activities in KA app, containing common methods for layout and menu management
 */
public class KABaseActivity extends Activity{
	/**
	 * Set on Back key down and cleared on the matching key up, so finish runs only when both
	 * halves of the press reach this activity.
	 */
	protected boolean shouldGoBack = false;
	
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getBackground();
	}
    /**
     * Decodes a new bitmap on every call using MainActivity's resources, so it needs
     * MainActivity.getInstance() to be non-null.
     */
    public Bitmap getBackground(){
		Resources resources = MainActivity.getInstance().getResources();
        return  BitmapFactory.decodeResource(resources, R.drawable.bg_portrait); 
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuManager.getMenu(menu, URLManager.getCurrentURL());
		return true;
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		super.onMenuOpened(featureId, menu);

		// onMenuOpened can receive a null menu; in that case the rebuild is skipped.
		if (menu != null)
			MenuManager.getMenu(menu, URLManager.getCurrentURL());

		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		// The item's action runs first; any item but Add to favourites then closes this activity.
		boolean handled = MenuManager.doAction(item);

		if (item.getItemId() != MenuManager.MENU_ITEM_ADD_FAV_ID)
			finish();
		return handled;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the down event, so the default Back handling can't close the
		// activity before the key up arrives.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			shouldGoBack = true;
		else
			return super.onKeyDown(keyCode, event);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && shouldGoBack){
			shouldGoBack = false;
			finish();
			System.gc();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
		// Sends any view name queued in MainActivity.trackerView once; the name is then cleared.
		MainActivity.sendTrackerView();
	}
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
}
