/*
 * One drawable item on a line: either a text run measured with its RenderState's font, or an image
 * with an optional alternate image. The DisplayableManager positions it through setRect and calls
 * draw with the line's baseline. draw also registers visible links, picks active colours for the
 * focused or tapped link and shows img2 for the current link.
 */
package xs2.htjson;

import xs2.fonts.FontBase;
import xs2.platform.XSGraphics;
import xs2.platform.XSImage;

public class DisplayableSimple implements Displayable {
	RenderState renderState;
	String str;
	int x;
	int width;
	int ascent;
	int descent;
	short[] textCache;
	XSImage img; XSImage img2; //TODO: add layer manager
		public DisplayableSimple
		(RenderState renderState, String text, int x, int width) {
		this.renderState = renderState;
		this.str = text;
		this.x = x;
		this.width = width;
		FontBase font = renderState.getFont();
		// Ascent and descent come from the measured string, not the font's fixed metrics; the
		// cache gets one slot per character.
		ascent = font.getStringAscent(text);
		descent = font.getStringHeight(text) - ascent;
		textCache = new short[text.length()];
	}
	public DisplayableSimple 
	(RenderState renderState, String text, XSImage img, XSImage img2, int x, int width) {
		this.renderState = renderState;
		this.str = text;
		this.img = img; this.img2 = img2;
		this.x = x;
		this.width = width;
		// The image's full height counts as ascent, so it sits on the baseline, matching the
		// bottom anchor used by drawImage.
		ascent = img.getHeight();
		descent = 0;
	}	
	@Override
	public void setRect(int x, int width) {
		this.x = x;
		this.width = width;
	}
	@Override
	public int getX() { return x; }
	@Override
	public int getWidth() { return width;} 
	@Override
	public int getAscent() { return ascent; }
	@Override
	public int getDescent() { return descent; }
	@Override
	public void draw(DisplayableManager displayableManager, int gx, int gy) {
		
		LinkElement link = renderState.getLink();
		TextArea textArea = displayableManager.textArea;
		FontBase font = renderState.getFont();
		int yTop = gy - ascent;
		boolean currentLink = false;
		if (link != null) {
			// Only links at least partly inside the TextArea's visible height are registered or
			// checked for focus and clicks.
			if (gy > textArea.screenY && 
					textArea.getHeight() + textArea.screenY > yTop) {
				// Blocks with a "nofocus" class keep their links out of the visible list.
				if (displayableManager.styleClass == null
						|| displayableManager.styleClass.indexOf("nofocus") == -1) {
					displayableManager.textArea.updateVisibleLinksList(link);
				}
				int[] clicked = textArea.getClickedPoint();
				if (clicked == null) {
					if (textArea.isCurrentLink(link)) {
						currentLink = true;
						renderState.applyState();
						font.setColors(displayableManager.linkActiveColor, displayableManager.linkBackgroundActiveColor);			
						displayableManager.currentRenderState = renderState;
					}							
				} else {
					// The tap target is twice the run's height and moved up by a quarter of that.
					// Example: ascent 10 and descent 4 give 28 px, spanning gy - 17 to gy + 11.
					int height = (ascent + descent) << 1;
					yTop -= (height >> 2);
					if (yTop < clicked[1] && yTop + height > clicked[1] && 
							clicked[0] > (x + gx) && clicked[0] < (x + gx + width) ) {
						currentLink = true;
						renderState.applyState();
						font.setColors(displayableManager.linkActiveColor, displayableManager.linkBackgroundActiveColor);
						textArea.setClickedLink(link);
						displayableManager.currentRenderState = renderState;
					}
				}
			}
		}
		// In a "bgcolor" block the focused link's background fills the block's full useful height.
		if (currentLink && "bgcolor".equals(displayableManager.styleClass)) {			
			XSGraphics graphics = displayableManager.graphics;
			graphics.setColor(font.getBGColor());
			graphics.fillRect(x + gx, displayableManager.screenY + displayableManager.offsetY, width + 2, displayableManager.usefulHeight);
		}

		if (img == null) {
				displayableManager.drawString(renderState, str, gx + x, gy, textCache);
		} else if (img != null) { 
			if (img2 == null) {
				displayableManager.drawImage(renderState, img, x + gx, gy);
			} else {
				// The alternate image is shown only while this link is the TextArea's current
				// link.
				if (link != null && textArea.currentLink == link) {

					displayableManager.drawImage(renderState, img2, x + gx, gy);
				} else {
					displayableManager.drawImage(renderState, img, x + gx, gy);
				}
			}
		}
	}
}
