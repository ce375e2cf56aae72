/*
 * Replacement for the message host, which can't be had: it answers /android/msg.php on 127.0.0.1,
 * at a port the system picks, with the key:value lines set for the package asked, and nothing for
 * another package.
 */
package msghost;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MsgHost {

	private final Map<String, String> lines = new ConcurrentHashMap<>();
	private final HttpServer server;

	public MsgHost() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/android/msg.php", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			String pkg = "";
			for (String pair : query == null ? new String[0] : query.split("&"))
				if (pair.startsWith("pkg="))
					pkg = URLDecoder.decode(pair.substring(4), StandardCharsets.UTF_8);
			byte[] body = lines.getOrDefault(pkg, "").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	/** Sets the lines answered for a package. */
	public void set(String pkg, String text) {
		lines.put(pkg, text);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}
}
