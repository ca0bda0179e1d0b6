/*
 * Stand-in for the web servers the app names (video-api.example, cip.vendor.example,
 * www.vendor.example, www.appcatalog.example): one HTTP server on the JDK's com.sun.net.httpserver.
 * A GET answers the file <folder>/<host><path>?<query> if there is one, else <folder>/<host><path>,
 * else 404. A POST is kept in POSTED ("<host><path>?<query> <body>"). The run points the host names
 * at it with -Djdk.net.hosts.file.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WebServer {

	public static final List<String> POSTED = Collections.synchronizedList(new ArrayList<String>());

	private final File folder;
	private final HttpServer server;

	public WebServer(File folder, int port) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
		String path = host + uri.getPath();
		if (uri.getRawQuery() != null) {
			path += "?" + uri.getRawQuery();
		}
		byte[] body = null;
		if ("POST".equals(exchange.getRequestMethod())) {
			byte[] posted = exchange.getRequestBody().readAllBytes();
			POSTED.add(path + " " + new String(posted, StandardCharsets.UTF_8));
			body = new byte[0];
		} else {
			File file = new File(folder, path);
			if (!file.isFile()) {
				file = new File(folder, host + uri.getPath());
			}
			if (file.isFile()) {
				body = Files.readAllBytes(file.toPath());
			}
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}
}
