/*
 * Lists downloadable updates on a scrollable screen reached through URLs starting with "updater:".
 * When such a URL is handled while online, the code saves the storage index, builds a screen with
 * a header and a scroller, displays it, and enqueues a Downloader that fetches the update list.
 * Offline, it only shows a toast. The Downloader inflates the response and reads two sections of
 * URL, version and description entries. It appends one DownloadUpdateItem per accepted URL to the
 * shared scroller, or a no-updates message when none is accepted.
 */
package xs2.custom;

import com.ixtafen.kamobile.MainActivity;
import com.ixtafen.kamobile.R;
import com.ixtafen.kamobile.network.ConnectionUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.TreeSet;
import java.util.Vector;

import xs2.CanvasWrapper;
import xs2.CommandURL;
import xs2.L10nKeys;
import xs2.URLController;
import xs2.URLManager;
import xs2.async.DownloadWorker;
import xs2.fonts.FontManager;
import xs2.utils.Debug;
import xs2.utils.L10n;
import xs2.utils.StorageManager;
import xs2.utils.UtilityHelper;
import xs2.widgets.LabelWidget;
import xs2.widgets.ScreenWidget;
import xs2.widgets.ScrollerWidget;
import xs2.widgets.TextWidget;
import xs2.widgets.Widget;
import xs2.worker.WorkerManager;

/**************************************************************************************************/

public class UpdaterManager implements L10nKeys
{
    public static final int UPDATE_VERSION_EXPECTED = 1;

    /**
     * Scroller of the most recently opened updates screen; each handled URL replaces it.
     */
    protected static ScrollerWidget scroller;
    static int activeDownloadItems = 0;

    /**********************************************************************************************/

    public static void registerURL()
    {
        URLManager.registerController(new URLController() {
            public int queryPriority(String url)
            {
                return url.startsWith("updater:") ? 100 : 0;
            }

            // The menu offers Open for a list item, Back-to-app when not in setup and not at the
            // root, Back when history exists, and Exit always.
            public void menuURL(Vector menu, Widget widget, String url) 
            {
                if (widget instanceof ListItem)
                {
                    menu.addElement(CommandURL.get(CMD_OPEN, ((ListItem) widget).url));
                }
                
                if (CustomPreferences.instance.currentCountryURL.indexOf("setup") == -1 && !url.equals("/"))
                {
                        menu.addElement(CommandURL.get(CMD_BACK_APP, "/"));
                }

                if (URLManager.hasBack())
                {
                    menu.addElement(CommandURL.get(CMD_BACK, "back:"));
                }
                menu.addElement(CommandURL.get(CMD_EXIT, "exit:"));
            }

            public boolean processURL(String url, boolean isBack)
            {
                boolean z = false;
                // Returns true only on the offline path. The online path returns false after it
                // displays the screen and queues the download.
                if(ConnectionUtils.isOnline(MainActivity.getInstance()))
                {
                    // The storage index is saved and the download counter reset before the new
                    // screen is built.
                    StorageManager.saveIndex();
                    activeDownloadItems = 0;
                    ScreenWidget sw = new ScreenWidget();
                    sw.setHeaderWidget(new HeaderWidget(L10n.__(SET_CHECK_UPDATES), R.drawable.settings_icon));
                    scroller = new ScrollerWidget();
                    sw.setContentWidget(scroller);
                    // A back worker is attached only when URLManager reports history for this
                    // navigation.
                    if (URLManager.hasBack(isBack)) {
                        sw.setBackWorker(URLManager.getDefaultBackWorker());
                    }
                    scroller.setBackground(ContentManager.getDefaultBackground());
                    CanvasWrapper.display(sw);
                    WorkerManager.enqueue(new Downloader(scroller));
                }
                else
                {
                    MainActivity.getInstance().showToast(Widget.__(NO_CONNECTION_ON_YUM_SING));
                    z = true;
                }
                return z;
            }
        });
    }

    /**********************************************************************************************/

    protected static class Downloader extends DownloadWorker {
        ScrollerWidget scroller;

        /****************************************************************************************/

        public Downloader(ScrollerWidget recipient) {
            // Fetches "/updates2" under the download prefix. The scroller is passed as the
            // download's recipient and is also kept for appending results.
            super(StorageManager.DOWNLOAD_PREFIX + "/updates2", recipient);
            scroller = recipient;
            showAnimatedProgress(true);
        }

        /****************************************************************************************/

        public void notifyDownloaded() {
        }

        /****************************************************************************************/

        public void processDownloaded(byte[] buffer, int size) {
            // The whole buffer is inflated first, then read as DataInput: an int count, then count
            // entries of UTF url, int version and UTF text. A second section with the same layout
            // follows.
            InputStream is = new ByteArrayInputStream(UtilityHelper.readDeflatedInputStream(new ByteArrayInputStream(buffer)));
            DataInputStream dis = new DataInputStream(is);

            String url, text;
            int version;
            int count;
            int i;
            boolean hadUpdates = false;

            /************************************************************************************/
            /******************************* Get data from stream *******************************/
            /************************************************************************************/
            TreeSet<String> processedURLs = new TreeSet<String>();
            try {
                count = dis.readInt();
                for (i = 0; i < count; i++) {
                    url = dis.readUTF();
                    version = dis.readInt();
                    text = dis.readUTF();

                    if (StorageManager.needUpdateVersion(url, version, false)) {
                        // Language code is the two characters just before the last five; a url
                        // shorter than 7 characters has none.
                        String lang = url.length() >= 7 ? url.substring(url.length()-7, url.length()-5) : "";
                        // Accepted when there is no '/' after the first character, or when the
                        // code matches the short language name or the current language.
                        if(url.indexOf('/', 1) == -1 || lang.equals(L10n.__(LANG_SHORT)) || lang.equals(L10n.getCurrentLanguage())){
                            // Example: "/x/de.pack" yields "de" and must match a language. "/main"
                            // is shorter than 7 characters and has no '/' after index 0, so it is
                            // accepted regardless.
                            processedURLs.add(url);
                            hadUpdates = true;

                            // An empty description falls back to the app name.
                            if ("".equals(text))
                                text = L10n.__(APP_NAME);

                            scroller.appendWidget(new DownloadUpdateItem(text, url));
                        }
                    }
                }

                // Second section: entries are checked with needUpdateVersion's flag set to true.
                // TreeSet.add returns false for a URL the first section already listed, which
                // skips it.
                count = dis.readInt();
                for (i = 0; i < count; i++) {
                    url = dis.readUTF();
                    version = dis.readInt();
                    text = dis.readUTF();

                    if (StorageManager.needUpdateVersion(url, version, true)) {
                        String lang = url.substring(url.length()-7, url.length()-5);
                        if((url.indexOf('/', 1) == -1 || lang.equals(L10n.__(LANG_SHORT)) || lang.equals(L10n.getCurrentLanguage())) && processedURLs.add(url)){
                            hadUpdates = true;

                            if ("".equals(text))
                                text = L10n.__(APP_NAME);

                            scroller.appendWidget(new DownloadUpdateItem(text, url));
                        }
                    }
                }
            } catch (Throwable t)
            {
                // A read error ends parsing, and any items already appended stay on screen.
                Debug.debugThrowable("UM.pD", t);
            }

            // hadUpdates stays false when no entry passed both checks, or when reading failed
            // before any did.
            if (!hadUpdates)
            {
                // no updates found, show a message instead
                scroller.appendWidget(new LabelWidget(""));
                TextWidget tw = new TextWidget(L10n.__(UPDATES_NO_AVAILABLE), FontManager.getDefaultFont(), TextWidget.CENTER);
                scroller.appendWidget(tw);
            }

            // Separators are turned off and both streams closed once the list is built.
            scroller.enableSeparator(false);
            UtilityHelper.inputStreamClose(dis);
            UtilityHelper.inputStreamClose(is);
        }
    }

    /**********************************************************************************************/
}
