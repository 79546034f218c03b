/*
 * Registers, with URLManager, a controller that claims http, https and tel URLs and passes each
 * one to the platform helper's platformRequest.
 */
package xs2.platform;

import xs2.AppBase;
import xs2.URLController;
import xs2.URLManager;

public class PlatformRequest {
  public static void registerURL () {
    // tratar telefones
    URLManager.registerController(new URLController() {
      // iniciadas por platformRequest
      @Override
      public int queryPriority (String url) {
        // The prefix match is case-sensitive, so 'HTTP:' scores 0.
        return (url.startsWith("http:") || url.startsWith("tel:") || url.startsWith("https:") ? 100 : 0);
      }

      @Override
      public boolean processURL (String url, boolean isBack) {
        AppBase.getPlatformHelper().platformRequest(url);
        return true;
      }
    });
  }
}
