package xs2.fonts;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import xs2.platform.XSGraphics;
import xs2.platform.XSImage;
import xs2.utils.Debug;
import xs2.utils.ResourceReader;

public class RasterFont extends FontBase {

    // Attributi d'istanza
    private static boolean noCharacterCache = false;
    /**
     * Scratch buffer shared by all RasterFont instances; draw grows it when a glyph needs more
     * entries.
     */
    static int ipixels[] = new int[144];// Pixels inviati al metodo drawRGB
    long fontColorHash;
    boolean underlined;
    int yOffset = 0;
    XSImage currentCache[] = null;

    // Attr di istanza
    XSImage caches[][] = null;
    int cachesColor[] = null;
    
    /**
     * La palette dinamica, 16 elementi, il primo sempre zero (trasparente)
     */
    int palette[] = new int[16];

    /**
     * The Class CharacterData.
     */
    private class CharacterData {

        /**
         * Instantiates a new character data.
         *
         * @param f the input stream
         * @param cacheIndex the cache index
         */
        CharacterData(DataInputStream f, int cacheIndex) throws IOException {
            int i;
            int width;
            int height;

            // Record layout: int code point, then signed bytes for advance width and the top,
            // bottom, left and right bounds.
            codePoint = f.readInt();
            this.cacheIndex = cacheIndex;
            charWidth = f.readByte();
            top = f.readByte();
            bottom = f.readByte();
            left = f.readByte();
            right = f.readByte();
            width = bottom + 1 - top;
            height = right + 1 - left;
            // The product is the glyph's pixel count. Example: top 2, bottom 8, left 0, right 4
            // gives 7 * 5 = 35 pixels.
            i = height * width;
            // bitSize 1 packs eight pixels per byte (35 gives 5 bytes), bitSize 4 packs two (35
            // gives 18); any other value keeps one byte per pixel.
            switch (bitSize) { // Adatta numero pixels in base a bitSize
                case 1:
                    i = (i + 7) >> 3;
                    break;
                case 4:
                    i = (i + 1) >> 1;
                    break;
            }
            pixels = new byte[i];
            // Reads exactly the computed count so the stream ends up at the start of the next
            // record.
            for (int j = 0; j < i; j++) {
                pixels[j] = f.readByte();
            }
        }

        /**
         * Draw.
         *
         * @param g the graphics
         * @param xoff the x offset
         * @param yoff the y offset
         */
        public void draw(XSGraphics g, int xoff, int yoff) {
            if (currentCache == null) {
                setCache();
            }
            XSImage c = currentCache[cacheIndex];
            if (c == null) {
                synchronized (RasterFont.class) {
                    // Each byte expands to two palette entries, so the buffer needs twice the byte
                    // count: 18 bytes need 36 ints.
                    if (ipixels.length < pixels.length << 1) {
                        ipixels = new int[pixels.length << 1];
                    }
                    int k = 0;
                    for (int i = 0; i < pixels.length; i++) {
                        // Low nibble first. Nibble 0 maps to palette[0], which is transparent.
                        ipixels[k++] = palette[pixels[i] & 0x0f];
                        ipixels[k++] = palette[(pixels[i] >> 4) & 0x0f];
                    }

                    int width = right + 1 - left;
                    int height = bottom + 1 - top;
                    try {
                        // Static flag: once set, every RasterFont draws glyphs straight from the
                        // pixel data instead of caching images.
                        if (noCharacterCache) {
                            g.drawRGB(ipixels, 0, width, xoff + left, yoff + top, width, height, true);
                            return;
                        } else {
                            c = XSImage.createRGBImage(ipixels, width, height, true);
                            currentCache[cacheIndex] = c;
                        }
                    } catch (OutOfMemoryError e) {
                        // On OutOfMemoryError caching stops for good, a collection is requested
                        // and this glyph is drawn directly.
                        noCharacterCache = true;
                        System.gc();
                        g.drawRGB(ipixels, 0, width, xoff + left, yoff + top, width, height, true);
                        return;
                    }
                }
            }
            // The cached image is positioned by the glyph's own left and top offsets.
            g.drawImage(c, xoff + left, yoff + top, XSGraphics.TOP | XSGraphics.LEFT);
        }

        /**
         * Gets the width.
         *
         * @return the width
         */
        public int getWidth() {
            return charWidth;
        }

        /**
         * Gets the code point.
         *
         * @return the code point
         */
        public int getCodePoint() {
            return codePoint;
        }
        int codePoint;
        byte charWidth;
        byte top;
        byte bottom; // Coordinate spaziali pixels
        byte left;
        byte right;
        byte pixels[]; // Byte colori
        int cacheIndex; // Indice nella currentCache
    };

    // Array di caratteri
    CharacterData characters[];
    // Tabelle di consulenza da charset
    short fastAccessIndex[];
    // Point of jump in characters when codePoint>127
    int charactersSkip7bit;
    // Larghezza spazio (pixels)
    int spaceWidth;

    String style;
    int bitSize; // per conversione colori
    String size;
    int ascent;
    int height;
    int baseline; // Posizione dal fondo per la linea di base
    int underlineOffset;
    int underlineThickness;
    int strikeOffset;
    int strikeThickness;

    /**
     * Instantiates a new raster font.
     *
     * @param userFontName the user font name. Questo è "pulito"
     * @param fontReader it's used only for rasterfonts. OGNI FONTMANAGER ha il suo
     * @param parent the parent (extended font)
     */
    private RasterFont(String userFontName, ResourceReader fontReader, RasterFont parent) {
        // Base font per sostituzioni
        this.parentFont = parent;
        // Devo aggiungere il font extended per aiutonella getCharacterIndex,getCharacterData
        if(parent!=null)
            this.extendedFont=parent.extendedFont;
        
        int ncharacters = 0;
        int nchars;
        int ch = 0;
        String nomeFont = userFontName;
        // Files are read as "<name>_", then "<name>_.a", "<name>_.b", and so on, until the total
        // count from the first header is filled. Example: "MB" reads "MB_", "MB_.a", ...
        if (!nomeFont.endsWith("_")) {
            nomeFont += '_'; // Un font, se non c'e', lo mette...
        }
        // Default
        setColors(0, 0xffffff);
        characters = null;
        fastAccessIndex = new short[95];
        String fontNameBase = nomeFont;
        int fontse = 0;
        boolean failed = false;
        do {
            // Apro lo stream principale
            InputStream inputStream = fontReader.getResourceStream(nomeFont);

            DataInputStream f = new DataInputStream(inputStream);
            // The next file's name is prepared before this one is parsed.
            nomeFont = fontNameBase + '.' + (char) ('a' + fontse);
            fontse++;
            try {
                int magic = f.readByte(); //magic number
                // Any parse exception ends this file's loop and is logged; loading stops with the
                // glyphs read so far.
                if (magic != 0x06) {
                    throw new Exception("wrong file font format");
                }
                // Header fields are re-read from every file, so the last file's values are the
                // ones kept.
                bitSize = f.readByte();
                size = Integer.toString(f.readByte());
                ascent = f.readByte();
                height = f.readByte();
                baseline = height - ascent;
                // Plus one so the underline sits below the given row by default.
                underlineOffset = f.readByte() + 1;//Cosi' si sotto, di default
                underlineThickness = f.readByte();
                strikeOffset = f.readByte();
                strikeThickness = f.readByte();
                // Un po' di difesa
                if (underlineThickness < 1) {
                    underlineThickness = 1;
                }
                ncharacters = f.readShort();
                // Sized only from the first file's count; later files fill the remaining slots.
                if (characters == null) {
                    characters = new CharacterData[ncharacters];
                }
                nchars = f.readShort();
                for (int j = 0; j < nchars; j++) {
                    characters[ch] = new CharacterData(f, ch);
                    // Code points 33..127 map to fastAccessIndex[codePoint - 33], which has 95
                    // slots. charactersSkip7bit becomes j + 1, counted within the current file,
                    // and is where the binary search for code points above 127 starts.
                    if (characters[ch].codePoint <= 127) {
                        charactersSkip7bit = j + 1;// Il più alto <=127 con il suo index
                        fastAccessIndex[characters[ch].codePoint - 33] = (short) ch;
                    }
                    ch++;
                }
            } catch (Exception e1) {
                Debug.debugThrowable("CF1", e1);
                failed = true;
            }
            try {
                f.close();
            } catch (Exception e2) {
                Debug.debugThrowable("CF2", e2);
            }
            try {
                inputStream.close();
            } catch (Exception e3) {
                Debug.debugThrowable("CF3", e3);
            }

            // Continue with the next file until all characters are loaded or a file fails
        } while (ch < characters.length && !failed);

        // Example: height 16 gives a space width of 5.
        spaceWidth = height / 4 + 1;// Defaults
        // nomeFont now holds the next file name, which still contains the base name. Example:
        // "MB_.b" gives "B".
        style = FontManager.cleanStyle(nomeFont);// Memorizzo lo stile
    };

    /**
     * Instantiates a new raster font, cloning the parent.
     *
     * @param parent the parent
     */
    private RasterFont(RasterFont parent) {

        // Default
        setColors(0, 0xffffff);
        // An empty one-slot table, so every lookup falls through to the parent's glyphs while
        // metrics come from the parent.
        characters = new CharacterData[1];
        fastAccessIndex = new short[95];
        this.height = parent.getHeight();
        this.ascent = parent.getAscent();
        this.baseline = parent.baseline;
        this.size = parent.size;
        this.underlineOffset = parent.underlineOffset;
        this.underlineThickness = parent.underlineThickness;
        this.spaceWidth = parent.spaceWidth;
        //Tentare clonazione..
        try {
            this.style = FontManager.cleanStyle(parent.style);// CLONAZIONE..
            this.parentFont = parent;
        } catch (Throwable e) {
        }
    }

    /**
     * Gets the raster font, from user raster font and a reader.
     *
     * @param userFontName the font name. OGNI FONTMANAGER ha il suo
     * @param fontReader the font reader
     * @param parent the parent font
     * @return the raster font, or null if it cannot be created
     */
    protected static RasterFont getRasterFont(String userFontName, ResourceReader fontReader, RasterFont parent) {
        RasterFont toReturn = null;
        // An existing resource is parsed; otherwise a clone of parent is built. A null parent
        // throws inside the clone and gives null.
        if (fontReader.exist(userFontName)) {
            toReturn = new RasterFont(userFontName, fontReader, parent);
        } else {
            try {
                toReturn = new RasterFont(parent);
            } catch (Throwable e) {
                toReturn = null;
            }

        }
        return toReturn;
    }

    // /////////////////////////
    @Override
    public void setColors(int fgColor, int bgColor) {
        // Parent and extended fonts get the same colors first, so fallback glyphs match.
        if(parentFont!=null) {
            parentFont.setColors(fgColor, bgColor);
        }
        if(extendedFont!=null){
            extendedFont.setColors(fgColor, bgColor);
        }
        // Forces an opaque foreground only when neither color carries alpha bits. Example:
        // 0x000000 becomes 0xff000000.
        if (((fgColor | bgColor) & 0xff000000) == 0) {
            fgColor |= 0xff000000;
        }

        this.fgColor = fgColor;
        this.bgColor = bgColor;
        
        palette[0] = 0; // Key color
        
        // The palette is rebuilt, and the glyph cache dropped, only when the foreground actually
        // changes.
        if (fontColorHash != fgColor) {
            // Creiamo la palette da zero, pesando in alpha i risultati
            fontColorHash = (long) fgColor;
            int i = 1;
            int r = fgColor & 0x00ffffff;
            do {
                // Entry i keeps the RGB and takes alpha i << 28. Example: red 0xff0000 with i = 8
                // gives 0x80ff0000; i = 15 gives alpha 0xf0.
                palette[i] = (r | (i << 28));
            } while (++i < palette.length);

            // Currentcache nullo --> cache resettati
            currentCache = null;
        }
    }

    @Override
    public void setUnderlined(boolean underline) {
        underlined = underline;
    }

    @Override
    public int drawChar(XSGraphics g, int ch, int xoff, int yoff) {
        // Possiamo usare il font esteso?
        int toReturn;
        // Shifted by the ascent difference so both fonts share a baseline.
        if (ch >= 0x2100 && extendedFont != null) {
            toReturn = extendedFont.drawChar(g, ch, xoff, yoff + getAscent() - extendedFont.getAscent());
        } else {
            // Utilizzo Characterdata
            CharacterData cd = getCharacterData(ch);
            if (cd != null) {
                if (currentCache == null) {
                    setCache();
                }
                cd.draw(g, xoff, yoff + yOffset);
                toReturn = cd.getWidth();
            } else {
                // Missing glyphs, including space and other code points below 33, advance by
                // spaceWidth.
                toReturn = spaceWidth;
            }
        }
        return toReturn;
    }

    /**
     * Gets the space width.
     *
     * @return the space width
     */
    @Override
    public int getSpaceWidth() {
        return spaceWidth;
    }

    /**
     * Gets the code point index from a character.
     *
     * @param codePoint the code point
     * @return the character index
     */
    protected short getCharacterIndex(int codePoint) {
        // indice ricercato, default -1
        short toReturn = -1;
        // Code points below 33 have no glyph and return -1.
        if (codePoint >= 33) {
            int i;
            int x;
            CharacterData cd = null;
            if (codePoint > 127) {
                // Binary search
                int kx = charactersSkip7bit;
                int dx = characters.length - 1;
                i = kx;
                try {
                    cd = characters[i];
                } catch (Throwable e) {
                }
                while (kx <= dx) {
                    i = (kx + dx) >> 1;
                    cd = characters[i];
                    // An empty slot (a clone's table, or glyphs a font file did not hold) ends the
                    // search, so the lookup falls back to the parent.
                    if (cd == null) {
                        break;
                    }
                    if (cd.getCodePoint() < codePoint) {
                        kx = i + 1;
                    } else {
                        if (cd.getCodePoint() > codePoint) {
                            dx = i - 1;
                        } else {//(cd.getCodePoint() == codePoint) {
                            return (short) i;
                        }
                    }
                }
            } else {
                // Use the fast index
                x = fastAccessIndex[codePoint - 33];
                cd = characters[x];
                i = x;
            }
            if (cd != null && cd.codePoint == codePoint) {
                toReturn = (short) i;
            } else {
                // Se non trovato, prova con il font di base, o ritorna -1
                if (parentFont != null) {
                    toReturn = parentFont.getCharacterIndex(codePoint);
                }
            }
        }
        return toReturn;
    }

    /**
     * Gets the character data.
     *
     * @param codePoint the code point
     * @return the character data
     */
    protected CharacterData getCharacterData(int codePoint) {
        CharacterData toReturn = null;
        // Below 0x21 there is no glyph; callers then use spaceWidth.
        if (codePoint < 0x21) {
            return null;
        }
        if (codePoint > 127) {
            // Binary search
            int kx = charactersSkip7bit;
            int dx = characters.length - 1;
            int i = kx;
            if (i >= 0 && i < characters.length) {
                toReturn = characters[i];
            }
            while (toReturn != null && kx <= dx) {
                i = (kx + dx) >> 1;
                toReturn = characters[i];
                if (toReturn != null) {
                    if (toReturn.getCodePoint() < codePoint) {
                        kx = i + 1;
                    } else if (toReturn.getCodePoint() > codePoint) {
                        dx = i - 1;
                    } else {//(cd.getCodePoint() == codePoint) {
                        return toReturn;
                    }
                }
            }
        } else {
            // Use the fast index
            toReturn = characters[fastAccessIndex[codePoint - 33]];
        }
        // Falls back along the parent chain; null only when no font in the chain has the glyph.
        if (toReturn == null || toReturn.codePoint != codePoint) {
            // Se non trovato, prova con il font di base, o ritorna null
            if (parentFont != null) {
                toReturn = parentFont.getCharacterData(codePoint);
            } else {
                toReturn = null;
            }
        }
        return toReturn;
    }

    @Override
    public void drawString(XSGraphics g, String text, int xoff, int yoff) {
        if (currentCache == null) {
            setCache();
        }
        // yoff becomes the baseline using the largest ascent in the string; each glyph is then
        // drawn at baseline minus its font's ascent.
        yoff += getStringAscent(text);// Somma il delta visuale con uno piu' sicuro..
        final int ox = xoff; // Sovrascrivibile per calcolo sottolineato.
        try {
            for (int i = 0; i < text.length(); i++) {
                int cp = text.charAt(i);
                xoff += drawChar(g, cp, xoff, yoff - getAscent());
            }
            if (underlined) {
                g.setColor(fgColor);
                // The underline spans the total advance drawn, underlineOffset below the baseline.
                g.fillRect(0 + ox, underlineOffset + yoff, xoff - ox, underlineThickness);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the string cached.
     *
     * @param g the graphics
     * @param text the text
     * @param xoff the x offset
     * @param yoff the y offset
     * @param cache the cache
     */
    @Override
    public void drawStringCached(XSGraphics g, String text, int xoff, int yoff, short cache[]) {
        // The index cache is ignored and every glyph is looked up again.
        drawString(g, text, xoff, yoff);
    }

    /**
     * Draw character cached (OPT).
     *
     * @param g the graphics
     * @param ch the char
     * @param index the index
     * @param xoff the x offset
     * @param yoff the y offset
     * @return the int
     */
    @Override
    protected int drawCharCached(XSGraphics g, int ch, int index, int xoff, int yoff) {
        int toReturn;
        CharacterData cd = null;
        try {
            // The mask turns a short index into 0..65535. -1 becomes 65535, which is out of range,
            // so the exception leaves cd null and the parent is tried.
            cd = characters[0xffff & index];
        } catch (Throwable e) {
        }
        if (cd != null && cd.codePoint == ch) {
            cd.draw(g, xoff, yoff);
            toReturn = cd.charWidth;
        } else {
            // Se non trovato, prova con il font di base, o ritorna spaceWidth
            if (parentFont != null) {
                toReturn = parentFont.drawCharCached(g, ch, index, xoff, yoff);
            } else {
                toReturn = spaceWidth;
            }
        }
        return toReturn;
    }

    @Override
    public int stringWidth(String text) {
        int toReturn = 0;
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                toReturn += charWidth(text.charAt(i));
            }
        }
        return toReturn;
    }

    @Override
    public int charWidth(int codePoint) {
        // Same 0x2100 threshold as drawChar, so measured and drawn widths agree.
        if (codePoint >= 0x2100 && extendedFont != null) {
            return extendedFont.charWidth(codePoint);
        }

        CharacterData cd = getCharacterData(codePoint);
        return cd != null ? cd.getWidth() : spaceWidth;
    }

    @Override
    public int getBaseline() {
        return baseline;
    }

    @Override
    public int getAscent() {
        return ascent;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public String getStyle() {
        return style;
    }

    @Override
    public String getSize() {
        return size;
    }

    @Override
    public void clearCache() {
        currentCache = null;
        caches = null;
        cachesColor = null;
    }

    private void setCache() {
        if (currentCache == null) {
            
            
            // INIZIO SYN GIRO STRETTO
            synchronized (RasterFont.class) {

            if (caches == null) {
                // Up to six glyph-image caches, one per foreground color, each indexed by
                // cacheIndex.
                caches = new XSImage[6][];
                cachesColor = new int[6];
            }
            int emptyIndex = -1;
            for (int i = 0; i < caches.length; i++) {
                if (caches[i] == null) {
                    if (emptyIndex == -1) {
                        emptyIndex = i;
                    }
                } else {
                    if (cachesColor[i] == fgColor) {
                        currentCache = caches[i];
                        return; // Exit, found
                    }
                }
            }
            // Reuses the first free slot for a new color.
            if (emptyIndex != -1) {
                currentCache = caches[emptyIndex] = new XSImage[characters.length];
                cachesColor[emptyIndex] = fgColor;
                return;
            }

            // No free slot: drop all caches and start again
            currentCache = null;
            // With all six slots taken, every cache is dropped and the retry takes slot 0. The
            // lock is reentrant, so the recursive call does not block.
            caches = null;
            // Recursive call
            setCache();
           }
        }
    }
}
