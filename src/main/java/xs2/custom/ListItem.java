/*
 * A list row that draws its label with a TextHelper between an optional left image and a right
 * arrow, and navigates to its URL when activated. The left image is loaded from /img/ by name;
 * without it, a shared left arrow is drawn. The arrow images and both highlight images are static,
 * so all rows share them, and resize creates them. runWorkerHelper sets the tracker view from the
 * first character of the image name, marks the breadcrumb and enqueues the URL's worker.
 */
package xs2.custom;

import com.ixtafen.kamobile.MainActivity;

import xs2.App;
import xs2.AppBase;
import xs2.InputManager;
import xs2.URLManager;
import xs2.fonts.FontBase;
import xs2.fonts.TextHelper;
import xs2.platform.XSGraphics;
import xs2.platform.XSImage;
import xs2.utils.UtilityHelper;
import xs2.widgets.FocusableWidget;
import xs2.worker.WorkerManager;

public class ListItem extends FocusableWidget{
	
	protected TextHelper textHelper;
	protected String url;
	protected XSImage img;
	
	protected static XSImage imgArrow, imgRArrow;
	static XSImage bg1 = null, bg2 = null;
	
	protected String imgName;
	
	public ListItem(String text, String url, String img){
		this.url = url;
		this.imgName = img;
		if (img != null) {
			try {
				// A missing image is ignored, and the row falls back to the shared arrow.
				this.img = AppBase.getImageReader().getResourceImage("/img/" + img);
			} catch (Throwable e) {}
		}
		
		init();
		textHelper = new TextHelper(font, text);
	}
	
	public String getLabel() {
		return textHelper.getText();
	}

	public String getURL() {
		return url;
	}

	public void setFont(FontBase font) {
		textHelper.setFont(font);		
	}

	public void paint(XSGraphics g) {
		// The text helper's font wins over the inherited one, since setFont updates only the
		// helper.
		font = textHelper.getFont();
		if (focused) {
			XSImage bg = bg1;
			backgroundColor = 0xFFE8E8E8;
			if (pressed) {
				backgroundColor = 0xFFA8A8A8;
				bg = bg2;
			}
			g.setColor(backgroundColor);
			g.drawImage(x, y, width, height, bg, 0, 0);
		} else
			backgroundColor = 0xFFFFFFFF;

		int hPad = font.getHeight()/2;

		textHelper.setColors(0xFF000000, backgroundColor);

		// Text width is the row less both paddings, reduced further by each icon and its gap. For
		// example, width 300 and font 20 give hPad 10 and dx 280; a 32 px image makes it 238, and
		// a 16 px right arrow makes it 212.
		int dx = width - hPad * 2;
		int h;
		int xx = x + hPad;

		if (img != null) {
			h = (height - img.getHeight()) / 2;
			UtilityHelper.drawImage(g, img, xx, y + h, XSGraphics.TOP | XSGraphics.LEFT);
			xx += img.getWidth()+hPad;
			dx -= img.getWidth()+hPad;
		}else if (imgArrow != null) {
			h = (height - imgArrow.getHeight()) / 2;
			UtilityHelper.drawImage(g, imgArrow, xx, y + h, XSGraphics.TOP | XSGraphics.LEFT);
			xx += imgArrow.getWidth()+hPad;
			dx -= imgArrow.getWidth()+hPad;
		}
		if (imgRArrow != null) {
			int dw = imgRArrow.getWidth();
			h = (height - imgRArrow.getHeight()) / 2;
			UtilityHelper.drawImage(g, imgRArrow, x + width - hPad - dw, y + h, XSGraphics.TOP | XSGraphics.LEFT);
			dx -= hPad + dw;
		}
		textHelper.draw(g, xx, y, dx, height, 0x02);

		pressed = false;		
	}
	
	protected void runWorkerHelper(){
		if(imgName != null && imgName.length() > 0){
			String trackerView = null;
			// The first character of the image name picks the tracker path, built as
			// country_lang/section; names that match no case leave it null.
			char id = imgName.charAt(0);
			switch (id) {
			case '0': trackerView = CustomPreferences.instance.country + "_" + CustomPreferences.instance.lang+"/Check_in";
			break;
			case '1': trackerView = CustomPreferences.instance.country + "_" + CustomPreferences.instance.lang+"/Flight_status";
			break;
			case '2': trackerView = CustomPreferences.instance.country + "_" + CustomPreferences.instance.lang+"/retrieve_your_booking";
			break;
			case '3': trackerView = CustomPreferences.instance.country + "_" + CustomPreferences.instance.lang+"/Flight_schedule";
			break;
			case '4': trackerView = CustomPreferences.instance.country + "_" + CustomPreferences.instance.lang+"/MPO";
			break;
			case '6': trackerView = CustomPreferences.instance.country + "_" + CustomPreferences.instance.lang+"/HK_lounges";
			break;
			case '7': MainActivity.trackerView = CustomPreferences.instance.country + "_" + CustomPreferences.instance.lang+"/Whats_New_inflight";
			MainActivity.sendTrackerView();
			break;
			default: break;
			}
			MainActivity.trackerView = trackerView;
		}
		
		try {
			// Breadcrumb failures are ignored so that navigation still goes ahead.
			BreadCrumbs.setFocused(URLManager.getCurrentURL(), url);
		} catch (Throwable t) {}
		WorkerManager.enqueueWithAnimation(URLManager.getURLWorker(url), this, dataIndex);
	}

	public void resize(int w, int h) {
		if (width != w) {
			width = w;
			font = textHelper.getFont();
			int hPad = font.getHeight()/2;
			// Height is padding plus two font heights, i.e. three font heights (60 for a 20 px
			// font), raised if needed to fit the image with its padding.
			height = hPad*2+font.getHeight()*2;
			if (img != null) {
				h = img.getHeight() + hPad*2;
				if (height < h) height = h;
			}
			// The shared tint images are rebuilt only when they are too small for this row, at
			// half again its height.
			if (bg1 == null || bg1.getWidth() < width || bg1.getHeight() < height) {
				bg1 = null;
				bg2 = null;
				bg1 = UtilityHelper.createImageGradientH(width, height * 3 / 2, 0x38CC0000, 0x38CC0000);
				bg2 = UtilityHelper.createImageGradientH(width, height * 3 / 2, 0x78CC0000, 0x78CC0000);
			}
			if (imgArrow == null) {
				imgArrow = App.getImageReader().getResourceImage("/img/arrow.png");
				imgRArrow = App.getImageReader().getResourceImage("/img/rarrow.png");
			}
		}
	}

	public void processEvent(Object context, Object evtArgs) {
		// Disabled rows ignore all input, including the pressed look.
		if(!enabled)
			return;
		if ("key".equals(context)) {
			int p = InputManager.getInstance().getKeyStateBits();
			pressed = (p & InputManager.FIRE_PRESSED) != 0;
			int r = InputManager.getInstance().getKeyStateBitsReleased();
			if ((r & InputManager.FIRE_PRESSED) != 0) {
				runWorkerHelper();
			}
		} else if ("click".equals(context)) {
			// A click starts navigation at once, while keys act only when the fire key is released.
			runWorkerHelper();
			pressed = true;
		} else if ("pressed".equals(context) || "dragged".equals(context)) {
			pressed = true;
		}		
	}

}
