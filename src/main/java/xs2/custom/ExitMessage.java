/*
 * Registers a URL controller that claims every exit: and exitmessage: URL at priority 70. The bare
 * exit: URL opens an exit confirmation, and any other claimed URL quits at once.
 */
package xs2.custom;

import xs2.AppBase;
import xs2.URLController;
import xs2.URLManager;
import xs2.widgets.ExitConfirmationDialog;

public class ExitMessage 
{
  public static void registerURL() 
  {
    URLManager.registerController(new URLController() 
    {
      public int queryPriority(String url) 
      {
        if (url.startsWith("exit:") || url.startsWith("exitmessage:"))
          return 70;
        return 0;
      }
      
      public boolean processURL(String url, boolean back) 
      {
        if ("exit:".equals(url))
        {
          ExitConfirmationDialog.showConfirmation();
        }
        else
        {
          AppBase.quit();
        }
        
        return true;
      }
    });
  }
}
