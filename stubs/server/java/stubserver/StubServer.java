package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's servers (the HTTP APIs under the .example hosts that the code names, which
 * can't be had): plain HTTP on port 80 and HTTPS on 443 of this machine, reached through the hosts
 * file stubs/hosts (-Djdk.net.hosts.file) and the trust store the build makes. Each endpoint is a
 * {@link Handler} registered by path in {@link Api}; all of them work on one {@link Store}, so what
 * one request stores the next one reads.
 */
public final class StubServer {
	public interface Handler {
		/** Returns the reply: a Map or List (sent as JSON), a byte[] or a String. */
		Object handle(Call call) throws Exception;
	}

	static final Map<String, Handler> routes = new LinkedHashMap<>();
	static final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).disableHtmlEscaping()
			.registerTypeAdapter(Double.class, (JsonSerializer<Double>) (d, t, c) ->
					d == Math.rint(d) && !d.isInfinite() ? new JsonPrimitive(d.longValue()) : new JsonPrimitive(d))
			.create();
	static Store store;
	private static boolean started;

	/** Starts both servers once per JVM; a port that is already taken is left to the server on it. */
	public static synchronized Store start() throws Exception {
		if (started)
			return store;
		store = Store.load();
		Api.register();
		ImServer.start(store);
		HttpServer http = bind(HttpServer.class, Integer.getInteger("stub.http.port", 80));
		if (http != null)
			http.start();
		HttpsServer https = (HttpsServer) bind(HttpsServer.class, Integer.getInteger("stub.https.port", 443));
		if (https != null) {
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			https.start();
		}
		proxy(Integer.getInteger("stub.proxy.port", 3128));
		started = true;
		return store;
	}

	/**
	 * The JVM's HTTP proxy (-Dhttp.proxyHost and -Dhttp.proxyPort, set by ./start and the tests) for the
	 * plain-HTTP addresses no hosts file maps (the sign-in screen's help page at a fixed IP): each
	 * connection takes one request on to the HTTP server, the address's root given its "/" (the JDK's
	 * client leaves it out of a request through a proxy, and the HTTP server takes no empty path).
	 */
	private static void proxy(int port) throws Exception {
		java.net.ServerSocket proxy = new java.net.ServerSocket();
		try {
			proxy.bind(new InetSocketAddress(address(), port), 50);
		} catch (BindException e) {
			proxy.close();
			return;
		}
		daemon("stub-proxy-accept", () -> {
			while (true)
				try {
					java.net.Socket client = proxy.accept();
					daemon("stub-proxy", () -> relay(client));
				} catch (java.io.IOException e) {
					return;
				}
		});
	}

	private static void relay(java.net.Socket client) {
		try (java.net.Socket c = client; java.net.Socket server = new java.net.Socket(address(), Integer.getInteger("stub.http.port", 80))) {
			InputStream in = c.getInputStream();
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			for (int b; (b = in.read()) >= 0 && b != '\n'; )
				line.write(b);
			OutputStream out = server.getOutputStream();
			out.write((line.toString("ISO-8859-1").replaceFirst("^(\\S+ \\w+://[^/\\s]+) ", "$1/ ") + "\nConnection: close\r\n").getBytes(StandardCharsets.ISO_8859_1));
			daemon("stub-proxy-up", () -> copy(in, out));
			copy(server.getInputStream(), c.getOutputStream());
		} catch (java.io.IOException ignored) {
		}
	}

	private static void copy(InputStream in, OutputStream out) {
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; out.flush())
				out.write(buf, 0, n);
		} catch (java.io.IOException ignored) {
		}
	}

	private static void daemon(String name, Runnable run) {
		Thread t = new Thread(run, name);
		t.setDaemon(true);
		t.start();
	}

	private static HttpServer bind(Class<? extends HttpServer> kind, int port) throws Exception {
		try {
			HttpServer server = kind == HttpsServer.class ? HttpsServer.create(new InetSocketAddress(address(), port), 50)
					: HttpServer.create(new InetSocketAddress(address(), port), 50);
			server.setExecutor(Executors.newFixedThreadPool(4, r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}));
			server.createContext("/", StubServer::serve);
			return server;
		} catch (BindException e) {
			return null;
		}
	}

	/**
	 * The loopback address the hosts file gives the app's hosts (the build picks one per build, so
	 * that stand-ins of several builds on one machine keep apart); 127.0.0.1 without a hosts file.
	 */
	static java.net.InetAddress address() {
		try {
			return java.net.InetAddress.getByName(System.getProperty("jdk.net.hosts.file") != null ? "www.classroom-app.example" : "127.0.0.1");
		} catch (java.net.UnknownHostException e) {
			return java.net.InetAddress.getLoopbackAddress();
		}
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server.p12"))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private static void serve(HttpExchange exchange) {
		try {
			Call call = new Call(exchange, readAll(exchange.getRequestBody()));
			// a host with pages of its own (routed under "host/") is looked up by host and path
			Handler handler = route(routes.containsKey(call.host + "/") ? call.host + call.path : call.path);
			Object reply;
			int status = 200;
			if (handler == null) {
				status = 404;
				reply = "no such page: " + call.path;
			} else {
				synchronized (store) {
					reply = handler.handle(call);
				}
			}
			byte[] body;
			String type;
			if (reply instanceof byte[]) {
				body = (byte[]) reply;
				type = call.replyType != null ? call.replyType : "application/octet-stream";
			} else if (reply instanceof String) {
				body = ((String) reply).getBytes(StandardCharsets.UTF_8);
				type = call.replyType != null ? call.replyType : "text/html; charset=utf-8";
			} else {
				body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
				type = "application/json; charset=utf-8";
			}
			exchange.getResponseHeaders().set("Content-Type", type);
			for (Map.Entry<String, String> header : call.replyHeaders.entrySet())
				exchange.getResponseHeaders().set(header.getKey(), header.getValue());
			for (String cookie : call.setCookies)
				exchange.getResponseHeaders().add("Set-Cookie", cookie);
			exchange.sendResponseHeaders(call.status != 0 ? call.status : status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			exchange.close();
		}
	}

	/** The handler of the path, else of its longest registered prefix that ends with '/' (/mapi/praise/ for /mapi/praise/123). */
	static Handler route(String path) {
		Handler handler = routes.get(path);
		for (int cut = path.length(); handler == null && (cut = path.lastIndexOf('/', cut - 1)) >= 0; )
			handler = routes.get(path.substring(0, cut + 1));
		return handler;
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; )
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	static Map<String, String> parseQuery(String query) {
		Map<String, String> map = new HashMap<>();
		if (query == null || query.isEmpty())
			return map;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			try {
				map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (java.io.UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return map;
	}
}
