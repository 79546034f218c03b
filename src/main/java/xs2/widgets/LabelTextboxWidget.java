/*
 * Shows a label and a string value in a frame on the right half. The text editor opened by
 * processEvent receives the label text, the current value and this widget. Nothing is drawn in the
 * frame while the value is null.
 */
package xs2.widgets;

import xs2.CanvasWrapper;
import xs2.InputManager;
import xs2.platform.XSGraphics;
import xs2.style.Frame;

public class LabelTextboxWidget extends LabelFocusableWidget
{
	String value;

	public LabelTextboxWidget(String label)
	{
		super(label);
	}
	
	public void paint(XSGraphics g) 
	{
		super.paint(g);

		// d is half the widget font height, and the frame fills the right half inset by d.
		// Example: width 100, height 24 and d 6 give 44 by 12 at x+50.
		int d = font.getHeight()/2;
        int fx = x + width/2;
        int fy = y + d;
        int fw = width/2 - d;
        int fh = height - d*2;

        Frame frame = defaultFrame;
        if (focused)
        	frame = focusedFrame;
        
        frame.draw(g, fx, fy, fw, fh);
        
        if (value != null)
        	drawFrameLabel(g, font, fx, fy, fw, fh, null, value);
	}
	
	public void setValue(String value)
	{
		this.value = value;
	}
	
	public String getValue()
	{
		return value;
	}
	
	public void processEvent(Object type, Object param)
	{
		// Super handles focus first. Releasing the fire key, or clicking in the right half, opens the
		// editor.
		super.processEvent(type, param);
		
		if ("key".equals(type))
		{
			int bits = InputManager.getInstance().getKeyStateBitsReleased();
			if ( (bits & InputManager.FIRE_PRESSED) != 0 )
				CanvasWrapper.openTextBox(labelTextHelper.getText(), value, this);
		}
		else if ("click".equals(type))
		{
			int[] point = (int[]) param;
			if (point[0] > width/2)
				CanvasWrapper.openTextBox(labelTextHelper.getText(), value, this);
		}
	}

}
