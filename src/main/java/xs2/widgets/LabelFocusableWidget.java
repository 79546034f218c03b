/*
 * Abstract base for focusable widgets with a label of up to two lines in the left half. Setting a
 * comment limits the label to one line and draws the comment below it in a small font, on the
 * widget background.
 */
package xs2.widgets;

import xs2.fonts.FontBase;
import xs2.fonts.FontManager;
import xs2.fonts.TextHelper;
import xs2.platform.XSGraphics;

public abstract class LabelFocusableWidget extends FocusableWidget
{
    protected TextHelper labelTextHelper;
    protected String comment;
	
	public LabelFocusableWidget(String label)
	{
    	labelTextHelper = new TextHelper(FontManager.getDefaultFont(), label);
    	labelTextHelper.setMaxLines( 2 );
    	init();
	}

	public void setLabel(String str)
	{
		labelTextHelper.setText( str );
	}

	public void setComment(String str)
	{
		comment = str;
    	labelTextHelper.setMaxLines( 1 );
	}

	public void paint(XSGraphics g)
	{
        super.paint(g);

        int d = FontManager.getDefaultFont().getHeight()/2;
        g.setClip(x, y, width, height);

        FontBase small;
        
        labelTextHelper.setColors(0xFF000000, backgroundColor);
        if (comment == null)
        {
            labelTextHelper.draw(g, x+d, y, (width>>1)-d, height, 2);
        }
        else
        {
            labelTextHelper.draw(g, x+d, y, (width>>1)-d, height, 0);
            small = FontManager.getSmallRegularFont();
            small.setColors(0xFF808080, backgroundColor);
            // The comment sits below the middle: its y is (height - font height + small font
            // height)/2 from the top.
            small.drawString(g, comment, x+d, y + (height-font.getHeight()+small.getHeight())/2);
        }
	}
}
