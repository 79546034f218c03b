/*
 * Renders a header title and an optional icon once into a bitmap by inflating a layout, then
 * paints that bitmap at the canvas origin. Both constructors set the text and icon first, because
 * createHeaderImage reads them; it also sets the widget's width and height from the layout
 * background's intrinsic size.
 */
package xs2.custom;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtafen.kamobile.MainActivity;
import com.ixtafen.kamobile.R;
import com.ixtafen.kamobile.view.ViewUtils;

import javax.microedition.lcdui.Image;

import xs2.CanvasWrapper;
import xs2.platform.XSGraphics;
import xs2.platform.XSImage;
import xs2.widgets.Widget;

public class HeaderWidget extends Widget{
	
	private Drawable iconDrawable = null;
	private String textHeader = null;
	private Bitmap headerBitmap;
	
	public HeaderWidget(String title, int iconResID){
		
		textHeader = title;
		try{
			// A missing or invalid resource id leaves the icon null, so the header is built
			// without it.
			iconDrawable = MainActivity.getInstance().getResources().getDrawable(iconResID);
		}catch(Exception e){
			
		}
		headerBitmap = createHeaderImage();
	}
	
	public HeaderWidget(String title, boolean defaultIcon){
		textHeader = title;
		if(defaultIcon)
			iconDrawable = MainActivity.getInstance().getResources().getDrawable(R.drawable.dragon_icon_header);
		headerBitmap = createHeaderImage();
	}
	
	private Bitmap createHeaderImage(){
		
		LinearLayout headerLayout = (LinearLayout) View.inflate(MainActivity.getInstance(), R.layout.header_layout, null);
		ImageView icon = (ImageView) headerLayout.findViewById(R.id.headerIcon);
		if(iconDrawable == null){
			icon.setVisibility(View.GONE);
		}else{
			icon.setBackgroundDrawable(iconDrawable);
		}
		
		// The bitmap is rendered at the background drawable's size, whatever the title length.
		this.width = headerLayout.getBackground().getIntrinsicWidth();
		this.height = headerLayout.getBackground().getIntrinsicHeight();
			
		TextView tv = (TextView) headerLayout.findViewById(R.id.headerTextview);
		tv.setText(textHeader);
		
		return ViewUtils.loadBitmapFromView(headerLayout, this.width, this.height);
	}

	@Override
	public void resize(int availableWidth, int availableHeight) {
		// Only the width follows the new size; the bitmap stays as it was rendered at
		// construction.
		this.width = availableWidth;
		
	}

	@Override
	public void paint(XSGraphics g) {
		// The context spans the whole canvas from its origin, so the header is drawn at the
		// top-left whatever the widget's x and y are.
		g.pushContext(0, 0, 
				CanvasWrapper.getSizeWidth(),
				CanvasWrapper.getSizeHeight(), 0, 0);
		if(headerBitmap != null){
			g.drawImage(new XSImage(Image.createImage(headerBitmap,false)),0,0);
		}
		g.popContext();
	}

	@Override
	public void processEvent(Object event, Object param) {
		
	}
	
	

}
