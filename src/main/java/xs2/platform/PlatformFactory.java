/*
 * Returns a new Platform chosen from the SDK level: 3 or below gets PlatformForResources15.
 */
package xs2.platform;

import android.os.Build;

public class PlatformFactory {
  public static Platform getCurrentPlatform () {
    return Integer.parseInt(Build.VERSION.SDK) <= 3 ? new PlatformForResources15() : new PlatformForResourcesGreaterThan15();
  }

}
