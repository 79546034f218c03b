/*
 * Placeholder area whose height is always two fifths of its width, for example 96 for a width of
 * 240. It fills grey and paints a loading animation until some caller sets ready. After that it
 * draws the image centred horizontally at the top.
 */
package xs2.widgets;

import xs2.platform.XSGraphics;
import xs2.platform.XSImage;

/**
 * Special widget that functions as canvas for updating the progress.
 * It's rendering depends on it's width and height. 
 */
public class CanvasWidget extends Widget
{
    public XSImage image;

    public boolean ready = false;

    private LoadingWidget loading = new LoadingWidget();

    public void paint(XSGraphics g)
    {
        if (ready)
        {
            if (image != null)
                g.drawImage(image, x + (width - image.getWidth()) / 2, y, 
                    XSGraphics.TOP | XSGraphics.LEFT);
        } else {
            g.setColor(0xb0b0b0);
            g.fillRect(x, y, width, height);
            loading.paint(g);
        }
    }

    public void processEvent(Object type, Object data)
    {
    }

    /**
     * Each resize allocates a fresh blank image at the new size and resets ready, so the loading
     * view returns until the image is filled again. If allocation fails, the error is swallowed
     * and the previous image stays.
     */
    public void resize(int availableWidth, int availableHeight)
    {
        width = availableWidth;
        height = width * 2 / 5;

        try
        {
            image = XSImage.createImage(width, height);
        } catch (Throwable e) {}

        loading.resize(width, height);
        ready = false;
    }

    public void update(int x, int y)
    {
        this.x = x;
        this.y = y;
        loading.update(x, y);
    }
}
