/*
 * Shows one list row that fetches a resource the first time it is activated and opens its URL on
 * later activations. resize sets the row height and loads the shared icons and focus backgrounds.
 * paint lays out a left image, a right status marker and the text between them. processEvent
 * passes fire-key releases and clicks to runWorkerHelper. The downloading and downloaded flags are
 * the shared state: runWorkerHelper sets downloading, and the inner Downloader clears it and sets
 * downloaded once non-empty data is saved.
 */
package xs2.custom;

import xs2.App;
import xs2.AppBase;
import xs2.CanvasWrapper;
import xs2.InputManager;
import xs2.URLManager;
import xs2.async.DownloadWorker;
import xs2.fonts.FontBase;
import xs2.fonts.FontManager;
import xs2.fonts.TextHelper;
import xs2.platform.XSGraphics;
import xs2.platform.XSImage;
import xs2.utils.StorageManager;
import xs2.utils.UtilityHelper;
import xs2.widgets.FocusableWidget;
import xs2.widgets.LoadingWidget;
import xs2.worker.Worker;
import xs2.worker.WorkerManager;

public class DownloadItem extends FocusableWidget
{
  /**
   * Focus backgrounds shared by every row, bg1 for focus and bg2 for pressed; resize rebuilds them
   * only when they are too small.
   */
  static XSImage bg1 = null;
  static XSImage bg2 = null;
  
  protected static XSImage imgArrow;
  protected static XSImage imgDownload; 
  protected static XSImage imgRArrow;
  
  protected boolean downloading = false;
  protected boolean downloaded = false;
  
  /**
   * One spinner shared by all rows, created on the first paint of a downloading row and resized to
   * that row's height each time.
   */
  static LoadingWidget loadingWidget;
  
  protected String url;
  protected String imgName;
  
  protected XSImage img;
  protected TextHelper textHelper;
  
  public DownloadItem(String text, String url, String imgName)
  {
    this.url = url;
    this.imgName = imgName;
    
    if (imgName != null)
    {
      try { img = AppBase.getImageReader().getResourceImage("/img/" + imgName); } catch(Throwable th) {}
    }
    
    init();

    textHelper = new TextHelper(font, text);
  }
  
  public String getLabel()
  {
    return textHelper.getText();
  }
  
  public String getURL() 
  {
    return url;
  }
  
  public void setFont(FontBase f)
  {
    textHelper.setFont(f);
  }

  public void paint(XSGraphics g) 
  {
    if (focused)
    {
      XSImage bg = bg1;

      backgroundColor = 0xFFE8E8E8;
      if (pressed) 
      {
        bg = bg2;
        backgroundColor = 0xFFA8A8A8;
      }
      
      g.setColor(backgroundColor);

      g.drawImage(x, y, width, height, bg, 0, 0);
    }
    else
    {
      backgroundColor = 0xFFFFFFFF;
    }
    
    // The margin is half the default font height, so a 20 px font gives m = 10. Each left icon
    // then moves tx right by its width plus m; a 32 px image moves it 42 px and takes 42 px from
    // tw.
    int m = FontManager.getDefaultFont().getHeight()/2;
    
    textHelper.setColors(0xFF000000, backgroundColor);

    int tw = width - m*2;
    int tx = x + m;
    
    if (img != null)
    {
      UtilityHelper.drawImage(g, img, tx, y + (height - img.getHeight())/2, XSGraphics.TOP | XSGraphics.LEFT);

      tx += img.getWidth() + m;
      tw -= img.getWidth() + m;
    }
    else if (imgArrow != null)
    {
      UtilityHelper.drawImage(g, imgArrow, tx, y + (height - imgArrow.getHeight())/2, XSGraphics.TOP | XSGraphics.LEFT);
      
      tx += imgArrow.getWidth() + m;
      tw -= imgArrow.getWidth() + m;
    }
    
    // The right marker is the spinner while downloading, rarrow once downloaded, and the download
    // icon before any attempt. Whichever is shown, the text loses that icon's width plus a margin.
    if (imgDownload != null)
    {
      int dw = imgDownload.getWidth();
      
      if (downloading)
      {
        if (loadingWidget == null)
          loadingWidget = new LoadingWidget();
        
        loadingWidget.resize(height, height);
        loadingWidget.update(width - m - (height+dw)/2, y);
        loadingWidget.paint(g);
      }
      else if (downloaded)
      {    
        if (imgRArrow != null)
          UtilityHelper.drawImage(g, imgRArrow, width - m - dw, y + (height - imgRArrow.getHeight())/2, XSGraphics.TOP | XSGraphics.LEFT);
      }
      else
      {
        UtilityHelper.drawImage(g, imgDownload, width - m - dw, y + (height - imgDownload.getHeight())/2, XSGraphics.TOP | XSGraphics.LEFT);
      }
      
      tw -= m + dw;
    }
    
    textHelper.draw(g, tx, y, tw, height, 2);
      
    // Cleared after every paint, so the pressed look lasts one frame unless processEvent sets it
    // again.
    pressed = false;
  }
  
  protected void runWorkerHelper()
  {
    // A first activation only starts the download. While it runs, further activations do nothing,
    // because downloading blocks this branch and downloaded is still false.
    if (downloaded == false && downloading == false)
    {
      WorkerManager.enqueue(getDownloadWorker(url), this, dataIndex);
      
      downloading = true;
      
      CanvasWrapper.setTimer(50);
    }
    
    // After a successful download the row acts as a link. It stores this url against the current
    // URL in BreadCrumbs, where the favourites screen reads it back with getFocused. A BreadCrumbs
    // failure is ignored so the page still opens.
    if (downloaded)
    {
      try
      {
        String currentURL = URLManager.getCurrentURL();
        BreadCrumbs.setFocused(currentURL, url);
      }
      catch(Throwable th) {}
      
      WorkerManager.enqueueWithAnimation(URLManager.getURLWorker(url), this, dataIndex);
    }
  }
  
  public void resize(int w, int h) 
  {
    // Layout is redone only when the width changes, and h is ignored. The height is two margins
    // plus two text lines, raised to the image height plus two margins: m = 10 with a 20 px font
    // gives 60, and a 50 px image lifts it to 70.
    if (width != w)
    {
      width = w;

      int m = FontManager.getDefaultFont().getHeight()/2;
      
      height = m*2 + textHelper.getFont().getHeight()*2;
      
      if (img != null)
      {
        int hh = img.getHeight() + m*2;
        
        if (height < hh)
          height = hh;
      }
  
      // The gradients are 1.5 times the row height so taller rows can reuse them. Both ends of
      // each gradient use one colour, giving a flat tint; bg2 has the stronger alpha.
      if (bg1 == null || bg1.getWidth() < width || bg1.getHeight() < height)
      {
        bg1 = bg2 = null;

        bg1 = UtilityHelper.createImageGradientH(width, height * 3/2, 0x38CC0000, 0x38CC0000);
        bg2 = UtilityHelper.createImageGradientH(width, height * 3/2, 0x78CC0000, 0x78CC0000);
      }

      if (imgArrow == null)
      {
        imgArrow = App.getImageReader().getResourceImage("/img/arrow.png");
        imgRArrow = App.getImageReader().getResourceImage("/img/rarrow.png");
        imgDownload = App.getImageReader().getResourceImage("/img/download.png");
      }
    }
  }
  
  public void processEvent(Object msg, Object data)
  {
    if (!enabled) return;
    
    if ("key".equals(msg))
    {
      int st = InputManager.getInstance().getKeyStateBits();
      // The row shows as pressed while the fire key is held, and the action runs on its release.
      pressed = (st & InputManager.FIRE_PRESSED) != 0;
      
      st = InputManager.getInstance().getKeyStateBitsReleased();
      if ((st & InputManager.FIRE_PRESSED) != 0)
      {
        runWorkerHelper();
      }
    }      
    else if ("click".equals(msg))
    {
      runWorkerHelper();
      
      pressed = true;
    }
    else if ("pressed".equals(msg) || "dragged".equals(msg))
    {
      pressed = true;
    }
  }
  
  private Worker getDownloadWorker(String url) 
  {
    // The worker key adds StorageManager.DOWNLOAD_PREFIX, while the data is saved under the plain
    // mapped URL.
    String resourceURL = ResourceManager.getResourceURL(url);

    
    return new Downloader(resourceURL, this);
  }
  
  protected class Downloader extends DownloadWorker 
  {
    String resourceURL;
    
    public Downloader(String resourceURL, Object recipient) 
    {
      super(StorageManager.DOWNLOAD_PREFIX + resourceURL, recipient);
      
      this.resourceURL = resourceURL;
      
      showAnimatedProgress(false);
    }

    public void notifyDownloaded()
    {
      downloading = false;
    }
    
    public void processDownloaded(byte[] b, int size) 
    {
      // Null or empty data leaves downloaded false, so once downloading is cleared the next
      // activation tries again.
      if (b != null && size > 0) 
      {
        StorageManager.saveResource(resourceURL, b, 0, size);
        
        downloaded = true;
      }
    }
  }
}
