/*
 * Builds the Android options menu for the page at a given URL and turns the chosen item back into
 * navigation. getMenu rebuilds its items in a single group on each call. doAction maps an item id
 * to a URLManager.goURL call or, for exit, to the exit command stored in CommandManager.
 */
package xs2;

import android.view.Menu;
import android.view.MenuItem;

import xs2.custom.CustomPreferences;
import xs2.custom.FavouritesManager;
import xs2.utils.L10n;

public class MenuManager {

	public static final int MENU_ITENS_GROUP_ID	    = 0;

	public static final int MENU_ITEM_MAIN_MENU_ID  = 1;
	public static final int MENU_ITEM_ADD_FAV_ID	= 2;
	public static final int MENU_ITEM_REMOVE_FAV_ID	= 3;
	public static final int MENU_ITEM_FAVORITES_ID  = 4;
	public static final int MENU_ITEM_SETTINGS_ID   = 5;
	public static final int MENU_ITEM_EXIT_ID	    = 6;
	
	public static Menu getMenu(Menu menu, String url) {

		String current = CustomPreferences.instance.currentCountryURL;

		// Clearing the group first keeps repeated calls from stacking duplicate items.
		menu.removeGroup(MENU_ITENS_GROUP_ID);
		
		// url must not be null, because equals is called on it. The back-to-root item is left out
		// only on the root page itself.
		if(!url.equals("/")) {
			menu.add(MENU_ITENS_GROUP_ID, MENU_ITEM_MAIN_MENU_ID, 0, L10n.__(L10nKeys.CMD_BACK_APP)).setAlphabeticShortcut('m');   
			
		}	
		
		// Settings is left out only when url is exactly "setup" or "setup0:". The exit item is
		// always added, with order 4.
		if(!url.equals("setup") && !url.equals("setup0:")) {
			menu.add(MENU_ITENS_GROUP_ID, MENU_ITEM_SETTINGS_ID, 3,	L10n.__(L10nKeys.SET_SETTINGS)).setAlphabeticShortcut('s');
		}
		
		menu.add(MENU_ITENS_GROUP_ID, MENU_ITEM_EXIT_ID, 4, L10n.__(L10nKeys.CMD_EXIT)).setAlphabeticShortcut('e');
			
		return menu;
	}

	/* listener */
	public static boolean doAction(MenuItem item) {
		// Returns true for every id, including unknown ones, so the menu event is always reported
		// as handled.
		switch (item.getItemId()) {

		case MENU_ITEM_MAIN_MENU_ID:
			URLManager.goURL("/");
			break;
		case MENU_ITEM_ADD_FAV_ID:
			URLManager.goURL(CommandURL.getURL(L10nKeys.FAV_ADD_FAVOURITE));
			break;
		case MENU_ITEM_REMOVE_FAV_ID:
			URLManager.goURL(CommandURL.getURL(L10nKeys.CMD_DELETE));
			break;
		case MENU_ITEM_FAVORITES_ID:
			URLManager.goURL(FavouritesManager.PREFIX_FAVOURITES); 
			break;
		case MENU_ITEM_SETTINGS_ID:
			URLManager.goURL("setup:");
			break;
		case MENU_ITEM_EXIT_ID:
			CommandManager
					.setLastCommand(CommandManager.getCommandExit());
			break;

		default:
			// do nothing;
		}
		return true;
	}

}
