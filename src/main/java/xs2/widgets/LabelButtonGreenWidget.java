/*
 * Draws a label on the left half and, in the right half, a framed button whose frame and text
 * colours follow the pressed and enabled states. Fire-key release or a click in the right half
 * runs the action worker. Press and drag show the pressed frame only while the point is in the
 * right half. pressed is cleared after each paint, so it shows for one frame unless an event sets
 * it again.
 */
package xs2.widgets;

import xs2.InputManager;
import xs2.fonts.FontBase;
import xs2.fonts.FontManager;
import xs2.platform.XSGraphics;
import xs2.style.Frame;
import xs2.worker.Worker;

public class LabelButtonGreenWidget extends LabelFocusableWidget
{
	protected String buttonText;
	protected FontBase buttonFont;
	
	Frame defaultLBFrame;
	Frame pressedLBFrame;
	
	int buttonTextBackground = 0xFFCEE04E;
	
	public LabelButtonGreenWidget(String label, String buttonText, Worker workerAction)
	{
		super(label);
		
		this.buttonText = buttonText;
		this.actionWorker = workerAction;
		
        init();

        buttonFont = font;
        defaultLBFrame = buttonA0Frame;
        pressedLBFrame = buttonA1Frame;
	}
	
	public void setButtonFont(FontBase font)
	{
		buttonFont = font;
	}
	
	public void paint(XSGraphics g) 
	{
		super.paint(g);

		// The button box is inset by half the default font height d. Example: width 200, height 40
		// and d 8 give a box at x+100, y+8, 92 wide and 24 high.
		int d = FontManager.getDefaultFont().getHeight()/2;
        g.setClip(x, y, width, height);

        int fx = x + width/2;
        int fy = y + d;
        int fw = width/2 - d;
        int fh = height - d*2;

        Frame frame = defaultFrame;
        if (focused)
        	frame = focusedFrame;
    	
        // A disabled widget never shows the focus frame.
        if (!enabled)
        	frame = defaultFrame;
        
        frame.draw(g, fx, fy, fw, fh);
        
        frame = defaultLBFrame;
        if (pressed)
        	frame = pressedLBFrame;

        if (!enabled)
        {
        	frame = buttonA0Frame;
        	buttonFont.setColors(0xFF808080, 0xFFCECECE);
        }
        else
        {
        	buttonFont.setColors(0xFF000000, buttonTextBackground);
        }
        
        drawFrameLabel(g, buttonFont, fx, fy, fw, fh, frame, buttonText);
        
        pressed = false;
	}
	
	public void processEvent(Object type, Object param) 
	{
		if (!enabled)
			return;
		
		if ("key".equals(type))
		{
			int bits = InputManager.getInstance().getKeyStateBits();
			// Holding the fire key shows the button pressed. Its release runs the worker.
			pressed = (bits & InputManager.FIRE_PRESSED) != 0;

			bits = InputManager.getInstance().getKeyStateBitsReleased();
			if ( (bits & InputManager.FIRE_PRESSED) != 0 )
				runWorkerHelper();
		}
		else if ("click".equals(type))
		{
			int[] point = (int[]) param;
			
			if (point[0] > width/2)
			{
				runWorkerHelper();
				pressed = true;
			}
		}
		else if ("pressed".equals(type) || "dragged".equals(type))
		{
			int[] point = (int[]) param;
			
			pressed = point[0] > width/2 ? true : false;
		}
	}
}
