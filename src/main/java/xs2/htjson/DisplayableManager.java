/*
 * Lays out inline content into wrapped lines for one block of a TextArea, then draws those lines.
 * The process methods append text runs, images and child blocks to the current LineData, opening a
 * new line when the next piece does not fit in usefulWidth. arrangeDisplayables then drops empty
 * lines, assigns x positions by horizontal alignment and sets blockHeight; rearrangeBlocks
 * recomputes heights recursively and updates link bounds. draw walks the lines inside the clip and
 * hands each displayable a baseline. A manager nests via parentManager, and setClassStyle derives
 * widths, paddings and link colours from that parent.
 */
package xs2.htjson;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import xs2.AppBase;
import xs2.CanvasWrapper;
import xs2.fonts.FontBase;
import xs2.fonts.FontManager;
import xs2.platform.XSGraphics;
import xs2.platform.XSImage;
import xs2.utils.Debug;

/**
 * Handle lines and displayables. Helps with text arrangement.
 *
 */
public class DisplayableManager {
	public static final int TOP = 1;
	public static final int VCENTER = 2;
	public static final int BOTTOM = 3;
	public static final int LEFT = 1;
	public static final int HCENTER = 2;
	public static final int RIGHT = 3;
	public static final int JUSTIFY = 4;

	/**
	 * Width available for content: blockWidth minus offsetX on both sides, unless a class style
	 * such as "nopadding" sets it to the full blockWidth.
	 */
	int usefulWidth;
	int blockWidth;
	int blockHeight;
	int usefulHeight;

	/**
	 * Only when true does updateBlockHeight keep the block height instead of recomputing it from
	 * the lines.
	 */
	boolean forceHeight;

	RenderState currentRenderState;
	LinkElement firstLink;
	XSGraphics graphics;

	DisplayableManager parentManager;

	String styleClass;
	boolean forceBackgroundFill = false;
	
	public static FontBase nobreakBoldFont = null;
	
	//TODO: used to decide on link hightlights
	int screenY;
	
	/**
	 * RenderState chosen by setClassStyle; draw uses its background colour when
	 * forceBackgroundFill is set.
	 */
	RenderState ownRenderState = null;

	TextArea textArea;

	/**
	 * Line currently being filled; always the last element of linesData, which newLine keeps in
	 * step.
	 */
	LineData currentLineData;
	Vector linesData;

	/* offset properties */
	int offsetX;
	int offsetY;

	/**
	 * Nested block: padding comes from the TextArea, and the width is what the parent leaves
	 * usable. Example: parent usefulWidth 200 and defaultPadding 4 give blockWidth 200 and
	 * usefulWidth 192.
	 */
	public DisplayableManager(DisplayableManager parent) {
		parentManager = parent;
		textArea = parent.textArea;
		linesData = new Vector();
		// Needs linesData set just above, and creates the first, empty LineData.
		newLine();
		offsetX = textArea.defaultPadding; offsetY = textArea.defaultYOffset;
		blockWidth = parent.usefulWidth;
		usefulWidth = blockWidth - offsetX * 2;
		forceHeight = false;
	}

	/**
	 * Root block: spans the TextArea's full width with no horizontal padding and takes its link
	 * colours straight from the TextArea.
	 */
	public DisplayableManager(TextArea textArea) {
		parentManager = textArea.rootDisplayableManager;
		this.textArea = textArea;
		linesData = new Vector();
		newLine();
		offsetX = 0; offsetY = textArea.defaultPadding;
		blockWidth = textArea.getTotalWidth();
		usefulWidth = blockWidth - offsetX * 2;
		linkActiveColor = textArea.linkActiveColor;
		linkDefaultColor = textArea.linkDefaultColor;
		linkBackgroundDefaultColor = textArea.linkBackgroundDefaultColor;
		linkBackgroundActiveColor = textArea.linkBackgroundActiveColor;
		forceHeight = false;
	}

	private int horizontalAlign = LEFT;
	private int verticalAlign = VCENTER;

	void setHorizontalAlign(int hAlign) {
		horizontalAlign = hAlign;
	}

	public void setGraphics(XSGraphics g) {
		graphics = g;
	}
	
	/**
	 * Adds a new line only when the last line already holds something, so repeated calls never
	 * stack empty lines; on an empty list it always creates the first line.
	 */
	public void newLine() {
		if (linesData.size() > 0) { 
			if (((LineData)linesData.lastElement()).displayables.size() != 0) {
				currentLineData = new LineData();
				linesData.addElement(currentLineData);
			}
		} else {
			currentLineData = new LineData();
			linesData.addElement(currentLineData);
		}
	}

	/**
	 * Splits text into runs that fit the remaining line width, breaking after spaces and
	 * punctuation or before an opening bracket, and appends each run as a DisplayableSimple.
	 * Example with 10 px characters, usefulWidth 100 and 40 px already used: at most 6 characters
	 * fit, and the cut falls back to the last break character among them.
	 */
	public void processText(String text,
			RenderState renderState)
	{
		FontBase font = renderState.getFont();
		int currentStringWidth;
		int stringIndex = 0;
		int fontHeight = font.getHeight();
		int baseFontHeight = fontHeight;
		int fontAscent = font.getAscent();
		int asianHeight	= font.getStringHeight("\u2100");
		int validStringBreakPos;
		int validStringBreakWidth;
		int stringIndexStart;
		int nspaces;
		boolean forceNewLine;

		// On pointer devices link text gets a line height and ascent raised by half the font
		// height; the menu, selector, section and nobreak classes below undo this.
		if (AppBase.hasPointer() && renderState.getLink() != null) {
			fontHeight += (baseFontHeight >> 1);
			fontAscent += (baseFontHeight >> 1);
		}

		// Special case: class contains nobreak.
		if (styleClass != null) {
			if (styleClass.indexOf("menu") != -1) {
				fontHeight = baseFontHeight;
				fontAscent = font.getAscent();
			}
			if ((styleClass.indexOf("selector") != -1) ||
				(styleClass.indexOf("section") != -1) ){
				fontHeight = baseFontHeight;
				fontAscent = font.getAscent();
			}
			// A nobreak block puts the whole text on the current line as one run, with no wrapping
			// even beyond usefulWidth; drawString later centres or scrolls it.
			if (styleClass.indexOf("nobreak") != -1) {
				fontHeight = baseFontHeight;
				fontAscent = font.getAscent();

				currentStringWidth = font.stringWidth(text);
				currentLineData.updateHeight(fontAscent, fontHeight - fontAscent);
				
				currentLineData.addDisplayable(new DisplayableSimple(renderState, text, currentLineData.getRealWidth(), currentStringWidth));
				currentLineData.updateSegment(currentStringWidth, 0);
				return;
			}
		}

		// Below two wide glyphs of room the wrapping loop cannot make progress, so the text is
		// logged and dropped.
		if (usefulWidth < font.stringWidth("WW")) {
			Debug.debugThrowable("block width too small!!", null);
			return;
		}

		// A lone space would be removed by the leading-whitespace skip below; a no-break space
		// survives as a visible gap.
		if (" ".equals(text)) {
			text = "\u00A0"; //simulate a space nbsp
		}

		while (stringIndex < text.length()) {
			currentStringWidth = 0;
			forceNewLine = false;
			nspaces = 0;

			// Spaces and newlines at the start of a line are skipped so that wrapped lines never
			// begin with blanks.
			if (currentLineData.getRealWidth() == 0) {
				while ((stringIndex < text.length())
						&& ((text.charAt(stringIndex) == ' ')
								|| (text.charAt(stringIndex) == '\n'))) {
					stringIndex++;
				}
			}
			stringIndexStart = stringIndex;

			char currentChar = ' ';

			validStringBreakPos = stringIndex;
			validStringBreakWidth = 0;
			int charWidth;

			font.getHeight();

			while (stringIndex < text.length()) {
				currentChar = text.charAt(stringIndex);
				charWidth = font.charWidth(currentChar);

				// Stops at the first character that would push the line past usefulWidth;
				// stringIndex then points at that character.
				if (currentStringWidth + charWidth + currentLineData.getRealWidth()> usefulWidth) break; // line over				

				currentStringWidth += charWidth;
				String breakCharacters = " \u2026,;?!-()\uff08\uff09\uff0c\uff1a\uff1b\uff1f\u2014\u201d\u3001\u3002";
				if (breakCharacters.indexOf(currentChar) >= 0) {
					validStringBreakPos = stringIndex + 1;
					validStringBreakWidth = currentStringWidth;
					String prefixChars = "(\uff08";
					// Opening brackets move the break point in front of themselves.
					if (prefixChars.indexOf(currentChar) != -1) {
						// An opening bracket goes to the next line: the break falls before it.
						validStringBreakPos = stringIndex;
						validStringBreakWidth = currentStringWidth - charWidth;
					}
				}
				if (currentChar == ' ') {
					nspaces ++;
				}
				stringIndex++;
				// A newline ends the run here and forces a line break even when the line has room.
				if (currentChar == '\n') {
					forceNewLine = true;
					validStringBreakPos =  stringIndex;
					validStringBreakWidth = currentStringWidth;
					++nspaces;
					break;
				}
			}

			// Only when text remains, meaning the line overflowed or hit a newline, does the cut
			// need to move back to a break point.
			if (stringIndex != text.length() ) {
				// When the last character read is at or above U+2100 and the nearest break point
				// is more than two characters back, the run is cut at the overflow point instead.
				if (currentChar >= 0x2100 && validStringBreakPos + 2 < stringIndex) { // split any Asian symbols
					validStringBreakPos = stringIndex;						
					validStringBreakWidth = currentStringWidth;
				}
				// A break point was found, so the run is cut back to it. Without one and with an
				// empty line, the hard cut at the overflow point stands and the word is split.
				if (stringIndexStart != validStringBreakPos) {
					stringIndex = validStringBreakPos;
					currentStringWidth = validStringBreakWidth;
				} else if (currentLineData.getRealWidth() != 0) {
					// nothing fits on this line, move the whole segment to the next one
					currentStringWidth = 0;
					stringIndex = stringIndexStart;
				}
			}

			// A zero width means nothing was placed in this pass, and the loop goes on with a
			// fresh line.
			if (currentStringWidth != 0) {
				int expandStringWidth = currentStringWidth;					
				String processText = text.substring(stringIndexStart, stringIndex);

				// The descent is measured from this run's own string height, so glyphs taller than
				// the font height deepen the line.
				currentLineData.updateHeight(fontAscent, font.getStringHeight(processText) - fontAscent);
				currentLineData.addDisplayable(new DisplayableSimple(renderState, processText, currentLineData.getRealWidth(), currentStringWidth));

				currentLineData.updateSegment(expandStringWidth, nspaces);
			}

			// Drops the spaces and newlines left at the cut so the next line does not start with
			// them; consecutive newlines collapse into one break.
			while ((stringIndex < text.length())
					&& ((text.charAt(stringIndex) == ' ')
							|| (text.charAt(stringIndex) == '\n'))) {
				stringIndex++;
			}

			// More text, or a newline that ended the text, opens a new line and gives it at least
			// one font line of height.
			if ((stringIndex != text.length()) || forceNewLine) {
				newLine();
				// emulate an empty string
				currentLineData.updateHeight(fontAscent, fontHeight - fontAscent);
			}
		}
	}

	/**
	 * By now, single image alignment is limited only to left, and relative to total block width.
	 */
	public void processImage(String alt, XSImage img, XSImage img2, RenderState renderState)
	{
		// Moves the image to a new line if it does not fit, and uses its full height as ascent
		// with zero descent. An image wider than usefulWidth is still placed, alone on its line.
		int imgWidth = img.getWidth();
		int imgHeight = img.getHeight();
		int currentStringWidth;
		
		currentStringWidth = currentLineData.getRealWidth();
		
		if (currentStringWidth + imgWidth > usefulWidth) {
			newLine();
			currentStringWidth = 0;
		}
		
		currentLineData.updateHeight(imgHeight, 0);
		currentLineData.addDisplayable(new DisplayableSimple(renderState, alt, img, img2, currentStringWidth, imgWidth));
		
		currentLineData.updateSegment(imgWidth, 0);
	}


	/**
	 * A child block wraps like an image; on an empty line newLine adds nothing, so an oversized
	 * block stays there.
	 */
	public void processChildBlock(BlockElement child)
	{
		// by now, the block is aligned just to the left
		int currentStringWidth = currentLineData.getRealWidth();
		if (child.getWidth() + currentStringWidth > usefulWidth) {
			newLine();
		}
		
		currentLineData.updateHeight(child.getAscent(), child.getDescent());
		currentLineData.addDisplayable(child);
		currentLineData.updateSegment(child.getWidth(), 0);
	}

	
	/**
	 * Applies the run's state only when it differs from the last one drawn, and draws text so its
	 * top sits at y minus the run's ascent.
	 */
	protected void drawString(RenderState renderState, String text, int x,
			int y, short[] textCache) {

		if (renderState != currentRenderState) {
			renderState.applyState();
			currentRenderState = renderState;
		}

		FontBase font = renderState.getFont();
		
		int baselineY = y - font.getStringAscent(text);
		//following was just set to work for nobreak
		if (styleClass != null && styleClass.indexOf("nobreak") != -1) {
			int stringWidth = font.stringWidth(text);
			int deltaX = (usefulWidth - stringWidth) / 2;
			
			if (deltaX < 0) {
				deltaX = 0;
				if (textArea.isCurrentLink(renderState.getLink())) {
					// scroll text that does not fit in the focused line
					int cursorIndexOffset = (int)((AppBase.getGlobalClock() - textArea.lastPressedTime) >> 5);
					deltaX = stringWidth - (
							(cursorIndexOffset + stringWidth) % (stringWidth << 1));
					CanvasWrapper.forceRepaint();
				}
			}
			
			// Clips to the block's useful area so scrolled text does not spill outside it;
			// restoreClippling puts the TextArea clip back afterwards.
			graphics.clipRect(x, baselineY, usefulWidth, usefulHeight);
			font.drawString(graphics, text, x + deltaX, baselineY);
			textArea.restoreClippling();
		} else {
			if (textCache != null) {
				font.drawStringCached(graphics, text, x, baselineY, textCache);
			} else {
				font.drawString(graphics, text, x, baselineY);
			}
		}
	}

	/**
	 * Images narrower than the block are left-anchored at x. Others shift left by half the
	 * overflow, so blockWidth 100 and an image 140 wide draw at x - 20, with the bottom edge on y.
	 */
	protected void drawImage(RenderState renderState, XSImage img, int x, int y) {
		if (blockWidth > img.getWidth()) {
			graphics.drawImage(img, x, y, Graphics.BOTTOM | Graphics.LEFT);
		} else {
			graphics.drawImage(img, x + (blockWidth - img.getWidth()) / 2, y,
					Graphics.BOTTOM | Graphics.LEFT);
		}
	}


	/**
	 * Draws the block with its top-left corner at (gx, gy). screenY keeps gy for DisplayableSimple
	 * background fills, and currentRenderState is cleared so the first run always applies its
	 * state.
	 */
	public void draw(XSGraphics g, int gx, int gy)
	{
		graphics = g;
		currentRenderState = null;
		int clipTop, clipBottom, vhelper;
		screenY = gy;

		if (forceBackgroundFill) {
			if (ownRenderState != null) {
				graphics.setColor(ownRenderState.getBGColor());
				graphics.fillRect(textArea.screenX, gy, 
						textArea.getTotalWidth(), blockHeight);
			}
		}

		// selectorbar current item style dispatch
		if (styleClass != null) {
			if (firstLink != null && styleClass.indexOf("selector") != -1) {

				// Must run before the highlight check so that a click inside this selector block
				// first makes its first link the clicked link.
				testClicked(gx, gy);

				if (firstLink == textArea.currentLink && textArea.getClickedPoint() == null) {
					if (textArea.frameSelector != null) {
						textArea.frameSelector.draw(graphics, gx, gy, blockWidth, blockHeight);
					} else {
						graphics.setColor(linkBackgroundActiveColor);
						graphics.fillRect(textArea.screenX, gy, textArea.getTotalWidth(), blockHeight);
					}
				}
				
				textArea.restoreClippling();
			}

			if (styleClass.indexOf("separator") != -1) {
				textArea.restoreClippling();
				graphics.setColor(0x808080);
				graphics.fillRect(textArea.defaultPadding * 3 / 2, blockHeight + gy, 
						textArea.getWidth() - textArea.defaultPadding * 3, 1);
				graphics.setColor(0);
			}
		}
		int top, left, baseline, underline;

		int clipHeight;		

		int li = 0;
		top = gy + offsetY;
		left = gx + offsetX;

		clipTop = graphics.getClipY();
		clipHeight = graphics.getClipHeight();
		clipBottom = clipTop + clipHeight;		


		vhelper = 0;

		// Multiplier for the baseline shift below: 1 for VCENTER (half the gap), 2 for TOP (the
		// whole gap), 0 otherwise (sits on the line baseline).
		switch (verticalAlign) {
		case VCENTER:
			vhelper = 1;
			break;
		case TOP:
			vhelper = 2;
			break;
		default:
			vhelper = 0;
		}
		// Lines are skipped while they lie entirely above the clip, and the loop stops at the
		// first line starting below it.
		if (top + blockHeight < clipTop) {
			// dont do anything, the block is out of view
		}else {
			
			while (li < linesData.size()) {
				if (top >= clipBottom) break; // has end the clippling area
				LineData lineData = (LineData)linesData.elementAt(li);
				int cbaseline = lineData.getBaseline();
				baseline =  top + cbaseline;
				underline = lineData.getUnderline();
				if (baseline >= clipTop) {
					Vector displayables = lineData.getDisplayables();
					for (int di = 0; di < displayables.size(); di++) {
						Displayable d = (Displayable)displayables.elementAt(di);
						// Example: line baseline 12, displayable ascent 8 and descent 2 give a gap
						// of 6, so VCENTER draws 3 px higher and TOP 6 px higher.
						d.draw(this, left, baseline - (((cbaseline - d.getAscent() + d.getDescent()) * vhelper) >> 1));
					}
				}
				top += lineData.getBaseline() + lineData.getUnderline();
				li++;
			}
		}
	}

	/**
	 * Must run after all content has been added. Empty lines at the end and in the middle are
	 * removed before line heights are summed. With JUSTIFY the x positions set while adding
	 * content are kept.
	 */
	public void arrangeDisplayables() {
		LineData lineData;
		Displayable displayable;
		int displayableWidth;
		int spaceDelta;
		int sx;
		int linesHeight = 0;

		while ((linesData.size() > 0) && (
				((LineData)linesData.lastElement()).displayables.size() == 0)) {
			linesData.removeElementAt(linesData.size() - 1);
		}

		int li = 0;
		while (li < linesData.size()) {
			lineData = (LineData)linesData.elementAt(li);

			if (lineData.getDisplayables().size() == 0) {
				 linesData.removeElementAt(li);
				continue;
			}
			li++;
			
			linesHeight += lineData.getBaseline() + lineData.getUnderline();
						
			Vector displayables = lineData.getDisplayables();
			sx = 0;
			if (horizontalAlign != JUSTIFY) {
				// Free space on the line; LEFT puts none before the first item, HCENTER half,
				// RIGHT all. Example: usefulWidth 100 and line width 60 give offsets 0, 20 and 40.
				spaceDelta = usefulWidth - lineData.getRealWidth();
				if (horizontalAlign == LEFT) { 
					spaceDelta = 0; 
				} else if (horizontalAlign == HCENTER) { 
					spaceDelta /= 2; 
				} 
				for (int di = 0; di < displayables.size(); di++) {
					displayable = (Displayable)displayables.elementAt(di);
					displayableWidth = displayable.getWidth();
					displayable.setRect(sx + spaceDelta, displayableWidth);
					sx += displayableWidth;
				}
			}
		}
		updateBlockHeight(linesHeight);
	}
	
	
	/**
	 * Recomputes every line height from its displayables, recursing into child blocks first. gy
	 * advances by each line's height, so each child block and its selector link get their absolute
	 * top.
	 */
	public void  rearrangeBlocks(int gy) {
		int linesHeight = 0;

		for (int li = 0; li < linesData.size(); li++) {
			LineData lineData = (LineData)linesData.elementAt(li);
			lineData.updateAllHeights(gy);
			linesHeight += lineData.getBaseline() + lineData.getUnderline();
			gy += lineData.getBaseline() + lineData.getUnderline();
		}
		updateBlockHeight(linesHeight);

	}

	private void updateBlockHeight(int linesHeight){
		try { 
			// A block holding only an empty or blank run takes usefulHeight as its height with no
			// vertical padding. A non-DisplayableSimple item makes the cast throw, and the catch
			// skips this step.
			if (linesData.size() == 1) { // the case of forced block maximum height
				LineData ld = ((LineData)linesData.elementAt(0));
				if (ld.getDisplayables().size() == 1) {
					DisplayableSimple ds =  (DisplayableSimple) ld.getDisplayables().elementAt(0); 
					if (ds.str.equals("") 
							|| ds.str.equals(" ")
							|| ds.str.equals("\u00A0")) { 
						blockHeight = usefulHeight;
						offsetY = 0;
					} 
				}
			}
		} catch (Throwable e) {
		}
		
		// When height is not forced, this overwrites the blockHeight set above, so that value
		// lasts only when forceHeight is true; the zeroed offsetY stays in either case.
		if (!forceHeight) {
			usefulHeight = linesHeight;
			blockHeight = offsetY * 2 + linesHeight;

			//TODO: fix this without menu backwards compatability
			if (styleClass != null && styleClass.indexOf("menu") != -1) {
				blockHeight = usefulHeight + offsetY * 2;
			}
		}
	}

	/**
	 * Returns the total block width
	 * 
	 * @return width of block
	 */
	public int getWidth() {
		return blockWidth;
	}

	/**
	 * Returns the total block height
	 * 
	 * @return height of block
	 */
	public int getHeight() {
		return blockHeight;
	}
	
	/**
	 * Keeps only the first link reported, which draw then uses for selector highlighting and
	 * clicks.
	 */
	public void setFirstLink(LinkElement link) {
		if (firstLink == null) {
			firstLink = link;
		}
	}
	
	/**
	 * Makes firstLink the clicked link when the clicked point lies strictly inside the block's
	 * rectangle at (gx, gy). Example: gy 100 and blockHeight 20 accept y from 101 to 119.
	 */
	void testClicked(int gx, int gy) {
		int[] clicked = textArea.getClickedPoint();
		if (clicked == null)return;
		if ((gy >= clicked[1]) ||
				(blockHeight + gy <= clicked[1])) return;
		if ((clicked[0] <= gx) || (clicked[0] >= blockWidth + gx)) return;
		
		textArea.setClickedLink(firstLink);
		return;
	}
	
	int linkActiveColor;

	int linkDefaultColor;

	int linkBackgroundDefaultColor;

	int linkBackgroundActiveColor;

	/**
	 * Resets padding, width and link colours from the parent, then changes them according to
	 * substrings of the class attribute. The class tests use indexOf, so "left" after "right"
	 * after "center" means the last match wins. Each style change goes to a new RenderState built
	 * from the incoming one. The result is stored as ownRenderState and returned for the block's
	 * content.
	 */
	public RenderState setClassStyle(Hashtable attributes, RenderState renderState){
		String value = (String)attributes.get("class");
		
		offsetX = textArea.defaultPadding; 
		offsetY = textArea.defaultYOffset;
		blockWidth = parentManager.usefulWidth;
		usefulWidth = blockWidth - offsetX * 2;
		
		linkActiveColor = parentManager.linkActiveColor;
		linkDefaultColor = parentManager.linkDefaultColor;
		linkBackgroundDefaultColor = parentManager.linkBackgroundDefaultColor;
		linkBackgroundActiveColor = parentManager.linkBackgroundActiveColor;
		
		if (value == null) {
			ownRenderState = renderState;
		} else {
			styleClass = value;
			if (value.indexOf("asian") != -1) {
				renderState = new RenderState(renderState);
				FontBase asianFont = FontManager.getFont("A");
				renderState.setFGColor(0x00FF0000);
				renderState.setFont(asianFont);				
			}
			if (value.indexOf("sound") != -1) {
				offsetY =  textArea.defaultPadding;
				offsetX = textArea.defaultPadding;
			}
			if (value.indexOf("dialog") != -1) {
				offsetY = textArea.defaultPadding;
				offsetX = textArea.defaultPadding;
			}
		
			if (value.indexOf("section") != -1) {
				renderState = new RenderState(renderState);
				renderState.setFont(FontManager.getFont("MI"));
			}

			if (value.indexOf("center") != -1) {
				setHorizontalAlign(HCENTER);
			}
			if (value.indexOf("right") != -1) {
				setHorizontalAlign(RIGHT);
			}
			if (value.indexOf("left") != -1) {
				setHorizontalAlign(LEFT);
			}
			if (value.indexOf("daybox") != -1) {
				renderState = new RenderState(renderState);
				renderState.setFGColor(0xFF202020);
				renderState.setBGColor(0xFFA0A0A0);
				forceBackgroundFill = true;
			}
			if (value.indexOf("nopadding") != -1) {
				offsetY = 0;
				offsetX =0;
				usefulWidth = blockWidth;
			}
			
			
			// Exact match only: these classes drop all padding and use the small regular font.
			if (styleClass.equals("f2lines") || styleClass.equals("f1lines")) {
				offsetY = 0;
				offsetX =0;
				usefulWidth = blockWidth;
				renderState = new RenderState(renderState);
				renderState.setFont(FontManager.getSmallRegularFont());
			}

			if (value.indexOf("bold") != -1) {
				renderState = new RenderState(renderState);
				renderState.setFont(FontManager.getFont("MB"));
			}
			if (value.indexOf("orange") != -1) {
				renderState = new RenderState(renderState);
				renderState.setFGColor(0xFFFF6600); // orange color
			}
			ownRenderState = renderState;
		}
		return renderState;
	}
	
	
	/**
	 * Per-line metrics: realWidth is the summed width of what was added, baseline the largest
	 * ascent, underline the largest descent, so a line's height is baseline plus underline.
	 */
	public class LineData {
		private int realWidth = 0;
		private int expandedWidth = 0;
		private int spaces = 0;
		private int baseline = 0;
		private int underline = 0;

		private int startX = 0;

		private Vector displayables = new Vector();

		/**
		 * Heights only grow, so a line gets as tall as its tallest item.
		 */
		public void updateHeight(int newBaseline, int newUnderline) {
			if (baseline < newBaseline) baseline = newBaseline;
			if (underline < newUnderline) underline = newUnderline;
		}

		public void updateSegment(int width, int spaces) {
			// Width accumulates, and the expanded width is reset to equal it until updateAligned
			// sets it.
			expandedWidth = realWidth += width;
			this.spaces += spaces;
		}

		public void updateAligned(int startX, int expandedWidth) {
			this.startX = startX;
			this.expandedWidth = expandedWidth;
		}

		public int getRealWidth() {
			return realWidth;
		}

		public int getStartX() {
			return startX;
		}

		/**
		 * Resets the heights before taking the maximum over the displayables, so heights can
		 * shrink after child blocks are rearranged.
		 */
		public void updateAllHeights(int gy) {
			baseline = 0;
			underline = 0;

			for (int i = 0; i < displayables.size(); i++) {
				Displayable displayable = (Displayable) displayables.elementAt(i);
				if (displayable instanceof BlockElement) {
					BlockElement childBlock = (BlockElement) displayable;
					childBlock.childrenManager.rearrangeBlocks(gy);

					LinkElement blockLink = childBlock.childrenManager.firstLink;
					if (blockLink != null) {
						String styleClass = childBlock.childrenManager.styleClass;
						if (styleClass != null){
							if (styleClass.indexOf("selector") != -1) {
								blockLink.updateBoundings(gy,gy + childBlock.getAscent() + childBlock.getDescent());
							}
						}
						
						textArea.updateVisibleLinksList(blockLink);
					}
				}
				if (baseline < displayable.getAscent()) 
					baseline = displayable.getAscent();
				if (underline < displayable.getDescent()) 
					underline = displayable.getDescent();	
			}
		}

		public int getExpandedWidth() {
			return expandedWidth;
		}

		public int getBaseline() {
			return baseline;
		}

		public int getUnderline() {
			return underline;
		}
		public void addDisplayable(Displayable d) {
			displayables.addElement(d);
		}
		public Vector getDisplayables() { return displayables; }

	}	
	
	/**
	 * Cuts count lines from the end; cutting all or more empties the block. Otherwise an ellipsis
	 * is appended to the last remaining text run, and its cache is resized to the new length.
	 */
	public void removeLines(int count) {
		if (count > 0) {			
			if (linesData.size() <= count) {
				linesData.setSize(0);
			}  else {
				linesData.setSize(linesData.size() - count);
				
				// mark the cut with an ellipsis on the last remaining displayable
				Object disp = ((LineData)linesData.lastElement()).displayables.lastElement();
				
				if (disp instanceof DisplayableSimple) {
					DisplayableSimple dsimple = (DisplayableSimple)disp;					
					if (dsimple.str != null) {					
						StringBuffer sb = new StringBuffer(dsimple.str);
						sb.append('\u2026');
						dsimple.str = sb.toString();
						dsimple.textCache =  new short[dsimple.str.length()];
					}
				} 
			}
		}
	}

	/**
	 * Height of the given row, or 0 when the row is beyond the last line.
	 */
	public int getRowHeight(int row) {
		int size = 0;
		if (linesData.size() > row) {
			LineData lineData = (LineData)linesData.elementAt(row);
			size =  (lineData.baseline + lineData.underline);
		}
		return size;
	}

	public void processCustomDisplayable(Object obj, RenderState renderState) {
		
	}
	
}
