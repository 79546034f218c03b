/*
 * Wraps an Image and exposes its size, pixels, graphics and bitmap, with static factories that
 * build new wrappers from pixel arrays, encoded bytes, a name or another XSImage. The scale and
 * resize methods replace the inner image's bitmap field with a transformed copy, so a Bitmap
 * fetched earlier through getBitmap may then be stale.
 */
package xs2.platform;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public class XSImage {
  protected Image img;

  public XSImage (Image i) {
    img = i;
  }

  public XSGraphics getGraphics () {
    return new XSGraphics(img.getGraphics());
  }

  public static XSImage createRGBImage (int[] rgb, int width, int height, boolean processAlpha) {
    return new XSImage(Image.createRGBImage(rgb, width, height, processAlpha));
  }

  public static XSImage createImage (int width, int height) {
    return new XSImage(Image.createImage(width, height));
  }

  public static XSImage createImage (byte[] imageData, int imageOffset, int imageLength) {
    return new XSImage(Image.createImage(imageData, imageOffset, imageLength));
  }

  public int getHeight () {
    return img.getHeight();
  }

  public int getWidth () {
    return img.getWidth();
  }

  public void getRGB (int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
    img.getRGB(rgbData, offset, scanlength, x, y, width, height);
  }

  public static XSImage createImage (String name) throws IOException {
    return new XSImage(Image.createImage(name));
  }

  public static XSImage createImage (XSImage source) {
    return new XSImage(Image.createImage(source.img));
  }

  public Bitmap getBitmap () {
    return img.getBitmap();
  }

  public void setBitmap (Bitmap newBitmap) {
    // Recycles the replaced bitmap, so callers must not use it afterwards; the image then owns
    // newBitmap.
    if (img.bitmap != null) {
      img.bitmap.recycle();
    }
    img.bitmap = newBitmap;
  }

  public void scale (float scale) {
    Bitmap bmp = getBitmap();

    Matrix m = new Matrix();
     m.postScale(scale, scale);

    // Example: a 200x100 bitmap with scale 0.5 becomes 100x50, with bilinear filtering on.
    this.img.bitmap = Bitmap.createBitmap(getBitmap(), 0, 0,
                                          bmp.getWidth(),
                                          bmp.getHeight(),
                                          m, true);
     // createBitmap may hand back the source itself (a factor of 1), which stays in use.
     if (this.img.bitmap != bmp) {
       bmp.recycle();
     }
  }
  
  /**
   * Takes the height before the width, and stores the resized bitmap in the image rather than
   * returning it.
   */
  public void getResizedBitmap(int newHeight, int newWidth) {
	  
	  int width = img.bitmap.getWidth();
	  int height = img.bitmap.getHeight();
	  
	  // Each axis gets its own factor, so the aspect ratio can change: resizing 200x100 to height
	  // 50 and width 150 gives scaleWidth 0.75 and scaleHeight 0.5.
	  float scaleWidth = ((float) newWidth) / width;
	  float scaleHeight = ((float) newHeight) / height;
  
	  // matrix de transformacao para o tamanho final
	  Matrix matrix = new Matrix();
	
	  // ajusta os tamanhos
	  matrix.postScale(scaleWidth, scaleHeight);
	
	  Bitmap resizedBitmap = Bitmap.createBitmap(img.bitmap, 0, 0, width, height, matrix, false);
	
	  img.bitmap = resizedBitmap;
	}
  
  
}
