/*
 * Static helpers for a MIDP-style app running on Android. The image helpers build gradients
 * through colorBlender256 and widen or lengthen images by repeating their edge pixels. The
 * resource helpers read text, images, raw or zlib-compressed data and single-record RecordStores,
 * and remember missing resource names in checkedInvalid. The markup helpers build nested Vector
 * trees, where a node holds tag strings plus an optional child Vector; parseSimpleHTML builds on
 * tagHelper. Further helpers URL-encode and decode, read app properties, and decode, scale, clip
 * and save Android bitmaps.
 */
package xs2.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Environment;
import android.provider.MediaStore;

import com.ixtafen.kamobile.R;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.InflaterInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import xs2.AppBase;
import xs2.platform.XSGraphics;
import xs2.platform.XSImage;

public class UtilityHelper {

    /**
     * Resource names for which inputStreamOpen got no stream. Once a name is stored here, later
     * opens return null without asking the platform again, and nothing in this class removes
     * entries.
     */
    private static Hashtable checkedInvalid = new Hashtable();

    /** Create gradient horizontal */
    public static XSImage createImageGradientH(int imgWidth, int imgHeight, int colorTop, int colorBottom) {
        XSImage img = null;

        try {
            int[] rgbData = new int[imgWidth * imgHeight];
            int offsetFrom = 0;

            for (int y = 0; y < imgHeight; ++y) {
                // The factor uses y+1, so the last row is exactly colorBottom and the first row is
                // already shifted: with a height of 4 the factors are 64, 128, 192 and 256.
                int argb = UtilityHelper.colorBlender256(colorTop, colorBottom, (256 * (y + 1)) / imgHeight);
                int offsetTo = offsetFrom + imgWidth;

                while (offsetFrom < offsetTo) {
                    rgbData[offsetFrom++] = argb;
                }
            }

            img = XSImage.createRGBImage(rgbData, imgWidth, imgHeight, (((colorTop & colorBottom) >>> 24) != 0xFF));
        } catch (Throwable t) {
            Debug.debugThrowable("cIGH", t);
        }
        // Runs whether or not creation succeeded, so the large pixel array can be reclaimed before
        // the caller goes on.
        Runtime.getRuntime().gc();
        if (img == null) {
            img = XSImage.createImage(imgWidth, imgHeight);
        }

        return img;
    }
    
    /** Create gradient vertical */
    public static XSImage createImageGradientV(int imgWidth, int imgHeight, int colorLeft, int colorRight) {
        XSImage img = null;
        if (imgHeight < 1)imgHeight = 1;
        if (imgWidth < 1)imgWidth = 1;
        try {
            int[] rgbData = new int[imgWidth * imgHeight];
            int offsetFrom = 0;
            
            // make a row
            for (int x = 0; x < imgWidth; ++x) {
                int argb = UtilityHelper.colorBlender256(colorLeft, colorRight, (256 * x) / imgWidth);
                rgbData[offsetFrom++] = argb;
            }
            // duplicate rows
            for (int y = 1; y < imgHeight; ++y) {
                // The source offset restarts at 0 for each row, so every row copies row 0 and
                // never a row that was copied earlier.
                int offsetSource=0;
                int offsetTo = offsetFrom + imgWidth;
                while (offsetFrom < offsetTo) {
                    rgbData[offsetFrom++] = rgbData[offsetSource++];
                }
            }            
            
            

            img = XSImage.createRGBImage(rgbData, imgWidth, imgHeight, (((colorLeft & colorRight) >>> 24) != 0xFF));
        } catch (Throwable t) {
            Debug.debugThrowable("cIGH", t);
        }
        Runtime.getRuntime().gc();
        if (img == null) {
            img = XSImage.createImage(imgWidth, imgHeight);
        }

        return img;
    }    

    /**
     * Paints a top-to-bottom gradient straight into an existing image in strips of height/4 rows.
     * It reuses one strip-sized buffer instead of allocating the whole image, which keeps peak
     * memory low. The factor uses y, not y+1, so the top row is exactly colorTop.
     */
    public static void drawGradientImageH(XSImage img, int colorTop, int colorBottom) {
        try {
            int imgWidth = img.getWidth();
            int imgHeight = img.getHeight();

            XSGraphics g = img.getGraphics();

            int rowsToBeRenered = imgHeight / 4;
            int[] rgbData = new int[imgWidth * rowsToBeRenered];
            int offsetFrom = 0;
            int ay = 0;

            for (int y = 0; y < imgHeight; ++y) {
                int argb = UtilityHelper.colorBlender256(colorTop, colorBottom, (256 * y) / imgHeight);
                int offsetTo = offsetFrom + imgWidth;

                while (offsetFrom < offsetTo) {
                    rgbData[offsetFrom++] = argb;
                }

                // A strip is drawn when the buffer is full or the last row has been written. With
                // a height of 9 the strip size is 2, so strips end after rows 2, 4, 6, 8 and 9,
                // and the last strip holds one row.
                if (((y + 1) % rowsToBeRenered) == 0 || ((y + 1) == imgHeight)) {
                    int rowsToDraw = (y + 1) - ay;
                    g.drawRGB(rgbData, 0, imgWidth, 0, ay, imgWidth, rowsToDraw, (((colorTop & colorBottom) >>> 24) != 0xFF));
                    ay = y + 1;
                    // Resetting the write offset lets the next strip overwrite the buffer from its
                    // start, because drawRGB has already copied the previous strip to row ay.
                    offsetFrom = 0;
                }
            }
        } catch (Throwable t) {
            Debug.debugThrowable("dGIH", t);
        }
        Runtime.getRuntime().gc();
    }

    /**
     * Centers the image inside a wider one and fills both sides with the source's outermost column
     * colours. If the image is already at least as wide as requested, it is returned unchanged.
     * For example, a 60-pixel source widened to 100 gets columns 0-19 in its left edge colour, the
     * source at 20-79, and columns 80-99 in its right edge colour. On failure the result is a
     * blank image of the requested width and 2 rows high.
     */
    public static XSImage extendImageGradientH(int width, XSImage imageGradient) {
        if (width < 1) {
            width = 1;
        }
        XSImage img;

        try {
            if (width <= imageGradient.getWidth()) {
                return imageGradient;
            }
            Runtime.getRuntime().gc();
            int offsetStartH = (width - imageGradient.getWidth()) / 2;
            if (offsetStartH < 0) {
                offsetStartH = 0;
            }
            img = UtilityHelper.extendImageInternal(width, imageGradient, offsetStartH);
            if (img != null) {
                return img;
            }
        } catch (Throwable t) {
            Debug.debugThrowable("eIGH", t);
        }
        Runtime.getRuntime().gc();
        img = XSImage.createImage(width, 2);
        return img;
    }

    /**
     * Shared by the three horizontal extenders: places the source at column offsetStartH of a row
     * that is width wide and pads both sides. The width is raised to at least the source width so
     * each source row fits its new stride. needAlpha depends only on the two edge colours of each
     * row, and it is set for an alpha below 254.
     */
    private static XSImage extendImageInternal(final int param_width, XSImage imageGradient, int offsetStartH) {
        int width = param_width;
        if (width < 1) {
            width = 1;
        }
        XSImage img;
        int extHeight = imageGradient.getHeight();
        int sourceWidth = imageGradient.getWidth();
        int sourceHeight = imageGradient.getHeight();
        if (width < sourceWidth) {
            width = sourceWidth;
        }

        int[] rgbData = new int[width * extHeight];

        // getRGB packs the source rows tightly at the start of the array, using the source width
        // as scanline, so the rows must then be spread out to the wider stride.
        imageGradient.getRGB(rgbData, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);

        boolean needAlpha = false;

        // move each source row to its place at offsetStartH in the wider row
        if (sourceWidth != width) {
            // Rows are moved from last to first and each row from right to left. A row's
            // destination, at width*y+offset, is never before its packed position y*sourceWidth,
            // so this order never overwrites pixels that have not yet been moved.
            for (int y = sourceHeight - 1; y >= 0; --y) {
                int offsetFrom = (y + 1) * sourceWidth;
                int offsetStop = width * y + offsetStartH;
                int offsetTo = offsetStop + sourceWidth;

                while (offsetStop <= --offsetTo) {
                    rgbData[offsetTo] = rgbData[--offsetFrom];
                }
            }
        }

        // fill both sides of each row with the edge pixel of the source
        int offsetHeightLeft = 0;
        for (int y = 0; y < extHeight; y++) {
            offsetHeightLeft = y * width;
            int offsetToLeft = offsetHeightLeft + offsetStartH;
            // The first source pixel of the row; it is repeated over every column to its left.
            int color = rgbData[(y * width) + offsetStartH];

            if ((color >>> 24) < (255 - 1)) {
                needAlpha = true;
            }

            while (offsetHeightLeft < offsetToLeft) {
                rgbData[offsetHeightLeft++] = color;
            }

            int offsetWidth = width * y + offsetStartH + imageGradient.getWidth();
            int offsetToRight = width * (y + 1);
            // The last source pixel of the row; it is repeated over every column to its right.
            color = rgbData[offsetWidth - 1];

            if ((color >>> 24) < (255 - 1)) {
                needAlpha = true;
            }

            while (offsetWidth < offsetToRight) {
                rgbData[offsetWidth++] = color;
            }
        }
        img = XSImage.createRGBImage(rgbData, width, extHeight, needAlpha);
        return img;
    }

    /**
     * Lengthens an image to the requested height by repeating its top row, not its bottom row,
     * below the original rows. Images already tall enough are returned unchanged. The result is
     * always created with alpha enabled.
     */
    public static XSImage extendImageVertical(final int param_height, XSImage imageGradient) {
        XSImage img;
        int extWidth = imageGradient.getWidth();
        int sourceHeight = imageGradient.getHeight();

        int rgbData[] = null;
        boolean needAlpha = true;

        if (sourceHeight < param_height) {
            rgbData = new int[extWidth * param_height];
            imageGradient.getRGB(rgbData, 0, extWidth, 0, 0, extWidth, sourceHeight);

            // The loop runs past the end of the array. Any row whose start lies beyond the buffer
            // throws at once, and the catch ends that row, so only rows sourceHeight to
            // param_height-1 are written. For example, with 3 source rows and a height of 5, rows
            // 3 and 4 receive a copy of row 0.
            for (int y = 0; y < (param_height - 1); ++y) {
                int yOffsetTo = y * extWidth;
                int yOffsetToFixed = yOffsetTo;
                for (int x = 0; x < extWidth; ++x) {
                    int offsetTo = (extWidth * sourceHeight) + yOffsetToFixed + x;
                    try {
                        rgbData[offsetTo] = rgbData[x];
                    } catch (Exception e) {
                        break;
                    }
                }
            }
            img = XSImage.createRGBImage(rgbData, extWidth, param_height, needAlpha);
        } else {
            img = imageGradient;
        }
        return img;
    }

    /**
     * Keeps the source at column 0 and fills every column to its right with the source's rightmost
     * colour of each row. A width smaller than the source is raised to the source width.
     */
    public static XSImage extendImageGradientLeftH(int width, XSImage imageGradient) {
        if (width < 1) {
            width = 1;
        }
        XSImage img;
        try {
            Runtime.getRuntime().gc();
            int offsetLeftH = 0;
            if (width < imageGradient.getWidth()) {
                width = imageGradient.getWidth();
            }
            img = UtilityHelper.extendImageInternal(width, imageGradient, offsetLeftH);
            if (img != null) {
                return img;
            }
        } catch (Throwable t) {
            Debug.debugThrowable("eIGH", t);
        }
        Runtime.getRuntime().gc();
        img = XSImage.createImage(width, 2);
        return img;
    }

    /**
     * Puts the source flush against the right edge and fills the columns to its left with the
     * leftmost colour of each row. For example, a 60-pixel source widened to 100 starts at column
     * 40.
     */
    public static XSImage extendImageGradientRightH(int width, XSImage imageGradient) {
        if (width < 1) {
            width = 1;
        }
        XSImage img;
        try {
            Runtime.getRuntime().gc();
            if (width < imageGradient.getWidth()) {
                width = imageGradient.getWidth();
            }
            int offsetRightH = width - imageGradient.getWidth();
            img = UtilityHelper.extendImageInternal(width, imageGradient, offsetRightH);
            if (img != null) {
                return img;
            }
        } catch (Throwable t) {
            Debug.debugThrowable("eIGH", t);
        }
        Runtime.getRuntime().gc();
        img = XSImage.createImage(width, 2);
        return img;
    }

    /**
     * Linear blend of each ARGB channel: factor 0 gives color1, 256 gives color2, and values
     * outside 0..256 are clamped first. For example, blending 0xFF000000 with 0xFFFFFFFF at 128
     * gives red (255*128)>>8 = 127, so the result is 0xFF7F7F7F.
     */
    public static int colorBlender256(int color1, int color2, int factor256) {
        int a1 = (color1 >> 24) & 0xFF;
        int a2 = (color2 >> 24) & 0xFF;
        int r1 = (color1 >> 16) & 0xFF;
        int r2 = (color2 >> 16) & 0xFF;
        int g1 = (color1 >> 8) & 0xFF;
        int g2 = (color2 >> 8) & 0xFF;
        int b1 = color1 & 0xFF;
        int b2 = color2 & 0xFF;

        if (factor256 < 0) {
            factor256 = 0;
        }

        if (factor256 > 256) {
            factor256 = 256;
        }

        int factor1 = (256 - factor256);
        int factor2 = factor256;

        int a = ((a1 * factor1) + (a2 * factor2)) >> 8;
        int r = ((r1 * factor1) + (r2 * factor2)) >> 8;
        int g = ((g1 * factor1) + (g2 * factor2)) >> 8;
        int b = ((b1 * factor1) + (b2 * factor2)) >> 8;

        if (a < 0) {
            a = 0;
        }
        if (a > 255) {
            a = 255;
        }

        if (r < 0) {
            r = 0;
        }
        if (r > 255) {
            r = 255;
        }

        if (g < 0) {
            g = 0;
        }
        if (g > 255) {
            g = 255;
        }

        if (b < 0) {
            b = 0;
        }
        if (b > 255) {
            b = 255;
        }

        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Reuses the given array when it holds at least as many slots as there are names; otherwise it
     * starts a new array and drops the old entries. Only null slots are loaded, so images already
     * present are kept, and a failed load leaves null for a later call to retry.
     */
    public static XSImage[] loadImages(XSImage[] params_images, String[] names) {
        XSImage[] images = params_images;
        Runtime.getRuntime().gc();
        if (images == null || images.length < names.length) {
            images = new XSImage[names.length];
        }
        for (int i = 0; i < images.length; ++i) {
            if (images[i] == null) {
                images[i] = UtilityHelper.loadImage(names[i]);
            }
        }
        return images;
    }

    /**
     * Returns null rather than throwing when the image cannot be created; the error is logged.
     */
    public static XSImage loadImage(String name) {
        XSImage image = null;
        try {
            image = XSImage.createImage(name);
        } catch (Throwable t) {
            image = null;
            Debug.debugThrowable("lI", t);
        }
        return image;
    }

    /**
     * Class.forName also initializes the class when it is found, so its static initializers run as
     * a side effect.
     */
    public static boolean classNameExist(String className) {
        boolean state = false;
        try {
            Class.forName(className);
            state = true;
        } catch (ClassNotFoundException e) {
            state = false;
        }
        return state;
    }

    /**
     * Reads record id 1 of the "xs2data" store without creating the store. Every failure is
     * swallowed, and a missing store or record gives null.
     */
    public static byte[] loadRMS() {
        byte[] record = null;
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("xs2data", false);
        } catch (Exception ex) {
        }
        /* only 1 record is used, id always 1 */
        try {
            record = recordStore.getRecord(1);
        } catch (Exception ex) {
        }
        try {
            recordStore.closeRecordStore();
        } catch (Exception ex) {
        }
        return record;
    }

    /* only 1 record is used, id always 1 */
    public static void saveRMS(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore("xs2data", true);
        } catch (Exception ex) {
        }
        try {
            recordStore.setRecord(1, data, 0, data.length);
        } catch (Exception ex) {
            try {
                recordStore.addRecord(data, 0, data.length);
            } catch (Exception ex1) {
            }
        }
        try {
            recordStore.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    /**
     * Decodes the resource one UTF-8 character at a time until getUTF8Char returns -1. Results of
     * 0, including a byte-order mark, are skipped, and code points above 0xFFFF are cut to 16 bits
     * by the char cast. A missing file yields an empty string, because reading a null stream makes
     * getUTF8Char return -1.
     */
    public static String loadTextFile(String fileName) {
        StringBuffer s = new StringBuffer();
        InputStream is = UtilityHelper.inputStreamOpen(fileName);
        int c;
        do {
            c = UtilityHelper.getUTF8Char(is);
            if (c > 0) {
                s.append((char) c);
            }
        } while (c != -1);
        UtilityHelper.inputStreamClose(is);
        return s.toString();
    }

    /**
     * Returns null for a null name or for a name already recorded as missing. Otherwise it asks
     * the platform helper, and if no stream results, whether from a null return or an exception,
     * the name is cached in checkedInvalid.
     */
    public static InputStream inputStreamOpen(String name) {
        InputStream x = null;
        if (name != null) {
            InputStream is = null;
            if (checkedInvalid.get(name) == null) {
                try {
                    AppBase.getInstance();
                    is = AppBase.getPlatformHelper().getResourceAsStream(name);
                } catch (Exception e) {
                    Debug.debugThrowable("lTF:" + name, e);
                }
                if (is == null) {
                    checkedInvalid.put(name, new Boolean(true));
                }
                x = is;
            }
        }

        return x;
    }

    /**
     * Null streams are ignored and close errors are swallowed, so callers can pass the result of
     * inputStreamOpen unchecked.
     */
    public static void inputStreamClose(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (Exception e) {
            }
        }
    }


    /**
     * Probes by opening the resource. A miss also records the name in checkedInvalid, so later
     * opens skip the lookup.
     */
    public static boolean fileExists(String fileName) {
        InputStream is = inputStreamOpen(fileName);

        if (is != null) {
            inputStreamClose(is);
            return true;
        }
        return false;
    }

    /**
     * Decodes one UTF-8 sequence, choosing the length from the lead byte: below 0xE0 means 2
     * bytes, below 0xF0 means 3, otherwise 4. For example, C3 A9 gives (0x03<<6)|0x29 = 0xE9.
     * Continuation bytes are masked, not checked. End of stream, a null stream or an I/O error
     * gives -1, and U+FEFF is turned into 0 so callers can skip it.
     */
    public static int getUTF8Char(InputStream is) {
        int c = -1;
        try {
            c = is.read();
            if (c >= 0x80) {
                if (c < 0xE0) {
                    c = ((c & 0x1F) << 6) | (is.read() & 0x3F);
                } else if (c < 0xF0) {
                    c = ((c & 0x0F) << 12) | ((is.read() & 0x3F) << 6) | (is.read() & 0x3F);
                } else {

                    c = ((c & 0x07) << 18) | ((is.read() & 0x3F) << 12) | ((is.read() & 0x3F) << 6) | (is.read() & 0x3F);
                }
            }
            if (c == 0xfeff) {
                c = 0;
            }
        } catch (Exception ex) {
            c = -1;
        }
        return c;
    }

    /**
     * Prefers a resource known to StorageManager and falls back to the platform resource. Either
     * stream is then decoded by readDeflatedInputStream.
     */
    public static byte[] readWrappedData(String name) {
        InputStream is = null;
        if (StorageManager.haveResource(name)) {
            is = StorageManager.openResource(name);
        } else {
            is = inputStreamOpen(name);
        }
        byte[] data = readDeflatedInputStream(is);
        inputStreamClose(is);
        return data;
    }

    /**
     * Expects a big-endian int header. A count of 0 or more is followed by that many raw bytes, so
     * 00 00 00 05 then five bytes returns those five. A negative count is followed by two more
     * ints, the compressed and uncompressed sizes, and then zlib data. Any exception, including a
     * null stream, is logged and gives null. Closing the DataInputStream also closes the
     * underlying stream.
     */
    public static byte[] readDeflatedInputStream(InputStream is) {
        try {

            DataInputStream stream = new DataInputStream(is);

            int count = stream.readInt();

            byte[] data = null;
            if (count >= 0) {
                data = new byte[count];
                int offset = 0;

                while (offset < data.length) {
                    int read = stream.read(data, offset, data.length - offset);
                    if (read < 0) {
                        throw new EOFException();
                    }
                    offset += read;
                }
            } else {
                int deflatedCount = stream.readInt();
                int inflatedCount = stream.readInt();

                data = inflate(is, deflatedCount, inflatedCount);
            }
            stream.close();

            return data;
        } catch (Exception ex) {
            Debug.debugThrowable("rWD", ex);
        }
        try {
            return null;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * InflaterInputStream expects zlib-wrapped data by default. The loop keeps reading because one
     * read may return fewer bytes than asked, and stopping short of inflatedCount raises
     * EOFException.
     */
    private static byte[] inflate(InputStream is, int deflatedCount, int inflatedCount) throws IOException {
        InflaterInputStream infl = new InflaterInputStream(is);
        byte[] inflatedData = new byte[inflatedCount];
        int readDataCount = 0;
        while (readDataCount < inflatedCount) {
            int read = infl.read(inflatedData, readDataCount, inflatedCount - readDataCount);
            if (read < 0) {
                throw new EOFException();
            }
            readDataCount += read;
        }
        return inflatedData;
    }

    // ------------------------------------------------------------------------
    // HTML stuff
    // ------------------------------------------------------------------------
    public static Vector tagHelper(Vector parent, String[] tag, String[] data, int dataExraSize) {
        Vector tagVector = new Vector(tag.length + 1);
        int i = 0;
        for (; i < tag.length; ++i) {
            tagVector.addElement(tag[i]);
        }
        if (data != null) {
            dataExraSize += data.length;
        }
        Vector dataVector = null;
        if (dataExraSize > 0) {
            dataVector = new Vector(dataExraSize);

            if (data != null) {
                for (i = 0; i < data.length; ++i) {
                    dataVector.addElement(data[i]);
                }
            }
            tagVector.addElement(dataVector);
        }
        // with a parent the data vector is returned, else the tag itself
        if (parent != null) {
            parent.addElement(tagVector);
            tagVector = dataVector;
        }
        return tagVector;
    }

    public static void optionHelper(Vector parent, String text, String link) {
        // The extra size of 1 makes the div carry a child Vector, which is returned here so the
        // anchor can be appended to it.
        Vector v = UtilityHelper.tagHelper(parent, new String[]{"div", "class", "selector"}, null, 1);
        UtilityHelper.tagHelper(v, new String[]{"a", "href", link}, new String[]{text}, 0);
    }

    /**
     * Turns newlines into spaces and drops a space only when the character before it, after that
     * mapping, was also a space. For example, "a \n b" becomes "a b". Tabs and carriage returns
     * are kept as they are.
     */
    public static String cleanSpaces(String htmlUtf8) {
        StringBuffer r = new StringBuffer(htmlUtf8.length());
        int lastC = -1;
        for (int i = 0; i < htmlUtf8.length(); ++i) {
            char c = htmlUtf8.charAt(i);
            if (c == '\n') {
                c = ' ';
            }

            if (c != ' ' || c != lastC) {
                r.append(c);
            }
            lastC = c;
        }
        return r.toString();
    }

    /**
     * Turns a small markup subset into a list of strings and nodes: the entities &lt;, &gt; and
     * &amp;, paired tags, and [title|address] links. A parsed tag becomes a two-element Vector of
     * its name and its recursively parsed content. A link becomes a tagHelper node such as
     * ["a","href","page2",["Home"]] for "[Home|page2]". With a parent, [name, result] is appended
     * to it.
     */
    public static Vector parseSimpleHTML(Vector parent, String name, String data) {
        Vector result = new Vector();
        StringBuffer b = new StringBuffer(data.length());
        for (int i = 0; i < data.length(); ++i) {
            char chr = data.charAt(i);
            if (chr == '&') {
                if (data.indexOf("&lt;", i) == i) {
                    b.append('<');
                    i += (4 - 1);
                    continue;
                } else if (data.indexOf("&gt;", i) == i) {
                    b.append('>');
                    i += (4 - 1);
                    continue;
                } else if (data.indexOf("&amp;", i) == i) {
                    b.append('&');
                    i += (5 - 1);
                    continue;
                } else {
                    // Any other ampersand is kept as a literal character.
                    b.append('&');
                    continue;
                }
            } else
            if (chr == '<' && i + 6 < data.length()) {
                try {
                    int ei = data.indexOf(">", i);

                    if (ei == -1) {
                        // Without a closing '>' the '<' is dropped and parsing goes on with the
                        // next character.
                        continue;
                    }

                    String sTag = data.substring(i, ei + 1);
                    // The closing tag is built from the opening tag text and cut at the first
                    // space, so "<p class=x>" is closed by "</p>".
                    String sEtag = "</" + data.substring(i + 1, ei + 1);

                    int i1 = sEtag.indexOf(' ');

                    if (i1 != -1) {
                        sEtag = sEtag.substring(0, i1) + ">";
                    }

                    // The search finds the first occurrence of the closing tag after the opening
                    // tag.
                    int ei1 = data.indexOf(sEtag, i);

                    if (ei1 == -1) {
                        // When no closing tag exists, the whole opening tag is skipped and its
                        // content is parsed as ordinary text.
                        i = ei;
                        continue;
                    }

                    if (b.length() > 0) {
                        result.addElement(b.toString());
                        b.setLength(0);
                    }
                    // The node name is the text between the brackets, so any attribute text stays
                    // part of the name.
                    String tn = sTag.substring(1, sTag.length() - 1);
                    Vector a = parseSimpleHTML(result, tn, data.substring(i + sTag.length(), ei1));
                    // An empty or single-space p or b element is given a non-breaking space, so
                    // the element keeps visible content.
                    if ("p".equals(tn) || "b".equals(tn)) {
                        if (a.size() == 0) {
                            a.addElement("\u00A0");
                        } else if (a.size() == 1 && " ".equals(a.firstElement())) {
                            a.setElementAt("\u00A0", 0);
                        }
                    }
                    i = ei1 + (sEtag.length() - 1);
                    continue;
                } catch (Throwable e) {
            }
            } else
            if (chr == '[' && i + 3 < data.length()) {
                try {
                    int ei1 = data.indexOf("]", i);
                    int ei2 = data.indexOf("|", i);
                    // The '|' must come before the first ']'. Otherwise the '[' is dropped and
                    // scanning continues after it.
                    if (ei1 == -1 || ei2 == -1 || ei1 <= ei2) {
                        continue;
                    }

                    if (b.length() > 0) {
                        result.addElement(b.toString());
                        b.setLength(0);
                    }

                    String sTitle = data.substring(i + 1, ei2).trim();
                    String sAddress = data.substring(ei2 + 1, ei1).trim();

                    UtilityHelper.tagHelper(result, new String[]{"a", "href", sAddress}, new String[]{sTitle}, 0);

                    i = ei1;
                    continue;
                } catch (Throwable e) {
                }
            } else {
                b.append(chr);
            }
        }
        if (b.length() > 0) {
            result.addElement(b.toString());
        }

        if (parent != null) {
            Vector nodes = new Vector(2);
            nodes.addElement(name);
            nodes.addElement(result);
            parent.addElement(nodes);
        }

        return result;
    }

    /**
     * Each %XX becomes the single char with that hex value, so "%C3%A9" gives two chars rather
     * than one decoded UTF-8 character, and '+' is left as it is. Invalid hex throws
     * NumberFormatException to the caller.
     */
    public static String urlDecode(String data) {
        StringBuffer b = new StringBuffer(data.length());
        for (int i = 0; i < data.length(); ++i) {
            char c = data.charAt(i);
            if (c == '%' && i + 2 < data.length()) {
                c = (char) Integer.parseInt(data.substring(i + 1, i + 3), 16);
                i += 2;
            }
            b.append(c);
        }
        return b.toString();
    }

    /**
     * Letters a-z and A-Z and anything Character.isDigit accepts pass through; every other char
     * becomes '%' plus the last two lowercase hex digits of its code. For example, a space becomes
     * "%20", and a char above 0xFF keeps only its low byte.
     */
    public static String urlEncode(String data) {
        StringBuffer b = new StringBuffer(data.length());
        for (int i = 0; i < data.length(); ++i) {
            char c = data.charAt(i);
            if (Character.isDigit(c) || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                b.append(c);
                continue;
            }
            b.append('%');
            String t = "0" + Integer.toHexString((int) c);
            b.append(t.substring(t.length() - 2));

        }
        return b.toString();
    }

    /**
     * The default is returned when the property is missing, empty or not a valid integer, because
     * parse errors are swallowed.
     */
    public static int getJADPropertyInteger(String prop, int defaultValue) {
        int i = defaultValue;
        try {
            String resProp = AppBase.getInstance().getAppProperty(prop);

            if (resProp != null && resProp.equals("") == false) {
                i = Integer.valueOf(resProp).intValue();
            }
        } catch (Exception ex) {
        }
        return i;
    }

    /**
     * The default is returned for a null or empty property and when the lookup throws.
     */
    public static String getJADPropertyString(String prop, String defaultValue) {
        String temp = defaultValue;
        try {
            temp = AppBase.getInstance().getAppProperty(prop);

            if (temp != null && temp.equals("") == false) {
            } else {
                temp = defaultValue;
            }
        } catch (Exception ex) {
            temp = defaultValue;
        }

        return temp;
    }

    // ------------------------------------------------------------------------
    // Simple java split
    // ------------------------------------------------------------------------
    public static String[] splitString(String text, char delimiter) {
        Vector r = new Vector();
        // Building from the text and then clearing it sizes the buffer to hold any piece without
        // growing.
        StringBuffer b = new StringBuffer(text);
        b.setLength(0);
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            if (c == delimiter) {
                if (b.length() > 0) {
                    r.addElement(b.toString());
                }
                b.setLength(0);
            } else {
                b.append(c);
            }

        }
        if (b.length() > 0) {
            r.addElement(b.toString());
        }
        String[] x = new String[r.size()];
        r.copyInto(x);
        return x;
    }

    public static void drawImage(XSGraphics g, XSImage img, int x, int y, int anchor) {
        g.drawImage(img, x, y, anchor);
    }

    /**
     * Same as loadRMS() but for a named store: record id 1 is read, and null is returned when the
     * store or record is missing.
     */
    public static byte[] loadRMS(String rmsName) {
        byte[] record = null;
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(rmsName, false);
        } catch (Exception ex) {
        }
        /* only 1 record is used, id always 1 */
        try {
            record = recordStore.getRecord(1);
        } catch (Exception ex) {
        }
        try {
            recordStore.closeRecordStore();
        } catch (Exception ex) {
        }
        return record;
    }

    /* only 1 record is used, id always 1 */
    public static void saveRMS(String rmsName, byte[] data) {

        if (data == null || data.length == 0) {
            return;
        }

        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(rmsName, true);
        } catch (Exception ex) {
        }
        try {
            recordStore.setRecord(1, data, 0, data.length);
        } catch (Exception ex) {
            try {
                recordStore.addRecord(data, 0, data.length);
            } catch (Exception ex1) {
            }
        }
        try {
            recordStore.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    /**
     * The first decode only fills in the source size. If either side exceeds the request, the
     * sample size is 2 raised to ceil(log2(longest side / reqWidth)); only reqWidth enters the
     * formula. For example, a 1000x800 source with reqWidth 300 gives log2(3.33) = 1.74, rounded
     * up to 2, so the sample size is 4 and the result is 250x200. Any exception gives null.
     */
    public static Bitmap decodeImage(Resources res, int id, int reqHight, int reqWidth) {

        Bitmap b = null;
        try {
            int scale = 1;
            // Detect if scaling is necessary
            final BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            Bitmap tmpBitmap = BitmapFactory.decodeResource(res, id, o);
            if (o.outHeight > reqHight || o.outWidth > reqWidth) {
                // Calc required scale. On which power of 2
                scale = (int) Math.ceil(Math.log((double) reqWidth / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5));
                // Turn the exponent into a power of 2
                scale = (int) Math.pow(2, scale);
            }

            // Decode with inSampleSize = use powers of 2
            final BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            tmpBitmap = BitmapFactory.decodeResource(res, id, o2);

            b = tmpBitmap;
        } catch (Exception ex) {
        }

        return b;
    }

    /**
     * Stretches to exactly w by h, independently on each axis, with filtering enabled. A null
     * bitmap is returned as null.
     */
    public static Bitmap resizeBitmap(Bitmap original, int w, int h) {
        if (original != null) {

	    // get the original width and height
            int width = original.getWidth();
            int height = original.getHeight();
	    // calc the scale
            float scaleWidth = ((float) w) / width;
            float scaleHeight = ((float) h) / height;
	    // create the matrix
            Matrix matrix = new Matrix();
	    // resize original bitmap
            matrix.postScale(scaleWidth, scaleHeight);
	    // get the resized bitmap
            Bitmap resizedBitmap =
                    Bitmap.createBitmap(original, 0, 0,
                    width, height, matrix, true);
            original = resizedBitmap;
        }

        return original;
    }
    /*
     * create a new Bitmap target crop the original bmp by x,y, width,height
     * persuant to the anchor property draw the bmp into the target
     */

    public static Bitmap clipBackgroundBitmap(Bitmap bmp, int x, int y, int w, int h, int anchor) {
        Bitmap retImg = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(retImg);
        if ((anchor & Graphics.RIGHT) != 0) {
            x = x - bmp.getWidth();
        } else if ((anchor & Graphics.HCENTER) != 0) {
            x = x - (bmp.getWidth() >> 1);
        }

        if ((anchor & Graphics.BOTTOM) != 0) {
            y = y - bmp.getHeight();
        } else if ((anchor & Graphics.VCENTER) != 0) {
            y = y - (bmp.getHeight() >> 1);
        }
        if (bmp.isMutable()) {
            final Bitmap mutableBitmap = bmp;

            canvas.drawBitmap(mutableBitmap, x, y, null);
        } else {
            canvas.drawBitmap(bmp, x, y, null);
        }
        return retImg;
    }

    //Returns the path in the file system which the image is stored
    public static String saveImageToPhone(Context ctx, Bitmap mBitmap, String fileName) {
        String toReturn = null;
        try {
            //Save image to the fileSystem
            String folderpath = Environment.getExternalStorageDirectory().toString() + "/" + ctx.getResources().getString(R.string.app_name) + "/pictures/";
            folderpath = StringUtils.removeSpaces(folderpath);
            File folder = new File(folderpath);
            String fullpath = folderpath + "/" + fileName + ".png";
            File file = new File(fullpath);
            if (!folder.isDirectory()) {
                folder.mkdirs();
            }
            if (folder.isDirectory()) {
                if (!file.exists()) {
                    file.createNewFile();
                }
            }
            if (file.exists()) {
                FileOutputStream fileOutputStream = new FileOutputStream(fullpath);
                java.io.BufferedOutputStream bos = new java.io.BufferedOutputStream(fileOutputStream);
                mBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                // The stream is flushed and closed before the gallery insert, so MediaStore reads
                // the complete file.
                bos.flush();
                bos.close();
                //Add it to the gallery 
                MediaStore.Images.Media.insertImage(ctx.getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());
                toReturn = fullpath;
            }

        } catch (Exception ex) {
        }
        return toReturn;
    }
}
