package com.ixtafen.kamobile;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixtafen.kamobile.dataparser.HTJsonToLayout;
import com.ixtafen.kamobile.dataparser.HTJsonUtils;

import java.util.Vector;

import xs2.utils.StringUtils;

/**
 * Shows one button per entry of the JSON "children" list at the url extra. Clicking a button puts
 * that tab's prebuilt content in the scroll view and moves the pointer under the button.
 */
public class TabDetailsActivity extends KABaseActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener{

	private static final String TAG = "TabDetailsActivity";
	private String url;
	private String title;
	private Button[] tabs;
	private View[] subviews;
	private ScrollView contentView;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		setContentView(R.layout.tab_details_page_layout);

		// set page header
		TextView headerTextView = (TextView) findViewById(R.id.headerTextview);
		headerTextView.setText(title);

		ImageView headerIcon = (ImageView) findViewById(R.id.headerIcon);
		headerIcon.setBackgroundResource(R.drawable.dragon_icon_header);
		
		contentView = (ScrollView) findViewById(R.id.content);
		
		// read json file
		initTabs();
		
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	/**
	 * Does nothing when the url extra is null or empty, or its page has no tabs, which leaves tabs
	 * and subviews null. Each
	 * entry is read as [title, contentUrl]. A missing title leaves the button blank, and a missing
	 * url leaves its subview null.
	 */
	private void initTabs() {
		if (!StringUtils.isNullOrEmpty(url)) {
			Vector tabElements = HTJsonUtils.readJSONTree(url, "children");
			if (tabElements == null) {
				return;
			}
			LinearLayout tabWrapper = (LinearLayout) findViewById(R.id.tabWrapper);
			tabs = new Button[tabElements.size()];
			subviews = new View[tabElements.size()];
			for (int i=0; i<tabElements.size(); i++){
				Button b = new Button(this);
				b.setBackgroundResource(0);
				b.setTextColor(Color.WHITE);
				// Takes 95% of the default size, divided by the density ratio. For example, 20 at
				// a ratio of 2 gives 9.5.
				b.setTextSize(b.getTextSize() * 0.95f / (float) MainActivity.getDensityRatio());
				Vector child = (Vector) tabElements.get(i);
				if (child.size() > 0){
					String childTitle = (String) child.get(0);
					b.setText(childTitle);
				}
				// The tag is the index into both tabs and subviews, and onClick reads it back as
				// an Integer.
				b.setTag(Integer.valueOf(i));
				b.setOnClickListener(this);
				// Every button has the same weight, so leftover width is shared evenly.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
				b.setLayoutParams(params);
				tabs[i] = b;
				tabWrapper.addView(b);
				if (child.size() > 1){
					String childUrl = (String) child.get(1);
					subviews[i] = HTJsonToLayout.getPopulatedContentLayout(childUrl, this);
				} else {
					subviews[i] = null;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// cache the view index
		int index = (Integer) v.getTag();
		
		// set the content section
		View subview = subviews[index];
		contentView.removeAllViews();
		if (subview != null) {
			contentView.addView(subview);
		}
		
		// move the tab pointer appropriately
		Button b = tabs[index];
		// Width and left are 0 until layout has run, which is why the first call comes from
		// onGlobalLayout. For example, a button at left 100 and width 80 has centre 140, so a 20
		// wide pointer gets margin 130.
		int buttonCenter = b.getLeft() + b.getWidth()/2;
		ImageView pointer = (ImageView) findViewById(R.id.tabPointer);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pointer.getLayoutParams();
		params.setMargins(buttonCenter - pointer.getWidth()/2, 0, 0, 0);
		pointer.setLayoutParams(params);
		
	}

	@Override
	public void onGlobalLayout() {
		// tabs stays null when no url was given.
		if (tabs != null && tabs.length > 0){
			// set the initial tab as selected, once its width is computed and childern laid out
			onClick(tabs[0]);
		}
		
		// remove self, to ensure this code is executed only once
		contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
	
}
