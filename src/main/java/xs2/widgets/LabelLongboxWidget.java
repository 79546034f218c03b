/*
 * Shows a label on the left and a long value, formatted by a TypeFormatter, in a frame on the
 * right half; the editor opened by processEvent receives the label text, the value, the formatter
 * and this widget.
 */
package xs2.widgets;

import xs2.CanvasWrapper;
import xs2.InputManager;
import xs2.fonts.FontBase;
import xs2.fonts.FontManager;
import xs2.platform.XSGraphics;
import xs2.style.Frame;
import xs2.types.LongFormatter;
import xs2.types.TypeFormatter;

public class LabelLongboxWidget extends LabelFocusableWidget
{
	TypeFormatter formatter = new LongFormatter();
	long value;
	String valueString;

	public LabelLongboxWidget(String label)
	{
		super(label);
	}
	
	public void setFormatter(TypeFormatter formatter)
	{
		this.formatter = formatter;
	}
	
	public void paint(XSGraphics g) 
	{
		super.paint(g);

		// d is half the widget font height and insets the frame in the right half. Example: width
		// 120, height 30 and d 6 give a frame 54 by 18 at x+60, y+6.
		int d = font.getHeight()/2;
        int fx = x + width/2;
        int fy = y + d;
        int fw = width/2 - d;
        int fh = height - d*2;

        Frame frame = defaultFrame;
        if (focused)
        	frame = focusedFrame;
        
        frame.draw(g, fx, fy, fw, fh);
        
        // The formatted text is built on the first paint and reused until setValue clears it.
        if (valueString == null)
        {
        	valueString = formatter.format(value);
        }
        FontBase font = FontManager.getDefaultFont();
        
        // The value text uses the default font, while d above comes from the widget's font.
        font.setColors(0xFF000000, 0x00FFFFFF);
        
        drawFrameLabel(g, font, fx, fy, fw, fh, null, valueString);
	}
	
	public void setValue(long value)
	{
		this.value = value;
		valueString = null;
	}
	
	public long getValue()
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
				CanvasWrapper.openLongBox(labelTextHelper.getText(), value, formatter, this);
		}
		else if ("click".equals(type))
		{
			int[] point = (int[]) param;
			if (point[0] > width/2)
				CanvasWrapper.openLongBox(labelTextHelper.getText(), value, formatter, this);
		}
	}

	public TypeFormatter getFormatter()
	{
		return formatter;
	}

}
