/*
 * Turns image names into XSImage objects and caches them in a static Hashtable keyed by the
 * resolved name. Relative names are first prefixed with the current URL. Names starting with
 * "http:" get a placeholder image right away, with the default image centred on it, and an
 * XSImageRequest is queued; when it completes, it paints the downloaded image over the placeholder
 * and forces a repaint. Other names are loaded as resources. createInstance must run before
 * getImage, because it sets the instance, the cache and defaultImage.
 */
package xs2.async;

import java.util.Hashtable;

import xs2.AppBase;
import xs2.CanvasWrapper;
import xs2.URLManager;
import xs2.platform.XSGraphics;
import xs2.platform.XSImage;
import xs2.utils.Debug;
import xs2.worker.WorkerManager;

public class ImageDownloader
{

  /** Hand over requests for images to this class*/
  private static ImageDownloader instance;

  public static XSImage defaultImage = null;

  public static void createInstance()
  {
    instance = new ImageDownloader();
  }

  public static ImageDownloader getInstance()
  {
    return instance;
  }

  /** In-Memory image cache for instant storage, do not persist */
  private static Hashtable imageCache = null;

  private ImageDownloader()
  {
    instance = this;

    imageCache = new Hashtable(20);
    // The default image is the fallback for empty names, the placeholder content, and the source
    // of the default size.
    defaultImage = AppBase.getImageReader().getResourceImage("/img/dummy.png");
  }

  public static void reset()
  {
    if (imageCache != null)
    {
      imageCache.clear();
    }
  }

  public static XSImage getImage(String imgName)
  {
    return getImage(imgName, defaultImage.getHeight(), defaultImage.getHeight());
  }

  public static XSImage getImage(String imgName, int width, int height)
  {
    XSImage img = null;
    try
    {
      // An empty name returns the default image, which is not cached.
      if (imgName == null || "".equals(imgName))
      {
        img = defaultImage;
      } else
      {
        if (!imgName.startsWith("/") && !imgName.startsWith("http:"))
        {
          imgName = URLManager.getCurrentURL() + imgName;
        }
        // A download placeholder is cached at once, so later calls get the same object that the
        // finished download draws into.
        img = (XSImage) imageCache.get(imgName);
        if (img == null)
        {
          if (imgName.startsWith("http:"))
          {
            img = instance.downloadImage(imgName, width, height);
          } else
          {
            img = AppBase.getImageReader().getResourceImage(imgName);
          }
          if (img != null)
          {
            imageCache.put(imgName, img);
          }
        }
      }
    } catch (Exception e)
    {
      Debug.debugThrowable("TA.gI", e);
      // Any failure during lookup makes the caller get null.
      img = null;
    }

    return img;
  }

  private XSImage downloadImage(String url, int width, int height)
  {
    XSImage mutable = null;
    try
    {
      // The default image is centred: a 40-pixel placeholder with a 16-pixel default image draws
      // it at offset 12.
      mutable = XSImage.createImage(width, height);
      XSGraphics g = mutable.getGraphics();
      g.drawImage(defaultImage, (width - defaultImage.getWidth()) / 2, (height - defaultImage.getHeight())
          / 2, XSGraphics.TOP | XSGraphics.LEFT);
    } catch (Throwable e)
    {
    }
    // If the placeholder can't be made, nothing is queued, and null returns uncached.
    if (mutable != null)
    {
      WorkerManager.enqueue(new XSImageRequest(url, mutable));
    }

    return mutable;
  }

  public static String getDefaultDimensions()
  {
    StringBuffer sb = new StringBuffer();
    // Builds a square size string from the height; height 16 gives "16x16".
    sb.append(defaultImage.getHeight());
    sb.append('x');
    sb.append(defaultImage.getHeight());
    return sb.toString();
  }

  public static int getDefaultSize()
  {
    return defaultImage.getHeight();
  }

  private static class XSImageRequest extends DownloadWorker
  {

    public XSImageRequest(String url, XSImage to)
    {
      super(url, to);
    }

    public void notifyDownloaded()
    {
      try
      {
        // If decoding failed or the request was cancelled, a reference here is null; the throwable
        // is caught and the repaint still runs.
        XSImage imgDst = (XSImage) recipientObject;
        XSImage imgSrc = (XSImage) receivedData;
        XSGraphics g = imgDst.getGraphics();
        g.drawImage(imgSrc, (imgDst.getWidth() - imgSrc.getWidth()) / 2,
            (imgDst.getHeight() - imgSrc.getHeight()) / 2,
            XSGraphics.TOP | XSGraphics.LEFT);
        receivedData = null;
        recipientObject = null;
      } catch (Throwable t)
      {
      }
      CanvasWrapper.forceRepaint();
    }

    public void processDownloaded(byte[] u, int length)
    {
      try
      {
        // A decode failure leaves receivedData null.
        receivedData = XSImage.createImage(u, 0, length);
      } catch (Throwable t)
      {
      }
    }

  }
}
