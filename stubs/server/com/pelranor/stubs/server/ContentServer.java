package com.pelranor.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the servers both apps reach over HTTP: the phone app's switch/URL configuration,
 * update, game category, topic, game list, game info, search and statistics servers, the TV
 * downloader's portal (download.jsp), and the file hosts behind the URLs they answer with (APKs,
 * images, button-image zips). Every answer is computed from a small data file (data.json) and
 * the files beside it (files/). It serves by path whatever the Host, so it also works as the
 * JVM's http.proxyHost for the hosts fixed in the code. Binds to loopback only.
 */
public class ContentServer {

	/** Switch answer key, and the path it names on this server (the code's default paths). */
	private static final String[][] URLS = {
			{"new_switch_url", "/json/switch.jsp"}, {"new_gameinfo_url", "/app/json/gameinfo.jsp"},
			{"new_gamegroup_url", "/app/json/gamegroup.jsp"}, {"new_gamepad_url", "/app/json/gamepad.jsp"},
			{"new_log_url", "/mobstat"}, {"new_sdklog_url", "/sdkstat"}, {"new_tvlog_url", "/tvstat"},
			{"new_jump_url", "/app/json/jump.jsp"}, {"new_getgames_url", "/app/json/getgamebyids.jsp"},
			{"new_so_url", "/app/json/so.jsp"}, {"new_gametype_url", "/app/json/gametype.jsp"},
			{"new_gamelayout_url", "/gamepad/json/gamelayout.jsp"}, {"new_topic_url", "/app/json/topic.jsp"},
			{"new_update_url", "/app/json/updateapp.jsp"}, {"new_alltopic_url", "/app/json/alltopic.jsp"},
			{"new_gamelist_url", "/app/json/gamelist.jsp"}, {"new_appinfo_url", "/app/json/appinfo.jsp"},
			{"new_findgame_url", "/app/json/findgame.jsp"}};
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	private final JSONObject data;
	private final File filesDir;
	private final int pageSize;
	private final List<String> stats = new CopyOnWriteArrayList<String>();
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	private HttpServer server;
	private ExecutorService pool;
	private PrintStream log;

	public ContentServer(File dataFile) {
		try {
			data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot read data file " + dataFile, e);
		}
		File dir = new File(data.optString("filesdir", "files"));
		filesDir = dir.isAbsolute() ? dir : new File(dataFile.getAbsoluteFile().getParentFile(), dir.getPath());
		pageSize = data.optInt("pagesize", 20);
	}

	/** &lt;stubs.dir&gt;/server/data.json when -Dstubs.dir is set, else stubs/server/data.json under the working directory or its parent. */
	public static File defaultDataFile() {
		String stubsDir = System.getProperty("stubs.dir");
		if (stubsDir != null) {
			return new File(stubsDir, "server/data.json");
		}
		File f = new File("stubs/server/data.json");
		return f.exists() ? f : new File("../stubs/server/data.json");
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "content-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			pool.shutdownNow();
			server = null;
		}
	}

	/** One entry per statistics call: its path and raw query as sent, e.g. "/mobstat?key=K&data=D". */
	public List<String> getStats() {
		return new ArrayList<String>(stats);
	}

	/** One entry per request served: method and request URI as sent (absolute when it came as a proxy request). */
	public List<String> getRequests() {
		return new ArrayList<String>(requests);
	}

	private void handle(HttpExchange ex) throws IOException {
		int code = 500;
		try {
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
			Map<String, String> p = params(query);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (!body.isEmpty() && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
				p.putAll(params(body));
			}
			Object answer;
			switch (path) {
				case "/json/switch.jsp": answer = switches(); break;
				case "/app/json/updateapp.jsp": answer = update(p); break;
				case "/app/json/gametype.jsp": answer = resolve(data.getJSONArray("categories")); break;
				case "/app/json/topic.jsp": answer = topic(p); break;
				case "/app/json/gamelist.jsp": answer = gameList(p); break;
				case "/app/json/gameinfo.jsp": answer = p.containsKey("ids") ? gamesByIds(p.get("ids")) : gameInfo(p); break;
				case "/app/json/getgamebyids.jsp": answer = gamesByIds(p.get("ids")); break;
				case "/app/json/findgame.jsp": answer = findGames(p.get("name")); break;
				case "/mobstat": case "/tvstat": case "/sdkstat":
					stats.add(path + "?" + (query == null ? body : body.isEmpty() ? query : query + "&" + body));
					answer = new JSONObject();
					break;
				case "/download.jsp": answer = new JSONObject().put("downTvuUrl", resolve(data.getJSONObject("portal").get("downTvuUrl"))); break;
				default:
					code = serveFile(ex, path);
					return;
			}
			code = answer == null ? 404 : 200;
			byte[] bytes = (answer == null ? "{}" : answer.toString()).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			ex.sendResponseHeaders(code, bytes.length);
			ex.getResponseBody().write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(code = 500, -1);
			} catch (IOException ignored) {
				// headers were already sent
			}
		} finally {
			ex.close();
			if (log != null) {
				log.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
			}
		}
	}

	private JSONObject switches() throws Exception {
		JSONObject s = (JSONObject) resolve(data.getJSONObject("switches"));
		for (String[] u : URLS) {
			s.put(u[0], baseUrl() + u[1]);
		}
		String apk = data.getJSONObject("switches").optString("tvu_super_apk_url");
		if (!apk.isEmpty()) {
			if (!s.has("tvu_super_apk_size")) s.put("tvu_super_apk_size", sizeOf(apk));
			if (!s.has("tvu_super_apk_name")) s.put("tvu_super_apk_name", apk.substring(apk.lastIndexOf('/') + 1));
		}
		return s;
	}

	/** isNeedUpdate is 1 when the caller's vcode is below the data's and its pkg (if sent) matches. */
	private JSONObject update(Map<String, String> p) throws Exception {
		JSONObject u = (JSONObject) resolve(data.getJSONObject("update"));
		String url = data.getJSONObject("update").getString("update_url");
		u.put("update_size", sizeOf(url));
		boolean samePkg = !p.containsKey("pkg") || p.get("pkg").equals(u.optString("pkg", p.get("pkg")));
		u.put("isNeedUpdate", samePkg && toInt(p.get("vcode"), 0) < u.getInt("vcode") ? 1 : 0);
		return u;
	}

	/** {"action":1,"data":[games]} for a games topic, {"action":n,"data":[apps]} for an apps topic. */
	private JSONObject topic(Map<String, String> p) throws Exception {
		int action = toInt(first(p, "action", "topicid", "topic"), -1);
		JSONArray topics = data.getJSONArray("topics");
		for (int i = 0; i < topics.length(); i++) {
			JSONObject t = topics.getJSONObject(i);
			if (t.getInt("action") != action) continue;
			boolean games = "games".equals(t.getString("kind"));
			List<JSONObject> items = new ArrayList<JSONObject>();
			JSONArray ids = t.getJSONArray("items");
			for (int j = 0; j < ids.length(); j++) {
				JSONObject item = games ? game(ids.getInt(j)) : app(ids.getInt(j));
				if (item != null) items.add(item);
			}
			return new JSONObject().put("action", games ? 1 : action).put("data", page(items, first(p, "pageid", "page")));
		}
		return null;
	}

	/** {"data":[games]}: by gametype and isPhone when sent, one page (pageid from 1). */
	private JSONObject gameList(Map<String, String> p) throws Exception {
		String type = p.get("gametype");
		String phone = p.get("isPhone");
		List<JSONObject> items = new ArrayList<JSONObject>();
		JSONArray games = data.getJSONArray("games");
		for (int i = 0; i < games.length(); i++) {
			JSONObject g = games.getJSONObject(i);
			if ((type == null || type.isEmpty() || type.equals(g.optString("gametype")))
					&& (phone == null || phone.isEmpty() || phone.equals(g.optString("isphone")))) {
				items.add(game(g.getInt("game_id")));
			}
		}
		return new JSONObject().put("data", page(items, p.get("pageid")));
	}

	/** One game, by gamepkg (TV or phone package) or by game id. */
	private JSONObject gameInfo(Map<String, String> p) throws Exception {
		String pkg = p.get("gamepkg");
		JSONArray games = data.getJSONArray("games");
		for (int i = 0; pkg != null && i < games.length(); i++) {
			JSONObject g = games.getJSONObject(i);
			if (pkg.equals(g.optString("tv_pkgname")) || pkg.equals(g.optString("android_pkg_name"))) {
				return game(g.getInt("game_id"));
			}
		}
		return pkg != null ? null : game(toInt(first(p, "gameid", "game_id", "id"), -1));
	}

	private JSONArray gamesByIds(String ids) throws Exception {
		JSONArray out = new JSONArray();
		for (String id : (ids == null ? "" : ids).split(",")) {
			JSONObject g = game(toInt(id.trim(), -1));
			if (g != null) out.put(g);
		}
		return out;
	}

	/** Games whose name contains the keyword, ignoring case; none for a missing or blank keyword. */
	private JSONArray findGames(String name) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray games = data.getJSONArray("games");
		String key = name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
		for (int i = 0; !key.isEmpty() && i < games.length(); i++) {
			JSONObject g = games.getJSONObject(i);
			if (g.optString("name").toLowerCase(Locale.ROOT).contains(key)) out.put(game(g.getInt("game_id")));
		}
		return out;
	}

	/** A game as answered: gamedefaults, then the entry, then computed fields; file paths made URLs. */
	private JSONObject game(int id) throws Exception {
		JSONArray games = data.getJSONArray("games");
		for (int i = 0; i < games.length(); i++) {
			JSONObject e = games.getJSONObject(i);
			if (e.getInt("game_id") != id) continue;
			JSONObject g = new JSONObject(data.optJSONObject("gamedefaults") == null ? "{}" : data.getJSONObject("gamedefaults").toString());
			for (Iterator<String> k = e.keys(); k.hasNext(); ) {
				String key = k.next();
				g.put(key, e.get(key));
			}
			if (!g.has("android_pkg_path") && g.has("android_pkg_name")) {
				g.put("android_pkg_path", "/files/apk/" + g.getString("android_pkg_name") + ".apk");
			}
			long size = sizeOf(g.optString("android_pkg_path"));
			if (!g.has("android_pkg_size")) g.put("android_pkg_size", size);
			if (!g.has("tv_sizes")) g.put("tv_sizes", size);
			JSONArray cats = data.getJSONArray("categories");
			for (int c = 0; !g.has("gametypename") && c < cats.length(); c++) {
				if (cats.getJSONObject(c).getInt("gametype") == g.optInt("gametype")) {
					g.put("gametypename", cats.getJSONObject(c).getString("typename"));
				}
			}
			return (JSONObject) resolve(g);
		}
		return null;
	}

	/** An app as answered: the entry with its APK paths (from the package names) and sizes filled in. */
	private JSONObject app(int id) throws Exception {
		JSONArray apps = data.getJSONArray("apps");
		for (int i = 0; i < apps.length(); i++) {
			JSONObject a = new JSONObject(apps.getJSONObject(i).toString());
			if (a.getInt("appid") != id) continue;
			if (!a.has("tvfilepath") && a.has("tvapkname")) a.put("tvfilepath", "/files/apk/" + a.getString("tvapkname") + ".apk");
			if (!a.has("androidphonefilepath") && a.has("androidphoneapkname")) {
				a.put("androidphonefilepath", "/files/apk/" + a.getString("androidphoneapkname") + ".apk");
			}
			if (!a.has("tvfilesize") && a.has("tvfilepath")) a.put("tvfilesize", sizeOf(a.getString("tvfilepath")));
			if (!a.has("androidphonefilesize") && a.has("androidphonefilepath")) {
				a.put("androidphonefilesize", sizeOf(a.getString("androidphonefilepath")));
			}
			return (JSONObject) resolve(a);
		}
		return null;
	}

	private JSONArray page(List<JSONObject> items, String pageId) {
		int from = (Math.max(toInt(pageId, 1), 1) - 1) * pageSize;
		JSONArray out = new JSONArray();
		for (int i = from; i < items.size() && i < from + pageSize; i++) {
			out.put(items.get(i));
		}
		return out;
	}

	/** A copy in which every string starting with "/files/" becomes a URL on this server. */
	private Object resolve(Object v) throws Exception {
		if (v instanceof JSONObject) {
			JSONObject o = (JSONObject) v, out = new JSONObject();
			for (Iterator<String> k = o.keys(); k.hasNext(); ) {
				String key = k.next();
				out.put(key, resolve(o.get(key)));
			}
			return out;
		}
		if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v, out = new JSONArray();
			for (int i = 0; i < a.length(); i++) {
				out.put(resolve(a.get(i)));
			}
			return out;
		}
		return v instanceof String && ((String) v).startsWith("/files/") ? baseUrl() + v : v;
	}

	/** /files/x and /x both name files/x; answers 206 for a "Range: bytes=N-[M]" request. */
	private int serveFile(HttpExchange ex, String path) throws IOException {
		File f = new File(filesDir, path.startsWith("/files/") ? path.substring(7) : path);
		if (!f.isFile() || !f.getCanonicalPath().startsWith(filesDir.getCanonicalPath() + File.separator)) {
			ex.sendResponseHeaders(404, -1);
			return 404;
		}
		long len = f.length(), from = 0, to = len - 1;
		int code = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range.trim());
		if (m != null && m.matches()) {
			from = Long.parseLong(m.group(1));
			if (!m.group(2).isEmpty()) to = Math.min(Long.parseLong(m.group(2)), len - 1);
			if (from >= len || from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
				ex.sendResponseHeaders(416, -1);
				return 416;
			}
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
		}
		String name = f.getName();
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".zip") ? "application/zip"
				: name.endsWith(".apk") ? "application/vnd.android.package-archive"
				: name.endsWith(".html") ? "text/html; charset=UTF-8" : "application/octet-stream";
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		byte[] bytes = new byte[(int) (to - from + 1)];
		try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
			in.seek(from);
			in.readFully(bytes);
		}
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
		return code;
	}

	private long sizeOf(String path) {
		return path.startsWith("/files/") ? new File(filesDir, path.substring(7)).length() : 0;
	}

	private static Map<String, String> params(String s) {
		Map<String, String> p = new LinkedHashMap<String, String>();
		for (String pair : (s == null ? "" : s).split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			p.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return p;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static String first(Map<String, String> p, String... keys) {
		for (String k : keys) {
			if (p.containsKey(k)) return p.get(k);
		}
		return null;
	}

	private static int toInt(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	/** Args: [port (default 8090)] [data file (default: see defaultDataFile)]. Prints one line per request. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		ContentServer s = new ContentServer(args.length > 1 ? new File(args[1]) : defaultDataFile());
		s.log = System.out;
		s.start(port);
		System.out.println("content stand-in on " + s.baseUrl() + " (also usable as http.proxyHost/http.proxyPort)");
	}
}
