/*
 * Shows a non-focusable row that starts downloading its URL as soon as it is first laid out, then
 * marks it done. resize sizes the row, loads the shared icons and enqueues the download once. The
 * inner Downloader clears downloading, saves non-empty data through StorageManager and sets
 * downloaded. UpdaterManager.activeDownloadItems goes up in the constructor and down when the
 * download ends, so it counts rows still pending.
 */
package xs2.custom;

import xs2.App;
import xs2.CanvasWrapper;
import xs2.async.DownloadWorker;
import xs2.fonts.FontBase;
import xs2.fonts.FontManager;
import xs2.fonts.TextHelper;
import xs2.platform.XSGraphics;
import xs2.platform.XSImage;
import xs2.utils.StorageManager;
import xs2.utils.UtilityHelper;
import xs2.widgets.LoadingWidget;
import xs2.widgets.ScrollerWidget;
import xs2.widgets.Widget;
import xs2.worker.Worker;
import xs2.worker.WorkerManager;

public class DownloadUpdateItem extends Widget
{
  static XSImage bg1 = null;
  static XSImage bg2 = null;
  
  protected static XSImage imgArrow;
  protected static XSImage imgRArrow;
  
  protected boolean downloading = false;
  protected boolean downloaded = false;
  
  static LoadingWidget loadingWidget;
  
  protected String url;
  
  protected TextHelper textHelper;
  
  public DownloadUpdateItem(String text, String url)
  {
    this.url = url;
    
    UpdaterManager.activeDownloadItems++;
    
    textHelper = new TextHelper(FontManager.getDefaultFont(), text);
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
    // The background is always white; this row has no focus or pressed look.
    int backgroundColor = 0xFFFFFFFF;
    
    int m = FontManager.getDefaultFont().getHeight()/2;
    
    textHelper.setColors(0xFF000000, backgroundColor);

    int tw = width - m*2;
    int tx = x + m;
    
    if (imgArrow != null)
    {
      UtilityHelper.drawImage(g, imgArrow, tx, y + (height - imgArrow.getHeight())/2, XSGraphics.TOP | XSGraphics.LEFT);
      
      tx += imgArrow.getWidth() + m;
      tw -= imgArrow.getWidth() + m;
    }
    
    // The right marker is the spinner while downloading, the done icon once the data is saved, and
    // nothing otherwise. The text gives up that space in every case.
    if (imgRArrow != null)
    {
      int dw = imgRArrow.getWidth();
      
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
      
      tw -= m + dw;
    }
    
    textHelper.draw(g, tx, y, tw, height, 2);
  }
  
  public void resize(int w, int h) 
  {
    if (width != w)
    {
      width = w;

      int m = FontManager.getDefaultFont().getHeight()/2;
      
      height = m*2 + textHelper.getFont().getHeight()*2;

      if (bg1 == null || bg1.getWidth() < width || bg1.getHeight() < height)
      {
        bg1 = bg2 = null;

        bg1 = UtilityHelper.createImageGradientH(width, height * 3/2, 0x38CC0000, 0x38CC0000);
        bg2 = UtilityHelper.createImageGradientH(width, height * 3/2, 0x78CC0000, 0x78CC0000);
      }
    

      if (imgArrow == null)
      {
        imgArrow = App.getImageReader().getResourceImage("/img/arrow.png");
        imgRArrow = App.getImageReader().getResourceImage("/img/done.png");
      }
      
      // The download starts from resize, so a row that is never laid out never fetches. The two
      // flags keep a later width change from starting it a second time.
      if (downloaded == false && downloading == false)
      {
        WorkerManager.enqueue(getDownloadWorker(url), this, dataIndex);
        
        downloading = true;
        
        CanvasWrapper.setTimer(50);
      }
    }
  }
  
  public void processEvent(Object msg, Object data)
  {
  }
  
  private Worker getDownloadWorker(String url) 
  {
    // The url is passed to the worker unchanged; StorageManager.DOWNLOAD_PREFIX is added only to
    // the worker key.
    return new Downloader(url, this);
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
      
      UpdaterManager.activeDownloadItems--;
      
      // When the parent is a ScrollerWidget, the list scrolls by this row's height each time a
      // download ends. Any other parent makes the cast throw, and that is ignored.
      try
      {
        ((ScrollerWidget)parent).requestScrollingPixels(getHeight());
      }
      catch(Throwable th) {}
    }
    
    public void processDownloaded(byte[] b, int size) 
    {
      // Null or empty data leaves downloaded false, so the row ends with no marker.
      if (b != null && size > 0) 
      {
        StorageManager.saveResource(resourceURL, b, 0, size);
        
        downloaded = true;
      }
    }
  }
}
