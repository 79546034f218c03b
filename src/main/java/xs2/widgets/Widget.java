package xs2.widgets;

import xs2.platform.XSGraphics;
import xs2.style.WidgetBackground;
import xs2.utils.L10n;
import xs2.worker.Worker;
import xs2.worker.WorkerManager;

/**
 * The basic class for the widgets. Subclasses paint themselves, handle events
 * and compute their size in resize; their position is set through update.
 */
public abstract class Widget {

    protected boolean resized;
    protected boolean requireRefresh;
    protected boolean enabled = true;
    protected boolean visible;
    protected Widget parent;
    protected int x, y, width, height;
    protected int dataIndex;
    protected Worker actionWorker;

    public Widget() {
    }

    abstract public void paint(XSGraphics g);

    public abstract void resize(int availWidth, int availHeight);

    /**
     * To be called by event capturing code, to notify an event to the different widgets
     * the event will originally be sent to the main container, which might or might not
     * be this (though the call needs this syntax, being this a widget itself)
     */
    abstract public void processEvent(Object event, Object extraParams);

    public void setActionWorker(Worker worker) {
        this.actionWorker = worker;
    }

    protected void setParent(Widget value) {
        parent = value;
    }

    /**
     * Gets the parent
     */
    public Widget getParent() {
        return parent;
    }

    public void setVisible(boolean v) {
        visible = v;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setBackground(WidgetBackground bg ) {}

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Every widget should have its coordinates setup through this call
     */
    public void update(int x, int y) {
        // Only sets the position; the size comes from resize.
        this.x = x;
        this.y = y;
    }

    /**
     * Passes a focus request up to the parent, on behalf of this widget
     */
    protected boolean requestFocusForChild(Widget child) {
        // Passes this widget, not the child, so each ancestor sees its own direct child; a widget
        // with no parent returns false.
        return parent != null ? parent.requestFocusForChild(this) :  false;
    }

    public boolean isFocused() {
        return false;
    }

    public boolean acceptsFocus() {
        return false;
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }

    public void setFocused(boolean focused) {
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Disables the widget and detaches it from its parent
     */
    public void destroy() {
        enabled = false;
        // With no parent left, focus requests from this widget now return false.
        setParent(null);
    }

    public void setDataIndex(int dataIndex) {
        this.dataIndex = dataIndex;
    }

    protected void runWorkerHelper() {
        if (actionWorker != null) {
            // The caller widget and data index are stored on the worker, where onCompletion can
            // read them back through getCallerWidget and getDataIndex.
            WorkerManager.enqueueWithAnimation(actionWorker, this, dataIndex);
        }
    }

    public void show(){};
    public void hide(){};

    /**
     * Gets the focused widget, the method in widget returns always this
     */
    public Widget getFocusedWidget() {
        // Containers may return a focused descendant instead.
        return this;
    }

    public static String __(int id) {
        return L10n.__(id);
    }
}
