package com.ixtafen.kamobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixtafen.kamobile.dataparser.HTJsonToLayout;
import com.ixtafen.kamobile.dataparser.HTJsonUtils;
import com.ixtafen.kamobile.model.YumSingHelper;
import com.ixtafen.kamobile.view.RealViewSwitcher;
import com.ixtafen.kamobile.view.RealViewSwitcher.OnScreenSwitchListener;

import java.util.Vector;

import xs2.custom.HeaderWidget;
import xs2.utils.StringUtils;

/**The class implements a segmented page view (swipe view) of the 2 types of pages present in the app
. For each of them it creates a picker used to navigate between the main sections and a flipper that allows to swipe between
 * the different contents pages
 */
public class SegmentedPagesActivity extends KABaseActivity implements AdapterView.OnItemSelectedListener
{
	/**Constant that identifies the page type of the lounges section**/
	public static final int LOUNGES_PAGE = 0;
	/**Constant that identifies the page type of the first and business class section**/
	public static final int FIRST_BUSINESS_PAGE = 1;

    //Layout variables
	/**Contains the header widget elements**/
	private HeaderWidget header;
	
	private Gallery sectionPicker;
	private LinearLayout toggleContainer;
	private ImageView bannerView;
	
	private RealViewSwitcher viewSwitcher;

	/**
	 * Decoded once in onCreate and shared by every toggle view.
	 */
	private Bitmap toggleOnBitmap;
	private Bitmap toggleOffBitmap;
	
    //Actual data variables
	/**
	 * the sectionPicker text value 
	 */
	private Vector pickerElements;
	
	/**
	 * The currently shown pages
	 */
	private Vector<Object> currentPages;
	
	/**the index of the actual page in the picker**/
	private int pageIndexes[];
	
	/**the main data url**/
	private String url;
	
	/**the activity title, shown in the activty header**/
	private String title;
	
	/**The type of page to be shown**/
	private int pageType;

	private Bitmap bannerBitmap;
	
	/** (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager w = ((WindowManager)getSystemService(Context.WINDOW_SERVICE));
		Display d = w.getDefaultDisplay();
		
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		// Falls back to FIRST_BUSINESS_PAGE when the extra is missing.
		pageType = getIntent().getIntExtra("pageType", FIRST_BUSINESS_PAGE);
		
		setContentView(R.layout.segmented_pages_layout);
		//header
		((TextView)findViewById(R.id.headerTextview)).setText(title);
		((ImageView)findViewById(R.id.headerIcon)).setBackgroundResource(R.drawable.dragon_icon_header);
		// Reads url, so the extras must be read first.
		initSubHeader(pageType);
		
		// Decoded before any section is selected, since loadContent assigns them to the toggles.
		toggleOnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.toggleiconon);
		toggleOffBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.toggleiconoff);
		
		// The views found by initContentPicker are first used in loadContent, which runs from an
		// AsyncTask's onPostExecute after onCreate returns.
		initSectionPicker();
		initContentPicker();
	}
	
	 private final OnScreenSwitchListener onScreenSwitchListener = new OnScreenSwitchListener() 
	 {
	      /**
	       * Moves the toggle highlight to the newly shown screen
	       * @param screen
	       */
	      @Override
	      public void onScreenSwitched(int screen) 
	      {
	    	   // The switcher's last screen is passed as the previous one so its toggle is turned
	    	   // off.
	    	   updateToggles(screen, viewSwitcher.getLastScreen());
	      }

		@Override
		public void onStartSwitch(int screen) {
		}
	 };

	/**
	 * Sets the subtitle according to the type of page
	 */
	private void initSubHeader(int type) {
		// Any other pageType leaves the subtitle as the layout sets it.
		switch(type){
			case LOUNGES_PAGE:
				// "tc" and "sc" get their own subtitle text; any other language code gets the
				// English one.
				final String lang = YumSingHelper.getLanguageString(url);
				String subheader = "Hong Kong International Airport";
				if(lang.compareTo("tc") == 0)
					subheader = "香港國際機場";
				else
				if(lang.compareTo("sc") == 0)
					subheader = "香港国际机场";		
				((TextView)findViewById(R.id.subtitleTextview)).setText(subheader);
				break;
			case FIRST_BUSINESS_PAGE:
				findViewById(R.id.subtitleTextview).setVisibility(View.GONE);
				break;
		}
			
	}
	
	 //INIT SECTION PICKER -----------------------------------------------------------------------------------------------
    /**
     * Initialize sectionPicker with the sections read from the page url
     */
	private void initSectionPicker() {
		// Each picker element is a Vector whose element 0 is the section label and element 1 the
		// URL of its pages.
		sectionPicker = (Gallery)findViewById(R.id.picker);
		
		// With a null or empty url no adapter or listener is set and pageIndexes stays null.
		if (!StringUtils.isNullOrEmpty(url))
		{
		    pickerElements = HTJsonUtils.readJSONTree(url, "children");
		    if (pickerElements != null) 
		    {		    	
                String[] pickerArray = new String[pickerElements.size()];
                for (int i = 0; i < pickerElements.size(); ++i)
                {
                    Vector child = (Vector)pickerElements.elementAt(i);
                    pickerArray[i] = (String)child.elementAt(0);
                }
                	
		    	sectionPicker.setAdapter(new ArrayAdapter(this, R.layout.section_picker_view, pickerArray));
		    	
		    	// One remembered page index per section, in picker order.
		    	pageIndexes = new int[pickerElements.size()];
		    }
		    else
                pageIndexes = new int[0];
		    
		    sectionPicker.setOnItemSelectedListener(this);
            //Without this, the picker throw too many events
		    sectionPicker.setCallbackDuringFling(false);
		}
	}
	
	private void loadContent(int sectionPickerPosition)
	{
		try
		{
			
			// Clears the previous section's screens and toggles before rebuilding.
			viewSwitcher.removeAllViews();
	        toggleContainer.removeAllViews();
            viewSwitcher.setCurrentScreen(0);
	        
	        if(currentPages != null)
	        {
	            int i;
	        	for(i = 0; i < currentPages.size(); ++i)
	            {
                    // Each page is wrapped in a ScrollView so long content scrolls inside its own
                    // screen.
                    ScrollView scroll = new ScrollView(this);
                    scroll.addView(HTJsonToLayout.getPopulatedContentLayout((Vector)currentPages.elementAt(i), this));
                    viewSwitcher.addView(scroll);
	            }
	        	
                // Toggles are counted from the added screens so they match them one to one.
                int viewsCount = viewSwitcher.getChildCount();
	        	for(i = 0; i < viewsCount; ++i)
	        	{
	        		ImageView iv = (ImageView)View.inflate(this, R.layout.toggle_image_view, null);
	        		// Only the remembered page gets the on bitmap and becomes current; the other
	        		// toggles keep the layout's image.
	        		if (i ==  pageIndexes[sectionPickerPosition]) 
	                {
	        			iv.setImageBitmap(toggleOnBitmap);
	        			viewSwitcher.setCurrentScreen(pageIndexes[sectionPickerPosition]);
	                }
	        		toggleContainer.addView(iv);
	        		//the toggle id is the index of the screen it switches to
	        		iv.setId(i);
	        		iv.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							try
							{
								sectionPicker.setEnabled(false);
								viewSwitcher.snapToScreen(v.getId());
								sectionPicker.setEnabled(true);
							}catch (Exception e) {
							}
						}
					});
	        	}
	        }
		}catch (Throwable e) {
				Log.w("SegmentedPagesActivity.loadContent", e.getMessage());
		}
	}
	//END INIT SECTION PICKER ---------------------------------------------------------------------------------------------
    
    //INIT PAGE PICKER -----------------------------------------------------------------------------------------------
	/**
	 * Initializes the view switcher containing the content pages and the toggle container
	 */
	private void initContentPicker() 
	{
	    viewSwitcher = (RealViewSwitcher)findViewById(R.id.flipper_content_panel);
	    viewSwitcher.setOnScreenSwitchListener(onScreenSwitchListener);

		toggleContainer = (LinearLayout)findViewById(R.id.pickerpage_toggle_container);
	}	
	
    /**
     * Update the toggle image view according to the given page
     * @param toggleOnPos
     */
	private void updateToggles(int toggleOnPos, int oldPos) 
	{
		// Equal positions mean no page change, so nothing is updated.
		if (toggleOnPos != oldPos)
		{
		    ((ImageView)toggleContainer.getChildAt(toggleOnPos)).setImageBitmap(toggleOnBitmap);
		    ((ImageView)toggleContainer.getChildAt(oldPos)).setImageBitmap(toggleOffBitmap);
		    // Stores the shown page under the currently selected section.
		    pageIndexes[sectionPicker.getSelectedItemPosition()] = toggleOnPos;
		}
		
	}
	//END INIT PAGE PICKER ---------------------------------------------------------------------------------------------
	
	/**
	 * When an item is selected from the sectionPicker, loads the relative content to be shown in the scrollview
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) 
	{
		// The JSON is read off the UI thread; the views are built in onPostExecute on the UI
		// thread, from the pages this task read.
		AsyncTask<Void, Void, Vector> backgroundTask = new AsyncTask<Void, Void, Vector>(){
			@Override
			  protected Vector doInBackground(Void... params) 
			  {
				// Element 1 of the section entry is its pages URL.
				final String contentUrl = (String)((Vector)pickerElements.elementAt(position)).elementAt(1);
				return HTJsonUtils.readJSONTree(contentUrl, "pages");
			  }
			
	  	      @Override
	  	      protected void onPostExecute(Vector pages) {
	  	    	 currentPages = pages;
	  	    	 // Reset before loadContent, which reads this entry to pick the current screen;
	  	    	 // reselecting a section therefore starts at its first page.
	  	    	 pageIndexes[position] = 0;
	  	    	loadContent(position);
	  	      }         
	      };
		  backgroundTask.execute();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		//do nothing
	}
	
}
