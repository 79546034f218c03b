/*
 * Adapts a MIDP lcdui Font to the FontBase contract. The constructor reads size and style letters
 * from the requested name and picks a proportional device font, and all widths and metrics then
 * come straight from that Font. Each draw call sets the font and the color given to setColors on
 * the graphics before drawing at a top-left anchor, so one XSGraphics can be shared between fonts.
 * The cached drawing variants ignore their index arguments and draw directly.
 */
package xs2.fonts;

import javax.microedition.lcdui.Font;

import xs2.InputManager;
import xs2.platform.XSGraphics;

/**
 * The Class SystemFont.
 */
public class SystemFont extends FontBase {
    Font font;
    boolean underlined;
    String style;
    String size;
    int spaceWidth;
    int color;
    int fgColor;
    int bgColor;

    // Instantiate a font with default attributes
    /**
     * Instantiates a new system font.
     *
     * @param userFontName the user font name
     */
    public SystemFont(String userFontName) {
        // Zero is Font.STYLE_PLAIN and Font.SIZE_MEDIUM, so a name without size letters gets a
        // plain medium font reported as size "M".
        int fontStyle = 0;
        int fontSize = 0;
        size = "M";
        style = "";
        // On RIM devices a name holding 'L' gives a medium font and any other name gives a small
        // one, while size stays "M". Elsewhere 'L' is tested after 'S', so "SL" ends up large.
        if (InputManager.isRIM()) {
            fontSize = Font.SIZE_SMALL;
            if (userFontName.indexOf('L') != -1) {
                fontSize = Font.SIZE_MEDIUM;
                size = "L";
            }
        } else {
            if (userFontName.indexOf('S') != -1) {
                fontSize = Font.SIZE_SMALL;
                size = "S";
            }
            if (userFontName.indexOf('L') != -1) {
                fontSize = Font.SIZE_LARGE;
                size = "L";
            }
        }
        // Letters are found anywhere in the name, so "MBU" and "MUB" both give bold underlined
        // with style "BU".
        if (userFontName.indexOf('B') != -1) {
            fontStyle |= Font.STYLE_BOLD;
            style += "B";
        }
		if (userFontName.indexOf('I') != -1)
		{
            fontStyle |= Font.STYLE_ITALIC;
            style += "I";
        }
        if (userFontName.indexOf('U') != -1) {
            fontStyle |= Font.STYLE_UNDERLINED;
            style += "U";
        }
        font = Font.getFont(Font.FACE_PROPORTIONAL, fontStyle, fontSize);
		spaceWidth=font.charWidth(' ');
    }

    @Override
    public int charWidth(int codePoint) {
        return (font != null ? font.charWidth((char) codePoint) : 0);
    }

    @Override
    public int drawChar(XSGraphics g, int codePoint, int xoff, int yoff) {
        g.setFont(font);
        g.setColor(color);
        g.drawChar((char) codePoint, xoff, yoff, XSGraphics.TOP | XSGraphics.LEFT);
        return font.charWidth((char) codePoint);
    }

    @Override
    public void drawString(XSGraphics g, String text, int xoff, int yoff) {
        g.setFont(font);
        g.setColor(color);
        g.drawString(text, xoff, yoff, XSGraphics.TOP | XSGraphics.LEFT);
    }

    @Override
    public int getAscent() {
        return font.getBaselinePosition();
    }

    @Override
    public int getBaseline() {
        // Distance from the bottom to the baseline, matching RasterFont's height minus ascent:
        // height 16 with baseline position 13 gives 3.
        return font.getHeight() - font.getBaselinePosition();
    }

    @Override
    public int getHeight() {
        return font.getHeight();
    }

    @Override
    public int getSpaceWidth() {
        return spaceWidth;
    }

    @Override
    public String getSize() {
        return size;
    }

    @Override
    public String getStyle() {
        return style;
    }

    /**
     * Only fgColor reaches drawing, through color.
     */
    @Override
    public void setColors(int fgColor, int bgColor) {
        this.bgColor = bgColor;
        this.color = fgColor;
    }

    @Override
    public void setUnderlined(boolean underlined) {
        this.underlined = underlined;
    }

    @Override
    public int stringWidth(String text) {
        return font.stringWidth(text);
    }

    /**
     * Draw string cached (OPT).
     *
     * @param g the Graphics to draw on
     * @param text the text to draw
     * @param xoff the x offset 
     * @param yoff the y offset 
     * @param cache the char cache
     */
    @Override
    public void drawStringCached(XSGraphics g, String text, int xoff, int yoff, short cache[]) {
        g.setFont(font);
        g.setColor(color);
        g.drawString(text, xoff, yoff, XSGraphics.TOP | XSGraphics.LEFT);
    }

    @Override
    public void clearCache() {
    }

    @Override
    protected int drawCharCached(XSGraphics g, int ch, int index, int xoff, int yoff) {
        return drawChar(g, ch, xoff, yoff);
    }
};
