/*
 * Stand-in for the app's content and update server: serves the files of stubs/server/files over
 * HTTP on this machine (updates2, update blocks, section packs, the Yum Sing database and the
 * coupon images). The query string is ignored and repeated slashes count as one; a missing file
 * is a 404. Run from the project root: java stubs/server/contentserver/ContentServer.java [port]
 * (default 8765).
 */
package contentserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ContentServer {
	public static final int PORT = 8765;

	public static HttpServer start(Path root, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		Path base = root.toAbsolutePath().normalize();
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
			Path file = base.resolve(path.substring(1)).normalize();
			byte[] body = null;
			if (file.startsWith(base) && Files.isRegularFile(file)) {
				body = Files.readAllBytes(file);
			}
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		start(Paths.get("stubs/server/files"), port);
		System.out.println("Content server on http://127.0.0.1:" + port + "/");
	}
}
