/*
 * Routes navigation requests to registered URLController objects and keeps the history stack used
 * for back navigation. goURL first reads the URL's JSON and sends some pages straight to
 * MainActivity screens. Command URLs such as map:, back:, back2app:, retry:, exit: and menu: are
 * handled inline. Any other URL goes to the controller chosen by bestController, and the result of
 * its processURL decides whether the URL is pushed. After each dispatch currentURL is
 * resynchronised with the stack top. All state is static and shared across the app.
 */
package xs2;

import android.os.Bundle;

import com.ixtafen.kamobile.MainActivity;
import com.ixtafen.kamobile.SegmentedPagesActivity;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import xs2.async.ImageDownloader;
import xs2.custom.ContentManager;
import xs2.utils.Debug;
import xs2.widgets.ExitConfirmationDialog;
import xs2.widgets.SystemMenuWidget;
import xs2.widgets.Widget;
import xs2.worker.Worker;

public class URLManager {

	private static boolean backPressed;
	
	/**
	 * Copy of isBack for the navigation in progress, which controllers can read while they process
	 * the URL.
	 */
	public static boolean goingBack = false;

	/**
	 * True only while a retry: reload is running; it is cleared again when dispatch ends.
	 */
	public static boolean cancelSliding = false;

	private static Vector urlControllers = new Vector(20);

	private static String currentURL = "/";

	private static Stack urlStack;
	
	/**
	 * The default stack is kept so that forceURLStack(null) can restore it after a swap.
	 */
	private static Stack defaultURLStack = urlStack = new Stack();

	/**
	 * One-entry cache for bestController. Emptying the checked URL forces the next lookup to
	 * rescan the controllers.
	 */
	private static String bestControllerLastCheckedURL = "";

	private static URLController bestControllerLastController = null;
	
	public static void registerController(URLController urlController) {
		urlControllers.addElement(urlController);
		bestControllerLastCheckedURL = "";
	}

	public static void reset() {
		urlStack.setSize(0);
		urlControllers.setSize(0);
		bestControllerLastCheckedURL = "";
	}

	public static boolean hasBack() {
		// The top entry is the current page, so a back target exists only when there are two or
		// more entries.
		return (urlStack.size() > 1);
	}
	
	public static boolean hasBack(boolean simulate) {
		// With simulate set, the test needs three entries instead of two.
		if(simulate) return (urlStack.size() > 2);
		else return (urlStack.size() > 1);
	}
	
	public static String getCurrentURL() {
		return currentURL;
	}

	public static Worker getDefaultBackWorker() {
       return new URLWorker("back:", false, false);
	}

	public static void goBack() {
		goBack(null);
	}
	
	private static void goBack(Worker worker) {
		// backPressed blocks repeated back presses until goURL clears it after navigating, or
		// until the popups are closed.
		if(!backPressed) {
			backPressed = true;
			if(CanvasWrapper.isAnyPopupShown()) {
				CanvasWrapper.destroyAllPopups();
				backPressed = false;
			} else {
				// Pops the current page and only peeks at the one below it; goURL with substitute
				// and isBack then leaves that page on top. Example: [/, a, b] pops b, goes to a
				// and ends as [/, a]. An empty stack falls back to "/".
				String back = "/";
				synchronized(URLManager.class) {
					if(urlStack.size() > 0) urlStack.pop();
					if(urlStack.size() > 0) back = (String) urlStack.lastElement();
				}
				goURL(back, true, true, worker);
			}
		}
	}

	public static void goURL(String url) {
		goURL(url, false);
	}

	public static void goURL(String url, boolean substituteCurrentURL) {
		goURL(url, substituteCurrentURL, false);
	}
	
	public static void goURL(String url, boolean substituteCurrentURL, boolean isBack) {
		goURL(url, substituteCurrentURL, isBack, null);
	}
	
	protected static void goURL(String url, boolean substituteCurrentURL, boolean isBack, Worker worker) {
		if(url != null) {
		    // json is dereferenced in every branch below, including map: and the command URLs, so
		    // readJSON must return a table for any URL passed here.
		    Hashtable json = ContentManager.readJSON(url);
		    // These pages open their own activities and return without touching the stack or the
		    // controllers.
		    if(url.endsWith("/hong_kong_lounges/")){
				String title = (String)json.get("title");
				MainActivity.getInstance().callSegmentedPageActivity(title, url, SegmentedPagesActivity.LOUNGES_PAGE);
			}
		    else if(url.endsWith("/business_class/") || url.endsWith("/new_business_class/")){
				String title = (String)json.get("title");
				MainActivity.getInstance().callBusinessClassActivity(title, url);
			}
		    else if(url.endsWith("/new_economy_class/")){
				String title = (String)json.get("title");
				MainActivity.getInstance().callBusinessClassActivity(title, url);
			}
		    else{
			    String style = (String)json.get("style");
				// On tab pages, two or more children open the tab screen. A single child whose
				// title (element 0) matches the page title opens its target (element 1) directly.
				// A page with no children falls through to normal handling.
				if(style!=null && style.equalsIgnoreCase("tabs")){
					Vector children = (Vector)json.get("children");
					String title = (String)json.get("title");
					if(children.size()>1){//call tab activity
						MainActivity.getInstance().callTabDetailsActivity(title, url);
						return;
					}
					else if(children.size()>0){
						//check kid if same with title
						Vector onlyChild = (Vector)children.get(0);
						String onlyChildTitle = (String)onlyChild.get(0);
						if(onlyChildTitle.equalsIgnoreCase(title)){
							MainActivity.getInstance().callDetailsActivity((String)onlyChild.get(1), title);
							return;
						}else
							MainActivity.getInstance().callTabDetailsActivity(title, url);
							return;
					}
				}

				// The expected form is map:lat,lon/name/address, with an optional slash after the
				// colon. Example: "map:/22.3,114.1/Pier/Road 1" gives name Pier, address Road 1,
				// lat 22.3 and lon 114.1. With only two parts, the second is the name. Any parse
				// error sends a null bundle to the map activity.
				if(url.startsWith("map:")){
					//callMapActivity
					Bundle bundle=null;
					try{
						//map:latlong/name/adress
						url = url.substring(4);
						if(url.startsWith("/"))
							url=url.substring(1);
						String[] urlSplit = url.split("/");
						String POI_name = "";
						String POI_address= "";
						if(urlSplit.length==2){
							POI_name = urlSplit[urlSplit.length-1];
						}
						else if(urlSplit.length==3){
							POI_name = urlSplit[urlSplit.length-2];
							POI_address= urlSplit[urlSplit.length-1]; 
						}
						urlSplit = urlSplit[0].split(",");
						double lat =  Double.parseDouble(urlSplit[0]);
						double lon =  Double.parseDouble(urlSplit[1]);
						bundle = new Bundle();
						bundle.putString("name", POI_name);
						bundle.putDouble("lat", lat);
						bundle.putDouble("lon", lon);
						bundle.putString("address", POI_address);
					}
					catch (Exception e) {
						bundle=null;
											
					}
					MainActivity.getInstance().callMapActivity(bundle);
				}
				else if(url.startsWith("cancel:")){
					if(CanvasWrapper.isAnyPopupShown()) {
						CanvasWrapper.destroyAllPopups();
					} else {
						goBack(worker);	
					}
				}
				else if(url.startsWith("back:")){
					
					if(CanvasWrapper.isAnyPopupShown()) {
						CanvasWrapper.destroyAllPopups();
					} else {
						goBack(worker);	
					}
				}
				else {
					if(url.startsWith("back2app:")) {
						// drop stacked web pages until an application URL is on top
						do {
							url = "/";
							if(urlStack.size() > 0) urlStack.pop();
							if(urlStack.size() > 0) url = (String) urlStack.lastElement();
						} while((urlStack.size() > 0) && url.startsWith("http"));
						isBack = true;
						substituteCurrentURL = true;
					}
					
					// Reloads the current page in place; substitute keeps the stack from growing.
					if("retry:".equals(url)) {
						url = currentURL;
						substituteCurrentURL = true;
						isBack = false;
						cancelSliding = true;
					}
					
					if(url.startsWith("exit:")) {
						ExitConfirmationDialog.showConfirmation();
					} else if(url.startsWith("exit_confirmed:")) {
						AppBase.quit();
					} else {
						// Going to the root clears the history, so "/" becomes the only entry.
						if((url.compareTo("/") == 0) && (url.length() > 0)) {
							urlStack.clear();
						}
						
						// The menu is built by the controller of the current page, not of "menu:".
						// It is shown only when no popup is open and at least one entry was added.
						if("menu:".equals(url)) {
							Vector menu = new Vector(8);
							URLController bestController = bestController(currentURL);
							if((bestController != null) && !CanvasWrapper.isAnyPopupShown()) {
								Widget w = null;
								try {w = CanvasWrapper.getCurrentScreen().getFocusedWidget();} catch(Throwable t) {}
								bestController.menuURL(menu, w, currentURL);
								if (menu.size() != 0)
									SystemMenuWidget.showMenu(menu);
							}
						} else {
							goingBack = isBack;
							
							ImageDownloader.reset();
							
							URLController bestController = bestController(url);
							
							// With no matching controller or a cancelled worker, nothing is
							// dispatched, but the flags at the end are still cleared.
							if((bestController != null) && ((worker == null) || (!worker.isCancelled()))) {
								CanvasWrapper.showAnimatedProgress();
								try {
									// Set before processURL so that the controller sees the new
									// URL through getCurrentURL.
									currentURL = url;
									boolean processed = bestController.processURL(url, isBack);
									// A false result leaves the stack to this code. The URL is
									// pushed unless it equals the top, and substitute replaces the
									// top instead of adding. Example: from [/, a], going to b
									// gives [/, a, b], or [/, b] with substitute; going to a again
									// changes nothing.
									if(!processed) {
										if((worker == null) || (!worker.isCancelled())) {
											try {
												// An empty stack yields "", so any non-empty URL is
												// pushed.
												currentURL = (String) urlStack.lastElement();
											} catch(Throwable t) {
												currentURL = "";
											}
											
											if(!url.equals(currentURL)) {
												if(substituteCurrentURL) {
													if(urlStack.size() > 0) urlStack.pop();
												}
												urlStack.push(url);	
											}
										}
									}
								} catch(Throwable t) {
									Debug.debugThrowable("UM.gU", t);
								}
								
								try {
									// Resyncs with the stack top. A controller that returns true
									// without pushing leaves currentURL on the previous page.
									currentURL = (String) urlStack.lastElement();
								} catch(Throwable t) {
									// an empty stack keeps the current URL
								}
								
								// A cancelled worker leaves the progress indicator and the menu
								// untouched.
								if((worker == null) || (!worker.isCancelled())) {
									CanvasWrapper.hideAnimatedProgress();
									CanvasWrapper.forceUpdateMenu();
								}
							}
							backPressed = false;
							cancelSliding = false;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Picks the controller with the highest queryPriority above zero. Ties keep the one registered
	 * earlier, and a priority of 100 ends the search. Example: priorities 50, 80, 80 choose the
	 * second controller. The result is cached per URL, and a null URL is rescanned on every call.
	 */
	public static synchronized URLController bestController(String url) {
		URLController bestController;
		if((url == null) || (!url.equals(bestControllerLastCheckedURL))) {
			bestController = null;
			int bestManagerPercentage = 0;
			for(int i = 0; i < urlControllers.size(); i++) {
				URLController um = (URLController) urlControllers.elementAt(i);
				int percentage = um.queryPriority(url);
				
				if(percentage > bestManagerPercentage) {
					bestManagerPercentage = percentage;
					bestController = um;
					
					if(percentage == 100) {
						break;
					}
				}
			}
			bestControllerLastController = bestController;
			bestControllerLastCheckedURL = url;
		} else {
			bestController = bestControllerLastController;
		}
		return bestController;
	}
	
	public static Worker getURLWorker(String url) {
		return new URLWorker(url, false, false);
	}

	public static Worker getURLWorker(String url, boolean substituteURL) {
		return new URLWorker(url, substituteURL, false);
	}
	
	public static Worker getURLWorker(String url, boolean substituteURL, boolean isBack) {
		return new URLWorker(url, substituteURL, isBack);
	}

	/**
	 * Replaces the top entry with url, or adds it when the stack is empty, without calling a
	 * controller.
	 */
	public static void forceCurrentURL(String url) {
		currentURL = url;
		if(urlStack.size() > 0) {
			urlStack.setElementAt(url, urlStack.size() - 1);
		} else {
			urlStack.addElement(url);
		}
	}
	
	/**
	 * Pushes url and makes it current without calling a controller, and marks the navigation as
	 * forward.
	 */
	public static void forcePushURL(String url) {
		goingBack = false;
		currentURL = url;
		urlStack.addElement(url);
	}

	public static void popLastURL() {
		if(urlStack.size() > 0) urlStack.pop();
	}
	
	/**
	 * Swaps in another history stack, or the default one for null. currentURL follows the new top
	 * and keeps its value if that stack is empty.
	 */
	public static void forceURLStack(Stack stack) {
		if(stack == null) {
			urlStack = defaultURLStack;
		} else {
			urlStack = stack;
		}
		try {currentURL = (String) urlStack.lastElement();} catch(Throwable t) {}
	}

}
