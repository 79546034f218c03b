/*
 * A scrolling widget that lays out a parsed page tree through a DisplayableManager, draws it, and
 * lets keys, clicks and drags move between links. resize rebuilds the root manager from jsonTree,
 * and appendDisplayableManager or setDisplayableManager extend or replace its lines; each of these
 * then recomputes linkList and totalHeight. Every paint first runs updateInput, then empties
 * displayedLinks and redraws, and the draw refills the list through updateVisibleLinksList, so
 * keyboard navigation works on the links drawn in the previous frame. Images come from a static
 * cache shared by all instances.
 */
package xs2.htjson;

import java.util.Hashtable;
import java.util.Vector;

import xs2.AppBase;
import xs2.CanvasWrapper;
import xs2.InputManager;
import xs2.URLManager;
import xs2.async.ImageDownloader;
import xs2.fonts.FontBase;
import xs2.fonts.FontManager;
import xs2.platform.XSGraphics;
import xs2.platform.XSImage;
import xs2.style.Frame;
import xs2.style.StyleManager;
import xs2.style.WidgetBackground;
import xs2.utils.Debug;
import xs2.utils.MathFP;
import xs2.utils.ResourceReader;
import xs2.widgets.ScrollerWidget;
import xs2.worker.WorkerManager;

public class TextArea extends ScrollerWidget {
  private static final int SCREEN_PART_TO_END = 4;
  
  /**
   * Keyed by the resolved image path, and only successful loads are stored. Being static, it
   * outlives each page until clearAllMemory drops it.
   */
  private static Hashtable imageCache = null;
  
  private static ResourceReader photoReader = null;
  
  public static int boxHeight = 0;
  
  public static int logoHeight = 0;
  
  long draggingTime;
  
  public Frame frameSelector;
  
  XSGraphics graphics;
  
  boolean isDragging;
  
  public long lastPressedTime;
  
  LinkElement lastVisibleLink;
  
  DisplayableManager rootDisplayableManager;
  
  int screenX;
  
  int screenY;
  
  protected Vector jsonTree;
  
  boolean isClicked;
  
  protected String currentURL;
  
  public LinkElement currentLink;
  
  int[] clickedPoint;
  
  Vector displayedLinks;
  
  int defaultFontHeight;
  
  public int defaultPadding;
  
  public int defaultYOffset;
  
  int textColor;
  
  int titleTextColor;
  
  int backgroundColor;
  
  int linkActiveColor;
  
  int linkDefaultColor;
  
  int linkBackgroundDefaultColor;
  
  int linkBackgroundActiveColor;
  
  /**
   * Array snapshot of displayedLinks taken by arrangeSpacers; setSelectedLink searches it, so it
   * must have been built first.
   */
  protected LinkElement[] linkList;
  
  public int getTextColor() {
    return textColor;
  }
  
  public TextArea(final String url, final Vector tree) {
    jsonTree = null;
    isClicked = false;
    currentURL = url;
    currentLink = null;
    jsonTree = tree;
    clickedPoint = null;
    displayedLinks = new Vector(10);
    final FontBase font = FontManager.getFont("MB");
    FontManager.clearCaches();
    System.gc();
    defaultFontHeight = font.getHeight();
    // Padding is half the font height, cut to a third on small screens: a 12 px font gives 6, or 2
    // when the shorter side is under 160, and the Y offset is a fifth of that, 1 or 0.
    defaultPadding = defaultFontHeight / 2;
    if (CanvasWrapper.getSizeMin() < 160) {
      defaultPadding /= 3;
    }
    defaultYOffset = defaultPadding / 5;
    // Uses the width set at this point; resize recomputes it from the real width.
    totalWidth = width - scrollbarWidth;
    if (imageCache == null) {
      imageCache = new Hashtable();
    }
    if (photoReader == null) {
      photoReader = new ResourceReader("/data/photos");
    }
    if (AppBase.isLowMemory()) {
      AppBase.getImageReader().clearBuffer();
      photoReader.clearBuffer();
      System.gc();
    }
    textColor = -16777216;
    titleTextColor = StyleManager.titleTextColor;
    backgroundColor = StyleManager.backgroundColor;
    linkActiveColor = StyleManager.linkActiveTextColor;
    linkDefaultColor = StyleManager.linkDefaultTextColor;
    linkBackgroundDefaultColor = StyleManager.linkDefaultBackgroundColor;
    linkBackgroundActiveColor = StyleManager.linkActiveBackgroundColor;
    linkList = null;
  }
  
  protected void updateVisibleLinksList(final LinkElement link) {
    // A link drawn in several consecutive pieces is added only once, because a link is appended
    // only when it differs from the last one added.
    if (lastVisibleLink != link) {
      displayedLinks.addElement(link);
      lastVisibleLink = link;
    }
  }
  
  protected boolean isCurrentLink(final BaseElement el) {
    return el != null && currentLink == el;
  }
  
  private void updateInput() {
    // A click recorded during the previous draw opens the link, and navigation is skipped for this
    // frame.
    if (isClicked) {
      processEvent("open", null);
      isClicked = false;
    } else {
      final LinkElement lastSelectedLink = currentLink;
      int rimMultiplier = 1;
      if (InputManager.isRIM()) {
        rimMultiplier = 3;
      }
      if (!CanvasWrapper.popupActive()) {
        int keyBitsRecent = InputManager.getInstance().getKeyStateBitsPressed();
        final int keyBits = InputManager.getInstance().getKeyStateBits();
        if ((keyBitsRecent & (InputManager.LEFT_PRESSED | InputManager.UP_PRESSED
            | InputManager.RIGHT_PRESSED | InputManager.DOWN_PRESSED)) != 0) {
          lastPressedTime = AppBase.getGlobalClock();
        }
        int currentLinkIndex = displayedLinks.indexOf(currentLink);
        // When the selected link is off screen, the last visible link is chosen if the scroll
        // target lies above the shown position, and the first visible link otherwise.
        if (currentLinkIndex < 0) {
          if (scrollY < animatedScrollY.getValue()) {
            currentLinkIndex = displayedLinks.size() - 1;
          } else {
            currentLinkIndex = 0;
          }
          if (displayedLinks.size() > 0) {
            currentLink = (LinkElement) displayedLinks.elementAt(currentLinkIndex);
          }
        }
        // Right also counts as down and left as up, so each direction can be driven from either
        // key.
        if ((keyBitsRecent & InputManager.RIGHT_PRESSED) != 0) {
          keyBitsRecent |= InputManager.DOWN_PRESSED;
        }
        if ((keyBitsRecent & InputManager.LEFT_PRESSED) != 0) {
          keyBitsRecent |= InputManager.UP_PRESSED;
        }
        if ((keyBitsRecent | keyBits) != 0) {
          isDragging = false;
        }
        currentLinkIndex = displayedLinks.indexOf(currentLink);
        // Once a key has been held for more than 300 ms, the selection moves on if down is held
        // while the selected link's centre is in the top tenth of the view, or up is held while it
        // is in the bottom tenth. With height 200 and scrollY 100, a centre at 110 lies above 120,
        // so holding down selects the next link.
        int fakeBitsRecent = 0;
        if (AppBase.getGlobalClock() > lastPressedTime + 300L && currentLink != null && currentLink.topOffset != -1) {
          final int y = (currentLink.topOffset + currentLink.bottomOffset) / 2;
          final int sy = scrollY;
          final int sh = height / 10;
          if (sy + sh > y) {
            fakeBitsRecent |= keyBits & InputManager.DOWN_PRESSED;
          }
          if (height + sy - sh < y) {
            fakeBitsRecent |= keyBits & InputManager.UP_PRESSED;
          }
        }
        if (currentLinkIndex != -1) {
          if (((keyBitsRecent | fakeBitsRecent) & InputManager.UP_PRESSED) != 0 && --currentLinkIndex >= 0) {
            currentLink = (LinkElement) displayedLinks.elementAt(currentLinkIndex);
          }
          if (((keyBitsRecent | fakeBitsRecent) & InputManager.DOWN_PRESSED) != 0 && ++currentLinkIndex < displayedLinks.size()) {
            currentLink = (LinkElement) displayedLinks.elementAt(currentLinkIndex);
          }
        }
        if (currentLink == null && displayedLinks.size() > 0) {
          currentLink = (LinkElement) displayedLinks.elementAt(0);
        }
        // A fresh press moves one font height, times the RIM factor, straight away; holding the
        // key adds the accelerating offset below.
        if ((keyBitsRecent & InputManager.UP_PRESSED) != 0) {
          scrollY -= defaultFontHeight * rimMultiplier;
        } else if ((keyBitsRecent & InputManager.DOWN_PRESSED) != 0) {
          scrollY += defaultFontHeight * rimMultiplier;
        }
        // Resetting this on every frame where neither up nor down is held makes timePressed
        // measure the current hold, capped at 5 s.
        if ((keyBits & (InputManager.UP_PRESSED | InputManager.DOWN_PRESSED)) == 0) {
          lastPressedTime = AppBase.getGlobalClock();
        }
        long timePressed = AppBase.getGlobalClock() - lastPressedTime;
        if (timePressed > 5000L) {
          timePressed = 5000L;
        }
        // Speed grows with hold time. A 1000 ms hold with a 12 px font and a 50 ms frame gives
        // 1000/100 * 12 * 50 / 1000 = 6 px, and at the cap it reaches 30 px; the integer division
        // means holds under 100 ms add nothing.
        final int offset = (int) (timePressed / 100L * defaultFontHeight * ((AppBase.getGlobalClock() - AppBase
            .getGlobalClockLastTick()) * rimMultiplier)) / 1000;
        if ((keyBits & InputManager.UP_PRESSED) != 0) {
          scrollY -= offset;
        }
        if ((keyBits & InputManager.DOWN_PRESSED) != 0) {
          scrollY += offset;
        }
        // Only discrete presses bring the selected link back into view, so a held key scrolls
        // freely and a drag is left alone.
        if (!isDragging && (keyBitsRecent & (InputManager.UP_PRESSED | InputManager.DOWN_PRESSED)) != 0 && currentLink != null && currentLink.topOffset != -1) {
          final int y = (currentLink.topOffset + currentLink.bottomOffset) / 2;
          ensureScreenBoundings(y);
        }
      }
      // The lower bound is applied last, so content shorter than the view ends at 0 rather than at
      // a negative scroll.
      final int thFP = totalHeight - height;
      if (scrollY > thFP) {
        scrollY = thFP;
      }
      if (scrollY < 0) {
        scrollY = 0;
      }
      animatedScrollY.setDesiredValue(scrollY);
      if (lastSelectedLink != currentLink && InputManager.isRIM()) {
        AppBase.updateMenu();
      }
      // A timer of 0 keeps frames coming while the selection has changed, the scroll animation is
      // still moving or a drag is active.
      if (lastSelectedLink != currentLink || !animatedScrollY.isReached() || !animatedScrollY.isReached() || isDragging) {
        CanvasWrapper.setTimer(0);
      }
    }
  }
  
  /**
   * Keeps y inside the middle half of the view. With height 200 and scroll 0, y 180 is past 150,
   * so the scroll becomes 30; content shorter than the view stays at 0.
   */
  private void ensureScreenBoundings(final int y) {
    final int sy = MathFP.toInt(scrollY);
    if (height / 4 + sy > y) {
      scrollY = MathFP.toFP(y - height / 4);
    }
    if (height * 3 / 4 + sy < y) {
      scrollY = MathFP.toFP(y - height * 3 / 4);
    }
    if (totalHeight < height) {
      scrollY = 0;
    }
  }
  
  @Override
  public void paint(final XSGraphics graphics) {
    final int gx = x;
    final int gy = y;
    // Input is handled before drawing, so this frame draws the scroll position it has just set.
    updateInput();
    if (clickedPoint != null || !animatedScrollY.isReached()) {
      CanvasWrapper.forceRepaint();
    }
    this.graphics = graphics;
    screenX = x;
    screenY = y;
    if (background != null) {
      background.paintBackgroundSolid(graphics, this, gy - animatedScrollY.getValue());
    } else {
      graphics.setColor(backgroundColor);
      graphics.fillRect(x, y, width, height);
    }
    // Clearing isClicked here means only a setClickedLink call made during this draw reaches the
    // next updateInput.
    displayedLinks.setSize(0);
    lastVisibleLink = null;
    isClicked = false;
    // The clip leaves half a default font height on the left, and a full one plus the scrollbar
    // width on the right.
    graphics.setClip(x + FontManager.getDefaultFont().getHeight() / 2, y, width
        - FontManager.getDefaultFont().getHeight() - scrollbarWidth, height);
    rootDisplayableManager.draw(graphics, gx, gy - animatedScrollY.getValue());
    scrollbar.drawScrollBar(graphics, x, y, width, height, animatedScrollY.getValue(), totalHeight,
        !animatedScrollY.isReached() || draggedPoint != null);
    // A click point is offered to a single draw only.
    clickedPoint = null;
  }
  
  public void restoreClippling() {
    graphics.setClip(screenX, screenY, width, height);
  }
  
  @Override
  public int getHeight() {
    return height;
  }
  
  @Override
  public int getWidth() {
    return width;
  }
  
  /**
   * Names starting with http go to the downloader and are not cached. Names not starting with /
   * are resolved against the current page, then looked up in the cache, then in the photo reader
   * if it has them, otherwise in the application image reader. Any exception, including one from a
   * cache cleared by clearAllMemory, gives null.
   */
  public XSImage getImage(final String imgName, final int imgWidth, final int imgHeight) {
    XSImage img;
    try {
      String imgName2 = imgName;
      if (imgName2.startsWith("http")) {
        img = ImageDownloader.getImage(imgName2, imgWidth, imgHeight);
      } else {
        if (!imgName2.startsWith("/")) {
          System.out.println(imgName2);
          imgName2 = new StringBuilder(String.valueOf(currentURL)).append(imgName2).toString();
          System.out.println(imgName2);
        }
        img = (XSImage) imageCache.get(imgName2);
        if (img == null) {
          if (photoReader.exist(imgName2)) {
            // Under low memory, the reader that is not being used drops its buffer before the
            // load.
            if (AppBase.isLowMemory()) {
              AppBase.getImageReader().clearBuffer();
              System.gc();
            }
            img = photoReader.getResourceImage(imgName2);
          } else {
            if (AppBase.isLowMemory()) {
              photoReader.clearBuffer();
              System.gc();
            }
            img = AppBase.getImageReader().getResourceImage(imgName2);
          }
          if (img != null) {
            imageCache.put(imgName2, img);
          }
        }
      }
    } catch (Exception e) {
      img = null;
    }
    return img;
  }
  
  public int[] getClickedPoint() {
    return clickedPoint;
  }
  
  /**
   * Opening is deferred until the next updateInput acts on the flag.
   */
  public void setClickedLink(final LinkElement link) {
    isClicked = true;
    currentLink = link;
    clickedPoint = null;
  }
  
  @Override
  public void processEvent(final Object event, final Object data) {
    if (enabled) {
      if ("click".equals(event)) {
        final int[] idata = (int[]) data;
        clickedPoint = idata;
        isDragging = false;
      }
      if ("key".equals(event)) {
        final int keyStateRecent = InputManager.getInstance().getKeyStateBitsReleased();
        // Releasing the fire key opens the current link and ends handling of this event.
        if ((keyStateRecent & InputManager.FIRE_PRESSED) != 0) {
          processEvent("open", null);
          return;
        }
      }
      if ("open".equals(event)) {
        if (currentLink != null) {
          // Relative hrefs are prefixed with this page's currentURL; paths and URLs with a colon
          // are handed to the worker unchanged.
          String url = (String) currentLink.attributes.get("href");
          if (url != null) {
            if (!url.startsWith("/") && url.indexOf(":") == -1) {
              url = new StringBuilder(String.valueOf(currentURL)).append(url).toString();
            }
            WorkerManager.enqueueWithAnimation(URLManager.getURLWorker(url), this, dataIndex);
          }
        }
      } else {
        // Every event other than open, including clicks and non-fire keys, also reaches the
        // superclass.
        super.processEvent(event, data);
      }
    }
  }
  
  private void arrangeSpacers() {
    rootDisplayableManager.rearrangeBlocks(0);
    linkList = new LinkElement[displayedLinks.size()];
    for (int i = 0; i < displayedLinks.size(); i++) {
      linkList[i] = (LinkElement) displayedLinks.elementAt(i);
    }
    FontManager.clearCaches();
  }
  
  public void setSelectedLink(final String url) {
    if (url == null || "".equals(url)) {
      return;
    }
    // If no link matches, position stays 0 and the view goes to the top.
    int position = 0;
    String furl = url;
    // A url under the current base URL is also compared with that prefix removed, so it can match
    // a relative href.
    if (url.startsWith(URLManager.getCurrentURL())) {
      furl = url.substring(URLManager.getCurrentURL().length());
    }
    for (int i = 0; i < linkList.length; i++) {
      final LinkElement le = linkList[i];
      final String href = (String) le.attributes.get("href");
      if (url.equals(href) || furl.equals(href)) {
        currentLink = le;
        // Centres the link: top 400, bottom 440 and height 200 give (840 - 200) / 2 = 320, which
        // puts the link's middle at 420, the middle of the view.
        position = (le.topOffset + le.bottomOffset - height) / 2;
        break;
      }
    }
    if (position < 0) {
      position = 0;
    }
    if (position > totalHeight - height) {
      position = totalHeight - height;
    }
    scrollY = MathFP.toFP(position);
    if (totalHeight < height) {
      scrollY = 0;
    }
    // Jumps straight to the position instead of animating there.
    animatedScrollY.forceValueFP(scrollY);
    if (InputManager.isRIM()) {
      AppBase.updateMenu();
    }
  }
  
  public void forceHeight(final int h) {
    height = h;
  }
  
  /**
   * The next TextArea constructor recreates the static cache and reader.
   */
  public static void clearAllMemory() {
    imageCache = null;
    photoReader = null;
    try {
      AppBase.getImageReader().clearBuffer();
    } catch (Throwable t) {
    }
    FontManager.clearCaches();
  }
  
  /**
   * Builds a separate, unarranged manager with fresh default state; unlike resize, a failing
   * element throws to the caller.
   */
  public DisplayableManager processNewTree(final Vector jsonTree) {
    final DisplayableManager dm = new DisplayableManager(this);
    final RenderState rs = new RenderState(FontManager.getFont("M"), textColor, backgroundColor, false);
    for (int i = 0; i < jsonTree.size(); i++) {
      final Vector v = (Vector) jsonTree.elementAt(i);
      final BaseElement be = BaseElement.createElement(dm, v);
      be.process(rs, dm);
    }
    return dm;
  }
  
  /**
   * Appending the tree entries lets a later resize rebuild the added content too. Resetting
   * lastPressedTime restarts the hold acceleration for a key that is still held.
   */
  public void appendDisplayableManager(final DisplayableManager dm, final Vector jsonTree2) {
    for (int i = 0; i < dm.linesData.size(); i++) {
      final DisplayableManager.LineData ld = (DisplayableManager.LineData) dm.linesData.elementAt(i);
      rootDisplayableManager.linesData.addElement(ld);
    }
    rootDisplayableManager.arrangeDisplayables();
    for (int i = 0; i < jsonTree2.size(); i++) {
      jsonTree.addElement(jsonTree2.elementAt(i));
    }
    arrangeSpacers();
    totalHeight = rootDisplayableManager.getHeight();
    if (AppBase.isLowMemory()) {
      AppBase.getImageReader().clearBuffer();
      photoReader.clearBuffer();
      System.gc();
    }
    lastPressedTime = AppBase.getGlobalClock();
    CanvasWrapper.forceUpdateMenu();
    CanvasWrapper.forceRepaint();
  }
  
  public void setDisplayableManager(final DisplayableManager dm, final Vector jsonTree2) {
    // Shares the given manager's line vector rather than copying it, and replaces the tree that
    // resize rebuilds from.
    rootDisplayableManager.linesData = dm.linesData;
    jsonTree = jsonTree2;
    rootDisplayableManager.arrangeDisplayables();
    arrangeSpacers();
    totalHeight = rootDisplayableManager.getHeight();
    
    if (AppBase.isLowMemory()) {
      AppBase.getImageReader().clearBuffer();
      photoReader.clearBuffer();
      System.gc();
    }
    
    CanvasWrapper.forceUpdateMenu();
    CanvasWrapper.forceRepaint();
  }
  
  public void setDisplayableHeader(final DisplayableManager dm) {
    try {
      // Replaces only the first line; an empty line vector on either side is logged and ignored.
      rootDisplayableManager.linesData.setElementAt(dm.linesData.elementAt(0), 0);
    } catch (Throwable t) {
      Debug.debugThrowable("??", t);
    }
    CanvasWrapper.forceRepaint();
  }
  
  @Override
  public void resize(final int availableWidth, final int availableHeight) {
    // Nothing is rebuilt when the size is unchanged, including after forceHeight has already set
    // the same height.
    if (width != availableWidth || height != availableHeight) {
      width = availableWidth;
      height = availableHeight;
      totalWidth = width - scrollbarWidth;
      rootDisplayableManager = new DisplayableManager(this);
      final RenderState rs = new RenderState(FontManager.getFont("M"), textColor, backgroundColor, false);
      for (int i = 0; i < jsonTree.size(); i++) {
        final Vector v = (Vector) jsonTree.elementAt(i);
        // A failing element is logged and skipped so the rest of the page still lays out.
        try {
          final BaseElement be = BaseElement.createElement(rootDisplayableManager, v);
          be.process(rs, rootDisplayableManager);
        } catch (Throwable t) {
          Debug.debugThrowable("??", t);
        }
      }
      rootDisplayableManager.arrangeDisplayables();
      arrangeSpacers();
      totalHeight = rootDisplayableManager.getHeight();
      if (AppBase.isLowMemory()) {
        AppBase.getImageReader().clearBuffer();
        photoReader.clearBuffer();
        System.gc();
      }
      lastPressedTime = AppBase.getGlobalClock();
      if (background != null) {
        background.resizeWidget(availableWidth, availableHeight);
      }
    }
  }
  
  @Override
  public void setBackground(final WidgetBackground background) {
    this.background = background;
  }
  
  @Override
  public int getTotalWidth() {
    return totalWidth;
  }
  
  @Override
  public int getTotalHeight() {
    return totalHeight;
  }
}
