/*
 * Carries the inherited text style (font, colors, underline and enclosing link) down the element
 * tree. Elements copy it before changing anything, so siblings keep the parent's values.
 * applyState writes the colors and underline into the font object that draws the text.
 */
package xs2.htjson;

import xs2.fonts.FontBase;

public class RenderState {
  private FontBase font;
  
  private int fgColor;
  
  private int bgColor;
  
  private boolean underlined;
  
  private LinkElement link;
  
  public RenderState(final FontBase font, final int fgColor, final int bgColor, final boolean initialUnderlined) {
    this.font = font;
    // The result of getHeight is discarded, but the call makes a null font fail here rather than
    // at draw time.
    font.getHeight();
    this.fgColor = fgColor;
    this.bgColor = bgColor;
    this.underlined = initialUnderlined;
  }
  
  /**
   * Unlike the four-argument constructor, this one also copies the enclosing link.
   */
  public RenderState(final RenderState renderState) {
    font = renderState.font;
    font.getHeight();
    fgColor = renderState.fgColor;
    bgColor = renderState.bgColor;
    link = renderState.link;
    underlined = renderState.underlined;
  }
  
  public LinkElement getLink() {
    return link;
  }
  
  /**
   * Colors and underline are stored on the font object, which several states can share, so they
   * take effect only when this is called.
   */
  void applyState() {
    font.setColors(fgColor, bgColor);
    font.setUnderlined(underlined);
  }
  
  public FontBase getFont() {
    return font;
  }
  
  public void setFont(final FontBase font) {
    this.font = font;
    font.getHeight();
  }
  
  public int getFGColor() {
    return fgColor;
  }
  
  public void setFGColor(final int fgColor) {
    this.fgColor = fgColor;
  }
  
  public int getBGColor() {
    return bgColor;
  }
  
  public void setBGColor(final int bgColor) {
    this.bgColor = bgColor;
  }
  
  public void setLink(final LinkElement link) {
    this.link = link;
  }
  
  public void setUnderlined(final boolean b) {
    underlined = b;
  }
  
  public boolean getUnderlined() {
    return underlined;
  }
}
