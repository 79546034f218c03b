/*
 * Represents a hyperlink. The constructor resolves href and takes the first text child.
 * processRenderState hands descendants a copied state marked with this link and underlined.
 * updateBoundings widens the link's vertical extent as its pieces are laid out, and TextArea uses
 * that extent to select the link and scroll to it.
 */
package xs2.htjson;

import java.util.Vector;

import xs2.URLManager;

public class LinkElement extends BaseElement {
  boolean hasAudio;
  
  int bottomOffset;
  
  int topOffset;
  
  String href;
  
  boolean isData;
  
  String text;
  
  public String getHRef() {
    return href;
  }
  
  public boolean hasAudio() {
    return hasAudio;
  }
  
  public String getText() {
    return text;
  }
  
  public boolean isData() {
    return isData;
  }
  
  public LinkElement(final DisplayableManager parentBlock, final Vector v) {
    super(parentBlock, v);
    // -1 means no piece has reported bounds yet; updateBoundings and TextArea both test for it.
    bottomOffset = -1;
    topOffset = -1;
    href = (String) attributes.get("href");
    // Relative hrefs get the current URL prepended, so "page" under "/dir/" becomes "/dir/page";
    // absolute paths and anything with a colon are kept unchanged.
    if (href != null && !href.startsWith("/") && href.indexOf(":") == -1) {
      href = new StringBuilder(String.valueOf(URLManager.getCurrentURL())).append(href).toString();
    }
    if (href == null) {
      href = "";
    }
    isData = hasAudio || href.startsWith("/");
    // Takes the first String in the last element of v; an empty or non-Vector last element leaves
    // text null.
    try {
      final Vector data = (Vector) v.lastElement();
      for (int i = 0; i < data.size(); i++) {
        final Object o = data.elementAt(i);
        if (o instanceof String) {
          text = (String) o;
          break;
        }
      }
    } catch (Exception e) {
    }
  }
  
  @Override
  protected void process(final RenderState renderState, final DisplayableManager mainTextArea) {
    super.process(renderState, mainTextArea);
    mainTextArea.setFirstLink(this);
  }
  
  @Override
  protected RenderState processRenderState(final RenderState renderState) {
    // Copying keeps the link and underline on this element's descendants only, so the parent's
    // state is left unchanged for its siblings.
    final RenderState renderState1 = new RenderState(renderState);
    renderState1.setLink(this);
    renderState1.setUnderlined(true);
    return renderState1;
  }
  
  protected void updateBoundings(final int top, final int bottom) {
    if (topOffset == -1) {
      topOffset = top;
      bottomOffset = bottom;
    } else {
      // Keeps the union of all reported ranges, e.g. (10,20) and then (5,15) give (5,20).
      if (topOffset > top) {
        topOffset = top;
      }
      if (bottomOffset < bottom) {
        bottomOffset = bottom;
      }
    }
  }
}
