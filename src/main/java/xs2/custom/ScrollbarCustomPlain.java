/*
 * Draws a flat vertical scrollbar from filled rectangles, with colours derived from a shared base
 * colour, along the right edge inside the given content area. It draws only when the content is
 * taller than the view and uses no images, so its width stays fixed at 5 pixels.
 */
package xs2.custom;

import com.ixtafen.kamobile.view.ColorConstants;

import xs2.platform.XSGraphics;
import xs2.style.Scrollbar;
import xs2.utils.UtilityHelper;

public class ScrollbarCustomPlain implements Scrollbar
{
    static int scrollbarWidth = 5;

    /**********************************************************************************************/

    public void drawScrollBar(XSGraphics g, int gx, int gy, int width, int height, int scrollY, int contentHeight, boolean moving)
    {
        if (height < contentHeight) {
            int baseColor = ColorConstants.SCROLLBAR_BASECOLOR;

            // An opaque white base colour is replaced by opaque black.
            if (baseColor == 0xffffffff)
                baseColor = 0xff000000;

            // Drawing is clipped to the content area, unlike the full-screen clip of the skinned
            // bar.
            g.setClip(gx, gy, width, height);

            // The inner fill is 2 pixels narrower and offset by 1, so this blended outer rectangle
            // shows as a 1-pixel border on each side.
            g.setColor(UtilityHelper.colorBlender256(baseColor, 0x00ffffff, 128));
            g.fillRect(width - scrollbarWidth + gx, gy, scrollbarWidth, height);

            g.setColor(baseColor);
            g.fillRect(width - scrollbarWidth + 1 + gx, gy, scrollbarWidth - 2, height);

            if (contentHeight > 0) {
                int scrollBarIndexHeight = height * height / contentHeight;
                int scrollBarIndexPos = scrollY * height / contentHeight;

                // The 1-pixel minimum keeps the thumb visible for very long content: height 100
                // with content 20000 would otherwise give 0.
                if (scrollBarIndexHeight < 1)
                    scrollBarIndexHeight = 1;

                if (scrollBarIndexPos < 0)
                    scrollBarIndexPos = 0;

                // Pins the thumb to the bottom near the end of the content, or when it would run
                // past the track.
                if (scrollY + height + 1 >= contentHeight || scrollBarIndexPos + scrollBarIndexHeight >= height)
                    scrollBarIndexPos = height - scrollBarIndexHeight;

                g.setColor(UtilityHelper.colorBlender256(baseColor, 0x00ffffff, 224));
                g.fillRect(width - scrollbarWidth + 1 + gx, scrollBarIndexPos + gy, scrollbarWidth - 2, scrollBarIndexHeight);
            }
        }
    }

    public int getWidth()
    {
        return scrollbarWidth;
    }
}
