package xs2.fonts;

import java.util.Enumeration;
import java.util.Hashtable;

import xs2.utils.Debug;
import xs2.utils.L10n;
import xs2.utils.ResourceReader;

/**
 * The Class FontManager.
 */
public class FontManager {

    /**
     * *****************************************************
     * Static *******************************************************
     */
    /**
     * The static root. Specifica il fontmanager principale
     */
    private static FontManager rootManager;
    /**
     * The menu fm: gestore font menu'
     */
    private static FontManager menuManager;
    /**
     * The current fm: gestore corrente font
     */
    private static FontManager currentManager;
    /**
     * The system default font.
     */
    private static FontBase systemDefault;
    /**
     * Default sizes.
     */
    private static String rasterFontSizes[] = {"12", "14", "16",};
    // Statico che gestisce i font "std".
    private static ResourceReader staticFontReader = null;
    private static boolean foundItalics = false;
    // FINE STATICI

    /**
     * *****************************************************
     * Istance *******************************************************
     */
    /**
     * The parent fm: serve per fontmanager annidati
     */
    protected FontManager parentManager;
    /**
     * The font reader: il lettore dei font da bitmap
     */
    protected ResourceReader fontReader = null;
    /**
     * The extended regular: font con caratteri extra regolari
     */
    protected FontBase extendedRegular;
    /**
     * The extended bold: font con caratteri extra grassetto
     */
    protected FontBase extendedBold;
    /**
     * The default font: normale
     */
    protected FontBase defaultFont;
    /**
     * The bold font: grassetto
     */
    protected FontBase boldFont;
    /**
     * The small regular font: font con caratteri piccoli regolari
     */
    protected FontBase smallRegularFont;
    /**
     * The small bold font: font con caratteri piccoli grassetto
     */
    protected FontBase smallBoldFont;
    /**
     * The font cache: Hashtable dei fonts
     */
    protected Hashtable fontCache = new Hashtable();

    /**
     * Flag varie
     */
    boolean extendedSystemFont = false;
    boolean isDetailPage = false;

    // /////////////////////
    /**
     * Instantiates a new font manager.
     *
     * @param fontReader the font reader
     * @param parent является parent manager
     * @param isDetailPage font manager is instantiated as detail manager
     */
    public FontManager(ResourceReader fontReader, FontManager parent, boolean isDetailPage) {
        // Unlike getSystemDefault this check is not synchronized; it guarantees a fallback font
        // exists once any manager is built.
        if (systemDefault == null) {
            systemDefault = new SystemFont("M");
        }
        // Must be assigned before checkSystemExtended, which reads it.
        this.isDetailPage = isDetailPage;
        this.parentManager = parent;
        this.fontReader = fontReader;
        checkSystemExtended();
        // Each of these is null if SystemFont construction throws; the static getters then fall
        // back to the system default.
        extendedRegular = getFontInternal("A");
        extendedBold = getFontInternal("AB");
        defaultFont = getFontInternal("M");
        boldFont = getFontInternal("MB");
        smallRegularFont = getFontInternal("S");
        smallBoldFont = getFontInternal("SB");
        // Building a manager always makes it current, replacing the previous one.
        setCurrentManager(this);
    }

    /**
     * Bold font.
     *
     * @return the base font
     */
    public FontBase boldFont() {
        return boldFont;
    }

    /**
     * Default font.
     *
     * @return the base font
     */
    public FontBase defaultFont() {
        return defaultFont;
    }

    /**
     * Check system extended.
     */
    private void checkSystemExtended() {
        String language = L10n.getCurrentLanguage();
        // True only for detail-page managers under the "tc", "sc" or "jp" language codes.
        extendedSystemFont = isDetailPage && ("tc".equals(language) || "sc".equals(language) || "jp".equals(language));
    }

    // *****************************************************************
    /**
     * Gets the static root fm.
     *
     * @return the static root fm
     */
    public static FontManager getRoot() {
        return rootManager;
    }

    /**
     * Gets the menu fm.
     *
     * @return the static menu fm
     */
    public static FontManager getMenu() {
        return menuManager;
    }

    /**
     * Gets the current fm.
     *
     * @return the static current fm
     */
    public static FontManager getCurrentManager() {
        return currentManager;
    }

    // *****************************************************************
    // *****************************************************************************
    // setCurrentFontDimensions
    // Imposta i dati relativi alle dimensioni dei fonts
    // *****************************************************************************
    /**
     * Sets the raster font sizes.
     *
     * @param dims the new raster font sizes
     */
    public static void setRasterFontSizes(String dims[]) {
        // A null array or one with fewer than 3 entries is ignored and the previous sizes stay.
        // The caller's array is kept, not copied.
        if (dims != null && dims.length >= 3) {
            rasterFontSizes = dims;
        }
    }

    /**
     * Gets the system default.
     *
     * @return il system default font.
     */
    private static synchronized FontBase getSystemDefault() {
        // Synchronized so concurrent first calls create a single default font.
        if (systemDefault == null) {
            systemDefault = new SystemFont("M");
        }
        return systemDefault;
    }

    /**
     * Gets the default font.
     * Garantisce un font sempre valido.
     *
     * @return the default font dal manager corrente.
     */
    public static FontBase getDefaultFont() {
        // Never returns null: a missing manager or a missing font both fall back to the system
        // default.
        if (currentManager == null) {
            return getSystemDefault();
        }
        FontBase toReturn = currentManager.defaultFont;
        if (toReturn == null) {
            return getSystemDefault();
        }
        return toReturn;
    }

    /**
     * Gets the bold font.
     *
     * @return (standard) the bold font from the current manager.
     */
    public static FontBase getBoldFont() {
        // Same fallback rule as getDefaultFont.
        if (currentManager == null) {
            return getSystemDefault();
        }
        FontBase toReturn = currentManager.boldFont;
        if (toReturn == null) {
            return getSystemDefault();
        }
        return toReturn;
    }

    /**
     * Gets the small regular font.
     * Garantisce un font sempre valido.
     *
     * @return (standard) the small regular font from the current manager.
     */
    public static FontBase getSmallRegularFont() {
        // Same fallback rule as getDefaultFont.
        if (currentManager == null) {
            return getSystemDefault();
        }
        FontBase toReturn = currentManager.smallRegularFont;
        if (toReturn == null) {
            return getSystemDefault();
        }
        return toReturn;
    }

    /**
     * Gets the small bold font.
     *
     * @return (standard) the small bold font from the current manager.
     */
    public static FontBase getSmallBoldFont() {
        // Same fallback rule as getDefaultFont.
        if (currentManager == null) {
            return getSystemDefault();
        }
        FontBase toReturn = currentManager.smallBoldFont;
        if (toReturn == null) {
            return getSystemDefault();
        }
        return toReturn;
    }

    // *****************************************************************
    /**
     * Inits the fonts. Il font di default
     */
    public static void initFonts() {
        // staticFontReader doubles as the "already initialised" flag, so later calls do nothing.
        // The root then serves as both current and menu manager.
        if (staticFontReader == null) {
            staticFontReader = new ResourceReader("/data/fonts");
            rootManager = new FontManager(staticFontReader, null, false);
            currentManager = rootManager;
            menuManager = rootManager;
        }
    }

    /**
     * Gets the font instance.
     *
     * @param fontName the font name
     * @return the font instance
     */
    private FontBase getFontInternal(String fontName) {
        return getFontInternal(fontName, fontName);
    }

    /**
     * Gets the font instance, or null if it cannot be created.
     *
     * @param fontName the font name
     * @param cacheKey the cache key
     * @return the font instance
     */
    private synchronized FontBase getFontInternal(String fontName, String cacheKey) {
        // Try the cache

        FontBase toReturn = (FontBase) fontCache.get(cacheKey);
        // A hit skips construction. A miss builds a new font and stores it in fontCache.
        if (toReturn != null) {
            return toReturn;
        }
        try {
            // Built from cacheKey, not fontName; the one-argument overload passes the same string
            // for both.
            toReturn = new SystemFont(cacheKey);
            fontCache.put(cacheKey, toReturn);
        } catch (Exception e1) {
            Debug.debugThrowable("CF.gF", e1);
            // Creation failures are logged and yield null rather than propagating.
            return null;
        }

        return toReturn;
    }

    /**
     * Gets the font.
     *
     * @param fontName the font name
     * @return the font from the current manager
     */
    public static FontBase getFont(String fontName) {
        // Reads the field directly, without the lazy creation in getSystemDefault, so this can be
        // null if no manager was ever constructed.
        return (currentManager == null) ? systemDefault : currentManager.getFontInternal(fontName);
    }

    /**
     * Clean style.
     *
     * @param fontName the font name
     * @return the string
     */
    public static String cleanStyle(String fontName) {
        // Result holds at most "B" and "I". Example: "MBI_" gives "BI" when foundItalics is true,
        // else "B".
        StringBuffer toReturn = new StringBuffer(3);
        if (fontName.indexOf('B') != -1) {
            toReturn.append('B');
        }
        if (fontName.indexOf('I') != -1 && foundItalics) {
            toReturn.append('I');
        }
        return toReturn.toString();
    }

    /**
     * Sets the current manager.
     *
     * @param newManager the new current manager
     */
    public static void setCurrentManager(FontManager newManager) {
        currentManager = newManager;
    }

    /**
     * Sets the menu manager.
     *
     * @param menuManager the new menu manager
     */
    public static void setMenuManager(FontManager menuManager) {
        FontManager.menuManager = menuManager;
    }

    // *****************************************************************
    // ******************************************************************
    // Clear cache
    // Toglie la cache dei fonts, sui fontmanagers
    // ******************************************************************
    /**
     * Clear cache.
     */
    protected void clearCache() {
        // Clears every cached font here, then walks up the parent chain to the root.
        Enumeration e = fontCache.elements();

        while (e.hasMoreElements()) {
            FontBase b = (FontBase) e.nextElement();
            b.clearCache();
        }
        if (parentManager != null) {
            parentManager.clearCache();
        }
    }

    /**
     * Clear caches.
     */
    public static void clearCaches() {
        // A null current manager or any failure while clearing is swallowed.
        try {
            currentManager.clearCache();
        } catch (Throwable e) {
            // Fai niente
        }
    }
}
