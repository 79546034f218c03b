/*
 * Draws a skinned vertical scrollbar from three images: a stretched background frame, a stretched
 * thumb frame, and a fixed-size grip image centred on the thumb. The constructor loads these into
 * static fields that every instance shares, and takes the bar width from the grip image.
 * drawScrollBar uses them whenever the content is taller than the view.
 */
package xs2.custom;

import xs2.App;
import xs2.CanvasWrapper;
import xs2.platform.XSGraphics;
import xs2.platform.XSImage;
import xs2.style.Frame;
import xs2.style.Scrollbar;

public class ScrollbarCustom implements Scrollbar
{
    /**
     * Starts at 5 and keeps that value if the grip image fails to load.
     */
    static int scrollbarWidth = 5;
    public static Frame scrollBGFrame = null;
    public static Frame scrollFGFrame = null;
    public static XSImage scrollFGMiddle = null;

    /**********************************************************************************************/

    public ScrollbarCustom()
    {
        // Any failure while loading is swallowed, so drawing uses whichever fields were set before
        // the failure.
        try
        {
            scrollBGFrame = Frame.getFrame("/img/scr_bg.png", 0);
            scrollFGFrame = Frame.getFrame("/img/scr_fr.png", 0);
            scrollFGMiddle = App.getImageReader().getResourceImage("/img/scr_me.png");
            scrollbarWidth = scrollFGMiddle.getWidth();
        }
        catch (Throwable t)
        {
        }

    }

    /**********************************************************************************************/

    public void drawScrollBar(XSGraphics g, int gx, int gy, int width, int height, int scrollY, int contentHeight, boolean moving)
    {
        // Nothing is drawn when the content fits in the view.
        if (height < contentHeight) {
            g.setClip(0, 0, CanvasWrapper.getSizeWidth(), CanvasWrapper.getSizeHeight());

            // draw scrollbar background at middle between left margin and screen right
            int scrollBarDisplacement = (gx + width + CanvasWrapper.getSizeWidth() - scrollbarWidth) / 2;
            // Example: gx 0, width 300, a 320-pixel screen and bar width 5 give (0+300+320-5)/2 =
            // 307. This check pulls the bar back so it never passes the screen's right edge.
            if (scrollbarWidth + scrollBarDisplacement > CanvasWrapper.getSizeWidth())
            {
                scrollBarDisplacement = CanvasWrapper.getSizeWidth() - scrollbarWidth;
            }
            scrollBGFrame.draw(g, scrollBarDisplacement, gy, scrollbarWidth, height);

            if (contentHeight > 0)
            {
                // Thumb length and offset scale the view by the content: height 100, content 400
                // and scrollY 150 give a 25-pixel thumb at offset 37.
                int scrollBarIndexHeight = height * height / contentHeight;
                int scrollBarIndexPos = scrollY * height / contentHeight;

                if (scrollBarIndexPos < 0)
                    scrollBarIndexPos = 0;

                // Near the end, scrollY 300 gives 300+100+1 >= 400, so the thumb is pinned to the
                // bottom at offset 100-25 = 75 and rounding never leaves a gap.
                if (scrollY + height + 1 >= contentHeight || scrollBarIndexPos + scrollBarIndexHeight >= contentHeight)
                    scrollBarIndexPos = height - scrollBarIndexHeight;

                scrollFGFrame.draw(g, scrollBarDisplacement, gy + scrollBarIndexPos, scrollbarWidth, scrollBarIndexHeight);
                g.setClip(0, 0, CanvasWrapper.getSizeWidth(), CanvasWrapper.getSizeHeight());
                // The grip image is centred vertically on the thumb, whatever the thumb's length.
                g.drawImage(scrollFGMiddle, scrollBarDisplacement, gy + scrollBarIndexPos + (scrollBarIndexHeight - scrollFGMiddle.getHeight()) / 2, XSGraphics.TOP | XSGraphics.LEFT);
            }
        }
    }

    public int getWidth()
    {
        return scrollbarWidth;
    }
}
