/*
 * Loads resources through MainActivity and forwards platform requests to the AppBase instance.
 */
package xs2;

import com.ixtafen.kamobile.MainActivity;

import java.io.InputStream;

public class PlatformHelper {
	public InputStream getResourceAsStream(String res) {
		return MainActivity.getResourceAsStream(res);
	}

	public boolean platformRequest(String url) {
		boolean ret = false;
		try {
			// Any Throwable is swallowed, so a failed request returns false.
			ret = AppBase.getInstance().platformRequest(url);
		} catch (Throwable t) {
		}
		return ret;
	}
}
