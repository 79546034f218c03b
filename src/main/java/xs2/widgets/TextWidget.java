/*
 * Shows a block of wrapped black-on-white text through a TextHelper, inset by half a default font
 * height on each side. resize wraps the text to the inner width and sets the height from the
 * result, and paint draws into that area with the chosen horizontal alignment.
 */
package xs2.widgets;

import xs2.fonts.FontBase;
import xs2.fonts.FontManager;
import xs2.fonts.TextHelper;
import xs2.platform.XSGraphics;

public class TextWidget extends Widget {
    public static int LEFT = 4;
    public static int CENTER = 1;
    public static int RIGHT = 8;

    int alignment = LEFT;

    TextHelper labelTextHelper;

    public TextWidget() {
        labelTextHelper = new TextHelper(FontManager.getDefaultFont(), null);
    }

    public TextWidget(String label) {
        labelTextHelper = new TextHelper(FontManager.getDefaultFont(), label);
    }

    public TextWidget(String label, FontBase font) {
        labelTextHelper = new TextHelper(font, label);
    }

    public TextWidget(String label, FontBase font, int alignment) {
        labelTextHelper = new TextHelper(font, label);
        // Bits outside LEFT, CENTER and RIGHT are dropped.
        this.alignment = (LEFT | CENTER | RIGHT) & alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = (LEFT | CENTER | RIGHT) & alignment;
    }

    public void setFont(FontBase font) {
        labelTextHelper.setFont(font);
    }

    public void setText(String text) {
        labelTextHelper.setText(text);
    }

    public void paint(XSGraphics graphics) {
        int padding = FontManager.getDefaultFont().getHeight() / 2;
        graphics.setClip(x, y, width, height);
        labelTextHelper.setColors(0xff000000, 0xffffffff);
        // Bit 2 is always added to the caller's alignment bits.
        labelTextHelper.draw(graphics,
                x + padding,
                y,
                width - padding * 2,
                height,
                alignment | 2);
    }

    public void processEvent(Object event, Object param) {
    }

    public void resize(int availableWidth, int availableHeight) {
        width = availableWidth;
        int padding = FontManager.getDefaultFont().getHeight() / 2;
        labelTextHelper.resize(width - padding * 2);
        // Height is the wrapped text plus half a default font height: a 16 px font and a width of
        // 200 wrap the text at 184 and add 8.
        height = labelTextHelper.getHeight() + FontManager.getDefaultFont().getHeight() / 2;
    }
}
