package xs2.fonts;

import javax.microedition.lcdui.Graphics;

import xs2.platform.XSGraphics;

/**
 * This class implements the data and methods needed to wrap and draw text.
 *
 */
public class TextHelper {

    /** Array of offsets of line break points in the text string, set by resize method. */
	private static int breakPoints[] = new int[512];
    /** Text drawing region height, set by resize method. */
    private int height;    
    /** An array of the text lines, set by resize method. */
    private String textArray[];
    /** Current text display width. */
    private int currentSize = -1;
    /** Maximum number of lines, set by setMaxLines method. */
    private int maxLines = 0;
    /** Text font. */
    private FontBase font;    
    /** Text to be displayed. */
    private String text;
    /** Text color. */
    private int fgColor;
    /** Background color. */
    private int bgColor;  
    /** Is the text underlined? */
    private boolean underlined; 
    /** Number of lines of text, set by resize method. */
    private int textLinesCount = 0;
    /** Per-line drawing cache; the last element holds the line width. */
    private short textArrayCache[][];
    
    /**
     * Starts with white text, the fixed default background and no line limit; lines are built on
     * the first resize or draw call.
     */
    public TextHelper(FontBase font, String text) {
        // treat null as empty text
        String s = text == null ? "" : text;
		this.font = font;
		this.text = s;
        textArray = null;
        maxLines = 0;
        
        bgColor = 0xff000000;
        fgColor = 0xffffff;
    }
    
    public void setColors(int fgColor, int bgColor) {
    	// save colors
    	this.fgColor = fgColor;
    	this.bgColor = bgColor;
    }
    
    public void setUnderlined(boolean value) {
    	underlined = value;
    }
    
    /**
     * Set text font. Changing the font resets the layout.
     * @param font Text font.
     */
	public void setFont(FontBase font) {
		
        // Any other font object discards the layout, since character widths may differ.
        if (font != this.font) {
            this.font = font;

            textArray = null;
            currentSize = -1;
        }
    }
    
    /**
     * Get text font.
     * @return Text font.
     */
	public FontBase getFont() {
		
		return font;
	}
    
    /**
     * Set text string. Changing the string resets the layout.
     * @param text Text.
     */
    public void setText(String text) {
    	
        // treat null as empty text
        if (text == null)
            text = "";
        
        // This is a reference comparison, so an equal string in a different object still discards
        // the layout.
        if (text != this.text) {
            this.text = text;
            textArray = null;
            currentSize = -1;
        }
    }
    
    /**
     * Set maximum number of text lines.
     * @param maxLines Maximum number of lines.
     */
	public void setMaxLines(int maxLines) {
		
		if (this.maxLines != maxLines) {

            this.maxLines = maxLines;
            // Only the cached width is cleared; the old lines stay until the next resize rebuilds
            // them.
            currentSize = -1;
        }
	}
    
    /**
     * Change the text drawing region size. Calculates word-by-word separation for the text.
     * @param width Region width.
     * @return Number of lines produced.
     */
    public int resize(int width) {
    	
        // The cached count is the one left after blank lines were dropped and maxLines was
        // applied.
        if (currentSize == width) {
            // layout already computed for this width
            return textLinesCount;
        }
        
        if (text == null) {
        	
            // no text: report a single line
            return 1;
        }    
        
        textArray = null;
        textArrayCache = null;
        currentSize = width;
        
        int breakIdx = 0;
        int lineCount = 0;
        
        // Simple layout code
        int lineStart = 0;
        int previousCharacter = 0;
        
        // Each pass ends one line and stores its exclusive end offset in the shared static
        // breakPoints array, which createArrayInternal reads straight after.
        while (lineStart < text.length()) {
        	
            // skip \n if stopped at next line
            if (previousCharacter == '\n')
                lineStart++;

            int breakLen = 0; // length of next line
            int currentLen = 0; // length of current line
            int currentWidth = 0; // width of current line (for variable size fonts)
            int currentChar = 0;
            
            while (lineStart + breakLen < text.length()) {
            	
            	currentChar = text.charAt(lineStart + breakLen);
            	
                // do not include \n into length
                if (currentChar == '\n')
                    break;
                
                currentWidth = font.charWidth(currentChar);
                
                // test if the char is a space
                if (currentChar == ' ')
                    // if so mark as position to break line
                    breakIdx = breakLen + 1;
                
                // test the line overflow
                if (currentLen + currentWidth > width) {
                	
                    // Break just after the last space. For example, with width 50 and 10-wide
                    // chars, "aaa bbbb" overflows on the sixth char, so the line is "aaa " and the
                    // next line starts at the first b. With no space, the line keeps one character
                    // fewer than fit, and at least one character.
                    if (breakIdx != 0)
                    	
                        breakLen = breakIdx;
                    else if (breakLen > 1)
                        breakLen--;
                    else
                        breakLen = 1;
                    break;
                }

                currentLen += currentWidth;
                breakLen++; // char OK, move one char
            }
            
            // A line stopped by '\n' leaves currentChar as '\n', so the next pass skips it. Each
            // '\n' still yields its own break point, even for blank lines.
            previousCharacter = currentChar;
            breakIdx = 0;
            lineStart += breakLen; // the maximum number of characters drawn in this line.

            // store line and continue
            breakPoints[lineCount++] = lineStart;
            
            // skip \r
            if (lineStart < text.length()) {
            	
                // jump \r
                if (text.charAt(lineStart) == '\r')
                	
                    lineStart++;
            }           
        }

        textLinesCount = lineCount;

        createArrayInternal();

        // calculate height
        if (textLinesCount == 0) {

            // Only reached when no line survived, such as with empty text.
            height = font.getStringHeight(text);
            
        } else {

            height = 0;

            for (int i = 0; i < textLinesCount; i++) {

                // Uses the count after maxLines clipping, so cut lines add no height.
                height += font.getStringHeight(textArray[i]);
            }
        }

        // return number of lines
        return textLinesCount;
    }
    
    /**
     * Turns breakPoints into strings. Leading characters below 32 are skipped, so blank lines from
     * repeated newlines vanish: "a\n\nb" gives two lines, not three. The array keeps its first
     * length, and slots past textLinesCount are null or hold lines cut by maxLines.
     */
    private void createArrayInternal()
    {       
        // create a array of lines
        textArray = new String[textLinesCount];
        
        int arrayOffset = 0;
        int stringStart = 0;
        textArrayCache = null;
        
        for (int i = 0; i < textLinesCount; i++) {
        	
            // skip CR/LF before the line
            while (stringStart < text.length() && text.charAt(stringStart) < 32)
                stringStart++;
            
            // find the end of string
            int stringEnd = breakPoints[i];

            if (stringStart < stringEnd) {
            	
                textArray[arrayOffset] = text.substring(stringStart, stringEnd);
                arrayOffset++;
            }

            stringStart = stringEnd;
        }

        // empty lines are not stored
        textLinesCount = arrayOffset;

        // check maxLines 
        if (maxLines > 0 && textLinesCount > maxLines) {

            // update count
            textLinesCount = maxLines;

            // add ellipsis to the last line
            String line = textArray[textLinesCount - 1].trim();
            // A trailing '.' or '-' is dropped before the ellipsis, unless it is the whole line.
            int len = line.length();
            char last = len > 0 ? line.charAt(len - 1) : ' ';

            // trim the '.' and '-' if any
            if (last == '.' || last == '-') {

                if (len > 1)
                	
                    line = line.substring(0, len - 1).trim();
                    
                len = line.length();
            }

            // check the size and remove the char if necessary
            if (len > 0 && font.stringWidth(line + '\u2026') > currentSize) {

                line = line.substring(0, len - 1).trim();
                len = line.length();
            }

            // U+2026 is the single-character horizontal ellipsis.
            textArray[textLinesCount - 1] = line + '\u2026';
        }
        
        // Each line gets one slot per character plus a final width slot. New arrays hold zeros,
        // which draw reads as width not yet measured.
        textArrayCache = new short[textLinesCount][];
        
        for (int i = 0; i < textLinesCount; i++) {
        	
        	if (textArray[i] != null)
        		
        		textArrayCache[i] = new short[textArray[i].length() + 1];
        }
    }
    
    /**
     * Get the wrapped text lines.
     * @return The text lines.
     */
    public String[] getStringArray() {
        
        // May be longer than the count returned by resize; only that many leading entries belong
        // to the layout.
        return textArray;
    }
    
    /**
     * Lays out for the given width first, which does nothing if the width is unchanged. Vertical
     * offsets use the height stored by resize.
     */
    public void draw(XSGraphics graphics, int x, int y, int width, int height, int anchor) 
    {
    	resize(width);
        
    	// 0 is left, 1 is center and 2 is right. Each line's x moves left by its width * align /
    	// 2, so a 40-wide line moves 0, 20 or 40.
    	int align = 0;
    	
        if ((anchor & Graphics.BOTTOM) != 0)
            y += (height - this.height);
        
        if ((anchor & Graphics.VCENTER) != 0)
            y += (height - this.height) >> 1;
        
        if ((anchor & Graphics.RIGHT) != 0) {
        	
            x += width;
            align = 2;
        }
        
        if ((anchor & Graphics.HCENTER) != 0) {
        	
            x += width >> 1;
            align = 1;
        }
        
        // use colors from properties
        font.setColors(fgColor, bgColor);
    	font.setUnderlined(underlined);
        
        for (int i = 0; i < textLinesCount; i++) {
        	
        	// Lines advance by font.getHeight(), not by the per-line heights summed in resize.
        	int currentHeight = font.getHeight();
        	
        	if (textArray != null && textArray[i] != null) {
        		
                String s = textArray[i];
                short cache[] = textArrayCache[i];
                
                // Width is measured once per layout, because the cache is rebuilt with zeros
                // whenever resize recomputes.
                if (cache[s.length()] <= 0) {
                	
                	cache[s.length()] = (short)font.stringWidth(s);
                }
        		
                font.drawStringCached(graphics, s, x - (cache[s.length()] * align >> 1), y, textArrayCache[i]);
                currentHeight = font.getHeight();
        	}

        	y += currentHeight;
        }
    }
    
    /**
     * Get the text drawing region height.
     * @return Region height.
     */
    public int getHeight() {
    	
        return height;
    }
    
    /**
     * Get text string.
     * @return Text.
     */
    public String getText() {
    	
    	return text;
    }
}
