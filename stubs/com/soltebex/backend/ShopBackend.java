/*
 * The backend replacement: a small stand-in for the shop's server, which can't be had.
 * It binds 127.0.0.1 on a free port and becomes the JVM's HTTP proxy, so every http:// URL
 * the app uses reaches it; it answers by the part of the path after "/api" over the state
 * in data(), seeded from seed.json beside this class.
 */
package com.soltebex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class ShopBackend {

	public interface Handler {
		JsonObject handle(Req req) throws Exception;
	}

	public static final class Req {
		public final Map<String, String> params;
		public final JsonObject json;

		Req(Map<String, String> params, JsonObject json) {
			this.params = params;
			this.json = json;
		}
	}

	private static ShopBackend instance;
	private static JsonObject data;
	private static final List<String> LOG = Collections.synchronizedList(new ArrayList<String>());
	private static final Map<String, String> CODES = Collections.synchronizedMap(new HashMap<String, String>());
	private static final Random RANDOM = new Random();
	private static byte[] png;
	private static long loadedAt;

	private final HttpServer server;
	private final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();

	private ShopBackend() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::serve);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "shop-backend");
			t.setDaemon(true);
			return t;
		}));
	}

	public static synchronized ShopBackend start() {
		if (instance != null) {
			return instance;
		}
		try {
			ShopBackend b = new ShopBackend();
			if (data == null) {
				reset();
			}
			CatalogApi.register(b);
			AccountApi.register(b);
			OrderApi.register(b);
			b.server.start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(b.port()));
			System.setProperty("http.nonProxyHosts", "");
			instance = b;
			log("listening on 127.0.0.1:" + b.port());
			return b;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static synchronized void reset() {
		data = loadSeed();
		loadedAt = System.currentTimeMillis();
		LOG.clear();
		CODES.clear();
	}

	/** When the seed was last loaded: the seed's time offsets ("endsInSeconds" etc.) count from here. */
	public static long loadedAt() {
		data();
		return loadedAt;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public static JsonObject data() {
		if (data == null) {
			reset();
		}
		return data;
	}

	public void route(String path, Handler h) {
		routes.put(path, h);
	}

	public static JsonObject ok(JsonElement data) {
		return ok(data, "成功");
	}

	public static JsonObject ok(JsonElement data, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("errorCode", "0");
		o.addProperty("message", message);
		o.add("data", data == null ? JsonNull.INSTANCE : data);
		return o;
	}

	public static JsonObject fail(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("errorCode", "1");
		o.addProperty("message", message);
		o.add("data", JsonNull.INSTANCE);
		return o;
	}

	public static JsonObject user(Req req) {
		String token = req.params.get("token");
		return token == null || token.isEmpty() ? null : find(data().getAsJsonArray("users"), "token", token);
	}

	public static void log(String line) {
		System.out.println("[shop-backend] " + line);
		LOG.add(line);
	}

	public static List<String> log() {
		return LOG;
	}

	/** Makes a verification code for the phone, logs it in place of a text message and keeps it. */
	public static String newCode(String phone) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		CODES.put(phone, code);
		log("code for " + phone + ": " + code);
		return code;
	}

	public static String lastCode(String phone) {
		return CODES.get(phone);
	}

	private static JsonObject loadSeed() {
		try (InputStream in = ShopBackend.class.getResourceAsStream("/com/soltebex/backend/seed.json")) {
			return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (Exception e) {
			throw new RuntimeException("seed.json", e);
		}
	}

	private void serve(HttpExchange ex) {
		try {
			URI uri = ex.getRequestURI();
			String full = uri.getRawPath() == null ? "" : uri.getRawPath();
			if (full.contains("/upload/")) {
				answer(ex, 200, "image/png", placeholderPng());
				return;
			}
			if (full.contains("/download/")) {
				answer(ex, 200, "application/vnd.android.package-archive", "PK-eshop-update".getBytes(StandardCharsets.UTF_8));
				return;
			}
			int i = full.indexOf("/api/");
			String path = i < 0 ? full : full.substring(i + 4);
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> params = new LinkedHashMap<String, String>();
			parseForm(uri.getRawQuery(), params);
			JsonObject json = new JsonObject();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			String text = new String(body, StandardCharsets.UTF_8).trim();
			if ((type != null && type.contains("json")) || text.startsWith("{")) {
				if (text.startsWith("{")) {
					json = JsonParser.parseString(text).getAsJsonObject();
					for (Map.Entry<String, JsonElement> e : json.entrySet()) {
						JsonElement v = e.getValue();
						params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.isJsonNull() ? "" : v.toString());
					}
				}
			} else {
				parseForm(text, params);
			}
			Req req = new Req(params, json);
			Handler h = routes.get(path);
			log(ex.getRequestMethod() + " " + path + " " + params);
			if (h == null) {
				answer(ex, 404, "application/json; charset=utf-8", fail("没有这个接口: " + path).toString().getBytes(StandardCharsets.UTF_8));
				return;
			}
			JsonObject out;
			synchronized (ShopBackend.class) {
				out = h.handle(req);
			}
			answer(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				answer(ex, 500, "application/json; charset=utf-8", fail("服务器错误").toString().getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}

	private static void answer(HttpExchange ex, int status, String type, byte[] bytes) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	private static void parseForm(String s, Map<String, String> into) throws Exception {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			into.put(k, v);
		}
	}

	/** The solid grey placeholder.png beside this class, read once. */
	private static synchronized byte[] placeholderPng() throws Exception {
		if (png == null) {
			try (InputStream in = ShopBackend.class.getResourceAsStream("placeholder.png")) {
				png = in.readAllBytes();
			}
		}
		return png;
	}

	/** Small JSON helpers the endpoint classes share. */
	public static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** The number in s (whitespace allowed), or dflt when s is missing or not a number. */
	public static double num(String s, double dflt) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return dflt;
		}
	}

	public static int num(String s, int dflt) {
		return (int) num(s, (double) dflt);
	}

	public static JsonObject find(JsonArray arr, String key, String value) {
		if (arr == null || value == null) {
			return null;
		}
		for (JsonElement e : arr) {
			if (e.isJsonObject() && value.equals(str(e.getAsJsonObject(), key))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	static JsonObject product(String id) {
		return find(data().getAsJsonArray("products"), "id", id);
	}

	/** The named keys the object has, in that order. */
	static JsonObject pick(JsonObject from, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) {
			if (from.has(k)) {
				o.add(k, from.get(k));
			}
		}
		return o;
	}

	/** Ten rows from the offset (0 when missing or not a number), each made by f. */
	static <T> JsonArray page(List<T> all, String offset, Function<T, ? extends JsonElement> f) {
		int from = Math.min(Math.max(0, num(offset, 0)), all.size());
		JsonArray out = new JsonArray();
		for (T row : all.subList(from, Math.min(from + 10, all.size()))) {
			out.add(f.apply(row));
		}
		return out;
	}

	/** A moment as the shop shows times. */
	static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}
}
