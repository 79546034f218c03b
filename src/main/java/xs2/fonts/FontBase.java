/*
 * Abstract font contract: subclasses supply glyph widths, metrics and drawing, while the base
 * class works out a string's height and ascent. Those two are raised to the extendedFont's values
 * when the text holds any character at or above 8448 (0x2100), the same threshold RasterFont uses
 * to send drawing and widths to its extended font.
 */
package xs2.fonts;

import xs2.platform.XSGraphics;

/**
 * Iterfaccia per un Font
 */

public abstract class FontBase {
    /**
     * Ottiene l'altezza di una stringa in quel font
     * @param txt La stringa
     * @return L'altezza della stringa rispetto al font
     */
    public int getStringHeight(String txt) {
        // Starts from this font's own height, so with no extendedFont the result is always
        // getHeight(). Example: own height 12 and extended height 16 give 16 for a string with one
        // character at or above 8448, and 12 for a string with none.
        int toReturn = getHeight();
        if (extendedFont != null) {
            for (int i = 0; i < txt.length(); i++) {
                if (txt.charAt(i) >= 8448) {
                    int extToReturn = extendedFont.getHeight();
                    if (toReturn < extToReturn) {
                        toReturn = extToReturn;
                    }
                    // One qualifying character is enough, since the result can only be the larger
                    // of the two heights.
                    break;
                }
            }
        }
        return toReturn;
    }
    /**
     * Ottiene l'ascent di una stringa in quel font
     * @param txt La stringa
     * @return L'ascendenza della stringa rispetto al font
     */
    public int getStringAscent(String txt) {
        int toReturn = getAscent();
        if (extendedFont != null) {
            for (int i = 0; i < txt.length(); i++) {
                if (txt.charAt(i) >= 8448) {
                    int extToReturn = extendedFont.getAscent();
                    if (toReturn < extToReturn) {
                        toReturn = extToReturn;
                    }
                    break;
                }
            }
        }
        return toReturn;
    }

    RasterFont parentFont;
    /**
     * RasterFont's constructor sets this along with parentFont, and its setColors passes new
     * colors on to both.
     */
    FontBase extendedFont;
    int fgColor;
    int bgColor;

    public abstract void setUnderlined(boolean state);
    public abstract void setColors(int fgColor, int bgColor);

    /**
     * Returns the field declared here, which RasterFont.setColors updates.
     */
    public int getBGColor() {
        return bgColor;
    }


    public abstract void drawString(XSGraphics g, String text, int x, int y);
    public abstract int drawChar(XSGraphics g, int ch, int x, int y);
    public abstract int charWidth(int code);
    public abstract void clearCache();
    public abstract String getSize();
    public abstract String getStyle();
    public abstract int getSpaceWidth();
    public abstract int getAscent();
    public abstract int getBaseline();
    public abstract int getHeight();
    public abstract int stringWidth(String txt);
    
    // OPT //
    protected abstract int drawCharCached(XSGraphics g, int ch, int index, int x, int y);
    public abstract void drawStringCached(XSGraphics g, String text, int x, int y, short[] index);
}
