/*
 * Draws a section heading: white text of up to two lines over a horizontal gradient bar. resize
 * fixes the height and the gradient before paint uses them.
 */
package xs2.custom;

import xs2.fonts.FontBase;
import xs2.fonts.FontManager;
import xs2.fonts.TextHelper;
import xs2.platform.XSGraphics;
import xs2.platform.XSImage;
import xs2.utils.UtilityHelper;
import xs2.widgets.Widget;

public class DownloadsLabel extends Widget 
{
  TextHelper labelTextHelper;
  XSImage bgImg;
  
  /**
   * When set, the text wraps within the left half while the background still spans the full width.
   */
  boolean halfWidth = false;

  public DownloadsLabel()
  {
    this.labelTextHelper = new TextHelper(FontManager.getDefaultFont(), null);
  }
  
  public DownloadsLabel(String label) 
  {
    this.labelTextHelper = new TextHelper(FontManager.getDefaultFont(), label);
  }
  
  public DownloadsLabel(String label, FontBase font) 
  {
    this.labelTextHelper = new TextHelper(font, label);
  }
  
  public void setFont(FontBase font)
  {
    labelTextHelper.setFont(font);
  }
  
  public void setText(String text)
  {
    labelTextHelper.setText(text);
  }
  
  public void paint(XSGraphics g) 
  {
    int d = FontManager.getDefaultFont().getHeight()/2;
    int w = width;
    if (halfWidth)
      w = width/2;
    
    g.setClip(x, y, width, height);
    
    g.drawImage(bgImg, x, y);

    labelTextHelper.setColors(0xFFFFFFFF, 0xFF808080);
    labelTextHelper.draw(g, x + d, y, w - d*2, height, 2);
  }
  
  public void processEvent(Object msg, Object data)
  {
    
  }
  
  public void resize(int w, int h) 
  {
    labelTextHelper.setMaxLines(2);
    width = w;
    
    int availableWidth = width;
    if (halfWidth)
      availableWidth = width / 2;

    int m = FontManager.getDefaultFont().getHeight()/2;
    labelTextHelper.resize(availableWidth - m*2);
    
    // The height is the wrapped text height plus two thirds of a font height, so an 18 px font
    // adds 12 px.
    height = labelTextHelper.getHeight() + FontManager.getDefaultFont().getHeight() * 2/3;

    // The gradient is rebuilt when it is narrower than the row or of any other height, because
    // paint draws it unscaled.
    if (bgImg == null || bgImg.getWidth() < width || bgImg.getHeight() != height)
    {
      bgImg = UtilityHelper.createImageGradientH(width, height, 0xFF5C0000, 0xFFCC0000);
    }
  } 
}
