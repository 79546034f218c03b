/*
 * Loads the image named by the element's src attribute through the text area and, when the reader
 * reports one exists, a second variant of it. processChildren then passes both images and the alt
 * text to the displayable manager, and it adds nothing when no image was loaded.
 */
package xs2.htjson;

import java.util.Vector;

import xs2.AppBase;
import xs2.platform.XSImage;

public class ImageElement extends BaseElement {
  String alt;
  
  XSImage img;
  
  XSImage img2;
  
  public ImageElement(final DisplayableManager textArea, final Vector v) {
    super(textArea, v);
  }
  
  @Override
  protected RenderState processAttributes(final RenderState renderState, final DisplayableManager textBlock) {
    final String imgName = (String) attributes.get("src");
    // Missing or non-numeric sizes stay 1, because the exception from parseInt is swallowed.
    int width = 1;
    int height = 1;
    try {
      width = Integer.parseInt((String) attributes.get("width"), 10);
    } catch (Throwable t) {
    }
    try {
      height = Integer.parseInt((String) attributes.get("height"), 10);
    } catch (Throwable t) {
    }
    if (imgName != null) {
      img  = textBlock.textArea.getImage(imgName, width, height);
      // Drops the last four characters and appends the suffix, so "logo.png" looks for
      // "logo_s.png"; a src shorter than four characters throws here.
      String imgName2 = imgName.substring(0,imgName.length()-4)+"_s.png";
      if(AppBase.getImageReader().exist(imgName2)) {
        img2 = textBlock.textArea.getImage(imgName2, width, height);
      }
    }
    alt = (String) attributes.get("alt");
    return renderState;
  }
  
  @Override
  protected void processChildren(final RenderState renderState, final DisplayableManager textBlock) {
    if (img != null) {
      textBlock.processImage(alt, img, img2, renderState);
    }
  }
}
