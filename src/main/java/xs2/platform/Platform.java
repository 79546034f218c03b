/*
 * Abstracts the density-related Canvas and Bitmap calls so callers use one interface whichever
 * implementation PlatformFactory selects.
 */
package xs2.platform;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

public interface Platform {
  public void setDensity (Canvas canvas, int density);

  public int getDensity (Activity activity);

  public int getScaledHeight (Bitmap bitmap, int density);

  public int getScaledWidth (Bitmap bitmap, int density);

}
