/*
 * Draws one resource image centred horizontally at the widget's top, with the height taken from
 * the image; if loading fails the image stays null, nothing is painted and the height is left
 * unset.
 */
package xs2.widgets;

import xs2.AppBase;
import xs2.platform.XSGraphics;
import xs2.platform.XSImage;

public class ImageWidget extends Widget
{
    XSImage image;
	
    public ImageWidget(String filename)
    {
    	try
    	{
    		image = AppBase.getImageReader().getResourceImage(filename);
    	}
    	catch( Throwable t )
    	{
    		;
    	}
    }

    public void paint(XSGraphics g) 
	{
		if (image!=null)
			g.drawImage(image, x+ (width-image.getWidth())/2, y, XSGraphics.TOP | XSGraphics.LEFT);
	}

	public void processEvent(Object type, Object param)
	{
	}

	public void resize(int w, int h)
	{
		width = w;
		if (image!=null)
			height = image.getHeight();
	}
}
