/*
 * Base for focusable rows. It holds a set of frame images and highlight images shared by all
 * instances, plus each widget's font, focus and pressed state. Subclasses call init() or resize()
 * so the shared frames exist before painting. paint() draws a highlight image only when focused,
 * and processEvent() keeps the pressed flag in step with the fire key and touch input.
 * drawFrameLabel() is the shared helper for a framed, centred label.
 */
package xs2.widgets;

import xs2.CanvasWrapper;
import xs2.InputManager;
import xs2.fonts.FontBase;
import xs2.fonts.FontManager;
import xs2.platform.XSGraphics;
import xs2.platform.XSImage;
import xs2.style.Frame;
import xs2.utils.UtilityHelper;

public class FocusableWidget extends Widget
{
    /**
     * Highlight images shared by all instances: bg1 for focused and bg2 for focused and pressed.
     * They are regrown in resize() whenever a widget needs a larger one.
     */
    protected static XSImage bg1;
    protected static XSImage bg2;

    protected static Frame defaultFrame = null;
    protected static Frame focusedFrame = null;
    protected static Frame buttonA0Frame = null;
    protected static Frame buttonA1Frame = null;
    protected static Frame sframe0Frame = null;
    protected static Frame sframe1Frame = null;
    protected static Frame sframe2Frame = null;

    protected FontBase font;
    protected int backgroundColor = 0xffffffff;
    protected boolean focused;
    protected String url;
    protected boolean pressed = false;

    public FocusableWidget()
    {
        focused = false;
    }

    /**
     * Drops the shared frames so the next loadFrames() loads them again.
     */
    public static void reset()
    {
        defaultFrame = null;
        focusedFrame = null;
        buttonA0Frame = null;
        buttonA1Frame = null;
        sframe0Frame = null;
        sframe1Frame = null;
        sframe2Frame = null;
    }

    public void setFont(FontBase font)
    {
        this.font = font;
    }

    /**
     * Loads the frames and supplies the default font only when no font was set. A subclass can
     * still replace the font afterwards.
     */
    protected void init()
    {
        loadFrames();
        if (font == null)
            font = FontManager.getDefaultFont();
    }

    /**
     * The images are loaded only when defaultFrame is null, but every call prerenders all of them
     * at the current canvas width.
     */
    public static void loadFrames()
    {
        if (defaultFrame == null)
        {
            defaultFrame = Frame.getFrame("/img/frame0.png", 30);
            focusedFrame = Frame.getFrame("/img/frame1.png", 30);
            buttonA0Frame = Frame.getFrame("/img/buttonA0.png", 30);
            buttonA1Frame = Frame.getFrame("/img/buttonA1.png", 30);
            sframe0Frame = Frame.getFrame("/img/sframe0.png", 50);
            sframe1Frame = Frame.getFrame("/img/sframe1.png", 50);
            sframe2Frame = Frame.getFrame("/img/sframe2.png", 50);
        }
        int width = CanvasWrapper.getSizeWidth();
        defaultFrame.preRender(width);
        focusedFrame.preRender(width);
        buttonA0Frame.preRender(width);
        buttonA1Frame.preRender(width);
        sframe0Frame.preRender(width);
        sframe1Frame.preRender(width);
        sframe2Frame.preRender(width);
    }

    /**
     * A widget that is not focused draws nothing here and only records white as its background
     * colour.
     */
    public void paint(XSGraphics g)
    {
        if (focused)
        {
            backgroundColor = 0xffe8e8e8;
            XSImage bgImg = bg1;

            if (pressed)
                bgImg = bg2;

            g.drawImage(x, y, width, height, bgImg, 0, 0);
        } else {
            backgroundColor = 0xffffffff;
        }
    }

    public boolean acceptsFocus()
    {
        return enabled;
    }

    public boolean isFocused()
    {
        return focused;
    }

    public void setFocused(boolean focused)
    {
        this.focused = focused;
    }

    /**
     * Row height is two thirds of the default frame's height plus the default font height. For
     * example, a 30-high frame and a 16-high font give 36. The shared gradients are rebuilt, one
     * and a half times that height, only when the current ones are too small. Each gradient uses
     * the same start and end colour, so it is a flat tint.
     */
    public void resize(int availableWidth, int availableHeight)
    {
        width = availableWidth;

        init();
        height = defaultFrame.getHeight() * 2 / 3 + 
            FontManager.getDefaultFont().getHeight();

        if (bg1 == null || bg1.getWidth() < width ||
            bg1.getHeight() < height)
        {
            bg1 = null;
            bg2 = null;
            bg1 = UtilityHelper.createImageGradientH(width, 
                (height * 3) / 2, 0x38cc0000, 0x38cc0000);
            bg2 = UtilityHelper.createImageGradientH(width, 
                (height * 3) / 2, 0x78cc0000, 0x78cc0000);
        }
    }

    /**
     * The label is centred in the box and clipped one pixel in from each side. When it is wider
     * than the box, the left offset is clamped to 1, so the start stays visible. For example, box
     * width 60 and text width 80 give -10, which becomes 1.
     */
    protected void drawFrameLabel(XSGraphics g, FontBase font, int x, int y, 
        int w, int h, Frame frame, String label)
    {
        if (frame != null)
            frame.draw(g, x, y, w, h);

        if (label != null)
        {
            int sw = font.stringWidth(label);
            int sh = font.getStringHeight(label);
            
            g.setClip(x + 1, y, w - 2, h);

            int xx = (w - sw) / 2;
            if (xx < 1)
                xx = 1;
            font.drawString(g, label, x + xx, y + (h - sh) / 2);
        }
    }

    public void processEvent(Object type, Object data)
    {
        // Pressed follows the held FIRE bit. Press and drag set it, while click and "dragged!"
        // clear it.
        if ("key".equals(type))
        {
            int keyCodes = InputManager.getInstance().getKeyStateBits();
            pressed = (keyCodes & InputManager.FIRE_PRESSED) != 0;
            
        } else if ("pressed".equals(type) || "dragged".equals(type)) {
            pressed = true;
        } else if ("click".equals(type) || "dragged!".equals(type)) {
            pressed = false;
        }
    }

    public String getURL()
    {
        return url;
    }
}
