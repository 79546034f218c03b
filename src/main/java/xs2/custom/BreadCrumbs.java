/*
 * A static map from a page URL to the URL that was last focused on that page.
 */
package xs2.custom;

import java.util.Hashtable;

public class BreadCrumbs {

	private static Hashtable viewStates = new Hashtable();
	
	public static void setFocused(String url, String selectedURL){
		viewStates.put(url, selectedURL);
	}
	
	public static String getFocused(String url){
		String res = null;
		try{
			res = (String)viewStates.get(url);
		}catch(Throwable t){
			
		}
		
		// A URL that was never recorded gives an empty string, not null.
		if (res == null)
			res = "";
		
		return res;
	}
}
