/*
 * Declares painting for widget backgrounds, solid scroller fills and separators, plus a resize
 * hook taking height before width.
 */
package xs2.style;

import xs2.platform.XSGraphics;
import xs2.widgets.ScrollerWidget;
import xs2.widgets.Widget;

public interface WidgetBackground {

	void paintBackground(XSGraphics g, Widget theWidget);
	void paintBackgroundSolid(XSGraphics g, ScrollerWidget theWidget, int color);
	void paintSeparator(XSGraphics g, int x1, int x2, Widget theWidget);
	void resizeWidget(int height, int width);

}
