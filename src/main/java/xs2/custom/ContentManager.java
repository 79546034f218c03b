/*
 * Turns local JSON content into screens through a URL controller that registerURL installs.
 * processURL reads a page with readJSON, which parses only when haveContent finds it. It then
 * hands pages with a body, and Yum Sing pages, to activities, builds the settings screen for setup
 * URLs, or lists the children in a scroller. menuURL builds the command menu from the same shared
 * state: addFavouritesURL, which processURL sets for the page it shows, and the current country
 * URL in CustomPreferences. One lazily created CustomWidgetBackground is shared by every screen
 * and scroller, and resetBackground clears it.
 */
package xs2.custom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.analytics.tracking.android.EasyTracker;
import com.ixtafen.kamobile.MainActivity;
import com.ixtafen.kamobile.R;
import com.ixtafen.kamobile.model.YumSingCategoriesModel;
import com.ixtafen.kamobile.model.YumSingHelper;
import com.ixtafen.kamobile.utils.Utils;
import com.ixtafen.kamobile.view.CanvasView;
import com.ixtafen.kamobile.view.ColorConstants;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import xs2.CanvasWrapper;
import xs2.CommandURL;
import xs2.L10nKeys;
import xs2.URLController;
import xs2.URLManager;
import xs2.fonts.FontManager;
import xs2.jsonpull.JSONParser;
import xs2.platform.XSGraphics;
import xs2.platform.XSImage;
import xs2.style.WidgetBackground;
import xs2.utils.L10n;
import xs2.utils.StorageManager;
import xs2.utils.UtilityHelper;
import xs2.widgets.ButtonWidget;
import xs2.widgets.LabelWidget;
import xs2.widgets.ScreenWidget;
import xs2.widgets.ScrollerWidget;
import xs2.widgets.Widget;
import xs2.worker.Worker;

/**
 * This class shows how the library can be used to define the application content.
 * It allows reading of content in JSON format and does the basic rendering of the widget.
 * It also handles the widget actions and creates the needed workers, etc. 
 *
 */
public class ContentManager {

	/**
	 * Assigned only by getDefaultBackground, so the cast in resetBackground always holds.
	 */
	private static WidgetBackground background = null;
	
	/**
	 * Cleared at the start of every processURL and set only when the page has a non-empty title;
	 * menuURL offers "add favourite" only while it is not null.
	 */
	protected static String addFavouritesURL = null;
	
	/**
	 * Resets the state of the background image.
	 */
	public static void resetBackground(){
		// Nothing to reset if no screen has asked for the background yet.
		if (background != null){
			CustomWidgetBackground cbg = (CustomWidgetBackground)background;
			cbg.reset();
		}
	}
	
	public static WidgetBackground getDefaultBackground(){
		if (background == null){
			background = new CustomWidgetBackground();
		}
		return background;
	}
	
	public static String getAddFavouritesURL(){
		return addFavouritesURL;
	}
	
	public static void registerURL(){
		URLManager.registerController(new URLController(){

			public int queryPriority(String url){
				// Priorities: "/..." gets 20, anything starting with "setup" (including "setup0:")
				// gets 50, and everything else, such as "http..." URLs, gets 0.
				if (url.startsWith("/")){
					return 20;
				}
				if (url.startsWith("setup"))
					return 50;
				
				return 0;
			}
			
			public void menuURL(Vector menu, Widget currentWidget, String url){
				if (currentWidget instanceof ListItem){
					ListItem li = (ListItem)currentWidget;
					menu.addElement(CommandURL.get(L10nKeys.CMD_OPEN, li.url));
				}
				
				String country = CustomPreferences.instance.currentCountryURL;
				// "Back to app" is hidden while the country URL is still a setup URL such as
				// "setup0:", and on the root page itself.
				if (country.indexOf("setup") == -1 && !url.equals("/")){
					menu.addElement(CommandURL.get(L10nKeys.CMD_BACK_APP, "/"));
				}
				
				if (addFavouritesURL != null){
					// Web pages are never offered as favourites, even when a favourite URL is
					// pending.
					if (!url.startsWith("http")){
						menu.addElement(CommandURL.get(L10nKeys.FAV_ADD_FAVOURITE, addFavouritesURL));
					}
				}
				
				// While no country has been chosen, the menu holds only the items above plus Exit.
				if (country.indexOf("setup") == -1){
					if (url.indexOf("setup") == -1)
						menu.addElement(CommandURL.get(L10nKeys.FAV_FAVOURITES, FavouritesManager.PREFIX_FAVOURITES));
					
					if (URLManager.hasBack())
						menu.addElement(CommandURL.get(L10nKeys.CMD_BACK, "back:"));
					
					// The settings entry is left out on the settings screens themselves.
					if (!url.equals("setup") && !url.equals(CustomPreferences.START_SETUP)){
						menu.addElement(CommandURL.get(L10nKeys.SET_SETTINGS, "setup:"));
					}
				}
				
				// Exit is appended last in every case.
				menu.addElement(CommandURL.get(L10nKeys.CMD_EXIT, "exit:"));
			}
			
			private String getParentTitle(String url){
				try{
					// The search starts at length - 2 so a trailing slash is skipped: for
					// "/en/hk/food/" (length 12) it finds the '/' at index 6 and the parent is
					// "/en/hk/". A top-level page such as "/en/" has parent "/", which gives no
					// prefix.
					String parentURL = url.substring(0, url.lastIndexOf('/', url.length() - 2) + 1);
					if (!"/".equals(parentURL)){
						String parentTitle = (String)readJSON(parentURL).get("title");
						// This bug can happen if parentTitle is null object in JSON file 
						if (parentTitle.compareTo("null") == 0){
							return "";
						}
						return parentTitle + " - ";
					}
				}catch(Throwable t){}
				
				// Any failure while reading the parent gives an empty prefix rather than stopping
				// the page.
				return "";
			}
			
			public boolean processURL(String url, boolean isBack){
				// The unmodified URL is kept for the breadcrumb lookup and the root-header check,
				// because url is rewritten below.
				String ourl = url; 
				String parentTitle = getParentTitle(url);
				
				// save current index
				StorageManager.saveIndex();

				// The root stands for the chosen country page; before a choice it is "setup0:",
				// which the next step turns into "/setup/".
				if (url.equals("/"))
					url = CustomPreferences.instance.currentCountryURL;
				
				// Every setup URL renders the same "/setup/" content.
				if (url.startsWith("setup"))
					url = "/" + "setup" + "/";
				
				// Upgrade old Yum Sing URLs to the current Yum Sing app URL
				if(url.indexOf("/great_offers_in_hong_kong_-_yum_sing/")!= -1){
					url = url.replace("/great_offers_in_hong_kong_-_yum_sing/", "/"+ YumSingCategoriesModel.getYumSingAppUrl());
				}
				
				// Set before any early return, so the browser background is the shared one even
				// when another activity takes over.
				CanvasWrapper.getInstance().setDefaultBrowserBackground(getDefaultBackground());

				// Clear the url to add to favourites
				addFavouritesURL = null;
				
				ScreenWidget sw = new ScreenWidget();
				// parse the json file and render it
                Hashtable object = readJSON(url);
				// When the page declares another language, the messages are reloaded before any
				// labels are built; a failed load keeps the current language.
				String lang = (String)object.get("lang");
				if (lang != null && !lang.equals(L10n.getCurrentLanguage())){
					try{
						L10n.initMessages(lang);
					}catch(Throwable t){}
				}
				// A page has either a body (a details page) or children (a list); which one is
				// present decides the branch taken below.
				Vector body = (Vector)object.get("body");
				Vector children = null;
				
				String title = null;
				
				/**
				 * YUM SING SPECIFIC BRANCH
				 */
				if(url.indexOf(YumSingCategoriesModel.getYumSingAppUrl())!= -1){
					// Check if Update dialog is to be shown
					if (YumSingHelper.showUpdateDialog) {
						// The flag is cleared first, so the next visit goes on to the content;
						// this visit returns false without displaying a screen.
						YumSingHelper.showUpdateDialog = false; // reset flag
						MainActivity.getInstance().showYumSingUpdateDialog();
						return false;
					}
					// The part of the URL after the app URL, split on '/'; for a suffix "12/345"
					// this gives ["12", "345"], and an empty suffix gives [""], which has length
					// 1.
					String[] pagesufixArray = url.substring(url.indexOf(YumSingCategoriesModel.getYumSingAppUrl()) +YumSingCategoriesModel.getYumSingAppUrl().length()).split("/");
					// Is List View (Category selection): render the categories as a list
					if(Utils.isNullOrEmpty(pagesufixArray) || (pagesufixArray.length <= 1 && pagesufixArray[0].compareTo(YumSingHelper.getIntroCategoryID())!= 0)){
						children = YumSingHelper.processYumSingListViewsURL(url);
						title = YumSingHelper.getTitle(url);
						body = null;
						if(children == null || children.size() == 0){
							// With nothing to list, a toast is shown instead of an empty screen
							// and processing stops.
							MainActivity.getInstance().showToast(Widget.__(L10nKeys.NO_CONNECTION_ON_YUM_SING));
							return true;
						}
					} else {
						// IS INTRO VIEW
						if(pagesufixArray[0].compareTo(YumSingHelper.getIntroCategoryID())== 0){
							// Called for its side effect of loading the coupons; the result is not
							// used, only whether the coupon list ended up empty.
							YumSingHelper.processYumSingListViewsURL(url);
							if(YumSingHelper.isCouponsVectorEmpty()){
								MainActivity.getInstance().showToast(Widget.__(L10nKeys.NO_CONNECTION_ON_YUM_SING));
								return true;
							}
							// Load YumSing main/intro page
							MainActivity.getInstance().callYumSingIntroActivity();	

						} else { // SHOW COUPONS DETAILS
							title = YumSingHelper.getTitle(url);
							// The last path segment is passed as the coupon to show.
							MainActivity.getInstance().callCouponDetailsActivity(pagesufixArray[pagesufixArray.length - 1], title, YumSingHelper.getLanguageString(url));
						}
						return true; // The details are shown in their own activity
					}
				} else { // Regular content views
					children = (Vector)object.get("children");
					title = (String)object.get("title");
					// Regular pages pass their children to YumSingHelper as well.
					YumSingHelper.updateYumSingPageTitle(children);
				}
				
				if (title != null && !"".equals(title)){
					HeaderWidget hw = null;
					// Remember the URL to add to favourites
					addFavouritesURL = FavouritesManager.createFavURL(parentTitle + title, url);
					hw = new HeaderWidget(title, true);
					sw.setHeaderWidget(hw);
				}else if(ourl.equals("/")){
					// The root page without its own title falls back to the application name
					// string.
					sw.setHeaderWidget(new HeaderWidget(MainActivity.getInstance().getString(R.string.Airline_name), true));
				}
				
				if (body != null){
					// Create the details object
					MainActivity.getInstance().callDetailsActivity(url, title);
					return true;
				}else{
					// Depending on the JSON type we either have body or children property
					// The blocks of content are rendered in a scroll widget
					ScrollerWidget scroller = new ScrollerWidget();
					scroller.setBackground(getDefaultBackground());
					int selectedChild = 0;
					
					// Check if the crumbs keeps the previous selected index
					String selectedURL = BreadCrumbs.getFocused(ourl);
					
					if (children != null){
						if (url.indexOf("setup") >= 0){
							// when the ui settings menu is rendered the updated version is set to the latest known version
							CustomPreferences.updatedVersion = 1;

							final HeaderWidget hw = new HeaderWidget(L10n.__(L10nKeys.SET_SETTINGS), R.drawable.settings_icon);
							sw.setHeaderWidget(hw);
							
							LabelWidget countryLanguage = new LabelWidget(L10n.__(L10nKeys.SET_COUNTRY_LANGUAGE));
							final LanguageWidget languageWidget = new LanguageWidget();
							LabelWidget checkUpdates = new LabelWidget(L10n.__(L10nKeys.SET_CHECK_UPDATES));
							ButtonWidget checkNow = new ButtonWidget(L10n.__(L10nKeys.SET_CHECK_NOW), null);
							final ButtonWidget mainMenu = new ButtonWidget(L10n.__(L10nKeys.CMD_BACK_APP), URLManager.getURLWorker("/", true, true));
							
							scroller.appendWidget(new LabelWidget("", FontManager.getSmallRegularFont()));
							
							scroller.appendWidget(countryLanguage);
							
							// Prepare the language options for the content selected
							String[][] options;
							// While still at the start of setup, an extra first option with an
							// empty URL is added, and every child moves down one slot: with 3
							// children there are 4 options and child i goes to index i + 1.
							int skip = 0;
							if (CustomPreferences.instance.currentCountryURL.equals(CustomPreferences.START_SETUP)){
								skip ++;
								options = new String[children.size() + 1][];
								options[0] = new String[]{"", "Language selection"};
							}else{
								options = new String[children.size()][];
							}
							for (int i = 0; i < children.size(); i++){
								Vector child = (Vector)children.elementAt(i);
								// Each child is a Vector of [text, href] with an optional image at
								// index 2.
								String text = (String)child.elementAt(0);
								String childHRef = (String)child.elementAt(1);
								options[i + skip] = new String[]{childHRef, text};			
							}							
							languageWidget.setOptions(options);
							languageWidget.setValue(CustomPreferences.instance.currentCountryURL);
							
							scroller.appendWidget(languageWidget);
							// The "back to app" button appears only once a country has been
							// chosen; before that a blank label stands in its place.
							if (!CustomPreferences.instance.currentCountryURL.equals(CustomPreferences.START_SETUP)){
								scroller.appendWidget(mainMenu);
							}else{
								scroller.appendWidget(new LabelWidget("", FontManager.getSmallRegularFont()));
							}
							
							scroller.appendWidget(checkUpdates);
							scroller.appendWidget(checkNow);
							
							checkNow.setActionWorker(URLManager.getURLWorker("updater:"));
							// The worker receives the widgets so it can relabel them in the new
							// language after a choice.
							languageWidget.setActionWorker(new CountryWorker(hw, countryLanguage, languageWidget, checkUpdates, checkNow, mainMenu));
							
							scroller.enableSeparator(false);

						}else{
							// Save the index of selected widget
							int childCount = 0;
							Vector downloads = new Vector();
							for (int i = 0; i < children.size(); i++){
								Vector child = (Vector)children.elementAt(i);
								String text = (String)child.elementAt(0);
								String childHRef = (String)child.elementAt(1);
								String childImg = null;
								if (child.size() > 2){
									childImg = (String)child.elementAt(2);
								}
								// Available content becomes a ListItem right away; missing content
								// is collected and listed after a "download more" label.
								boolean exist = haveContent(childHRef);

								if (exist){
									ListItem li = new ListItem(text, childHRef, childImg);
									
									scroller.appendWidget(li);
									// Search for the item that points to the selected child
									if (selectedURL.equals(childHRef)){
										selectedChild = childCount;
									}
									childCount ++;
								}else{
									DownloadItem di = new DownloadItem(text, childHRef, childImg);
									downloads.addElement(di);
								}
							}
							
							if (downloads.size() > 0){
								scroller.appendWidget(new DownloadsLabel(L10n.__(L10nKeys.DOWNLOAD_MORE), FontManager.getSmallBoldFont()));
								// The label takes an index too: with 2 list items, the label is
								// index 2 and the first download is index 3.
								childCount ++;
								for (int i = 0; i < downloads.size(); i ++){
									scroller.appendWidget((Widget)downloads.elementAt(i));
									
									if (selectedURL.equals(((DownloadItem)downloads.elementAt(i)).url)){
										selectedChild = childCount;
									}
									
									childCount ++;
								}
							}
						}
					}
					
					// The previous focus is restored only when coming back to a page; a fresh
					// visit keeps the scroller's default focus.
					if (isBack)
						scroller.setFocusedChildIndex(selectedChild);
					
					sw.setContentWidget(scroller);
					// Initialise the screen and back
					if (URLManager.hasBack(isBack)){
						sw.setBackWorker(URLManager.getDefaultBackWorker());
					}
					CanvasWrapper.display(sw);
				}
				// False is returned after a screen is displayed here (and after the update
				// dialog); true is returned where a toast or another activity handled the URL.
				return false;
			}
			
			
		});
	}
	
	/**
	 * A page with no content gives a null parser, so skip throws and is caught, like any parse
	 * error; callers then get an empty table, where every get returns null.
	 */
	public static Hashtable readJSON(String url){
		Hashtable jsonObject;
		try {
			// Parse the JSON file
			JSONParser parser = getResourceJSON(url);
			parser.skip('{');
			jsonObject = parser.parseObject();
		} catch (Throwable e) {
			jsonObject = new Hashtable();
		}
		
		return jsonObject;
	}

	/**
	 * Web URLs, URLs in the resource index and Yum Sing URLs (built locally) always count as
	 * present; any other URL counts only if its resource has been stored.
	 */
	private static synchronized boolean haveContent(String url){

			
			if (!url.startsWith("http")){
				if (!ResourceManager.getResourceIndex().exist(url)){

					if(url.indexOf(YumSingCategoriesModel.getYumSingAppUrl())!=-1){ // IS NON TEXT PAGES. created locally as list = List of categories/category AND detail view = coupon detail
						return true;
					}
					
					String resURL = ResourceManager.getResourceURL(url);
					if (!StorageManager.haveResource(resURL)){

						return false;
					}
				}
			}
			return true;

	}
	
	private static JSONParser getResourceJSON(String url){
		JSONParser result = null;
			// Returns null when the content is absent, which readJSON turns into an empty table.
			if (haveContent(url)){
				result = ResourceManager.getResource(url).getResourceJSON(url);
			}
			return result;
	}
	
	/**
	 * Specific worker that makes sure that it will update the screen.
	 */
	static class CountryWorker extends Worker{
		HeaderWidget header;
		LabelWidget countryLanguage;
		LanguageWidget languageWidget;
		LabelWidget checkUpdates;
		ButtonWidget checkNow;
		ButtonWidget mainMenu;

		/**
		 * Holds the settings widgets so that run can relabel them once a country is chosen.
		 */
		public CountryWorker(HeaderWidget header, LabelWidget countryLanguage, LanguageWidget languageWidget, LabelWidget checkUpdates, ButtonWidget checkNow, ButtonWidget mainMenu){
			this.header = header;
			this.countryLanguage = countryLanguage;
			this.languageWidget = languageWidget;
			this.checkUpdates = checkUpdates;
			this.checkNow = checkNow;
			this.mainMenu = mainMenu;
		}

		@Override
		public void onCompletion() {}
		
		public void run() throws Throwable{
			// The empty-URL placeholder option of the first setup is ignored.
			if (!languageWidget.getValue().equals("")){
				// The option text is expected to hold " -"; the part before it is stored as the
				// country, e.g. "Hong Kong - English" gives "Hong Kong".
				String languageSelected = languageWidget.options[languageWidget.getSelected()][1];
				CustomPreferences.setCountryURL(languageWidget.getValue(), languageSelected.substring(0, languageSelected.indexOf(" -")));
						
				EasyTracker.getTracker().sendEvent("region_language_selection", "change_selection", languageSelected, null);

				// After setCountryURL may have switched language, every label and button on the
				// settings screen is given the new text and the default font.
				countryLanguage.setFont(FontManager.getDefaultFont());
				countryLanguage.setText(L10n.__(L10nKeys.SET_COUNTRY_LANGUAGE));
				languageWidget.setFont(FontManager.getDefaultFont());
				checkUpdates.setFont(FontManager.getDefaultFont());
				checkUpdates.setText(L10n.__(L10nKeys.SET_CHECK_UPDATES));
				checkNow.setFont(FontManager.getDefaultFont());
				checkNow.setText(L10n.__(L10nKeys.SET_CHECK_NOW));
				mainMenu.setFont(FontManager.getDefaultFont());
				mainMenu.setText(L10n.__(L10nKeys.CMD_BACK_APP));
				// Make sure to update the menu
				CanvasWrapper.forceUpdateMenu();
				CanvasWrapper.forceRepaint();
			}
		}
	}

	/**
	 * Caches a full-size background image and a separator gradient, rebuilding both only when the
	 * size changes.
	 */
	private static class CustomWidgetBackground implements WidgetBackground{

		protected XSImage background;
		protected XSImage separator;
		
		int width;
		int height;
		
		
		public CustomWidgetBackground(){
			
		}
		
		public void paintBackground(XSGraphics graphics, Widget container){
			// The image is built lazily on the first paint, from the container's size.
			if (this.background == null){
				resizeWidget(container.getWidth(), container.getHeight());
			}
			UtilityHelper.drawImage(graphics, this.background, 0, 0, XSGraphics.TOP | XSGraphics.LEFT);
		}
		
		/**
		 * The solid variant ignores scrollY and draws the same fixed image.
		 */
		public void paintBackgroundSolid(XSGraphics graphics, ScrollerWidget container, int scrollY){
			paintBackground(graphics, container);
		}
		
		public void paintSeparator(XSGraphics graphics, int x, int y, Widget container){
			if (this.separator != null){
				// The separator is drawn centred vertically on y.
				UtilityHelper.drawImage(graphics, this.separator, x, y - this.separator.getHeight() / 2, XSGraphics.TOP | XSGraphics.LEFT);
			}
		}

		public synchronized void resizeWidget(int width, int height){
			
			// The canvas height is used instead of the requested height
			int sizeh =  CanvasWrapper.getSizeHeight();
			// Because the requested height is replaced, containers of different heights share one
			// image sized to the canvas.
			height = sizeh;

			if (this.width != width || this.height != height){
				this.width = width;
				this.height = height;
				// The old image is dropped before the new one is allocated.
				background = null;
				System.gc();
				
				// The separator is rebuilt only when missing or when the canvas width has changed.
				if (separator == null || this.separator.getWidth() != CanvasWrapper.getSizeWidth()){
					int scale = 1;
					int sizeMin = CanvasWrapper.getSizeMin();
					
					// Devices whose smaller side is 320 or more use scale 2: 480x800 gives 2,
					// 240x320 gives 2, 240x240 gives 1.
					if (sizeMin >= 320){
						scale = 2;
					}
	
					// The gradient is built at a third of the width and then extended to the full
					// canvas width.
					separator = UtilityHelper.createImageGradientV(CanvasWrapper.getSizeWidth() / 3, scale, ColorConstants.CUSTOM_WIDGET_BACKGROUND_COLOR1, ColorConstants.CUSTOM_WIDGET_BACKGROUND_COLOR2);
					
					separator = UtilityHelper.extendImageGradientRightH(CanvasWrapper.getSizeWidth(), separator);
				}
				
				try{
					background = XSImage.createImage(width, height);

					Bitmap d = BitmapFactory.decodeResource(MainActivity.getInstance().getResources(), R.drawable.bg_portrait);
					XSImage bg = new XSImage(Image.createImage(d, false));
					
					XSGraphics g = background.getGraphics();
					// The image is first filled with a solid colour, then the drawable, scaled to
					// width by height, is drawn over it.
					g.setColor(0xcedfe9);
					g.fillRect(0, 0, width, height);
					bg.setBitmap(Bitmap.createScaledBitmap(bg.getBitmap(), width, height, false));
					UtilityHelper.drawImage(g, bg, 0, 0, 0);
				}catch(Throwable t){
					// The size is forgotten, so the next resize builds the background again.
					this.width = 0;
				}
			}
		}
		
		synchronized public void reset(){
			// Also locks the canvas view, so the fields are not cleared while it holds that lock;
			// with the sizes at zero and the image gone, the next paint rebuilds everything.
			synchronized (CanvasView.getInstance()) {

				width = 0;
				height = 0;
				background = null;
				separator = null;
			}
		}
		
	}
}
