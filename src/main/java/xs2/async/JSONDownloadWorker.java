/*
 * Parses a downloaded body as a JSON object into receivedData; any parse failure yields an empty
 * Hashtable instead.
 */
package xs2.async;

import java.util.Hashtable;

import xs2.jsonpull.JSONParser;
import xs2.utils.Debug;

public abstract class JSONDownloadWorker extends DownloadWorker
{
  public JSONDownloadWorker(String url, Object to)
  {
    super(url, to);
  }

  public void processDownloaded( byte[] u, int l)
  {
    try
    {
      JSONParser parser = new JSONParser(u);
      // The opening brace is consumed before parseObject reads the members.
      parser.skip('{');
      this.receivedData = parser.parseObject(); 
    } catch (Throwable t)
    {
      this.receivedData = new Hashtable();
      Debug.debugThrowable("CM.NR.nD", t);
    }
  }
}
