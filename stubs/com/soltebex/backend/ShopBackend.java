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
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ShopBackend {

	public interface Handler {
		JsonObject handle(Req req) throws Exception;
	}

	public static final class Req {
		public final String path, method;
		public final Map<String, String> params;
		public final JsonObject json;

		Req(String path, String method, Map<String, String> params, JsonObject json) {
			this.path = path;
			this.method = method;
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
		return o;
	}

	public static JsonObject user(Req req) {
		String token = req.params.get("token");
		JsonArray users = data().has("users") ? data().getAsJsonArray("users") : new JsonArray();
		if (token == null || token.isEmpty()) {
			return null;
		}
		for (JsonElement e : users) {
			JsonObject u = e.getAsJsonObject();
			if (u.has("token") && !u.get("token").isJsonNull() && token.equals(u.get("token").getAsString())) {
				return u;
			}
		}
		return null;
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
			byte[] body = readAll(ex.getRequestBody());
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
			Req req = new Req(path, ex.getRequestMethod(), params, json);
			Handler h = routes.get(path);
			log(req.method + " " + path + " " + params);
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

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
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

	/** A solid 8x8 grey PNG, made once. */
	private static synchronized byte[] placeholderPng() throws Exception {
		if (png != null) {
			return png;
		}
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < 8; y++) {
			raw.write(0);
			for (int x = 0; x < 8; x++) {
				raw.write(0xC8);
				raw.write(0xC8);
				raw.write(0xD2);
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw.toByteArray());
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		while (!d.finished()) {
			z.write(buf, 0, d.deflate(buf));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(out);
		o.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(ihdr);
		h.writeInt(8);
		h.writeInt(8);
		h.write(new byte[] {8, 2, 0, 0, 0});
		chunk(o, "IHDR", ihdr.toByteArray());
		chunk(o, "IDAT", z.toByteArray());
		chunk(o, "IEND", new byte[0]);
		png = out.toByteArray();
		return png;
	}

	private static void chunk(DataOutputStream o, String type, byte[] body) throws Exception {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		o.writeInt(body.length);
		o.write(t);
		o.write(body);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		o.writeInt((int) crc.getValue());
	}

	/** Small JSON helpers the endpoint classes share. */
	public static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	public static JsonPrimitive num(Number n) {
		return new JsonPrimitive(n);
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
}
