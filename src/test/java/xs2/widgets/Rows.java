package xs2.widgets;

import java.util.ArrayList;
import java.util.List;

import xs2.CanvasWrapper;
import xs2.custom.DownloadItem;
import xs2.custom.DownloadUpdateItem;
import xs2.custom.ListItem;

/**
 * Reads the rows of the canvas screen as a person sees them: the widgets of its content, with
 * their labels and where they are drawn.
 */
public class Rows {
	public static List<Widget> widgets() {
		Widget content = ((ScreenWidget) CanvasWrapper.getCurrentScreen()).content;
		List<Widget> rows = new ArrayList<Widget>();
		for (Object w : ((ContainerWidget) content).children) {
			rows.add((Widget) w);
		}
		return rows;
	}

	/** The labels of the list rows, downloadable ones too. */
	public static List<String> labels() {
		List<String> labels = new ArrayList<String>();
		for (Widget w : widgets()) {
			if (w instanceof ListItem) {
				labels.add(((ListItem) w).getLabel());
			} else if (w instanceof DownloadItem) {
				labels.add(((DownloadItem) w).getLabel());
			} else if (w instanceof DownloadUpdateItem) {
				labels.add(((DownloadUpdateItem) w).getLabel());
			}
		}
		return labels;
	}

	/** The buttons of the popup on top, by their labels. */
	public static ButtonWidget popupButton(String label) {
		for (Object w : ((ContainerWidget) CanvasWrapper.getCurrentPopup()).children) {
			if (w instanceof ButtonWidget && label.equals(((ButtonWidget) w).buttonText)) {
				return (ButtonWidget) w;
			}
		}
		throw new AssertionError("no button " + label);
	}

	public static <T extends Widget> T find(Class<T> type) {
		for (Widget w : widgets()) {
			if (type.isInstance(w)) {
				return type.cast(w);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " on the screen");
	}

	public static Widget row(String label) {
		for (Widget w : widgets()) {
			if ((w instanceof ListItem && label.equals(((ListItem) w).getLabel()))
					|| (w instanceof DownloadItem && label.equals(((DownloadItem) w).getLabel()))) {
				return w;
			}
		}
		throw new AssertionError("no row " + label + " in " + labels());
	}

	/** The middle of the widget on the screen. */
	public static int[] center(Widget w) {
		return new int[] { w.x + w.width / 2, w.y + w.height / 2 };
	}
}
