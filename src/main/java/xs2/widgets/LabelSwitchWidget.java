/*
 * Shows a label and a choice among options, each a pair of returned value and displayed text. With
 * two options or fewer, the right half is split into one segment per option, the selected one
 * framed, and a fire release or right-half click steps to the next option. With more than two,
 * only the selected text is drawn and the same input opens a popup Dialog listing every option.
 * Choosing an entry there sets selected, hides the popup and runs the action worker through
 * parentAction.
 */
package xs2.widgets;

import xs2.InputManager;
import xs2.fonts.FontBase;
import xs2.fonts.FontManager;
import xs2.platform.XSGraphics;
import xs2.style.Frame;

public class LabelSwitchWidget extends LabelFocusableWidget
{
	protected String options[][];
	protected int selected = 0;
	
    /**
     * Built anew each time the popup opens; the inner widgets hide it after a choice.
     */
    Dialog popupDialog = null;
    
	FontBase buttonFont;
	
	public LabelSwitchWidget(String label)
	{
		super(label);
		buttonFont = font;
	}
	
	public void setButtonFont(FontBase font)
	{
		buttonFont = font;
	}

	// [i][0] - returned value
	// [i][1] - displayed value
	public void setOptions(String options[][])
	{
		if (options == null)
			return;
		
		this.options = options;
		// Clamps the kept index to the new array.
		setSelected(selected);
	}
	
	public void setSelected(int value)
	{
		if (value < 0) value = 0;
		// Clamps into 0..length-1, and an empty array gives 0. Example: length 3 with value 7
		// gives 2, and value -1 gives 0.
		selected = value >= options.length ? Math.max(options.length-1, 0) : value;
	}
	
	public int getSelected()
	{
		return selected;
	}
	
	public String getValue()
	{
		String result;
		// Falls back to the first option's value, then to the empty string, when the index or the
		// array cannot be used.
		try
		{
			result = options[selected][0];
		}
		catch (Throwable t)
		{
			try
			{
				result = options[0][0];
			}
			catch (Throwable t2)
			{
				result = "";
			}
		}
		return result;
	}

	public void setValue(String value)
	{
		// An unknown value leaves the selection unchanged; the first matching entry wins.
		for (int i=0; i<options.length; i++)
		{
			if (value.equals(options[i][0]))
			{
				selected = i;
				break;
			}
		}
	}

	
	public void paint(XSGraphics g) 
	{
		super.paint(g);
		
		if (options == null || options.length == 0)
			return;

		int d = FontManager.getDefaultFont().getHeight()/2;
        int fx = x + width/2;
        int fy = y + d;
        int fw = width/2 - d;
        int fh = height - d*2;

        Frame frame = defaultFrame;
        if (focused)
        	frame = focusedFrame;
        
        frame.draw(g, fx, fy, fw, fh);
        
        buttonFont.setColors(0xFF000000, 0xFFFFFFFF);
        
        if (options.length>2)
        {
        	drawFrameLabel(g, buttonFont, fx, fy, fw, fh, null, options[selected][1]);
        }
        else
        {
        	// Each segment gets an equal share. Example: fw 90 with two options gives 45 per
        	// segment, drawn at fx and fx+45.
        	fw/=options.length;
        	for (int i=0; i<options.length; i++)
        	{
        		frame = null;
        		if (selected == i)
        		{
        			frame = buttonA0Frame;
        			if (pressed)
        				frame = buttonA1Frame;
        			buttonFont.setColors(0xFF000000, 0xFFCEE04E);
        		}
        		else
        		{
        			buttonFont.setColors(0xFF606060, 0xFFFFFFFF);
        		}
        		drawFrameLabel(g, buttonFont, fx, fy, fw, fh, frame, options[i][1]);
        		fx+=fw;
        	}
        }
        pressed = false;
	}
	
	public void processEvent(Object type, Object param) 
	{
		super.processEvent(type, param);

		if ("key".equals(type))
		{
			int bits = InputManager.getInstance().getKeyStateBitsReleased();

			if (options!=null && (bits & InputManager.FIRE_PRESSED) != 0)
			{
				changeSelection();
			}
		}
		else if ("click".equals(type))
		{
			int[] point = (int[]) param;
			if (options!=null && point[0] > width/2)
				changeSelection();
		}
	}
	
	private void changeSelection()
	{
		if (options.length>2)
		{
			popupDialog = new Dialog();
			for (int i=0; i<options.length; i++)
			{
				popupDialog.appendWidget( new SwitchInnerWidget(i, options[i][1]) );
			}
			popupDialog.setFocusedIndex( selected );
			popupDialog.show();
		}
		else if (options.length > 0)
		{
			// Wraps around: with two options 1 goes back to 0, and with one option it stays 0.
			selected = (selected+1)%options.length;
		}
	}
	
	/**
	 * Called by a popup row after it has set selected.
	 */
	protected void parentAction()
	{
		runWorkerHelper();
	}

	public String getText()
	{
		// Same fallback as getValue, but returns the displayed text.
		String result;
		try
		{
			result = options[selected][1];
		}
		catch (Throwable t)
		{
			try
			{
				result = options[0][1];
			}
			catch (Throwable t2)
			{
				result = "";
			}
		}
		return result;
	}
	
    /**
     * One popup row: full-width text, framed when focused or pressed; it picks its option index on
     * a fire release or on a click inside its horizontal span.
     */
    class SwitchInnerWidget extends FocusableWidget
    {
    	boolean pressed;
    	int option;
    	String text;
    	FontBase font;
    	public SwitchInnerWidget(int option, String text)
    	{
    		this.option = option;
    		this.text = text;
    		
    		font = FontManager.getDefaultFont();
    	}
	

	    /**
	     * Draws the optional frame, clips to this row's bounds, then centres the label in the
	     * given box.
	     */
	    protected void drawFrameLabel(XSGraphics g, FontBase font, 
	    		int x, int y, int w, int h,
	            Frame frame, String label) 
	    {
	        if (frame != null)
	        	frame.draw(g, x, y, w, h);
	
	        g.setClip(this.x, this.y, width, height);
	        if (label != null)
	        {
	            int strw = font.stringWidth(label);
	            int strh = font.getHeight();
	            
	            font.drawString(g, label, (w - strw)/2 + x, (h - strh)/2 + y);
	        }
	    }
	
		public void paint(XSGraphics g)
		{
			int d = 0;
	        g.setClip(x, y, width, height);
	        
	        int fx = x;
	        int fy = y + d;
	        int fw = width;
	        int fh = height + d*0;

	        backgroundColor = 0xFFFFFFFF;
	        Frame frame = null;
	        if (focused)
	        {
	        	frame = FocusableWidget.buttonA0Frame;
	        	backgroundColor = 0xFFCEE04E;
	        }
	        // The pressed look overrides the focused one.
	        if (pressed)
	        {
	        	frame = FocusableWidget.buttonA1Frame;
	        	backgroundColor = 0xFFA3B237;
	        }

	        font.setColors(0xFF000000, backgroundColor);

	        drawFrameLabel(g, font, fx, fy, fw, fh, frame, text);
			pressed = false;
		}
	
		public void processEvent(Object type, Object param) 
		{
			if ("key".equals(type))
			{
				int bits = InputManager.getInstance().getKeyStateBits();
				pressed = (bits & InputManager.FIRE_PRESSED) != 0;

				bits = InputManager.getInstance().getKeyStateBitsReleased();
				if ( (bits & InputManager.FIRE_PRESSED) != 0 )
				{
					LabelSwitchWidget.this.selected = option;
					LabelSwitchWidget.this.popupDialog.hide();
					pressed = true;
					LabelSwitchWidget.this.parentAction();
				}
			}
			else if ("click".equals(type))
			{
				int[] point = (int[]) param;
				
				if (point[0] > x && point[0]<x+width)
				{
					LabelSwitchWidget.this.selected = option;
					LabelSwitchWidget.this.popupDialog.hide();
					pressed = true;
					LabelSwitchWidget.this.parentAction();
				}
			}
			else if ("pressed".equals(type) || "dragged".equals(type))
			{
				int[] point = (int[]) param;
				
				pressed = point[0] > x && point[0]<x+width;
			}
		}
	
		public void resize(int w, int h) 
		{
			this.width = w;
			// Each row is one and a half font heights tall. Example: font height 16 gives 24.
			this.height =  font.getHeight()*3/2;
		}
    } 

}
