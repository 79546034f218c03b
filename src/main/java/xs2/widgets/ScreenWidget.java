/*
 * Lays out a screen as a header on top, content below it and the CommandManager bar, and routes
 * input to them. resize gives the bar its height first, then the header the rest, then the content
 * whatever remains. update stacks the header and then the content from the same origin. Pointer
 * events go to whichever child was hit on "pressed", and the content gets no input while
 * CanvasWrapper reports busy.
 */
package xs2.widgets;

import xs2.CanvasWrapper;
import xs2.CommandManager;
import xs2.platform.XSGraphics;
import xs2.worker.Worker;

public class ScreenWidget extends Widget {
    Widget header;
    Widget content;

    Worker backWorker = null;
    Worker cancelWorker = null;
    boolean workerNeedsUpdate = false;
    boolean headerActive = false;
    boolean contentActive = false;

    CommandManager command = CommandManager.getInstance();


    /**
     * Destroys any previous header before adopting the new one; newHeader must not be null.
     */
    public final void setHeaderWidget(Widget newHeader) {
        if (header != null) {
            header.destroy();
            header = null;
        }
        newHeader.setParent(this);
        header = newHeader;
        // The next resize lays the new header out, even at the same size.
        width = 0;
    }

    public final void setContentWidget(Widget newContent) {
        if (content != null) {
            content.destroy();
            content = null;
        }
        newContent.setParent(this);
        content = newContent;
        // The next resize lays the new content out, even at the same size.
        width = 0;
    }


    /**
     * Only stores the worker and raises workerNeedsUpdate.
     */
    public void setBackWorker(Worker worker) {
        backWorker = worker;
        workerNeedsUpdate = true;
    }

    public void setCancelWorker(Worker worker) {
        cancelWorker = worker;
        workerNeedsUpdate = true;
    }

    public void paint(XSGraphics graphics) {
        // Content is painted first, so the header and then the command bar are drawn over it.
        if (content != null) content.paint(graphics);
        if (header != null) header.paint(graphics);
        command.paint(graphics);
    }

    public void processEvent(Object event, Object param) {
        if (!enabled) return;

        if ("cmd".equals(event)) {
            if (param == CommandManager.getCommandBack()) {
            }
            if (param == CommandManager.getCommandCancel()) {
            }
        }


        if ("key".equals(event)) {
            // Keys always reach the header, but reach the content only when not busy.
            if (header != null) header.processEvent(event, param);
            if (content != null && !CanvasWrapper.isBusy()) content.processEvent(event, param);
        } else {
            if ("pressed".equals(event)) {
                int[] point = (int[])param;
                // The header test treats the header height as a top band. The content test accepts
                // y above content.getY() up to and including its bottom edge. A press on neither
                // leaves both flags false, so later events of that gesture are dropped.
                headerActive = header != null && point[1] < header.getHeight();
                contentActive = !headerActive &&
                        (content != null) &&
                        (point[1] > content.getY()) &&
                        (point[1] <= content.getY() + content.getHeight());
            }
            // Later events such as "dragged" and "click" follow the choice made on the last
            // "pressed".
            if (headerActive) {
                header.processEvent(event, param);
            } else if (contentActive && !CanvasWrapper.isBusy()) {
                content.processEvent(event, param);
            }
        }
    }

    public void resize(int availableWidth, int availableHeight) {
        // Nothing is resized when the size is unchanged and neither header nor content was
        // replaced.
        if (width == availableWidth && height == availableHeight) return;
        width = availableWidth;
        height = availableHeight;

        command.resize(availableWidth, availableHeight);
        // Height left below the command bar: 320 with a 40 px bar leaves 280, and a 30 px header
        // then leaves 250 for the content.
        int i = availableHeight - command.getHeight();

        if (header != null) {
            header.resize(availableWidth, i);
            i -= header.getHeight();
        }
        if (content != null) {
            content.resize(availableWidth, i);
        }
    }

    public void update(int x, int y) {
        super.update(x, y);
        if (header != null) {
            header.update(x, y);
            y += header.getHeight();
        }
        if (content != null) {
            content.update(x, y);
        }
    }

    public boolean isFocused() {
        return content != null ? content.isFocused() : false;
    }

    public boolean acceptsFocus() {
        return true;
    }

    public void setFocused(boolean focused) {
        if (content != null) {
            content.setFocused(focused);
        }
    }

    /**
     * Works only when content is a ScrollerWidget; otherwise the cast fails and the Throwable is
     * swallowed, and a null content is swallowed the same way.
     */
    public void resetScrolling() {
        try {
            ((ScrollerWidget)content).resetScrolling();
        } catch (Throwable t) {
        }
    }

    public Widget getFocusedWidget() {
        // Falls back to the screen itself when there is no content.
        return content != null ? content.getFocusedWidget() : this;
    }

}
