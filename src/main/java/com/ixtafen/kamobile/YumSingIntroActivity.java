/*
 * Shows the intro page for the yum sing offer: a header with the localized title and dragon icon,
 * then the first coupon's HTML conditions and its image. onCreate must load the coupon before
 * populateScreen runs, since populateScreen reads it.
 */
package com.ixtafen.kamobile;

import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtafen.kamobile.model.CouponModel;
import com.ixtafen.kamobile.model.YumSingHelper;
import com.ixtafen.kamobile.utils.ImageLoader;

import xs2.L10nKeys;
import xs2.widgets.Widget;

public class YumSingIntroActivity extends KABaseActivity {

	private static YumSingIntroActivity instance;
	private ImageLoader imageLoader;
	private CouponModel coupon;
	private String title;
	public static int width;
	public static int height;
	
	/**
	 * Returns the most recently constructed activity, creating one only if none has been built
	 * yet.
	 */
	public static YumSingIntroActivity getInstance() {
		if (instance == null){
			instance = new YumSingIntroActivity();
		}
		return instance;
	}

	/**
	 * Registering this here makes getInstance return the activity the system created, not a second
	 * copy.
	 */
	public YumSingIntroActivity(){
		instance = this;
		imageLoader = new ImageLoader(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The coupon at index 0 is the only one shown on this page.
		coupon = YumSingHelper.getCoupon(0);
		title = Widget.__(L10nKeys.YUM_SING);
		setContentView(R.layout.yumsim_intro_page_layout);
		// set page header
		TextView headerTextView = (TextView) findViewById(R.id.headerTextview);
		headerTextView.setText(title);

		ImageView headerIcon = (ImageView) findViewById(R.id.headerIcon);
		headerIcon.setBackgroundResource(R.drawable.dragon_icon_header);

		populateScreen();
		
	}

	private void populateScreen() {
		TextView conditionsTextView = (TextView) findViewById(R.id.ysDescTextView);
		conditionsTextView.setText(Html.fromHtml(coupon.getConditions()));
		ImageView storeImageView = (ImageView) findViewById(R.id.ysImage);
		// The coupon's image reference is handed to the loader, which fills storeImageView.
		imageLoader.DisplayImage(coupon.getCoupon(),this,storeImageView);
	}

}
