/*
 * Vertical list of child widgets that lays them out top to bottom, tracks which children fall
 * inside its viewport and keeps one focused child. The children Vector is the source of truth.
 * childrenArray is a snapshot that updateChildrenArray() rebuilds lazily. update()/updateOffset()
 * place the visible children and mark the rest invisible. paint() and touch handling only touch
 * the visible range, so update() must run before paint() for the indices to be right. Key and
 * touch events move focus between children that accept it, and every other event is forwarded to
 * the focused child.
 */
package xs2.widgets;

import java.util.Vector;

import xs2.InputManager;
import xs2.fonts.FontManager;
import xs2.platform.XSGraphics;
import xs2.style.WidgetBackground;

public class ContainerWidget extends Widget
{
    protected Vector children = new Vector();
    /**
     * Snapshot of children. It is rebuilt only when it is null or its length differs from the
     * Vector's size.
     */
    protected Widget[] childrenArray;
    /**
     * Inclusive index range of children currently inside the viewport, set by updateOffset() and
     * reset to the whole list on each rebuild.
     */
    protected int firstVisibleIndex;
    protected int lastVisibleIndex;
    protected int totalHeight;
    protected int totalWidth;
    /**
     * Makes the next resize run even when the size is unchanged; set when children are added.
     */
    protected boolean forceResize = true;

    /**
     * Once a caller picks a focused child explicitly, updateOffset() stops resetting focus to
     * child 0.
     */
    protected boolean focusedIndexForced = false;
    protected Widget focusedWidget = null;
    /**
     * When positive, resizeChildren() may stop summing heights once the content overflows.
     */
    protected int scrollbarWidth = 0;
    protected boolean separatorEnabled = true;
    protected boolean paintBackground = true;
    protected WidgetBackground background = null;

    private int focusedIndex;

    public int getTotalHeight()
    {
        return totalHeight;
    }

    public int getTotalWidth()
    {
        return totalWidth;
    }

    /**
     * Because only the size is compared, swapping one child for another at the same count keeps
     * the old snapshot. Callers that change membership null the array first to force a rebuild.
     */
    protected void updateChildrenArray()
    {
        try {
            if (childrenArray == null || children.size() != childrenArray.length)
            {
                childrenArray = new Widget[children.size()];
                children.copyInto(childrenArray);
                firstVisibleIndex = 0;
                lastVisibleIndex = children.size() - 1;
            }
        } catch (Throwable e) {}
    }

    public void setFocused(boolean b)
    {
        updateChildrenArray();
        if (!b && focusedWidget != null)
        {
            focusedWidget.setFocused(false);
            focusedWidget = null;
        } else if (b && focusedWidget == null && childrenArray.length > 0) {
            // Starting one before the remembered index makes nextFocusable() try that same child
            // first, then the next focusable one in the visible range, without scrolling.
            nextFocusable(getFocusedIndex() - 1, false);
        }
    } 

    public boolean isFocused()
    {
        return focusedWidget != null;
    }

    /**
     * Nulling the array and forcing a resize makes the next layout pass include the new child.
     */
    public void appendWidget(Widget widget)
    {
        forceResize = true;
        childrenArray = null;
        widget.setParent(this);
        children.addElement(widget);
    }

    public void update(int x, int y)
    {
        this.x = x;
        this.y = y;
        updateChildrenArray();
        updateOffset(y);
    }

    /**
     * The parameter y is where the first child's top lands, so it can sit above this.y when the
     * content is scrolled. Children whose bottom is above the viewport top are hidden. For
     * example, with this.y 0, height 100, children 40 high and y -50, child 0 ends at -10 and is
     * hidden. Children 1 to 3 are placed at -10, 30 and 70. The loop stops at 110, so the visible
     * range is 1 to 3.
     */
    protected void updateOffset(int y)
    {
        int yMax = this.y + height;
        if (forceResize)
            resize(width, height);

        int i = 0;
        while (i < childrenArray.length)
        {
            int h = childrenArray[i].getHeight();
            if (h + y >= this.y)
                break;
            childrenArray[i].setVisible(false);
            y += h;
            i++;
        }

        firstVisibleIndex = i;
        // Children that start at or above the bottom edge are placed, so a partly visible last
        // child is included and is clipped when painted.
        while (i < childrenArray.length && y <= yMax)
        {
            childrenArray[i].setVisible(true);
            childrenArray[i].update(x, y);
            y += childrenArray[i].getHeight();
            i++;
        }
        lastVisibleIndex = i - 1;
        while (i < childrenArray.length)
        {
            childrenArray[i].setVisible(false);
            y += childrenArray[i].getHeight();
            i++;
        }
        // Without a forced index or a current focus, the first child takes focus by default.
        if (!focusedIndexForced && focusedWidget == null)
        {
            setFocusedChildIndex(0);
        }
    }

    /**
     * Children are painted one by one with the clip reset each time, because a child may change
     * it. Nothing is drawn until the small bold font is available.
     */
    public void paint(XSGraphics g)
    {
        g.setClip(x, y, width, height);
        paintBackground(g);
        updateChildrenArray();

        if (FontManager.getSmallBoldFont() != null)
        {
            // Draw the elements themselves
            for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++)
            {
                g.setClip(x, y, width, height);
                childrenArray[i].paint(g);
            }

            // Draw the separators. It needs to be drawn later so
            // that the highlighed elements are underneath the separators
            g.setClip(x, y, width, height);
            int sy = 0;
            boolean lastWasFocusable = false;
            for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++)
            {
                // Each separator sits at the top of a child whose own focus state, or that of the
                // child above it, allows focus. So a focusable row gets a line above and below it.
                sy = childrenArray[i].getY();

                boolean isFocusable = childrenArray[i].acceptsFocus();

                if (separatorEnabled)
                {
                    if (lastWasFocusable || isFocusable)
                    {
                        if (background != null)
                        {
                            try {
                                background.paintSeparator(g, x, sy, this);
                            } catch (Throwable e) {}
                        }
                    }
                }

                // After the loop, sy holds the bottom of the last visible child, which is where
                // the closing separator goes.
                sy += childrenArray[i].getHeight();
                lastWasFocusable = isFocusable;
            }

            // Paint the separator after the last element
            if (separatorEnabled && lastWasFocusable)
            {
                if (background != null)
                {
                    try {
                        background.paintSeparator(g, x, sy, this);
                    } catch (Throwable e) {}
                }            
            }
        }
    }

    protected void paintBackground(XSGraphics g)
    {
        if (paintBackground)
        {
            if (background != null)
            {         
                background.paintBackground(g, this);
            } else {
                g.setColor(0xffffff);
                g.fillRect(x, y, width, height);
            }
        }
    }

    public void resize(int availableWidth, int availableHeight)
    {
        resizeInternal(availableWidth, availableHeight, false);
    }

    protected void resizeInternal(int availableWidth, int availableHeight, 
        boolean testScrolling)
    {
        // Skips relayout when nothing changed, unless a new child forced it.
        if (width == availableWidth && height == availableHeight && !forceResize)
            return;

        forceResize = false;

        width = availableWidth;
        height = availableHeight;

        if (background != null)
        {
            try {
                background.resizeWidget(availableWidth, availableHeight);
            } catch (Throwable e) {}
        }

        updateChildrenArray();
        resizeChildren(availableWidth, availableHeight, testScrolling);
    }

    /**
     * Each child gets the full available size and reports its own height. The heights are summed
     * into totalHeight, and totalWidth is always the container width. When testScrolling is set
     * and a scrollbar exists, the sum stops once it passes the viewport height, so totalHeight
     * then only shows that the content overflows.
     */
    public void resizeChildren(int availableWidth, int availableHeight, 
        boolean testScrolling)
    {
        int totalHeight = 0;

        for (int i = 0; i < childrenArray.length; i++)
        {
            childrenArray[i].resize(availableWidth, availableHeight);
            totalHeight += childrenArray[i].getHeight();
            if (testScrolling && scrollbarWidth > 0 && totalHeight > height)
                break;
        }
        this.totalWidth = width;
        this.totalHeight = totalHeight;
    }

    public boolean acceptsFocus()
    {
        return true;
    }

    /**
     * Focus requests go up the parent chain with this container as the child. The root answers
     * false.
     */
    protected boolean requestFocusForChild(Widget child)
    {
        if (parent != null)
            return parent.requestFocusForChild(this);
        return false;
    }

    /**
     * Does nothing here, so focus moves in a plain container never scroll. Subclasses can override
     * it to react.
     */
    protected void requestScrollingLines(int lines)
    {
    }

    public void processEvent(Object type, Object data)
    {
        if (!enabled)
            return;

        updateChildrenArray();
        if ("key".equals(type))
        {
            int keyCodes = InputManager.getInstance().getKeyStateBitsPressed();
            // Exactly one of UP or DOWN moves focus. If both are pressed, neither branch runs, but
            // the key is still consumed by the return.
            int keyActions = keyCodes & (InputManager.UP_PRESSED | InputManager.DOWN_PRESSED);

            if (keyActions != 0)
            {
                if (keyActions == InputManager.UP_PRESSED)
                    previousFocusable(getFocusedIndex(), true);
                if (keyActions == InputManager.DOWN_PRESSED)
                    nextFocusable(getFocusedIndex(), true);
                return;
            }         
        }

        if ("pressed".equals(type))
        {
            // Touch hit-testing uses only the vertical coordinate, checked against each visible
            // child's row. The child hit takes focus before the same event is forwarded to it
            // below.
            int[] point = (int[]) data;
            int i = firstVisibleIndex;
            while (i <= lastVisibleIndex)
            {
                Widget child = childrenArray[i];
                if (point[1] >= child.y && point[1] < child.y + child.height)
                {
                    setFocusedIndex(i);
                    if (focusedWidget != null)
                        focusedWidget.setFocused(false);
                    focusedWidget = childrenArray[i];
                    focusedWidget.setFocused(true);
                }
                i++;
            }
        }

        // Any event not consumed above goes to the focused child, including the press that just
        // focused it.
        if (focusedWidget != null)
            focusedWidget.processEvent(type, data);
    }

    /**
     * Searches upward within the visible range only. If a focusable child is found, it takes focus
     * and a scroll-up is requested when its top is above the viewport. If none is found, the
     * scroll-up alone is requested so more rows come into view.
     */
    protected void previousFocusable(int focusedIndex, boolean scrolling)
    {
        int i = focusedIndex - 1;
        while (i >= firstVisibleIndex && i >= 0 && !childrenArray[i].acceptsFocus())
        {
            i--;
        }

        if (i >= firstVisibleIndex && i >= 0 && childrenArray[i].acceptsFocus())
        {
            setFocusedIndex(i);

            if (focusedWidget != null)
                focusedWidget.setFocused(false);
            focusedWidget = childrenArray[i];
            focusedWidget.setFocused(true);

            if (focusedWidget.getY() < y && scrolling)
                requestScrollingLines(-4);
        } else {
            if (scrolling)
                requestScrollingLines(-4);
        }
    }

    /**
     * Mirror of previousFocusable() going down. A scroll-down of 4 is requested when the new
     * child's bottom passes the viewport bottom, or when no focusable child is visible below.
     */
    protected void nextFocusable(int focusedIndex, boolean scrolling)
    {
        updateChildrenArray();
        int i = focusedIndex + 1;
        while (i <= lastVisibleIndex && i < childrenArray.length && 
            !childrenArray[i].acceptsFocus())
        {
            i++;
        }

        if (i <= lastVisibleIndex && i < childrenArray.length && 
            childrenArray[i].acceptsFocus())
        {
            setFocusedIndex(i);

            if (focusedWidget != null)
                focusedWidget.setFocused(false);
            focusedWidget = childrenArray[i];
            focusedWidget.setFocused(true);

            if (focusedWidget.getY() + focusedWidget.getHeight() > 
                y + height && scrolling)
            {
                requestScrollingLines(4);
            }
        } else if (scrolling) {
            requestScrollingLines(4);
        }

        // An empty list must not keep a stale focused widget.
        if (children.size() == 0)
            focusedWidget = null;
    }

    public void clearChildren()
    {
        // The array is not nulled here, but its length no longer matches, so the next
        // updateChildrenArray() rebuilds it.
        children.setSize(0);
        focusedWidget = null;
    }

    /**
     * Sets background for this widget
     */
    public void setBackground(WidgetBackground background)
    {
        this.background = background;
    }

    /**
     * Sets child at index to focused. Maintains old focused widget
     */
    public void setFocusedChildIndex(int i)
    {
        // Negative indices clamp to 0. An index past the end makes elementAt throw before
        // focusedWidget is assigned, and the throw is swallowed, so focus is left unchanged.
        if (i < 0)
            i = 0;
        try {
            Widget lastFocused = focusedWidget;
            focusedWidget = (Widget) children.elementAt(i);

            if (focusedWidget != null)
            {
                setFocusedIndex(i);
                focusedIndexForced = true;

                if (lastFocused != null)
                    lastFocused.setFocused(false);
                focusedWidget.setFocused(true);
            }
        } catch (Throwable e) {}
    }

    /**
     * Return index of current focused child widget
     */
    public int getFocusedChildIndex()
    {
        return getFocusedIndex();
    }

    /**
     * Enables or disables the separator line 
     * @param b enable or disable
     */
    public void enableSeparator(boolean b)
    {
        separatorEnabled = b;
    }

    /**
     * Descends through nested containers to the deepest focused widget. Returns this container
     * when no child holds focus.
     */
    public Widget getFocusedWidget()
    {
        return focusedWidget != null ? focusedWidget.getFocusedWidget() : this;            
    }

    /**
     * After removal, the child that moved into the focused slot is tried first through
     * nextFocusable(). The sizes are then recomputed with the overflow test enabled.
     */
    public void removeChildAt(int i)
    {
        children.removeElementAt(i);
        childrenArray = null;
        updateChildrenArray();
        nextFocusable(getFocusedIndex() - 1, true);
        resizeChildren(width, height, true);
    }

    public void setFocusedIndex(int i)
    {
        focusedIndex = i;
    }

    public int getFocusedIndex()
    {
        return focusedIndex;
    }
}
