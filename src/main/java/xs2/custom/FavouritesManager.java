/*
 * Keeps favourites as title and URL pairs, stored in the RMS store xs2favs, and serves them
 * through a URL controller. registerURL must run first. It creates the single instance, whose
 * constructor loads the stored list, and it registers handlers for addfav:, delfav: and fav: URLs.
 * Adding inserts at the front and deleting removes the first URL match; both save at once, and
 * each save first runs one sorting pass.
 */
package xs2.custom;

import com.ixtafen.kamobile.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import xs2.CanvasWrapper;
import xs2.CommandManager;
import xs2.CommandURL;
import xs2.L10nKeys;
import xs2.URLController;
import xs2.URLManager;
import xs2.fonts.FontManager;
import xs2.utils.Debug;
import xs2.utils.L10n;
import xs2.utils.UtilityHelper;
import xs2.widgets.FocusableWidget;
import xs2.widgets.LabelWidget;
import xs2.widgets.ScreenWidget;
import xs2.widgets.ScrollerWidget;
import xs2.widgets.TextWidget;
import xs2.widgets.Widget;

public class FavouritesManager 
{
  private static FavouritesManager instance;
  
  public static String PREFIX_FAVOURITES = "fav:";
  public static String PREFIX_DEL_FAVOURITES = "delfav:";
  public static String PREFIX_ADD_FAVOURITES = "addfav:";
  
  public static String FAV_SEPARATOR = ":::";
  
  private static String RMS_NAME = "xs2favs";
  private static ScrollerWidget scroller = null;
  /**
   * Static and shared; each element is a String array holding the title, then the URL.
   */
  private static Vector favourites = new Vector();
  
  public static void registerURL() 
  {
    instance = new FavouritesManager();
    
    URLManager.registerController(
        new URLController() 
        {
          public int queryPriority(String url) 
          {
            if (url.startsWith(PREFIX_FAVOURITES) || url.startsWith(PREFIX_ADD_FAVOURITES) || url.startsWith(PREFIX_DEL_FAVOURITES))
              return 100;
            return 0;
          }
          
          public boolean processURL(String hRef, boolean back) 
          {
            if (hRef.startsWith(PREFIX_ADD_FAVOURITES))
            {
              try {
                instance.addFavouriteComposed(hRef);
              } catch (Throwable t) {}
              
              return true;
            }

            if (hRef.startsWith(PREFIX_DEL_FAVOURITES))
            {
              try {
                instance.deleteFavourite(hRef.substring(PREFIX_DEL_FAVOURITES.length()));
              } catch (Throwable t) {
                Debug.debugThrowable("", t);
              }
              
              return true;
            }
            else
            {
              // Any URL routed here that is not an add or a delete, fav: included, rebuilds the
              // whole screen from the list.
              ScreenWidget scr = new ScreenWidget();
              
              String title = L10n.__(L10nKeys.FAV_FAVOURITES);
              if (title != null && !"".equals(title))
                scr.setHeaderWidget(new HeaderWidget(title, false));
  
              scroller = new ScrollerWidget();
              scroller.setSolidBackground(true);
              scroller.setBackground(ContentManager.getDefaultBackground());
              
              int selectedChild = 0;
              // The last row whose URL matches the one BreadCrumbs recorded gets focus, but only
              // when arriving via back.
              String selectedURL = BreadCrumbs.getFocused(hRef);
              
              for (int i=0; i<favourites.size(); i++) 
              {
                String[] child = (String[]) favourites.elementAt(i);
                String text = child[0];
                String childHRef = child[1];
                
                scroller.appendWidget(new ListItem(text, childHRef, null));
                
                if (selectedURL.equals(childHRef))
                  selectedChild = i;
              }
              
              appendNoFavourites();
              
              scr.setContentWidget(scroller);
              
              if (back)
              {
                scroller.setFocusedChildIndex(selectedChild);
              }
              
              if (URLManager.hasBack(back))
                scr.setBackWorker(URLManager.getDefaultBackWorker());
              
              CanvasWrapper.display(scr);
            }
            
            return false;
          }
          
          public void menuURL(Vector menu, Widget currentWidget, String currentURL) 
          {
            // Open and Delete are offered only for a focused row with a URL while the list is
            // non-empty. Back and Exit are always added, and exit: goes to ExitMessage's handler.
            if (currentWidget instanceof FocusableWidget && favourites.size() > 0) 
            {
              FocusableWidget f = (FocusableWidget) currentWidget;
              String u = f.getURL();
              if (u != null)
              {
                  menu.addElement(CommandURL.get(L10nKeys.CMD_OPEN, u));
                  menu.addElement(CommandURL.get(L10nKeys.CMD_DELETE, PREFIX_DEL_FAVOURITES+u));
              }
            }
            
            menu.addElement(CommandURL.get(L10nKeys.CMD_BACK, "back:"));
            menu.addElement(CommandURL.get(L10nKeys.CMD_EXIT, "exit:"));
          }
        });
  }
  private void deleteFavourite(String url) 
  {
      // Only the first entry with this URL is removed. The scroller row at the same index goes
      // too, since the screen lists the entries in vector order. If nothing is left, the
      // empty-list message is added.
      for (int i=0; i<favourites.size(); i++) 
      {
          String[] child = (String[]) favourites.elementAt(i);
          String childHRef = child[1];
          if (childHRef.equals(url)) 
          {
              favourites.removeElementAt(i);
              save();
              scroller.removeChildAt(i);
              appendNoFavourites();
              break;
      }
    }
  }

  public static int favouritesSize(){
	  return favourites!=null?favourites.size():0;
  }
  private FavouritesManager() 
  {
    instance = this;

    load();
  }
  
  public static FavouritesManager getInstance() 
  {
    return instance;
  }
  
  private void addFavouriteComposed(String hRef) 
  {
    // The title runs from the prefix to the first separator, and the URL is everything after it:
    // addfav:News:::page:2 gives title News and URL page:2.
    String text = hRef.substring(PREFIX_ADD_FAVOURITES.length(), hRef.indexOf(FAV_SEPARATOR));
    String url = hRef.substring(hRef.indexOf(FAV_SEPARATOR) + FAV_SEPARATOR.length());
    
    addFavourite(text, url);
    MainActivity.getInstance().showToast(Widget.__(L10nKeys.FAV_ADD_FAVOURITE));
  }
  
  private void addFavourite(String text, String url) 
  {
    String[] data = new String[] 
    {
      text, url
    };
    
    // New entries go to the front so the single pass in sortAndClean can carry them forward to
    // their place.
    favourites.insertElementAt(data, 0);
    
    save();
  }
  
  public void deleteAll() 
  {
	// Empties the list and stores a count of zero; an open favourites screen is not rebuilt here.
	favourites.setSize(0);
	save();    
  }
  
  /**
   * The stored format is an int count, then title and URL as modified UTF-8 pairs, matching
   * save(DataOutputStream). Each entry goes through addFavourite, so it is inserted at the front
   * and saved as it is read.
   */
  private void load(DataInputStream dis) throws Exception 
  {
    int size = dis.readInt();
    for (int i=0; i<size; i++) 
    {
      String text = dis.readUTF();
      String url = dis.readUTF();
      
      addFavourite(text, url);
    }
  }
  
  private void save(DataOutputStream dos) throws Exception 
  {
    dos.writeInt(favourites.size());
    
    for (int i=0; i<favourites.size(); i++) 
    {
      String[] data = (String[]) favourites.elementAt(i);
      String text = data[0];
      String url = data[1];
      
      dos.writeUTF(text);
      dos.writeUTF(url);
    }
  }
  
  private void load() 
  {
    byte[] data = UtilityHelper.loadRMS(RMS_NAME);
    if (data != null) 
    {
      ByteArrayInputStream bais = null;
      DataInputStream dis = null;
      try
      {
        bais = new ByteArrayInputStream(data);
        dis = new DataInputStream(bais);
        
        load(dis);
      }
      catch(Exception e)
      {
        Debug.debugThrowable("reading rms", e);
      }
      
      try
      {
        dis.close();
      }
      catch(Exception e)
      {
        Debug.debugThrowable("reading rms", e);
      }
      
      try
      {
        bais.close();
      }
      catch(Exception e)
      {
        Debug.debugThrowable("reading rms", e);
      }
    }
  }
  
  private void save() 
  {
    sortAndClean();
    
    ByteArrayOutputStream baos = null;
    DataOutputStream dos = null;
    try
    {
      baos = new ByteArrayOutputStream(1024);
      dos = new DataOutputStream(baos);
      
      save(dos);
    }
    catch(Exception e)
    {
      Debug.debugThrowable("saving rms", e);
    }

    try
    {
      dos.close();
    }
    catch(Exception e)
    {
      Debug.debugThrowable("saving rms", e);
    }
    
    try
    {
      baos.close();
      
      // ByteArrayOutputStream keeps its bytes after close, so toByteArray still returns what was
      // written.
      UtilityHelper.saveRMS(RMS_NAME, baos.toByteArray());
    }
    catch(Exception e)
    {
      Debug.debugThrowable("saving rms", e);
    }
  }
  
  private void sortAndClean() 
  {
    // Makes one bubble pass over adjacent pairs. An out-of-order pair is swapped, and the first
    // equal pair drops its earlier entry and ends the pass. Adding B to [A, C] gives [B, A, C],
    // then [A, B, C]; adding A again gives [A, A, C], then [A, C].
    for (int i=0; i<favourites.size()-1; i++) 
    {
      int c = compare(i, i+1);
      
      if (c == 0) 
      {
        favourites.removeElementAt(i);
        break;
      }
      
      if (c > 0) 
      {
        Object tmp = favourites.elementAt(i);
        favourites.setElementAt(favourites.elementAt(i+1), i);
        favourites.setElementAt(tmp, i+1);
      }
    }
  }
  
  private int compare(int i, int j) 
  {
    String[] si = (String[]) favourites.elementAt(i);
    String[] sj = (String[]) favourites.elementAt(j);
    
    // Orders by title, then by URL, with String.compareTo, so the order is case-sensitive.
    int c1 = si[0].compareTo(sj[0]);
    if (c1 == 0)
      c1 = si[1].compareTo(sj[1]);
    
    return c1;
  }

  private static void appendNoFavourites() 
  {
    if (favourites.size() == 0) 
    {
      // With an empty list, a blank label and a centred message are added, and the scroller is
      // resized to the screen height minus the command bar.
      scroller.appendWidget(new LabelWidget());
      scroller.appendWidget(new  TextWidget(L10n.__(L10nKeys.FAV_NO_FAVOURITES_MSG), FontManager.getDefaultFont(), TextWidget.CENTER));
      
      scroller.resize(CanvasWrapper.getSizeWidth(), CanvasWrapper.getSizeHeight() - CommandManager.getInstance().getHeight());
    }

    // The menu is refreshed every time, so Open and Delete disappear once the list is empty.
    CanvasWrapper.forceUpdateMenu();
  }
  
  public static String createFavURL(String title, String url) 
  {
    // Returns null when the URL is missing or is the literal text null.
    return 
        (url != null && !"null".equals(url)) ? 
            PREFIX_ADD_FAVOURITES + title + FAV_SEPARATOR + url : 
            null;
  }
}
