/*
 * A Platform that hands density handling to the Android Canvas and Bitmap APIs and reads the real
 * density from the activity's default display.
 */
package xs2.platform;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;

public class PlatformForResourcesGreaterThan15 implements Platform {
  @Override
  public void setDensity (Canvas canvas, int density) {
    canvas.setDensity(density);
  }

  @Override
  public int getDensity (Activity currentActivity) {
    int d;
    // With no activity there is no window to query, so it falls back to 160, the same value the
    // fixed-density variant reports.
    if (currentActivity == null) {
      d = 160;
    } else {
      DisplayMetrics metrics = new DisplayMetrics();
      currentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
      d = metrics.densityDpi;
    }
    return d;
  }

  @Override
  public int getScaledHeight (Bitmap bitmap, int density) {
    return bitmap.getScaledHeight(density);
  }

  @Override
  public int getScaledWidth (Bitmap bitmap, int density) {
    return bitmap.getScaledWidth(density);
  }

}
