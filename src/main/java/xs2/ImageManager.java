/*
 * Keeps a shared cache of loaded images keyed by resource name, plus a grey square default image.
 * createInstance must run before the static getImage and setImage, since the constructor creates
 * the cache they use. getImage resolves relative names against the current URL, checks the cache,
 * and on a miss loads the image through the application's image reader and caches the result.
 */
package xs2;

import java.util.Hashtable;

import xs2.platform.XSGraphics;
import xs2.platform.XSImage;
import xs2.utils.Debug;

/** Shared image access
 */
public class ImageManager {

    private static ImageManager instance;

    public static void createInstance() {

        instance = new ImageManager();
    }

    public static ImageManager getInstance() {

        return instance;
    }

    public static XSImage defaultImage = null;

    /**
         * * The image cache * *
         */
    private static Hashtable imageCache = null;

    private ImageManager() {

        instance = this;

        try {
            // The default image is a quarter of the shorter canvas side, e.g. 240 gives 60x60; a
            // failure leaves it null.
            int s = CanvasWrapper.getSizeMin() / 4;
            defaultImage = XSImage.createImage(s, s);
            XSGraphics g = defaultImage.getGraphics();
            g.setColor(0x808080);
            g.fillRect(0, 0, s, s);
        } catch (Throwable t) {

        }

        imageCache = new Hashtable(50);

    }

    public void reset() {

        imageCache.clear();
    }

    public static void setImage(String resourceName, XSImage image) {
        if (image != null) {
            imageCache.put(resourceName, image);
        }

    }

    /**
         * Looks up the given resource as an image in the cache. If none is found,
         * loads it, puts it in the cache, and returns it.
         *
         * @param resourceName the image name to fetch
         */
    public static XSImage getImage(String resourceName) {
        XSImage image;

        if (resourceName == null || "".equals(resourceName)) {
            return null;
        }

        try {
            // A name with no leading slash and no colon is prefixed with the current URL, e.g.
            // "icon.png" on "/home/" becomes "/home/icon.png".
            if (!resourceName.startsWith("/") && resourceName.indexOf(':') == -1) {
                resourceName = URLManager.getCurrentURL() + resourceName;
            }

            image = (XSImage) imageCache.get(resourceName);

            if (image == null) {

                // Asks for garbage collection before loading when memory is low.
                if (AppBase.isLowMemory()) {
                    System.gc();
                }
                if (AppBase.getImageReader().exist(resourceName)) {
                    image = AppBase.getImageReader().getResourceImage(resourceName);
                }
                // Missing images are not cached, so later calls try loading again.
                if (image != null) {

                    imageCache.put(resourceName, image);

                }
            }

        } catch (Exception e) {
            // Any exception is logged and the caller gets null.
            Debug.debugThrowable("TA.gI", e);
            image = null;
        }

        return image;
    }

    /**
         * Returns the default image dimensions.
         * @return the dimensions as "widthxheight"
         */
    public String getDefaultDimensions() {

        // Produces, for example, "60x60".
        StringBuffer sb = new StringBuffer();

        sb.append(defaultImage.getWidth());
        sb.append('x');
        sb.append(defaultImage.getHeight());

        return sb.toString();

    }

}
