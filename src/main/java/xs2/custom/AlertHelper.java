/*
 * Shows a Toast with the application context of the main activity; empty or null messages are
 * skipped.
 */
package xs2.custom;

import android.content.Context;
import android.widget.Toast;

import com.ixtafen.kamobile.MainActivity;

import xs2.utils.StringUtils;

public class AlertHelper {

	public static void showAlert (String  message){
		showAlert(message, Toast.LENGTH_SHORT);
	}
	
	public static void showAlert (String  message, int duration){
		// Nothing is shown for a null or empty message.
		if (!StringUtils.isNullOrEmpty(message)){
			Context c = MainActivity.getInstance().getApplicationContext();
			Toast t = Toast.makeText(c, message, duration);
			t.show();
		}
	}
}
