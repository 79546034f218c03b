/*
 * Hosts the MIDlet-style App on a CanvasView and bridges that code to Android. A static instance
 * gives it the activity context, assets and screen launchers. onCreate installs the canvas, reads
 * the screen density and creates the MIDlet once; onResume and onPause forward to amsStartApp and
 * amsPauseApp. Most call methods start a child screen with string extras through
 * startActivityForResult under REQUEST_CODE. Toast and dialog helpers post to the UI thread, and
 * an AsyncTask downloads the updated YumSing database behind a spinner.
 */
package com.ixtafen.kamobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.ixtafen.kamobile.model.YumSingHelper;
import com.ixtafen.kamobile.network.ConnectionUtils;
import com.ixtafen.kamobile.view.CanvasView;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

import xs2.App;
import xs2.L10nKeys;
import xs2.MenuManager;
import xs2.URLManager;
import xs2.platform.PlatformFactory;
import xs2.utils.Debug;
import xs2.utils.StringUtils;
import xs2.widgets.Widget;

public class MainActivity extends Activity{
	
	/**
	 * Created once by initMIDlet and held statically, so it outlives re-creation of this activity.
	 */
	public static MIDlet midlet;
	/**
	 * Set in the constructor, so it points at the most recently constructed activity, and nulled
	 * in onDestroy.
	 */
	private static MainActivity instance;
	/**
	 * A negative value means not yet computed; getDensityRatio fills it in on first use.
	 */
	private static double densityRatio = -1;
	public static int densityDPI;
	/**
	 * A view name waiting to be sent; sendTrackerView sends it once and resets it to null.
	 */
	public static String trackerView;
	
	public static int REQUEST_CODE = 2;
	
	/**
	 * Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
      	requestWindowFeature(Window.FEATURE_NO_TITLE);
      		      	
        CanvasView view = new CanvasView(this);
        setContentView(view);
        
        // Must be set before getDensityRatio first runs, because the ratio is cached after it is
        // first computed.
        densityDPI = PlatformFactory.getCurrentPlatform().getDensity(this);
        initMIDlet();
    }
    
    public static MainActivity getInstance(){
    	return instance;
    }
    
    /**
     * Does nothing if a MIDlet already exists, so repeated onCreate calls keep the same App.
     */
    public static void initMIDlet(){
    	if(midlet == null){
    		midlet = new App();
    	}
    }
    public MainActivity(){
    	instance = this;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        try {
			// Runs on every resume, including the first one after onCreate; any Throwable is
			// logged so resume never fails from here.
			midlet.amsStartApp();
			// Re-installs the canvas returned by CanvasView.getInstance() and forces a redraw.
			setContentView(CanvasView.getInstance());
			CanvasView.getInstance().invalidate();
		} catch (Throwable e) {
			Debug.debugThrowable("MA.oR", e);
		}
    }

        
    @Override
    public void onPause() {
        super.onPause();
        try {
			// Any Throwable from pausing the MIDlet is swallowed, so onPause always completes.
			midlet.amsPauseApp();
		} catch (Throwable e) {
		}
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
        	instance = null;
        }catch(Throwable t){
        }
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuManager.getMenu(menu, URLManager.getCurrentURL());
		return true;
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		super.onMenuOpened(featureId, menu);

		if (menu != null)
			MenuManager.getMenu(menu, URLManager.getCurrentURL());

		return true;
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		
		// Unlike KABaseActivity, this screen stays open after a menu action.
		return MenuManager.doAction(item);
	}
	
    /**
     * Asset paths are relative to the assets root, so a leading slash is stripped: "/img/a.png"
     * opens "img/a.png". An IOException yields null, which callers must handle.
     */
    public static InputStream getResourceAsStream(String filename) {
		InputStream retIs = null;
		try {
			if (filename.startsWith("/"))
				retIs = MainActivity.getInstance().getAssets().open(
						filename.substring(1));
			else
				retIs = MainActivity.instance.getAssets().open(filename);
		} catch (IOException ex) {
		}
		return retIs;
	}
    
    public boolean platformRequest(String url) {
    	// "tel:" URLs go straight to the system viewer with no connectivity check. Other URLs open
    	// in WebActivity when online; otherwise a toast is shown. The method returns true in every
    	// case.
    	if(url.startsWith("tel:")){
    		instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    	}else{
    		if (ConnectionUtils.isOnline(MainActivity.getInstance())) {
    			Bundle bundle = new Bundle();
    			bundle.putString("url", url);
    			Intent intent = new Intent(getApplicationContext(), WebActivity.class);
    			intent.putExtras(bundle);
    			
    			try {
    				startActivity(intent);
    			} catch (Exception e) {
    			}
    		}else {
    			MainActivity.getInstance().showToast(Widget.__(L10nKeys.NO_CONNECTION_ON_YUM_SING));
			}
    	}
		return true;
	}
	
	public void callMapActivity(Bundle bundle)
	{
		try
		{
			// Offline, a toast is shown and nothing is started; any exception while starting is
			// logged.
			if (ConnectionUtils.isOnline(this))
			{
				Intent intent = new Intent(this, CathayMapActivity.class);
				if (bundle != null)
					intent.putExtras(bundle);
				startActivity(intent);
			} else
			{
				showToast(Widget.__(L10nKeys.NO_CONNECTION_ON_MAP));
			}
		} catch (Exception e)
		{
			Log.w("MainActivity.CallMapActivity", e.getMessage());
		}
	}
	
	/**
	 * Starts a SegmentedPagesActivity with the specified title and url and type of page
	 * @param title - The activity title
	 * @param pageURL - The url that should be loaded in the activity
	 * @param pageType - The type of page (lounges o business class)
	 */
	public void callSegmentedPageActivity(String title, String pageURL, int pageType) {
		Intent intent = new Intent(getApplicationContext(), SegmentedPagesActivity.class);
		intent.putExtra("pageType", pageType);
		intent.putExtra("url", pageURL);
		intent.putExtra("title", title);
		this.startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * Starts a DetailsActivity with the specified title and url
	 * @param title - The activity title
	 * @param pageURL - The url that should be loaded in the activity
	 */
	public void callDetailsActivity(String pageURL, String title) {
		Intent intent = new Intent(getApplicationContext(), DetailsActivity.class);
		intent.putExtra("url", pageURL);
		intent.putExtra("title", title);
		this.startActivityForResult(intent, REQUEST_CODE);
	}
	/**
	 * Starts a BusinessClassActivity with the specified title and url
	 * @param title - The activity title
	 * @param pageURL - The url that should be loaded in the activity
	 */
	public void callBusinessClassActivity(String title, String pageURL) {
		Intent intent = new Intent(getApplicationContext(), BusinessClassActivity.class);
		intent.putExtra("url", pageURL);
		intent.putExtra("title", title);		
		this.startActivityForResult(intent, REQUEST_CODE);
	}
	
	public void callCouponDetailsActivity( String couponID, String title, String lang)
	{
		Intent intent = new Intent(getApplicationContext(), CouponDetailsActivity.class);
		intent.putExtra("couponID", couponID);
		intent.putExtra("title", title);		
		intent.putExtra("lang", lang);
		this.startActivityForResult(intent, REQUEST_CODE);
	}
	
	public void callYumSingIntroActivity(){
		Intent intent = new Intent(getApplicationContext(), YumSingIntroActivity.class);	
		this.startActivityForResult(intent, REQUEST_CODE);
	}
	
    /**
     * Overload that passes false for engineImage.
     */
    public void callImageSlideShowActivity(String imagesPaths, String description){
    	callImageSlideShowActivity(imagesPaths, description, false);
    }
	public void callImageSlideShowActivity(String imagesPaths, String description, boolean engineImage){
		Intent intent = new Intent(this, ImageSlideShowActivity.class);
		intent.putExtra(ImageSlideShowActivity.IMAGE_PARAM, imagesPaths);
		intent.putExtra(ImageSlideShowActivity.DESCRIPTION_PARAM, description);
		intent.putExtra(ImageSlideShowActivity.ENGINE_IMAGE_PARAM, engineImage);
		this.startActivityForResult(intent, REQUEST_CODE);
	}
	
    public void callTabDetailsActivity(String pageTitle, String pageURL){
    	Intent intent = new Intent(getApplicationContext(), TabDetailsActivity.class);
		intent.putExtra("url", pageURL);
		intent.putExtra("title", pageTitle);
		this.startActivityForResult(intent, REQUEST_CODE);
    }

	public static void sendTrackerView() {
		// Nothing is sent when no view is queued. dispatch pushes the hit at once, and clearing
		// the name stops it being sent twice.
		if(trackerView != null){
			EasyTracker.getTracker().sendView(trackerView);
			GAServiceManager.getInstance().dispatch();
			trackerView = null;
		}
	}
	
	public void showToast(final String toastText){
		// Posted with runOnUiThread, so it can be called from background threads.
		this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), toastText,
                		Toast.LENGTH_LONG).show();
            }
        });
	}

	public void showYumSingUpdateDialog()
	{
		runOnUiThread(new Runnable() {
			        @Override
			public void run() {
				AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
				alert.setMessage(Widget.__(L10nKeys.YUM_SING_QUESTION_LABEL));
				alert.setPositiveButton(Widget.__(L10nKeys.CMD_CONFIRM), new DialogInterface.OnClickListener() {						
							public void onClick(DialogInterface dialog, int id) {
								// Connectivity is checked when confirm is pressed, not when the
								// dialog opens.
								if (ConnectionUtils.isOnline(getInstance())){
									AsyncDownload asyncDownload = MainActivity.this.new AsyncDownload();
									asyncDownload.execute();
								}
								else{
									getInstance().showToast(Widget.__(L10nKeys.NO_CONNECTION_ON_YUM_SING));
								}
							}
				});
				alert.setNegativeButton(Widget.__(L10nKeys.CMD_CANCEL), new DialogInterface.OnClickListener() {				
					public void onClick(DialogInterface dialog, int id) {
						//do nothing
					}
				});
				alert.show();
			}
		});
	}
	
	public static double getDensityRatio()
	{
		// Computed once from densityDPI: 240 dpi gives 240 / 160.0 = 1.5. Later changes to
		// densityDPI are not reflected.
		if(densityRatio < 0)
		{
			densityRatio = MainActivity.densityDPI / 160.0;
		}
		return densityRatio;
	}
	  
	public void showDialog(final String text)
	{
		// Null or empty text shows no dialog.
		if(!StringUtils.isNullOrEmpty(text))
		{
			this.runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
		            	new AlertDialog.Builder(MainActivity.this)
						.setMessage(text).setPositiveButton(Widget.__(L10nKeys.CMD_OK), null).show();
		            }
		        });
		}
	}
	
	
	/**
	 * Downloads the YumSing database on a worker thread and reports the result in a dialog.
	 * onPreExecute and onPostExecute run on the UI thread.
	 */
	private class AsyncDownload extends AsyncTask<Void, Void, Boolean>
	{
		private ProgressDialog spinner;
		@Override
	    protected void onPreExecute() {
	    	// The spinner is attached to whichever MainActivity is current when the task starts.
	    	spinner = new ProgressDialog(MainActivity.getInstance());
	    	spinner.setMessage(Widget.__(L10nKeys.YUM_SING_UPDATING_LABEL));
	    	spinner.show();
	    }
		@Override
		protected Boolean doInBackground(Void... params) {
			// The returned flag selects the completed message or the no-connection message in
			// onPostExecute.
			return YumSingHelper.downloadUpdatedYSdb();
		}      

	      @Override
	      protected void onPostExecute(Boolean success) {
	           // The spinner closes before the result dialog appears. When a rotation has destroyed
	           // the activity that showed the spinner, the result goes to the current activity.
	           if (!isDestroyed())
	        	   spinner.dismiss();
	           // When no MainActivity instance exists, for example after onDestroy nulled it, no
	           // result dialog is shown.
	           MainActivity current = MainActivity.getInstance();
	           if (current == null)
	        	   return;
	           if (success)
	        	   current.showDialog(Widget.__(L10nKeys.YUM_SING_COMPLETED_LABEL)); 
	           else
	        	   current.showDialog(Widget.__(L10nKeys.NO_CONNECTION_ON_YUM_SING));
		}   
	}
	
	@Override
    protected void onStart() {
		super.onStart();
		// Unlike KABaseActivity.onStart, this does not send the queued tracker view.
		EasyTracker.getInstance().activityStart(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
}
