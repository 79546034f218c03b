/*
 * Shows one coupon: store name, title, description and image, each branch's address, phone and
 * hours, the terms, and a download button in the right language. onCreate looks the coupon up by
 * the couponID extra and finishes if none is found; populateScreen then fills the layout. When
 * online, tapping the download button runs AsyncDownload. It fetches the coupon image in the
 * background, saves it and offers to open it in the slideshow; a failure or a missing connection
 * is reported through showDialog.
 */
package com.ixtafen.kamobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtafen.kamobile.model.CouponModel;
import com.ixtafen.kamobile.model.YumSingHelper;
import com.ixtafen.kamobile.network.ConnectionUtils;
import com.ixtafen.kamobile.network.HTTPHelper;
import com.ixtafen.kamobile.utils.ImageLoader;
import com.ixtafen.kamobile.utils.Utils;

import xs2.L10nKeys;
import xs2.utils.StringUtils;
import xs2.utils.UtilityHelper;
import xs2.widgets.Widget;

public class CouponDetailsActivity extends KABaseActivity {

	/** The instance. */
	private static CouponDetailsActivity instance;

	private CouponModel coupon;
	
	private ImageLoader imageLoader;

	/** The coupon id. */
	private String couponID;

	/** The title. */
	private String title;

	private String language;

	/** The width. */
	public static int width;

	/** The height */
	public static int height;

	/**
	 * Gets the single instance of CouponDetailsActivity.
	 * 
	 * @return single instance of CouponDetailsActivity
	 */
	public static CouponDetailsActivity getInstance() {
		// Returns the object stored by the most recent constructor call, and constructs one only
		// when none exists yet.
		if (instance == null) {
			instance = new CouponDetailsActivity();
		}

		return instance;
	}

	/**
	 * Instantiates a new coupon details activity.
	 */
	public CouponDetailsActivity() {
		instance = this;
		imageLoader = new ImageLoader(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getIntent().getExtras();
		if (b != null) {
			couponID = b.getString("couponID");
			title = b.getString("title");
			language = b.getString("lang");
			// A missing or empty lang falls back to "en", which also selects the English download
			// image.
			if(StringUtils.isNullOrEmpty(language)) language = "en";
			try {
				// A missing or non-numeric couponID throws here. The exception is swallowed and
				// coupon stays null, so the check below finishes the activity.
				coupon = YumSingHelper.getCoupon(Integer.parseInt(couponID));
			} catch (Exception e) {
			}
		}
		// Without a coupon there is nothing to show.
		if (coupon == null) {
			finish();
			// Returning stops before setContentView, so no views are looked up for a coupon that
			// does not exist.
			return;
		}
		setContentView(R.layout.coupon_page_layout);
		TextView header = (TextView) findViewById(R.id.headerTextview);
		header.setText(title);

		ImageView view = (ImageView) findViewById(R.id.headerIcon);
		view.setBackgroundResource(R.drawable.dragon_icon_header);
		populateScreen();
	}
	
	private void setDownloadImage(){
		ImageView iview = (ImageView)findViewById(R.id.download_link);
		
		// Only "tc" and "sc" get their own image; any other code uses the English one.
		if(language.compareTo("tc") == 0){
			iview.setBackgroundResource(R.drawable.dlcoupon_image_tc);
		} else if(language.compareTo("sc") == 0){
			iview.setBackgroundResource(R.drawable.dlcoupon_image_sc);
		} else {
			iview.setBackgroundResource(R.drawable.dlcoupon_image_en);
		}
	}
	
	private void populateScreen(){
		((TextView)findViewById(R.id.store_name)).setText(coupon.getStore());
		((TextView)findViewById(R.id.title)).setText(coupon.getTopTitle() + " " + coupon.getTitle());
		((TextView)findViewById(R.id.store_desc)).setText(coupon.getStoreDesc());	
		
		setDownloadImage(); //set specific language image.
		
		ImageView storeImageView = (ImageView)findViewById(R.id.storeImage);

	    // The ImageLoader built in the constructor fills storeImageView from the coupon's store
	    // image address.
	    imageLoader.DisplayImage(coupon.getStoreImage(), this, storeImageView);
	    
	    int size = coupon.getStoreList().size();
	    LinearLayout address_container = (LinearLayout)findViewById(R.id.addres_container);
	    StringBuffer textBuffer = new StringBuffer();	    	
	    for(int i=0; i<size; i++){
	    	// One buffer is reused for every store; setLength(0) clears the previous store's text.
	    	textBuffer.setLength(0);
	    	if(!StringUtils.isNullOrEmpty(coupon.getStoreList().get(i).getAddress1())){
	    		// Each non-empty field is preceded by a line break, e.g. address1 "1 Main St" and
	    		// hours "9-5" give "<BR>1 Main St<BR>9-5".
	    		textBuffer.append("<BR>");
	    		textBuffer.append(coupon.getStoreList().get(i).getAddress1());
	    	}	    	
	    	if(!StringUtils.isNullOrEmpty(coupon.getStoreList().get(i).getAddress2())){
	    		textBuffer.append("<BR>");
	    		textBuffer.append(coupon.getStoreList().get(i).getAddress2());
	    	}	   
	    	if(!StringUtils.isNullOrEmpty(coupon.getStoreList().get(i).getTelephone())){
	    		textBuffer.append("<BR>");
	    		String textTemp = coupon.getStoreList().get(i).getTelephone();    	
	    		// Wraps the number in a link with a tel: target; LinkMovementMethod below makes
	    		// that link respond to taps.
	    		textTemp = StringUtils.htmlLinkWrapper("tel:"+textTemp, textTemp);
	    		textBuffer.append(textTemp);
	    	}	   
	    	if(!StringUtils.isNullOrEmpty(coupon.getStoreList().get(i).getHoursweek())){
	    		textBuffer.append("<BR>");
	    		textBuffer.append(coupon.getStoreList().get(i).getHoursweek());
	    	}	   
	    	if(!StringUtils.isNullOrEmpty(coupon.getStoreList().get(i).getHourswend())){
	    		textBuffer.append("<BR>");
	    		textBuffer.append(coupon.getStoreList().get(i).getHourswend());
	    	}	   
	    	// A store whose fields are all empty adds no view.
	    	if(textBuffer.length() > 0){
	    		TextView addressTextViewText = (TextView)View.inflate(this,
		    			R.layout.coupon_text_view, null);
	    		addressTextViewText.setText(Html.fromHtml(textBuffer.toString()));
	    		addressTextViewText.setMovementMethod(LinkMovementMethod.getInstance());
	    		address_container.addView(addressTextViewText);
    
	    	}
	    }
	    
	    ((TextView)findViewById(R.id.store_terms)).setText(Html.fromHtml(coupon.getConditions()));
	    
	    ImageView downloadLink = (ImageView)findViewById(R.id.download_link);
	    downloadLink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				// The download starts only when a connection is present; otherwise the
				// no-connection message is shown.
				if(ConnectionUtils.isOnline(CouponDetailsActivity.this)) {
					AsyncDownload asyncStart = new AsyncDownload();
					asyncStart.execute(coupon.getCoupon());
				}else{	
					showDialog(Widget.__(L10nKeys.NO_CONNECTION_ON_COUPON));
				}
			}
		});
	}
	
	public void showDialog(final String text){
		// Null or empty text shows nothing. Posting to the UI thread lets this be called from any
		// thread.
		if(!StringUtils.isNullOrEmpty(text)){		
			final String toastText = text;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {					
					new AlertDialog.Builder(CouponDetailsActivity.this)
					.setMessage(toastText)
					.setPositiveButton(Widget.__(L10nKeys.CMD_OK), null)
					.show();							
				}
			});
		}
	}
	
	/**
	 * Downloads the coupon image off the UI thread and saves it to the device. A spinner covers
	 * the wait, shown in onPreExecute and dismissed in onPostExecute.
	 */
	private class AsyncDownload extends AsyncTask<String, Void, String> {		
		private ProgressDialog spinner;		
		@Override			
		protected void onPreExecute() {
			spinner = new ProgressDialog(CouponDetailsActivity.this);
			spinner.setMessage(Widget.__(L10nKeys.COUPON_WAIT_MESSAGE));
			spinner.show();			
		}
		
		@Override
		protected String doInBackground(String... url) {			
			String path = null;
			try {	
				Bitmap bmImg = HTTPHelper.downloadBitmap(url[0]);
				if (bmImg != null) {
					// Names the saved file from the current time in milliseconds, so each download
					// gets a new name.
					path = UtilityHelper.saveImageToPhone(
							CouponDetailsActivity.this, bmImg,
							"" + System.currentTimeMillis());
				}							
			} catch (Exception e) {
			}		 
		// A null path means failure: no bitmap, a save that returns null, or any exception.
		return path; 		
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {					
				spinner.dismiss();				
				if (!Utils.isNullOrEmpty(result)) {
					final String path = result;
					AlertDialog.Builder alert = new AlertDialog.Builder(CouponDetailsActivity.this);
					alert.setMessage(Widget.__(L10nKeys.COUPON_DOWNLOAD_SUCCESS_MESSAGE))
					.setPositiveButton(Widget.__(L10nKeys.CMD_OK), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Tapping OK opens the saved image in the slideshow through
							// MainActivity.
							MainActivity.getInstance().callImageSlideShowActivity(path, "");
						}
					});
					alert.show();					
				}else{
					showDialog(Widget.__(L10nKeys.COUPON_DOWNLOAD_FAILED_MESSAGE));				
				}				
			} catch (Exception e) {
			}		
		}		
	}		
	
	interface ShowImageFullScreen{
	void showImage(String imagePath);
	}
}
