/*
 * Declares how a scrollbar is painted into a region and reports its width.
 */
package xs2.style;

import xs2.platform.XSGraphics;

public interface Scrollbar {

	void drawScrollBar(XSGraphics g, int scrollX, int scrollY, int scrollW, int scrollH,
			int scrollTop, int scrollHeight, boolean dialog);

	int getWidth();
}
