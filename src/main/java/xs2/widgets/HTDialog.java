/*
 * Shows a popup text area centred above the command bar, four fifths of the screen wide and sized
 * to its content. Each press is sorted as landing on the command bar, on the dialog, or on
 * neither. A cancel command, or a click outside both, marks a deferred hide that paint carries out
 * after drawing the current frame. Key events, and events while the last press was inside the
 * dialog, go to the text area. URL buttons close this dialog and every popup before navigating.
 */
package xs2.widgets;

import java.util.Vector;

import xs2.CanvasWrapper;
import xs2.CommandManager;
import xs2.CommandURL;
import xs2.URLManager;
import xs2.fonts.FontManager;
import xs2.htjson.TextArea;
import xs2.platform.XSGraphics;
import xs2.style.Frame;
import xs2.utils.AnimatedValue;
import xs2.worker.Worker;

public class HTDialog extends TextArea implements DialogCommands 
{
	protected Frame dialogFrame = null;

	protected boolean commandBarActive;
	protected boolean dialogActive = true;
    /**
     * Set on cancel or on an outside click; later events are dropped and the next paint removes
     * the popup.
     */
    protected boolean deferredHide;
	
    public HTDialog(String baseUrl, Vector nodes) 
    {
    	super(baseUrl, nodes);
    	FocusableWidget.loadFrames();
    	dialogFrame = FocusableWidget.sframe0Frame;
    	appendWidget( new TextWidget("", FontManager.getDefaultFont()) );
	}
    
	public void processEvent(Object type, Object param) 
	{
		if (!enabled || deferredHide)
			return;

		if ("pressed".equals(type))
		{
			int[] point = (int[]) param;
			int     h = CanvasWrapper.getSizeHeight();
	        int cbarh = CommandManager.getInstance().getHeight();
	        
	        // A press below h-cbarh lands on the command bar. Example: with h 320 and cbarh 40, y
	        // 300 is on the bar and y 250 is not.
	        commandBarActive = point[1] > (h-cbarh);
	        dialogActive = !commandBarActive && 
	        				point[1] > getY() && 
	        				point[1] <= getY() + getHeight() &&
	        				point[0] > getX() && 
	        				point[0] <= getX() + getWidth();
		}
			
		// commandBarActive and dialogActive keep their values from the last press, so a click
		// counts as outside only if that press was outside both the dialog and the bar.
		if (("cmd".equals(type) && param == CommandManager.getCommandCancel())
				|| (!commandBarActive && !dialogActive && "click".equals(type)))
		{
			deferredHide = true;
		}
		
		if (dialogActive 
				|| "key".equals(type))
		{
			super.processEvent(type, param);
		}
	}

	public void resize(int w, int h) 
	{
        h = CanvasWrapper.getSizeHeight();
        int cbarh = CommandManager.getInstance().getHeight();
        
        // The passed height is ignored: layout starts from four sixths of the area above the
        // command bar, then height is set to the content height and capped at that area.
        super.resize(w * 4/5, (h-cbarh) * 4/6);

        // fit the height to the content height
        if (height > totalHeight)
        {
        	height = totalHeight;
        }
        else if (height < totalHeight)
        {
        	height = totalHeight;
        }

        if (height > (h-cbarh))
        {
        	height = h-cbarh;
        }
	}

	public void update(int parentX, int parentY) 
	{
		if (height >= totalHeight)
		{
			animatedScrollY.forceValue((scrollY = 0));
		}
		super.update(x, y);
		
        x = CanvasWrapper.getSizeWidth() - width >> 1;
        y = (CanvasWrapper.getSizeHeight() - height - CommandManager.getInstance().getHeight()) >> 1;
	}

	public void show() 
	{
		// A hide marked while the dialog was last shown does not hold for this showing.
		deferredHide = false;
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
		try
		{
			dialogFrame.draw(g, x, y, width, height);
		}
		catch (Throwable t)
		{
			;
		}
		
		super.paint(g);
        
		if (deferredHide)
		{
			hide();
		}
	}

	public void appendURLButton(String text, String url)
	{
    	if (text == null)
    		return;
		
		ButtonWidget button = new ButtonWidget(text, new URLButtonWorker(url) );
		appendWidget(button);
	}

	protected class URLButtonWorker extends Worker
	{
		String url;
		
		protected URLButtonWorker(String url)
		{
			this.url = url;
		}
		
		public void run() throws Throwable
		{
			HTDialog.this.hide();
			CanvasWrapper.destroyAllPopups();
			if (url != null)
				URLManager.goURL(url, true);
		}

		public void onCompletion()
		{ }
	}
	
    public CommandURL getRightCommandURL() 
    {
        return CommandManager.getCommandBack();
    }

    public CommandURL getLeftCommandURL() 
    {
        return CommandManager.getCommandOK();
    }
}
