/*
 * A Platform that ignores density: setDensity does nothing, getDensity always reports 160, and the
 * scaled sizes are the bitmap's raw width and height, whatever density is passed.
 */
package xs2.platform;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

public class PlatformForResources15 implements Platform {
  @Override
  public void setDensity (Canvas canvas, int density) {
  }

  @Override
  public int getDensity (Activity activity) {
    return 160;
  }

  @Override
  public int getScaledHeight (Bitmap bitmap, int density) {
    return bitmap.getHeight();
  }

  @Override
  public int getScaledWidth (Bitmap bitmap, int density) {
    return bitmap.getWidth();
  }

}
