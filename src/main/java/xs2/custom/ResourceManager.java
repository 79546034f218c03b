/*
 * Maps a content URL to the resource pack that holds it and returns a reader for that pack. URLs
 * listed in the index pack, or with no recognised language, are served by the index reader, with
 * its font manager made current. Other URLs get a pack path derived from the URL and its language.
 * One reader is cached for the last such path, and the font caches are cleared whenever that path
 * changes.
 */
package xs2.custom;

import xs2.AppBase;
import xs2.fonts.FontManager;
import xs2.utils.L10n;
import xs2.utils.ResourceReader;
import xs2.utils.StorageManager;

public class ResourceManager {

    /**
     * Path of the pack behind currentResourceReader; a request for the same path reuses that
     * reader.
     */
    public static String lastResourceURL = null;
    static ResourceReader currentResourceReader = null;

    private static ResourceReader resourceIndex;
    private static FontManager indexFontManager;

    public static void reloadResourceIndex() {
        resourceIndex = new ResourceReader(StorageManager.INDEX_PACK);
        // Fonts are initialised before the index font manager is built on the index reader and
        // made the menu manager.
        FontManager.initFonts();
        indexFontManager = new FontManager(resourceIndex, FontManager.getRoot(), false);
        FontManager.setMenuManager(indexFontManager);
    }

    static ResourceReader getResourceIndex() {
        if (resourceIndex == null) {
            synchronized(ResourceManager.class) {
                // Checked again inside the class lock so that a caller that waited does not reload
                // the index.
                if (resourceIndex == null) {
                    reloadResourceIndex();
                }
            }
        }
        return resourceIndex;
    }

    public static String getResourceURL(String url) {
        // if exist in index -> simply return null
        if (getResourceIndex().exist(url)) return null;
        else try {
            // determine language
            String lang = null;
            if (!url.startsWith(L10n.getCurrentLangPrefix())) {
                String[] languages = new String[] {"/en/", "/sc/", "/tc/", "/jp/"};
                for (int i = 0; i < languages.length; ++i) {
                    if (url.startsWith(languages[i])) {
                        // Takes the two letters between the first two slashes, e.g. "en" from
                        // "/en/...".
                        lang = url.substring(1, 3);
                        break;
                    }
                }
            } else {
                lang = L10n.getCurrentLanguage();
            }
            if (lang != null) {
                // determine content pack for url
                if(url.contains("@@"))
                    url = url.split("@@")[0];
                // Starts at the first path segment after the language and adds one segment at a
                // time while the prefix is in the index. For example, "/en/abc/def/x" starts at
                // "/en/abc/"; if that prefix is absent, the pack becomes "/abc/en.pack".
                String root = url.substring(0, url.indexOf('/', 4) + 1);
                while (root.length() <= url.length()) {
                    if (!getResourceIndex().exist(root)) break;
                    else {
                        int end = url.indexOf('/', root.length());
                        if (end == -1) break;
                        root = url.substring(0, end + 1);
                    }
                }
                // build url
                url = root.substring(3) + lang + ".pack";

                //image reader
                if(url.startsWith("/ka_new_inflight") || (url.startsWith("/business_class"))
                        || (url.startsWith("/new_business_class")) ||
                        (url.startsWith("/hong_kong_lounges"))){
                    // These sections also open an image pack named from the same root plus
                    // img.pack.
                    AppBase.openCustomImageReader(root.substring(3) +"img.pack");
                }

                return url;
            } else return null;
        } catch (Throwable t) { return null; }
    }

    public static synchronized ResourceReader getResource(String url) {
        String resourceURL = getResourceURL(url);
        // Null means the index serves the URL: it is listed there, no language was found, or the
        // lookup threw.
        if (resourceURL == null) {
            // use predefined reader
            FontManager.setCurrentManager(indexFontManager);
            return getResourceIndex();
        } else {
            // search for resource if needed
            if (lastResourceURL == null || !lastResourceURL.equals(resourceURL)) {
                // reload fonts for another resource archive
                FontManager.clearCaches();
                System.out.println(resourceURL);
                // reinitialize menu font for ResourceManager
                if (indexFontManager == null) reloadResourceIndex();
                lastResourceURL = resourceURL;
                currentResourceReader = new ResourceReader(resourceURL);
            }
            return currentResourceReader;
        }
    }

}
