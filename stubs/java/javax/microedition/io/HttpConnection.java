/* Stand-in for the MIDP 2.0 HttpConnection: the members the app reads of an HTTP GET. */
package javax.microedition.io;

import java.io.IOException;
import java.io.InputStream;

public interface HttpConnection extends Connection {
	int HTTP_OK = 200;

	int getResponseCode() throws IOException;

	InputStream openInputStream() throws IOException;

	long getLength();
}
