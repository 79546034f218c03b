/*
 * Modal popup built on the scroller. It is centred on the canvas above the command bar and sized
 * to its content, up to the space available. Touches are routed either to the command bar or to
 * the dialog, depending on where the last press landed. A Cancel command marks the dialog for
 * hiding, and the hide then happens at the end of the next paint.
 */
package xs2.widgets;

import xs2.CanvasWrapper;
import xs2.CommandManager;
import xs2.CommandURL;
import xs2.URLManager;
import xs2.platform.XSGraphics;
import xs2.style.Frame;
import xs2.worker.Worker;

public class Dialog extends ScrollerWidget implements DialogCommands
{
    /**
     * Set on each press: true when the press lands in the command bar strip at the bottom of the
     * canvas.
     */
    protected boolean commandBarActive;
    /**
     * Cancel sets this flag, and paint() hides the dialog after it finishes drawing.
     */
    protected boolean deferredHide; 
    protected Frame dialogFrame = null;

    protected boolean dialogActive = true;

    public Dialog()
    {
        FocusableWidget.loadFrames();
        dialogFrame = FocusableWidget.sframe0Frame;
        scrollbarWidth = 0;
    }

    public void processEvent(Object type, Object data)
    {
        if ("pressed".equals(type))
        {
            int[] point = (int[]) data;

            int ch = CanvasWrapper.getSizeHeight();
            int bh = CommandManager.getInstance().getHeight();
            // The command bar is the bottom strip whose height CommandManager reports. A press
            // inside the dialog bounds but in that strip still counts as a bar press.
            commandBarActive = point[1] > ch - bh;
            dialogActive = !commandBarActive && point[1] > getY() && 
                point[1] <= getY() + getHeight() &&
                point[0] > getX() && point[0] <= getX() + getWidth();
        }
        
        if ("cmd".equals(type)) 
        {
            if (data == CommandManager.getCommandCancel())
                deferredHide = true;
        }

        // Touch and other events reach the content only while the last press was inside the
        // dialog. Key events always pass through.
        if (dialogActive || "key".equals(type))
            super.processEvent(type, data);
    }

    public void resize(int availableWidth, int availableHeight)
    {
        // i is the canvas height above the command bar. For example, a 320-high canvas with a
        // 40-high bar gives 280, and layout is asked for 4/5 of the width and 186 of height.
        int i = CanvasWrapper.getSizeHeight() - 
            CommandManager.getInstance().getHeight();

        super.resize(availableWidth * 4 / 5, i * 4 / 6);

        // Both branches leave the height equal to the content height, which is then capped at the
        // space above the command bar.
        if (height > totalHeight)
            height = totalHeight; 
        else if (height < totalHeight)
            height = totalHeight;

        if (height > i)
            height = i;
    }

    protected void resizeScroller(int availableWidth, int availableHeight)
    {
        super.resize(availableWidth, availableHeight);
    }

    /**
     * The x and y arguments are ignored in favour of centring. For example, a 192-wide dialog on a
     * 240-wide canvas gets x 24. When all content fits, the scroll position is forced back to the
     * top.
     */
    public void update(int x, int y)
    {
        this.x = (CanvasWrapper.getSizeWidth() - width) >> 1;
        this.y = (CanvasWrapper.getSizeHeight() - height - 
            CommandManager.getInstance().getHeight()) >> 1;
        if (height == totalHeight)
            animatedScrollY.forceValue(scrollY = 0);
        super.update(this.x, this.y);
    }

    protected void updateScroller(int x, int y)
    {
        super.update(this.x, this.y);    
    }

    public void show()
    {
        CanvasWrapper.addPopup(this);
    }

    public void hide()
    {
        CanvasWrapper.removePopup(this);
    }

    public boolean isShown()
    {
        return CanvasWrapper.isDialogShown(this);
    }

    public void paint(XSGraphics g)
    {
        try {
            dialogFrame.draw(g, x, y, width, height);
            // Once the frame is drawn, the container's own background fill is turned off so it
            // does not cover the frame.
            paintBackground = false;
        } catch (Throwable e) {}

        super.paint(g);

        if (deferredHide)
            hide();
    }

    /**
     * A null label adds nothing.
     */
    public void appendURLButton(String label, String url)
    {
        if (label != null)
        {
            ButtonWidget button = new ButtonWidget(label, 
                new URLButtonWorker(url));

            appendWidget(button);
        }
    }

    public CommandURL getRightCommandURL()
    {
        return CommandManager.getCommandCancel();
    }

    public CommandURL getLeftCommandURL()
    {
        return CommandManager.getCommandOK();
    }

    /**
     * Closes this dialog and every other popup, then opens the URL. A null URL only closes, which
     * makes a plain dismiss button.
     */
    protected class URLButtonWorker extends Worker
    {
        String url;

        protected URLButtonWorker(String url)
        {
            this.url = url;
        }   
    
        public void onCompletion()
        {
        }

        public void run() throws Throwable
        {
            Dialog.this.hide();
            CanvasWrapper.destroyAllPopups();
            if (url != null)
                URLManager.goURL(url, true);
        }
    }
}
