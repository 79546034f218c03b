/*
 * Scrolls a container of children vertically. scrollY is the target offset in pixels, kept between
 * 0 and totalHeight minus height. animatedScrollY eases toward that target, and its value is what
 * children are offset by and what the scrollbar shows. Three inputs drive the offset: a fling
 * speed held by CanvasWrapper that update applies at most every 50 ms, finger drags that set it
 * directly, and held up or down keys that accelerate. update keeps requesting timers for as long
 * as the value is moving.
 */
package xs2.widgets;

import xs2.AppBase;
import xs2.CanvasWrapper;
import xs2.InputManager;
import xs2.fonts.FontManager;
import xs2.platform.XSGraphics;
import xs2.style.Scrollbar;
import xs2.utils.AnimatedValue;
import xs2.utils.MathFP;

public class ScrollerWidget extends ContainerWidget {
    protected int scrollY = 0;
    /**
     * Easing factor of 8/64 of one in fixed point.
     */
    protected AnimatedValue animatedScrollY
            = new AnimatedValue(0, 0, MathFP.ONE * 8 >> 6);

    protected int[] draggedPoint;
    protected int[] pressedPoint;
    /**
     * Animated offset at the last "pressed", used as the base for drag offsets.
     */
    protected int scrollPoint;

    protected Scrollbar scrollbar = AppBase.getInstance().getScrollbar();

    protected boolean needScrollBar = false;
    long lastSpeedUpdate = 0;

    int lastScrollYSpeedUpdate = 0;
    protected long keyPressedStartTime = 0;
    protected long keyPressedLastTick = 0;
    protected boolean solidBackground = false;

    public ScrollerWidget() {
        scrollbarWidth = scrollbar.getWidth();
    }

    public void update(int x, int y) {
        this.x = x;
        this.y = y;

        updateChildrenArray();

        // Fling runs only while no finger is down and some speed remains, throttled to one step
        // per 50 ms.
        if (!InputManager.getInstance().isScreenPressed() && !CanvasWrapper.getScrollSpeedReached0() &&
                AppBase.getGlobalClock() - lastSpeedUpdate > 50) {
            lastSpeedUpdate = AppBase.getGlobalClock();

            int lastY = animatedScrollY.getValueFP();
            int desiredY = lastY;

            // Distance covered in 50 ms at the current speed; multiplying by 20 makes each step
            // aim one second ahead.
            int increment = CanvasWrapper.getScrollSpeedYFP() * 50 / 1000;
            desiredY -= increment * 20;

            int maxDesired = MathFP.toFP(totalHeight - height);
            boolean reset = false;

            // Speed is cleared only when a clamp opposes the motion at an end. If the content is
            // shorter than the view, maxDesired is negative and the second clamp sets desiredY to
            // 0.
            if (desiredY > maxDesired) {
                desiredY = maxDesired;
                reset |= increment < 0;
            }
            if (desiredY < 0) {
                desiredY = 0;
                reset |= increment > 0;
            }

            if (reset) {
                CanvasWrapper.resetScrollSpeed();
            }

            scrollY = MathFP.toInt(desiredY);

            animatedScrollY.forceValueWithLastValueFP(lastY, (lastY + desiredY) / 2, desiredY);
        }

        // Children are drawn shifted up by the current animated offset.
        updateOffset(y - animatedScrollY.getValue());

        if (!animatedScrollY.isReached() || !CanvasWrapper.getScrollSpeedReached0()) {
            CanvasWrapper.setTimer(0);
        }

        if (focusedIndexForced) {
            // Centres the focused child, assuming all children have equal heights: totalHeight
            // 1000, 10 children, index 4 and height 200 give (900-200)/2 = 350, which is the
            // child's centre at 450 minus half the view.
            scrollY = (totalHeight * (getFocusedIndex() * 2 + 1) / children.size() - height) / 2;
            if (scrollY > totalHeight - height) {
                scrollY = totalHeight - height;
            }
            if (scrollY < 0) {
                scrollY = 0;
            }
            requestScrollingPixels(0);
            animatedScrollY.forceValue(scrollY);
            focusedIndexForced = false;
        }
    }

    protected void requestScrollingLines(int lines) {
        requestScrollingPixels(FontManager.getDefaultFont().getHeight() * lines);
    }

    public void requestScrollingPixels(int pixels) {
        scrollY += pixels;
        // The upper clamp runs before the lower one, so short content ends at 0 rather than a
        // negative offset.
        if (scrollY > totalHeight - height) {
            scrollY = totalHeight - height;
        }
        if (scrollY < 0) {
            scrollY = 0;
        }
        // Any real move stops a running fling; a zero request only re-clamps and re-aims the
        // animation.
        if (pixels != 0) {
            CanvasWrapper.setScrollSpeedFP(0, 0);
        }

        animatedScrollY.setDesiredValue(scrollY);
    }

    public void resetScrolling() {
        CanvasWrapper.resetScrollSpeed();
        scrollY = 0;
        animatedScrollY.forceValueFP(0);
        // Focus search restarts from index -1, before the first child.
        nextFocusable(-1, false);
    }

    public void processEvent(Object event, Object param) {
        if (enabled) {
            if ("key".equals(event)) {
                pressedPoint = null;
                draggedPoint = null;
                int keyStateRecent = InputManager.getInstance().getKeyStateBitsPressed();
                int keyState = InputManager.getInstance().getKeyStateBits() & (InputManager.UP_PRESSED | InputManager.DOWN_PRESSED);

                // Up moves back and down moves forward. With both held neither branch runs.
                if ((keyStateRecent & (InputManager.UP_PRESSED | InputManager.DOWN_PRESSED)) != 0) {
                    // A fresh press restarts the hold timer and stops any fling.
                    keyPressedLastTick = keyPressedStartTime = AppBase.getGlobalClock();
                    CanvasWrapper.setScrollSpeedFP(0, 0);
                }

                if (keyState != 0) {
                    long time = AppBase.getGlobalClock() - keyPressedStartTime;
                    if (time > 5000) time = 5000;

                    // Repeats start after 300 ms of holding and fire at most every 50 ms. The step
                    // grows with hold time up to 5 s: a 16 px font held for 1000 ms gives 8 px,
                    // capped at 40 px.
                    if (AppBase.getGlobalClock() - keyPressedLastTick > 50 && time > 300) {
                        keyPressedLastTick = AppBase.getGlobalClock();

                        int pixelStep = (int)(FontManager.getDefaultFont().getHeight() * time / 2000);

                        if (keyState == InputManager.UP_PRESSED) {
                            requestScrollingPixels(-pixelStep);
                            previousFocusable(getFocusedIndex(), false);
                        }
                        if (keyState == InputManager.DOWN_PRESSED) {
                            requestScrollingPixels(pixelStep);
                            nextFocusable(getFocusedIndex(), false);
                        }
                    }
                }
            }
            if ("pressed".equals(event)) {
                scrollPoint = animatedScrollY.getValue();
                draggedPoint = null;
                pressedPoint = (int[])param;
            }
            if ("dragged".equals(event)) {
                if (pressedPoint != null) {
                    draggedPoint = (int[])param;
                    // The offset follows the finger with no clamping or animation; "dragged!" and
                    // "click" clamp it back later.
                    scrollY = scrollPoint +
                            pressedPoint[1] -
                            draggedPoint[1];
                    animatedScrollY.forceValue(scrollY);
                }
            }
            if ("dragged!".equals(event)) {
                pressedPoint = null;
                draggedPoint = null;
                requestScrollingPixels(0);
            }
            if ("click".equals(event)) {
                pressedPoint = null;
                draggedPoint = null;
                // Nice to correct scroll
                requestScrollingPixels(0);
            }

            // The event passes on to the container after the scrolling state is updated.
            super.processEvent(event, param);
        }
    }

    public void resize(int availableWidth, int availableHeight) {
        // The first layout uses the full width. If the content then overflows, children are laid
        // out again narrower by the scrollbar width so the bar does not cover them.
        resizeInternal(availableWidth, availableHeight, true);

        needScrollBar = height < totalHeight;

        if (needScrollBar) {
            resizeChildren(availableWidth - scrollbarWidth, availableHeight, false);
        }

        if (background != null) background.resizeWidget(availableWidth, availableHeight);
    }

    public void paint(XSGraphics graphics) {
        super.paint(graphics);

        graphics.setClip(x, y, width, height);

        scrollbar.drawScrollBar(graphics, x, y, width, height, animatedScrollY.getValue(),
                totalHeight, !animatedScrollY.isReached() || draggedPoint != null);
    }

    public void setSolidBackground(boolean enabled) {
        this.solidBackground = enabled;
    }

    protected void paintBackground(XSGraphics graphics) {
        if (paintBackground) {
            if (background != null) {
                if (solidBackground) {
                    // A solid background gets the scrolled origin so it moves with the content;
                    // with no background the area is filled plain white.
                    background.paintBackgroundSolid(graphics, this, y - animatedScrollY.getValue());
                } else {
                    background.paintBackground(graphics, this);
                }
            } else {
                graphics.setColor(0xffffff);
                graphics.fillRect(x, y, width, height);
            }
        }
    }
}
