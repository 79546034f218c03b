/*
 * Fetches a URL over HTTP and hands the raw response bytes to a subclass through
 * processDownloaded, then onCompletion calls notifyDownloaded so the subclass can deliver its
 * result. run() builds the request URL, opens the connection, and reads the body either up to the
 * announced length or until the stream ends. Static fields hold the request count, an estimate of
 * bytes transferred, the connection start time and the last error code, and every instance updates
 * the same values. setCancelled drops the recipient and the received data, and run checks the
 * cancelled flag both before connecting and after the response code.
 */
package xs2.async;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import xs2.AppBase;
import xs2.utils.Debug;
import xs2.worker.Worker;

public abstract class DownloadWorker extends Worker
{
  private static final int CERROR_COVERAGE = 1;

  private static final int CERROR_SECURITY = 2;

  private boolean cached = false;

  private boolean cancelled = false;

  private boolean cacheable = true;

  public static long connectionInitiated = 0;

  /**
   * Error code of the last connection: 0 after a 200 response, 1 for no response or a failure, 2
   * when a SecurityException was thrown.
   */
  public static int connectionError;

  public static int downloadedDataCount = 0;

  public static int httpRequests = 0;

  protected String url;

  protected Object recipientObject;

  protected Object receivedData;

  /**
   * Global clock time of the last 200 response.
   */
  public static long watchDogTime = 0;

  public DownloadWorker(String url, Object to)
  {
    this.url = url;
    this.recipientObject = to;
  }

  public void setDelayed(long timerInterval)
  {
    // Only a worker that is not cached gets a start time, the global clock plus the interval; for
    // example, clock 5000 and interval 300 give 5300.
    if (!this.cached) this.delayed = AppBase.getGlobalClock() + timerInterval;
  }

  public String getURL()
  {
    return this.url;
  }

  public boolean isCancelled()
  {
    return this.cancelled;
  }

  public void cancelCacheable()
  {
    this.cacheable = false;
  }

  public boolean isCacheable()
  {
    return this.cacheable;
  }

  public void setCached()
  {
    this.cached = true;
  }

  public boolean isCached()
  {
    return this.cached;
  }

  public void setCancelled()
  {
    // Clearing both references lets the recipient be collected; run checks the flag before it
    // opens the connection and before it reads.
    this.receivedData = null;
    this.recipientObject = null;
    this.cancelled = true;
  }

  protected String cleanURL(String input)
  {
    // Drops "&hash=" and everything after it, so "img.png?id=4&hash=ab" becomes "img.png?id=4"; a
    // URL without that marker is returned unchanged.
    int index = input.indexOf("&hash=");
    if (index != -1)
    {
      return input.substring(0, index);
    }
    return input;
  }

  public void run() throws Throwable
  {
    byte[] data = null;
    int dataLen = 0;

    HttpConnection hc = null;
    InputStream in = null;
    try
    {
      if (!(isCancelled()))
      {
        System.out.println(this.url);
        StringBuffer uri = new StringBuffer(128);
        uri.append(this.url);

        if (url.indexOf("?") == -1)
        {
          uri.append("?ver=");
        } else
        {
          uri.append("&ver=");
        }
        // The ver value changes only every 20000 clock units, so requests inside one window send
        // the same URL; for example, clock 45000 gives ver=2.
        uri.append((int) (AppBase.getGlobalClock() / 20000));
        uri.append(AppBase.connectorSuffix);

        // Reset to 0 only on a 200 response or on a non-200 reply to a cancelled worker; after a
        // failure it keeps the start time.
        DownloadWorker.connectionInitiated = AppBase.getGlobalClock();

        hc = (HttpConnection) Connector.open(uri.toString(), Connector.READ_WRITE, true);

        if ((hc.getResponseCode() == HttpConnection.HTTP_OK) && !(isCancelled()))
        {
          DownloadWorker.watchDogTime = AppBase.getGlobalClock();
          DownloadWorker.httpRequests++;
          // Each request counts the URL length plus a flat 200 bytes for headers.
          DownloadWorker.downloadedDataCount += url.length() + 200; // response headers size

          in = hc.openInputStream();
          DownloadWorker.connectionError = 0;
          DownloadWorker.connectionInitiated = 0;

          // A length of 0 or less takes the path that reads until the stream ends.
          long length = hc.getLength();
          if (length > 0)
          {
            // Buffer grows with the data actually received, up to the announced length.
            byte[] chunk = new byte[1000];
            ByteArrayOutputStream received = new ByteArrayOutputStream(1000);
            int bytesRead = 0;
            int totalRead = 0;
            while (totalRead < length)
            {
              int toRead = chunk.length;
              // The last read is shortened so no more than the announced length is requested; a
              // length of 2500 reads 1000, 1000, then 500.
              if (length - totalRead < toRead)
              {
                toRead = (int) (length - totalRead);
              }
              bytesRead = in.read(chunk, 0, toRead);
              if (bytesRead > 0)
              {
                received.write(chunk, 0, bytesRead);
                totalRead += bytesRead;
              } else
              {
                // A read of 0 or -1 ends the loop early, so data can be shorter than announced,
                // and dataLen counts only the bytes actually read.
                break;
              }
            }
            data = received.toByteArray();
            dataLen += totalRead;
          } else
          {
            // Get data from input stream and store into byte array.
            data = new byte[1000];
            ByteArrayOutputStream baos
            = new ByteArrayOutputStream(1000);

            try
            {
              int count = 0;
              int len;
              do
              {
                len = in.read(data);
                if (len > 0)
                {
                  baos.write(data, 0, len);
                  dataLen += len;
                }
              } while (len > 0 && ++count <= 10000);
            } catch (Throwable t)
            {
              Debug.debugThrowable("DM.d1", t);
            } finally
            {
              try
              {
                // Bytes collected before an exception are still kept and passed on.
                data = baos.toByteArray();
              } catch (Throwable t1)
              {
              }
              baos.close();
              baos = null;
            }
          }
          DownloadWorker.downloadedDataCount += dataLen; // response data size
        } else
        {
          if (!isCancelled())
          {
            // No data was read, so processDownloaded is skipped.
            DownloadWorker.connectionError = CERROR_COVERAGE;
          } else
          {
            DownloadWorker.connectionInitiated = 0;
          }
        }
      }
    } catch (Throwable t)
    {
      DownloadWorker.connectionError = CERROR_COVERAGE;

      if (t instanceof SecurityException)
      {
        // Any other throwable leaves the coverage code set.
        DownloadWorker.connectionError = CERROR_SECURITY;
      }
      Debug.debugThrowable("DM.d1", t);
    } finally
    {

      try
      {
        in.close();
      } catch (Throwable t1)
      {
      }
      try
      {
        hc.close();
      } catch (Throwable t1)
      {
      }
    }

    // An empty body still arrives here as a zero-length array; only errors, cancellation and
    // non-200 replies skip processing.
    if (data != null)
    {
      processDownloaded(data, dataLen);
    }
  }

  /**
   * Subclasses decode the buffer into receivedData; length is the count of valid bytes.
   */
  public abstract void processDownloaded(byte[] buffer, int length);

  public void onCompletion()
  {
    notifyDownloaded();
  }

  public abstract void notifyDownloaded();
}
