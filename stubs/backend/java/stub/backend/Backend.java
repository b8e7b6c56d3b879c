// Stand-in for the app's backend, which can't be had here: see the class comment.
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's backend, which can't be had here: one small HTTP server on 127.0.0.1 with
 * its state in memory (Store), answering the calls the app makes as the app's code reads them.
 * /api/NAME is a call (AppService calls are told apart by the API in their ValueStr), /files/...
 * (and /Html/...) serves what the store holds, /app/android.txt is the update file.
 * Run: java stub.backend.Backend [port] (or the system property backend.port; 8080 by default)
 */
public class Backend {

	/** One call of the app: its query or form values, and ValueStr parsed when it came. */
	public static class Call {
		public final String method;
		public final String name;
		public final Map<String, String> params;
		public final JsonObject value;

		Call(String method, String name, Map<String, String> params, JsonObject value) {
			this.method = method;
			this.name = name;
			this.params = params;
			this.value = value;
		}

		public boolean isGet() {
			return "GET".equals(method);
		}

		public boolean has(String key) {
			return params.containsKey(key) || (value != null && value.has(key));
		}

		/** A value from ValueStr first, else from the query or form. */
		public String s(String key) {
			if (value != null && value.has(key) && !value.get(key).isJsonNull()) {
				return value.get(key).getAsString();
			}
			return params.get(key);
		}

		public int i(String key) {
			String v = s(key);
			return v == null || v.isEmpty() ? 0 : (int) Double.parseDouble(v);
		}

		public double d(String key) {
			String v = s(key);
			return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
		}
	}

	public interface Handler {
		Object handle(Call call) throws Exception;
	}

	private static final Gson GSON = new Gson();
	public static final String SIGN_KEY = "YOUR_SIGN_KEY";

	public final Store store;
	private final HttpServer server;
	private final Map<String, Handler> calls = new HashMap<String, Handler>();
	private final Map<String, Handler> serviceCalls = new HashMap<String, Handler>();

	private Backend(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		store = new Store(this);
		server.createContext("/", this::serve);
		CoreApi.register(this);
		AccountApi.register(this);
		TaskApi.register(this);
		ServiceApi.register(this);
		FundsApi.register(this);
		ProfileApi.register(this);
		DraftApi.register(this);
		server.start();
	}

	/** Starts a stand-in on the port, or on a free one for 0. */
	public static Backend start(int port) throws IOException {
		return new Backend(port);
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Answers /api/NAME; a name may start with its method ("POST AppTaskTotal"), which is looked up first.
	 * Returns the handler it replaces.
	 */
	public Handler on(String name, Handler handler) {
		return calls.put(name, handler);
	}

	/** Answers /api/AppService whose ValueStr has this API; returns the handler it replaces. */
	public Handler onService(String api, Handler handler) {
		return serviceCalls.put(api, handler);
	}

	public static Map<String, Object> ok() {
		return result(1, "成功");
	}

	public static Map<String, Object> ok(String message) {
		return result(1, message);
	}

	public static Map<String, Object> fail(String message) {
		return result(0, message);
	}

	private static Map<String, Object> result(int result, String message) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("Result", result);
		map.put("Message", message);
		return map;
	}

	public static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getRawPath().replaceAll("/+", "/");
			if (path.startsWith("/files/") || path.startsWith("/Html/")) {
				// the agreement pages stand at Html/NAME, as the app asks for them
				byte[] data = store.files.get(URLDecoder.decode(path.substring(path.startsWith("/Html/") ? 1 : 7), "UTF-8"));
				send(exchange, data == null ? 404 : 200, data == null ? new byte[0] : data, "application/octet-stream");
				return;
			}
			if (path.equals("/app/android.txt")) {
				send(exchange, 200, GSON.toJson(store.update).getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
				return;
			}
			if (!path.startsWith("/api/")) {
				send(exchange, 404, new byte[0], "text/plain");
				return;
			}
			Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
			if ("POST".equals(exchange.getRequestMethod())) {
				params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
			}
			Object reply = answer(exchange.getRequestMethod(), path.substring(5), params);
			send(exchange, reply == null ? 404 : 200,
					reply == null ? new byte[0] : GSON.toJson(reply).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
		}
	}

	private synchronized Object answer(String method, String name, Map<String, String> params) throws Exception {
		JsonObject value = null;
		if (params.containsKey("ValueStr")) {
			String valueStr = params.get("ValueStr");
			if (!md5(valueStr + SIGN_KEY).equals(params.get("Sign"))) {
				return fail("签名错误");
			}
			value = JsonParser.parseString(valueStr).getAsJsonObject();
		}
		Call call = new Call(method, name, params, value);
		Handler handler = null;
		if (name.equals("AppService") && value != null && value.has("API")) {
			handler = serviceCalls.get(value.get("API").getAsString());
		}
		if (handler == null) {
			handler = calls.get(method + " " + name);
		}
		if (handler == null) {
			handler = calls.get(name);
		}
		return handler == null ? null : handler.handle(call);
	}

	private static Map<String, String> parse(String query) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (query == null || query.isEmpty()) {
			return map;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return map;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		Backend backend = start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("backend.port", "8080")));
		System.out.println("stand-in backend at " + backend.url());
	}
}
