/*
 * A plain label that takes no input, wrapping a TextHelper of up to two lines, optionally confined
 * to the left half. resize wraps the text to the available width and sets the height from the
 * wrapped text plus half a font height; paint draws it on a fixed background with the same side
 * margins.
 */
package xs2.widgets;

import xs2.fonts.FontBase;
import xs2.fonts.FontManager;
import xs2.fonts.TextHelper;
import xs2.platform.XSGraphics;

public class LabelWidget extends Widget 
{
    TextHelper labelTextHelper;
    /**
     * Set by LabelValueWidget, which draws its value in the right half.
     */
    boolean halfWidth = false;

    public LabelWidget() 
    {
    	labelTextHelper = new TextHelper(FontManager.getDefaultFont(),
                      null);
    }

    public LabelWidget(String s) 
    {
    	labelTextHelper = new TextHelper(FontManager.getDefaultFont(),
                      s);
    }

    public LabelWidget(String s, FontBase font) 
    {
    	labelTextHelper = new TextHelper(font, s);
    }

    public void setFont(FontBase font)
    {
    	labelTextHelper.setFont( font );
    }

    public void setText(String str)
    {
    	labelTextHelper.setText( str );
    }

    /* Drawing ****************************************************************/

    public void paint(XSGraphics g) 
    {
    	int d = labelTextHelper.getFont().getHeight()/2;
    	int w = width;
    	if (halfWidth)
    		w = width/2;
        g.setClip(x, y, width, height);
        labelTextHelper.setColors(0xFF000000, 0xFFFFFFFF);
        labelTextHelper.draw(g, x+d, y, w-(d<<1), height, 2);
    }

    /* Event handling *********************************************************/

    public void processEvent(Object type, Object param) 
    {
    }

    /* Layouting **************************************************************/

    public void resize(int w, int h) 
    {
    	labelTextHelper.setMaxLines( 2 );
        this.width = w;
    	int ww = width;
    	if (halfWidth)
    		ww = width/2;
    	int d = FontManager.getDefaultFont().getHeight()/2;
    	// The text wraps to the width less a margin d on each side. Example: width 200 with
    	// halfWidth set and d 8 gives 84.
    	labelTextHelper.resize( ww-(d<<1) );
    	
        height = labelTextHelper.getHeight() + FontManager.getDefaultFont().getHeight()/2;
    }

}
