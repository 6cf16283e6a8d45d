package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One request to the server stand-in: its path, its parameters (query, form or multipart) and its session. */
public final class Call {
	public final String method;
	public final String host;
	public final String path;
	public final Map<String, String> params = new HashMap<>();
	/** Parts of a multipart body that carry a file name: part name to bytes. */
	public final Map<String, byte[]> files = new HashMap<>();
	public final Map<String, String> fileNames = new HashMap<>();
	public final byte[] body;
	final Map<String, String> cookies = new HashMap<>();
	final List<String> setCookies = new ArrayList<>();
	final Map<String, String> replyHeaders = new HashMap<>();
	String replyType;
	int status;

	Call(HttpExchange exchange, byte[] body) {
		this.method = exchange.getRequestMethod();
		this.host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
		this.path = exchange.getRequestURI().getPath();
		this.body = body;
		params.putAll(StubServer.parseQuery(exchange.getRequestURI().getRawQuery()));
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("application/x-www-form-urlencoded"))
			params.putAll(StubServer.parseQuery(new String(body, StandardCharsets.UTF_8)));
		else if (type.startsWith("multipart/form-data"))
			parseMultipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		List<String> cookieHeaders = exchange.getRequestHeaders().get("Cookie");
		if (cookieHeaders != null)
			for (String header : cookieHeaders)
				for (String c : header.split(";\\s*")) {
					int eq = c.indexOf('=');
					if (eq > 0)
						cookies.put(c.substring(0, eq), c.substring(eq + 1));
				}
	}

	private void parseMultipart(String boundary) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0)
				continue;
			String headers = part.substring(0, headerEnd);
			String content = part.substring(headerEnd + 4);
			if (content.endsWith("\r\n"))
				content = content.substring(0, content.length() - 2);
			String name = attribute(headers, "name");
			String fileName = attribute(headers, "filename");
			if (name == null)
				continue;
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (fileName != null) {
				files.put(name, bytes);
				fileNames.put(name, fileName);
			} else
				params.put(name, new String(bytes, StandardCharsets.UTF_8));
		}
	}

	private static String attribute(String headers, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	public String param(String name) {
		return params.get(name);
	}

	public long longParam(String name, long defaultValue) {
		String v = params.get(name);
		try {
			return v == null || v.isEmpty() ? defaultValue : Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * The signed-in user of this request's session cookie, or of its suid (the cookie SUID on the IM
	 * host, the parameter ?suid= on the attachment host), or null. A request that carries neither comes
	 * from a host the session cookie is not sent to (the cookie is kept per host): it is taken as the
	 * user who signed in last.
	 */
	public Map<String, Object> user() {
		String token = cookies.get(Store.SESSION_COOKIE);
		if (token == null)
			token = cookies.get("SUID");
		if (token == null)
			token = params.get("suid");
		Object uid = token == null ? StubServer.store.lastUid : StubServer.store.sessions.get(token);
		return uid == null ? null : StubServer.store.user(((Number) uid).longValue());
	}

	/** Starts a session for the user and returns its token (also the suid the login reply gives). */
	public String startSession(long uid) {
		String token = Long.toHexString(Double.doubleToLongBits(Math.random())) + uid;
		StubServer.store.sessions.put(token, uid);
		StubServer.store.lastUid = uid;
		setCookies.add(Store.SESSION_COOKIE + "=" + token + "; Path=/; Domain=" + host.replaceFirst("^[^.]+\\.", "."));
		return token;
	}

	/** Answers with a redirect (302) to the address. */
	public void redirect(String location) {
		status = 302;
		replyHeaders.put("Location", location);
	}

	public void reply(int status, String contentType) {
		this.status = status;
		this.replyType = contentType;
	}
}
