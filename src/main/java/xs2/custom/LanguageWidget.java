/*
 * Shows the label of the chosen row of a two-column options table inside a frame with an icon;
 * column 0 holds the value and column 1 the shown label. Releasing fire, or clicking the middle
 * band, opens a Dialog with one SwitchInnerWidget per option. Picking a row writes selected back
 * through the outer instance, hides the dialog and calls parentAction, which runs the worker
 * helper. getValue and getText fall back to row 0, and then to an empty string, when the index or
 * the table is unusable.
 */
package xs2.custom;

import android.os.Build;

import com.ixtafen.kamobile.MainActivity;

import xs2.AppBase;
import xs2.InputManager;
import xs2.fonts.FontBase;
import xs2.platform.PlatformFactory;
import xs2.platform.XSGraphics;
import xs2.platform.XSImage;
import xs2.style.Frame;
import xs2.utils.UtilityHelper;
import xs2.widgets.Dialog;
import xs2.widgets.FocusableWidget;

public class LanguageWidget extends FocusableWidget {
    protected String[][] options;
    protected int selected = 0;

    Dialog popupDialog = null;
    FontBase languageFont;

    public LanguageWidget() {
        init();
        // Keeps its own copy of the font so the popup rows, built later by the inner class, use
        // the same font as this widget.
        languageFont = font;
    }

    public void setFont(FontBase f) {
        font = f;
        languageFont = f;
    }

    public void setOptions(String opt[][]) {
        if (opt != null) {
            options = opt;
            setSelected(selected);
        }
    }

    public void setSelected(int s) {
        if (s < 0) s = 0;
        // Clamps into 0..length-1: with length 3, s=5 gives 2 and s=-4 gives 0. An empty table
        // gives -1, which getValue and getText answer with an empty string. Options must already
        // be set.
        selected = s >= options.length ? options.length - 1 : s;
    }

    public int getSelected() {
        return selected;
    }

    public String getValue() {
        String ret;
        try {
            ret = options[selected][0];
        } catch (Throwable e) {
            try {
                ret = options[0][0];
            } catch (Throwable e2) {
                ret = "";
            }
        }
        return ret;
    }

    public void setValue(String val) {
        // Matches on the value column; with no match the selection stays as it was.
        for (int i = 0; i < options.length; ++i)
            if (val.equals(options[i][0])) {
                selected = i;
                break;
            }
    }

    public void paint(XSGraphics g) {
        super.paint(g);
        if (options == null)
            return;
        XSImage icon = AppBase.getImageReader().getResourceImage("/img/download.png");
        int pd = PlatformFactory.getCurrentPlatform().getScaledWidth(icon.getBitmap(), MainActivity.densityDPI);
        int vPad = height / 5;
        // The frame covers the middle four fifths, widened by the icon width pd and shifted left
        // by half of it. For example, width 200, height 50 and pd 20 give vx = x+10, vy = y+10, vw
        // = 180 and vh = 30.
        int vx = x + width / 10 - pd / 2, vy = y + vPad, vw = width * 4 / 5 + pd, vh = height - vPad * 2;

        int ih = PlatformFactory.getCurrentPlatform().getScaledHeight(icon.getBitmap(), MainActivity.densityDPI);
        // Vertical inset that centres the icon in the frame, e.g. vh 30 and ih 20 give 5; it is
        // also the label's top offset and the icon's right margin.
        int ipd = (vh - ih) / 2;

        int apVer = 0;
        // At SDK level 3 or lower the icon is offset by one inset, at later levels by two.
        if(Integer.parseInt(android.os.Build.VERSION.SDK) <= 3)
            apVer = ipd;
        else
            apVer = ipd * 2;

        Frame f = defaultFrame;
        if (focused) f = focusedFrame;

        f.draw(g, vx, vy, vw, vh);

        font.setColors(0xFF000000, 0xFFFFFFFF);
        String txt = getText();
        drawFrameLabel(g, font, vx, vy + ipd, vw, vh, null, txt);
        pressed = false;

        g.drawImage(icon, vx + vw - (icon.getWidth() + ipd), vy + apVer);
    }

    public void processEvent(Object context, Object evtArgs) {
        super.processEvent(context, evtArgs);
        if ("key".equals(context)) {
            int r = InputManager.getInstance().getKeyStateBitsReleased();
            if (options != null && (r & InputManager.FIRE_PRESSED) != 0) {
                changeSelection();
            }
        } else if ("click".equals(context)) {
            int[] xy = (int[]) evtArgs;
            // Only clicks from one tenth to nine tenths of the width, measured from the widget's
            // x, open the list.
            if (xy[0] - x > width / 10 && xy[0] - x < width * 9 / 10) changeSelection();

        }
    }

    private void changeSelection() {
        popupDialog = new Dialog();
        for (int i = 0; i < options.length; ++i)
            popupDialog.appendWidget(new SwitchInnerWidget(i, options[i][1]));
        popupDialog.setFocusedChildIndex(selected);
        popupDialog.show();
    }

    protected void parentAction() {
        runWorkerHelper();
    }

    public String getText() {
        String ret;
        try {
            ret = options[selected][1];
        } catch (Throwable e) {
            try {
                ret = options[0][1];
            } catch (Throwable e2) {
                ret = "";
            }
        }
        return ret;
    }

    class SwitchInnerWidget extends FocusableWidget {
        int option;
        String text;
        boolean pressed;

        public SwitchInnerWidget(int option, String text) {
            this.option = option;
            this.text = text;

            init();

            font = languageFont;
        }

        /**
         * Clips to this row's own bounds, then centres the text and keeps it at least 2 px from
         * the left; for example, w 100 and a 120 px string give px -10, which is raised to 2.
         */
        protected void drawFrameLabel(XSGraphics g, FontBase f, int x, int y, int w, int h, XSImage bg, String txt) {
            if (bg != null) {
                g.drawImage(x, y, w, h, bg, 0, 0);
            }
            g.setClip(this.x, this.y, this.width, this.height);
            if (txt != null) {
                int sw = f.stringWidth(txt);
                int sh = f.getStringHeight(txt);
                int px = (w - sw) / 2;
                if (px < 2) px = 2;
                f.drawString(g, txt, x + px, (h - sh) / 2 + y);
            }
        }

        public void paint(XSGraphics g) {
            int vx = 0, vy = 0, vw = 0, vh = 0;

            g.setClip(x, y, width, height);

            vx = x;
            vy = y + vy;
            vw = width;
            vh = height + vh;

            backgroundColor = 0xFFFFFFFF;
            XSImage frame = null;
            // Pressed is checked after focus, so its darker colour and frame win when both hold.
            if (focused) {
                frame = bg1;
                backgroundColor = 0xFFCEE04E;
            }

            if (pressed) {
                frame = bg2;
                backgroundColor = 0xFFA3B237;
            }
            font.setColors(0xFF000000, backgroundColor);

            drawFrameLabel(g, font, vx, vy, vw, vh, frame, text);
            // Cleared after each paint, so the pressed look lasts only until an event sets it
            // again.
            pressed = false;
        }

        public void processEvent(Object context, Object evtArgs) {

            if ("key".equals(context)) {
                int p = InputManager.getInstance().getKeyStateBits();
                // Pressed mirrors the held fire key; the choice is committed only on release.
                pressed = (p & InputManager.FIRE_PRESSED) != 0;
                int r = InputManager.getInstance().getKeyStateBitsReleased();
                if ((r & InputManager.FIRE_PRESSED) != 0) {
                    LanguageWidget.this.selected = option;
                    LanguageWidget.this.popupDialog.hide();
                    pressed = true;
                    LanguageWidget.this.parentAction();
                }
            } else if ("click".equals(context)) {
                int[] p = (int[]) evtArgs;
                if (p[0] > x && p[0] < x + width) {
                    LanguageWidget.this.selected = option;
                    LanguageWidget.this.popupDialog.hide();
                    pressed = true;
                    LanguageWidget.this.parentAction();
                }
            } else if ("pressed".equals(context) || "dragged".equals(context)) {
                int[] p = (int[]) evtArgs;
                // The pressed look holds only while the pointer stays within the row's horizontal
                // span.
                pressed = (p[0] > x && p[0] < x + width);
            }
        }

        public void resize(int w, int h) {
            width = w;
            // Row height is one and a half font heights, e.g. 30 for a 20 px font.
            height = font.getHeight() * 3 / 2;
            // The tint images are built half again taller than the row and kept while they are
            // large enough, so shrinking reuses them; equal start and end colours make each one a
            // flat tint.
            if (bg1 == null || bg1.getWidth() < width || bg1.getHeight() < height) {
                bg1 = null;
                bg2 = null;
                bg1 = UtilityHelper.createImageGradientH(width, height * 3 / 2, 0x38CC0000, 0x38CC0000);
                bg2 = UtilityHelper.createImageGradientH(width, height * 3 / 2, 0x78CC0000, 0x78CC0000);
            }

        }

    }

}
