/*
 * A push button that draws a framed label inside its row and runs its worker when activated. The
 * constructor calls init() first, so the shared frames are loaded before paint() uses them, and
 * then replaces the default font with the bold font. processEvent() sets the pressed flag from
 * fire-key state or touch position. paint() draws the pressed look once and then clears the flag.
 */
package xs2.widgets;

import xs2.InputManager;
import xs2.fonts.FontManager;
import xs2.platform.XSGraphics;
import xs2.style.Frame;
import xs2.worker.Worker;

public class ButtonWidget extends FocusableWidget
{
    /**
     * Colour handed to the font as the second colour for the label text, with white as the first.
     */
    protected int buttonTextBackground = 0xffe00000;

    protected String buttonText;

    public ButtonWidget(String label, Worker worker)
    {
        this.buttonText = label;
        this.actionWorker = worker;
        init();
        font = FontManager.getBoldFont();
    }

    public void setText(String text)
    {
        buttonText = text;
    }

    /**
     * Draws the focus or normal frame in the middle three fifths of the width and inset by a fifth
     * of the height, then the button face and label on that same box. For example, width 100 and
     * height 50 gives a box at x+20, y+10, 60 wide and 30 high.
     */
    public void paint(XSGraphics g)
    {
        super.paint(g);

        int offset = height / 5;
        g.setClip(x, y, width, height);
        int fx = x + width / 5;
        int fy = y + offset;
        int fw = width * 3 / 5;
        int fh = height - offset * 2;

        Frame frame = defaultFrame;
        if (focused)
            frame = focusedFrame;

        frame.draw(g, fx, fy, fw, fh);
        frame = buttonA0Frame;
        if (pressed)
            frame = buttonA1Frame;

        font.setColors(0xffffffff, buttonTextBackground);
        drawFrameLabel(g, font, fx, fy, fw, fh, frame, buttonText);
        // Clearing the flag after drawing means a click shows the pressed face for exactly one
        // paint.
        pressed = false;
    }

    public void processEvent(Object type, Object data)
    {
        if ("key".equals(type))
        {
            // The held FIRE bit drives the pressed look, and the worker runs only on the bit's
            // release.
            int keyCodes = InputManager.getInstance().getKeyStateBits();
            pressed = (keyCodes & InputManager.FIRE_PRESSED) != 0;
            if ((InputManager.getInstance().getKeyStateBitsReleased() & 
                InputManager.FIRE_PRESSED) != 0)
            {
                runWorkerHelper();
            }

        } else if ("click".equals(type)) {
            int[] point = (int[]) data;
            // Only the middle half of the width is a hit zone. With x 0 and width 200, clicks must
            // fall strictly between 50 and 150.
            if (point[0] > x + width / 4 && point[0] < x + width * 3 / 4)
            {
                runWorkerHelper();
                pressed = true;
            }
        } else if ("pressed".equals(type) || "dragged".equals(type)) {
            int[] point = (int[]) data;
            pressed = point[0] > x + width / 4 && point[0] < x + width * 3 / 4;
        }
    }
}
