/*
 * Shows a swipeable set of pages, each an image above a block of text, with a row of toggle icons
 * marking the current page. onCreate reads the url and title extras. loadPages then follows the
 * JSON tree from that URL to fill pages, and loadContent turns each page into a screen of the
 * RealViewSwitcher plus one toggle. Tapping a toggle snaps to its page, and each finished swipe
 * calls updateToggles to move the on icon. The URL also picks the text background, the text colour
 * and the analytics view name sent through MainActivity.
 */
package com.ixtafen.kamobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtafen.kamobile.dataparser.HTJsonUtils;
import com.ixtafen.kamobile.view.RealViewSwitcher;

import java.util.ArrayList;
import java.util.Vector;

import xs2.AppBase;
import xs2.custom.CustomPreferences;
import xs2.platform.XSImage;

public class BusinessClassActivity extends KABaseActivity {

	/**
	 * Starts as the "url" extra; loadPages replaces it with the URL found under "children", so the
	 * checks in loadContent see that second URL.
	 */
	private String url;
	private String title;
	/**
	 * The view switcher.
	 */
	private RealViewSwitcher viewSwitcher;

	/**
	 * The toggle container.
	 */
	private LinearLayout toggleContainer;

	/**
	 * The toggle on bitmap.
	 */
	private Bitmap toggleOnBitmap;

	/**
	 * The toggle off bitmap.
	 */
	private Bitmap toggleOffBitmap;

	/**
	 * The pages.
	 */
	private java.util.ArrayList<Page> pages;

	/**
	 * The page indexes.
	 */
	private int[] pageIndexes;

	private DisplayMetrics dm;

	private Bitmap bannerBitmap;

	private TextView header;

	private ImageView im, bannerView;
	private TextView tv;

	/**
	 * One screen of the switcher, holding an image resource path and its text; both default to
	 * empty strings, so a page with no text entries shows an empty text view.
	 */
	private class Page {
		private String urlImage = "";
		private String text = "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager w = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		w.getDefaultDisplay();

		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		setContentView(R.layout.business_class_layout);
		header = (TextView) findViewById(R.id.headerTextview);
		header.setText(title);
		pages = new ArrayList<Page>();
		toggleOnBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.toggleiconon);
		toggleOffBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.toggleiconoff);

		viewSwitcher = (RealViewSwitcher) findViewById(R.id.flipper_content_panel);
		viewSwitcher
		.setOnScreenSwitchListener(new RealViewSwitcher.OnScreenSwitchListener() {
			public void onScreenSwitched(final int screen) {
				// Runs after a swipe settles: it turns the new screen's toggle on and the toggle
				// of the screen from getLastScreen off.
				updateToggles(screen, viewSwitcher.getLastScreen());
			}

			public void onStartSwitch(int toscreen) {
			}
		});

		toggleContainer = (LinearLayout) findViewById(R.id.pickerpage_toggle_container);
		// loadPages must run first, because it fills pages and rewrites url, and loadContent reads
		// both.
		loadPages();
		loadContent();
	}

	private void loadContent() {
		int backgroundText = 0;
		int textColor=Color.BLACK;
		try {
			// Clearing both containers and going back to screen 0 lets this method rebuild without
			// leftover pages or toggles.
			viewSwitcher.removeAllViews();
			toggleContainer.removeAllViews();
			viewSwitcher.setCurrentScreen(0);

			// When neither branch matches, backgroundText stays 0, which gives the text views no
			// background, and the text stays black.
			if (url.contains("/new_economy_class")) {
				// Builds the view name from country and language, e.g. "us_en/new_economy_class".
				MainActivity.trackerView=CustomPreferences.instance.country+"_"+CustomPreferences.instance.lang+"/new_economy_class";
				backgroundText = R.drawable.new_economy_class_text_background;
				textColor=Color.WHITE;
			} else if (url.contains("/business_class")||url.contains("/new_business_class")) {
				MainActivity.trackerView=CustomPreferences.instance.country+"_"+CustomPreferences.instance.lang+"/business_class";
				backgroundText = R.drawable.business_class_text_background;
			}
			
			MainActivity.sendTrackerView();

			for (int i = 0; i < pages.size(); i++) {
				long epochS=System.currentTimeMillis();
				im = new ImageView(getApplicationContext());
				Page p = pages.get(i);
				XSImage pageImage = AppBase.getCustomImageReader().getResourceImage(
						p.urlImage);
				DisplayMetrics metrics = getResources().getDisplayMetrics();
				if (pageImage != null) {
					Bitmap b = pageImage.getBitmap();					
					// Scales the bitmap by 1.5 on extra-high-density screens, e.g. 400x300 becomes
					// 600x450.
					if (metrics.densityDpi >= DisplayMetrics.DENSITY_XHIGH) {
						Matrix matrix = new Matrix();
						matrix.postScale(1.5f, 1.5f);
						b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, false); 
					} 
					im.setImageBitmap(b);
				}
				tv = new TextView(getApplicationContext());
				tv.setBackgroundResource(backgroundText);
				Log.d("Time","ITERATION "+i+": "+(System.currentTimeMillis()-epochS));
				// Converts 15 dp to pixels for this screen, e.g. 30 px at density 2.0.
				int padding = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 15, 
						getResources().getDisplayMetrics());
				tv.setPadding(padding, padding, padding, padding);
				tv.setTextColor(textColor);
				tv.setText(p.text);
				// The BELOW rule refers to the image by id 23. Every page reuses ids 22 to 24, but
				// each page has its own RelativeLayout, so the rule resolves within that page.
				tv.setId(24);
				RelativeLayout rl = new RelativeLayout(getApplicationContext());
				rl.setId(22);
				im.setId(23);
				im.setAdjustViewBounds(true);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				rl.addView(im,lp);
				lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				lp.addRule(RelativeLayout.BELOW, im.getId());
				rl.addView(tv,lp);
				// The values -1, -1 are MATCH_PARENT for width and height, so each page fills the
				// switcher.
				viewSwitcher.addView(rl,-1,-1);
			}

			// Makes one toggle per added page. With no pages the array is empty, so writing index
			// 0 throws and the catch below logs it, leaving no toggles.
			pageIndexes = new int[viewSwitcher.getChildCount()];
			pageIndexes[0] = 0;

			for (int i = 0, len = viewSwitcher.getChildCount(); i < len; i++) {
				ImageView t = (ImageView) View.inflate(this,
						R.layout.toggle_image_view, null);
				// Only the first toggle gets the on image here; the others keep whatever image the
				// inflated layout gives them until updateToggles changes them.
				if (i == pageIndexes[0]) {
					t.setImageBitmap(toggleOnBitmap);
					viewSwitcher.setCurrentScreen(pageIndexes[0]);
				}

				toggleContainer.addView(t);
				// The toggle's id is its page index, which the click listener passes to
				// snapToScreen.
				t.setId(i);
				t.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							viewSwitcher.snapToScreen(v.getId());
						} catch (Exception e) {
							Log.e("IxtaFen",
									"Error onClickToogle: " + e.getMessage());
						}
					}
				});
			}
		} catch (Throwable e) {
			// Any failure is only logged, including a page image that fails to scale, and the
			// build stops there, keeping the pages and toggles added so far.
			Log.w("SegmentedPagesActivity.loadContent",
					"Error loadcontent: " + e.getMessage());
		}
	}

	/**
	 * Update toggles.
	 * 
	 * @param toggleOnPos
	 *            the toggle on pos
	 * @param lastScreen
	 *            the last screen
	 */
	private void updateToggles(int toggleOnPos, int lastScreen) {
		// Switching from screen 2 to screen 0 turns child 0 on and child 2 off; when both are
		// equal, nothing changes.
		if (toggleOnPos != lastScreen) {
			ImageView toggleOn = ((ImageView) toggleContainer
					.getChildAt(toggleOnPos));
			ImageView toggleOff = ((ImageView) toggleContainer
					.getChildAt(lastScreen));
			toggleOn.setImageBitmap(toggleOnBitmap);
			toggleOff.setImageBitmap(toggleOffBitmap);
		}
	}

	private void loadPages(){
		// Makes two lookups: element 1 of the first "children" entry gives the URL whose "pages"
		// array lists the screens. An empty children result makes elementAt(0) throw, and nothing
		// in this method catches it.
		Vector listViewArray = HTJsonUtils.readJSONTree(url, "children");
		url = (String) ((Vector) listViewArray.elementAt(0)).elementAt(1);
		listViewArray = HTJsonUtils.readJSONTree(url, "pages");
		for (int i = 0; i < listViewArray.size(); i++) {
			Page p = new Page();
			Vector v= (Vector) listViewArray.elementAt(i);
			// Element 0 of each page holds the image path at index 2; each element from 1 onward
			// adds one text line, taken from the first entry of its element 1.
			String imgUrl = (String) ((Vector) v.elementAt(0)).elementAt(2);
			p.urlImage = imgUrl;
			Log.i("IxtaFen", "img " + imgUrl);

			if (v
					.size() > 1) {
				String text = "";
				// A page vector of three entries with lines "A" and "B" gives "A\nB\n", with a
				// trailing newline.
				for (int j = 1; j < v.size(); j++) {
					text += (String) ((Vector) ((Vector) v.elementAt(j))
							.elementAt(1)).elementAt(0) + "\n";				
				}
				p.text = text;
				Log.i("IxtaFen", "text " + text);
			}
			pages.add(p);
		}
	}

}
