/*
 * Shows a single pop-up menu dialog of commands, one row per CommandURL, held in a static instance
 * so only one can be open. Picking a row by fire release or click records the command with
 * CommandManager.setLastCommand and sets deferredHide, after which the dialog ignores further
 * events. hide clears the instance so showMenu can open a new menu. The menu is sized to its
 * widest label and anchored bottom left, above the command bar.
 */
package xs2.widgets;

import java.util.Vector;

import xs2.CanvasWrapper;
import xs2.CommandManager;
import xs2.CommandURL;
import xs2.InputManager;
import xs2.fonts.FontBase;
import xs2.fonts.FontManager;
import xs2.platform.XSGraphics;
import xs2.platform.XSImage;
import xs2.style.Frame;
import xs2.utils.L10nKeysBase;
import xs2.utils.UtilityHelper;

public class SystemMenuWidget extends Dialog implements L10nKeysBase {
	protected static CommandURL[] options;
	protected static SystemMenuWidget instance = null;

	public static boolean isMenuShown() {
		return instance != null ? CanvasWrapper.isDialogShown(instance) : false;
	}

	/**
	 * Does nothing while a menu exists; otherwise removes the options command from the given
	 * Vector itself before building.
	 */
	public static void showMenu(Vector menu) {
		if (instance == null) {
			menu.removeElement(CommandManager.getCommandOptions());
			new SystemMenuWidget(menu);
			instance.show();
		}
	}
	
	private SystemMenuWidget(Vector menu) {
		// Set before any row is added, so showMenu can call show on it right after construction.
		instance = this;

		options = new CommandURL[menu.size()];

		CommandURL cmd;
		for (int i = 0; i < menu.size(); i++) {
			cmd = (CommandURL)menu.elementAt(i);
			options[i] = cmd;
			appendWidget(new MenuInnerWidget(cmd));
		}
	}

	public void hide() {
		CanvasWrapper.removePopup(this);
		// Removes itself, then every other popup, and frees the slot for the next showMenu.
		CanvasWrapper.destroyAllPopups();
		instance = null;
	}

	public void processEvent(Object event, Object param) {
		if (enabled && !deferredHide) {
			super.processEvent(event, param);
			// Marks the menu for closing once the base dialog leaves neither its body nor its
			// command bar active.
			if (!dialogActive && !commandBarActive) deferredHide = true;
		}
	}

	public void resize(int availableWidth, int availableHeight) {
		int maxHeight, j, w, mw;
		maxHeight = CanvasWrapper.getSizeHeight() - CommandManager.getInstance().getHeight();
		mw = 0;

		updateChildrenArray();

        FontBase font = FontManager.getMenu().defaultFont();
        for (j = 0; j < childrenArray.length; j++) {
			try {
				w = font.stringWidth(((MenuInnerWidget)childrenArray[j]).text);
				if (mw < w) {
					mw = w;
				}
			} catch (Throwable t) {
			}
		}

		// Adds one font height of margin on each side of the widest label: labels up to 100 px
		// with a 16 px font give 132, capped at the available width.
		mw += font.getHeight() * 2;

		if (mw > availableWidth) {
			mw = availableWidth;
		}

		// Rows may fill at most two thirds of the space above the command bar.
		resizeScroller(mw, maxHeight * 4 / 6);

        // Both branches set height to totalHeight, which is then capped at maxHeight: maxHeight
        // 300 with totalHeight 250 gives 250.
        if (height > totalHeight) {
			height = totalHeight;
		} else if (height < totalHeight) {
			height = totalHeight;
		}
		if (height > maxHeight) {
			height = maxHeight;
		}
	}

	public void update(int x, int y) {
		// The passed x is ignored; the menu sits half a font height from the left with its bottom
		// on the command bar, and its top is clamped at 0.
		x = FontManager.getMenu().defaultFont().getHeight() / 2;
		this.x = x;
		this.y = CanvasWrapper.getSizeHeight() - height;
		this.y -= CommandManager.getInstance().getHeight();

		if (this.y < 0) {
			this.y = 0;
		}

		// When every row fits, any leftover scroll is dropped.
		if (height == totalHeight) {
			animatedScrollY.forceValue(scrollY = 0);
		}

        updateScroller(this.x, this.y);
	}

	
	/**
	 * One menu row; pressed is only a highlight flag and is cleared after each paint.
	 */
	class MenuInnerWidget extends FocusableWidget {
		boolean pressed;
		CommandURL cmd;
		String text;
		String url;
		FontBase font;

		public MenuInnerWidget(CommandURL cmd) {
			this.cmd = cmd;
			text = cmd.getLabel();
			url = cmd.getURL();
			font = FontManager.getMenu().defaultFont();
		}

		protected void drawFrameLabel(XSGraphics graphics, FontBase font, int x,
									  int y, int w, int h, Frame frame, String label) {
			if (frame != null) {
				frame.draw(graphics, x, y, w, h);
			}
			font.setUnderlined(false);
			if (label != null) {
				int sh = font.getHeight();
				font.drawString(graphics, label, x + sh, (h - sh) / 2 + y);
			}
		}

		protected void drawFrameLabel(XSGraphics graphics, FontBase font, int x,
									  int y, int w, int h, XSImage frame, String label) {
			if (frame != null) {
				// The label starts one string height in from the left and is centred vertically;
				// the clip is reset to the row after the frame image is drawn.
				graphics.drawImage(x, y, w, h, frame, 0, 0);
			}

			graphics.setClip(this.x, this.y, width, height);
			if (label != null) {
				int sh = font.getStringHeight(label);
				font.drawString(graphics, label, x + sh, (h - sh) / 2 + y);
			}
		}
		
		public void paint(XSGraphics graphics) {
			int padding = 0;

			graphics.setClip(x, y, width, height);

			int fx, fy, fw, fh;
			fx = x;
			fy = y + padding;
			fw = width;
			fh = height + padding * 0;

			int color;
			backgroundColor = 0xFFFFFFFF;
			color = 0xFF000000;

			XSImage frame = null;
			if (focused) {
				frame = bg1;
				backgroundColor = 0xffcee04e;
			}

			// Pressed is checked after focused, so it wins when both apply.
			if (pressed) {
				frame = bg2;
				backgroundColor = 0xffa3b237;
			}

			font.setColors(color, backgroundColor);

			drawFrameLabel(graphics, font, fx, fy, fw, fh, frame, text);

			// The pressed look lasts one frame unless an event sets it again.
			pressed = false;
		}

		public void processEvent(Object event, Object param) {
			if ("key".equals(event)) {
				int keyBits = InputManager.getInstance().getKeyStateBits();
				// Holding fire only shows the row as pressed; the command is picked on release.
				pressed = (keyBits & InputManager.FIRE_PRESSED) != 0;

				int keyStateRecent = InputManager.getInstance().getKeyStateBitsReleased();
				if ((keyStateRecent & InputManager.FIRE_PRESSED) != 0) {
					SystemMenuWidget.this.deferredHide = true;
					pressed = true;
					CommandManager.setLastCommand(cmd);
				}
			} else if ("click".equals(event)) {
				int[] point = (int[])param;
				// A click picks the row only when it falls strictly inside the row's horizontal
				// bounds.
				if (point[0] > x && point[0] < x + width) {
					SystemMenuWidget.this.deferredHide = true;
					pressed = true;
					CommandManager.setLastCommand(cmd);
				}
			} else if ("pressed".equals(event) || "dragged".equals(event)) {
				int[] point = (int[])param;
				pressed = point[0] > x && point[0] < x + width;
			}
		}

		public void resize(int availableWidth, int availableHeight) {
			width = availableWidth;
			// Row height is twice the font height.
			height = font.getHeight() * 2;
            // Highlight images are rebuilt only when missing or too small, so shrinking reuses
            // them. Both are flat fills of one colour, and bg2 has the higher alpha byte.
            if (bg1 == null || bg1.getWidth() < width || bg1.getHeight() < height) {
                bg1 = null;
                bg2 = null;
                bg1 = UtilityHelper.createImageGradientH(width, height * 3 / 2, 0x38cc0000, 0x38cc0000);
                bg2 = UtilityHelper.createImageGradientH(width, height * 3 / 2, 0x78cc0000, 0x78cc0000);
            }
		}
	}

}
