/*
 * Stand-in for the vendor's web server (www.apps.example, www.vendor-site.example,
 * downloads.example, www.feedback-server.example, www.stats-server.example), which can't be
 * reached here. It answers what the app asks of it: the latest version it was started with,
 * the files under the folder it was started with, and it keeps the feedback and the devices
 * it is sent. A hosts file given to the JVM points those names at this machine.
 */
package vendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VendorServer {
	private final HttpServer server;
	private final List<Map<String, String>> feedback = new ArrayList<>();
	private final Set<String> devices = new LinkedHashSet<>();
	private int versionQueries;

	/**
	 * Listens on 127.0.0.1 at the given port; answers latestVersion to version queries and serves
	 * GET /download/files/... from that path under root.
	 */
	public VendorServer(int port, String latestVersion, File root) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/client/GetAndroidLastVersion.aspx", exchange -> {
			synchronized (this) {
				versionQueries++;
			}
			form(exchange);
			reply(exchange, 200, latestVersion.getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/client/UploadFeedback.aspx", exchange -> {
			Map<String, String> fields = form(exchange);
			synchronized (this) {
				feedback.add(fields);
			}
			reply(exchange, 200, new byte[0]);
		});
		server.createContext("/client/UploadAndroidInstalledVolume.aspx", exchange -> {
			String imei = form(exchange).get("imei");
			boolean added;
			synchronized (this) {
				added = devices.add(imei);
			}
			reply(exchange, 200, (added ? "success" : "exist").getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/download/files/", exchange -> {
			File file = new File(root, exchange.getRequestURI().getPath());
			if (file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
				reply(exchange, 200, Files.readAllBytes(file.toPath()));
			} else {
				reply(exchange, 404, new byte[0]);
			}
		});
	}

	public VendorServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** The feedback posted so far, each as its form fields. */
	public synchronized List<Map<String, String>> feedback() {
		return new ArrayList<>(feedback);
	}

	/** The device ids posted so far. */
	public synchronized Set<String> devices() {
		return new LinkedHashSet<>(devices);
	}

	public synchronized int versionQueries() {
		return versionQueries;
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
