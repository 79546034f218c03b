/*
 * Base class for URL handlers. URLManager gives each URL to the registered controller with the
 * highest queryPriority through processURL, and menuURL supplies default back and exit entries.
 */
package xs2;

import java.util.Vector;

import xs2.widgets.Widget;

public abstract class URLController {
	
	public abstract int queryPriority(String url);
	
	public abstract boolean processURL(String url, boolean fBack);
	
	public void menuURL(Vector menu, Widget currentWidget, String url) {
		if(URLManager.hasBack()) {
			menu.addElement(CommandURL.get(L10nKeys.CMD_BACK, "back:"));
		}
		menu.addElement(CommandURL.get(L10nKeys.CMD_EXIT, "exit:"));
	}
}
