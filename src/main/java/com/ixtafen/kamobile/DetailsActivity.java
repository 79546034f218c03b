/*
 * Shows a details page. The title extra goes in the header, and HTJsonToLayout builds the page
 * body from the url extra, which is placed in the scroll panel. The constructor records each new
 * object in the static instance field returned by getInstance.
 */
package com.ixtafen.kamobile;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixtafen.kamobile.dataparser.HTJsonToLayout;

public class DetailsActivity extends KABaseActivity {

	/** The instance. */
	private static DetailsActivity instance;

	/** The data url. */
	private String dataUrl;

	/** The title. */
	private String title;

	/** The width. */
	public static int width;

	/** The height */
	public static int height;

	/**
	 * Gets the single instance of DetailsActivity.
	 * 
	 * @return single instance of DetailsActivity
	 */
	public static DetailsActivity getInstance() {
		if (instance == null) {
			instance = new DetailsActivity();
		}
		return instance;
	}

	/**
	 * Instantiates a new details activity.
	 */
	public DetailsActivity() {
		instance = this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getIntent().getExtras();
		if (b != null) {
			title = b.getString("title");
			dataUrl = b.getString("url");
		}
		setContentView(R.layout.details_page_layout);
		TextView header = (TextView) findViewById(R.id.headerTextview);
		header.setText(title);

		ImageView view = (ImageView) findViewById(R.id.headerIcon);
		view.setBackgroundResource(R.drawable.dragon_icon_header);
		ScrollView contentLayout = (ScrollView) findViewById(R.id.scroller_panel);
		
		// A ScrollView holds one child, so the whole page is built as a single layout from
		// dataUrl. Without extras, both dataUrl and title are null.
		contentLayout.addView(HTJsonToLayout.getPopulatedContentLayout(dataUrl, this));
		
	}
}
