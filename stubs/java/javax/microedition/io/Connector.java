/* Stand-in for the Generic Connection Framework's Connector: http URLs on java.net. */
package javax.microedition.io;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Connector {
	public static final int READ_WRITE = 3;

	public static Connection open(String url, int mode, boolean timeouts) throws IOException {
		// Only http and https work here; MIDP's Connector also opens other schemes.
		final HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (timeouts) {
			c.setConnectTimeout(15000);
			c.setReadTimeout(30000);
		}
		return new HttpConnection() {
			public int getResponseCode() throws IOException {
				return c.getResponseCode();
			}

			public InputStream openInputStream() throws IOException {
				return c.getInputStream();
			}

			public long getLength() {
				return c.getContentLengthLong();
			}

			public void close() {
				c.disconnect();
			}
		};
	}
}
