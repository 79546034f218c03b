package xs2.custom;

import java.util.Vector;

import xs2.App;
import xs2.CanvasWrapper;
import xs2.CommandURL;
import xs2.InputManager;
import xs2.L10nKeys;
import xs2.URLController;
import xs2.URLManager;
import xs2.fonts.FontBase;
import xs2.fonts.FontManager;
import xs2.platform.XSGraphics;
import xs2.platform.XSImage;
import xs2.utils.Debug;
import xs2.utils.ResourceReader;
import xs2.utils.UtilityHelper;
import xs2.widgets.Widget;
import xs2.worker.WorkerManager;

public class Splash extends Widget implements L10nKeys
{
    FontBase font = null;
    String cprght1 = __(CPRGHT_KA1);
    String cprght2 = __(CPRGHT_KA2);
    String cprght = cprght1 + " " + cprght2;
    /**
     * Construction time, used by paint for the three-second timeout.
     */
    long startTime = System.currentTimeMillis();


    XSImage spl_ftr;
    XSImage spl_bg;
    XSImage spl_banner;
    int footerWidth;

    /**********************************************************************************************/

    public static void registerURL()
    {
        // URLs starting with "splash:" get priority 100 and all others 0. Handling one just
        // displays a new splash, and its menu offers only Exit.
        URLManager.registerController(new URLController() {
            public int queryPriority(String url)
            {
                return url.startsWith("splash:") ? 100 : 0;
            }

            public boolean processURL(String url, boolean isBack)
            {
                CanvasWrapper.display(new Splash());
                return false;
            }

            public void menuURL(Vector menu, Widget widget, String url) 
            {
                menu.addElement(CommandURL.get(CMD_EXIT, "exit:"));
            }
        });
    }

    /**********************************************************************************************/


    public void paint(XSGraphics g)
    {
        // paint needs the images and font that resize sets. If any is missing, the exception is
        // logged and drawing stops there, but the timeout check below still runs.
        try
        {
            // A background taller than the widget is centred vertically with a negative offset; a
            // shorter one stays at the top.
            int bgy = (height - spl_bg.getHeight()) / 2;
            if (bgy > 0)
            {
                bgy = 0;
            }
            UtilityHelper.drawImage(g, spl_bg, (width - spl_bg.getWidth()) / 2, bgy, XSGraphics.TOP | XSGraphics.LEFT);
            int y = height;
            UtilityHelper.drawImage(g, spl_ftr, 0, height - spl_ftr.getHeight(), XSGraphics.TOP | XSGraphics.LEFT);
            y -= spl_banner.getHeight() * 3 / 2;
            
            int footerHeight = spl_ftr.getHeight();

            int tmpY = y;

            if (width > height) {
                int separator = font.getHeight() / 2;
                int w = font.stringWidth(cprght);

                font.setColors(0xff000000, 0xffffffff);
                if (w < width - footerWidth) {
                    font.drawString(g, cprght, separator, height - footerHeight + (footerHeight - font.getHeight()) / 2);
                } else {
                    int y1 = height - footerHeight + (footerHeight - font.getHeight() * 2) / 2;
                    font.drawString(g, cprght2, separator, y1);
                    font.drawString(g, cprght1, separator, font.getHeight() + y1);
                }

                // The landscape banner sits at the left edge, about halfway down the area above
                // the footer.
                tmpY = (height - footerHeight + spl_banner.getHeight() / 2) / 2;
                UtilityHelper.drawImage(g, spl_banner, 0, tmpY, XSGraphics.TOP | XSGraphics.LEFT);
            } else {
                int w = font.stringWidth(cprght);

                font.setColors(0xff101010, 0xff50626d);
                font.drawString(g, cprght, (width - w) / 2 + 1, y + 1);
                font.setColors(0xffffffff, 0xff50626d);
                font.drawString(g, cprght, (width - w) / 2, y);

                // The portrait banner goes two and a half font heights above the text, raised by a
                // further three quarters of its own height.
                tmpY -= font.getHeight() * 5 / 2;
                UtilityHelper.drawImage(g, spl_banner, (width - spl_banner.getWidth()) / 2, tmpY - (spl_banner.getHeight() * 3 / 4) , XSGraphics.TOP | XSGraphics.LEFT);
            }
        }
        catch (Throwable t)
        {
            Debug.debugThrowable("spl", t);
        }
        // The timeout is checked only when paint runs, so navigation waits for a repaint after the
        // three seconds.
        if (System.currentTimeMillis() - startTime >= 3000)
        {
            processEvent(null, null);
        }
    }

    public void processEvent(Object o, Object src)
    {
        // Accepts the timeout call (null), a "key" event with released key bits, or a "pressed"
        // event. Clearing enabled turns later events into no-ops, so navigation is enqueued only
        // once.
        if (enabled && (o == null || ("key".equals(o) && InputManager.getInstance().getKeyStateBitsReleased() != 0) || "pressed".equals(o)))
        {
            enabled = false;

            String url = "/";
            // Goes to "setup0:" when that is the stored country URL, and to the root "/"
            // otherwise.
            if (CustomPreferences.instance.currentCountryURL.equals("setup0:"))
            {
                url = "setup0:";
            }

            WorkerManager.enqueueWithAnimation(URLManager.getURLWorker(url, true));
        }
    }
    
    public void resize(int width, int height)
    {
        // Images are reloaded only when the size changes, so repeated calls with the same size do
        // nothing.
        if (width != this.width || height != this.height) 
		{
			this.width = width;
			this.height = height;
			
			ResourceReader reader = App.getImageReader();
			
            try {
                spl_bg = reader.getResourceImage("/img/spl_bg.jpg");
                spl_bg.getResizedBitmap(height, width);
    
                spl_ftr = reader.getResourceImage("/img/spl_ftr.png");
                // The original width is captured before the footer is extended to the full widget
                // width.
                footerWidth = spl_ftr.getWidth();
    
                spl_ftr = UtilityHelper.extendImageGradientRightH(width, spl_ftr);
    
                font = FontManager.getSmallRegularFont();
    
                spl_banner = reader.getResourceImage("/img/spl_banner.png");
                // In landscape the banner is extended to the widget width with the left-gradient
                // helper; in portrait a different gradient helper is used.
                if(width > height)
                {
                    spl_banner = UtilityHelper.extendImageGradientLeftH(width, spl_banner);
                }
                else
                {
                    spl_banner = UtilityHelper.extendImageGradientH(width, spl_banner);
                }
            } catch (Throwable t) {
                Debug.debugThrowable("spl", t);
            }
    	}
    }
}
