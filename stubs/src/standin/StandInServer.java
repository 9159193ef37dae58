/*
 * Stand-in for the servers the app cannot reach here: the game's own servers (hot update
 * update.example and download.example, game server game-server.example, server list h5game.example,
 * statistics gateway.example) and the SDK sign-in and billing platform (api.paysdk.example,
 * open.paysdk.example, track.paysdk.example, and its notice pages on m.platform.example).
 *
 * A JDK HttpServer on 127.0.0.1:80 and an HttpsServer on 127.0.0.1:443 (self-signed certificate in
 * <standin.dir>/standin.jks, naming every host in stubs/hosts) route by Host header and path;
 * stubs/hosts maps those names to 127.0.0.1 (-Djdk.net.hosts.file). Answers follow from what was sent
 * and what it holds: accounts, passwords, tokens, captchas (returned in the reply), bound phones, pay
 * passwords, orders, roles and gift stock. Lists come from the files in <standin.dir>/data, the
 * hot-update zip from <standin.dir>/hotupdate. Billing answers unpaid: only markPaid, a test's own
 * call, marks an order paid. Failures are status 400 with {"error","error_description"}.
 * System properties: standin.dir (default "stubs"), standin.httpPort (80), standin.httpsPort (443).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import standin.Accounts.Account;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

	private static final String FILES = "https://api.paysdk.example/files/";
	private static final String PAGES = "http://m.platform.example";
	private static final String WRONG_CAPTCHA = "验证码错误";

	/** A received request: scheme (http or https), host (no port), path, and its query and form params. */
	private static final class Req {
		String scheme, host, path;
		final Map<String, String> p = new LinkedHashMap<String, String>();

		String get(String k) {
			return p.containsKey(k) ? p.get(k) : "";
		}
	}

	private static final class Reply {
		final int code;
		final String type;
		final byte[] body;

		Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	private static final class Order {
		String serial, amount, gift, serverid;
		Account account;
		boolean paid;
	}

	private static final class Gift {
		Map<String, Object> row;
		int total;
		final LinkedList<String> stock = new LinkedList<String>();
		final Set<String> drawnBy = new HashSet<String>();
	}

	private static HttpServer http, https;
	private static ExecutorService pool;

	private static final Accounts accounts = new Accounts();
	private static final List<Order> orders = new ArrayList<Order>();
	private static final List<Req> received = new ArrayList<Req>();
	private static final Map<String, String> config = new LinkedHashMap<String, String>();
	private static final Map<String, Gift> gifts = new LinkedHashMap<String, Gift>();
	/** Numbers unbound by /users/mobile/remove, for the /users/mobile/change that follows. */
	private static final Map<String, Account> released = new HashMap<String, Account>();
	private static Integer servedVersion;
	private static byte[] zip;
	private static int zipVersion, latestGameVersion, latestForce, orderCount;
	private static String announcementUrl, versionBody;
	private static boolean usersMeFails;

	static {
		reset();
	}

	private StandInServer() {
	}

	// ---- API for runs and tests ----

	/** Binds 127.0.0.1:80 and :443 (once; later calls do nothing). */
	public static synchronized void start() {
		if (http != null) {
			return;
		}
		try {
			pool = Executors.newCachedThreadPool(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "standin");
					t.setDaemon(true);
					return t;
				}
			});
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("standin.httpPort", 80)), 50);
			HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("standin.httpsPort", 443)), 50);
			s.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			https = s;
			for (HttpServer server : new HttpServer[] { http, https }) {
				server.createContext("/", HANDLER);
				server.setExecutor(pool);
				server.start();
			}
		} catch (Exception e) {
			stop();
			throw new IllegalStateException("stand-in server could not start: " + e, e);
		}
	}

	public static synchronized void stop() {
		for (HttpServer server : new HttpServer[] { http, https }) {
			if (server != null) {
				server.stop(0);
			}
		}
		if (pool != null) {
			pool.shutdownNow();
		}
		http = https = null;
		pool = null;
	}

	/** Back to the initial state: no accounts, tokens, orders, roles, captchas or received requests; full gift stock. */
	public static synchronized void reset() {
		accounts.clear();
		orders.clear();
		received.clear();
		released.clear();
		config.clear();
		config.putAll(strings("real_name_auth", "0", "force_real_name_auth", "0", "weixin", "{\"payment\":\"weixin_new\"}",
				"buoy", "1", "changeuser", "1", "deny_xmbpay", "0", "small_amount", "100"));
		servedVersion = null;
		zip = null;
		latestGameVersion = 1;
		latestForce = 0;
		orderCount = 0;
		announcementUrl = "";
		versionBody = null;
		usersMeFails = false;
		loadGifts();
	}

	/** Adds a formal account; returns its id. */
	public static synchronized String addAccount(String name, String password) {
		return accounts.add(name, password, false).id;
	}

	/** Sets a field of an account: password, mobile, is_guest, real_name_auth, pay_password, required_pay_password. */
	public static synchronized void setAccountField(String name, String field, String value) {
		Account a = accounts.get(name);
		if (a == null || !a.snapshot().containsKey(field) || field.equals("id") || field.equals("name")) {
			throw new IllegalArgumentException("no account " + name + " or field " + field);
		}
		a.password = field.equals("password") ? value : a.password;
		a.mobile = field.equals("mobile") ? value : a.mobile;
		a.guest = field.equals("is_guest") ? "1".equals(value) : a.guest;
		a.realNameAuth = field.equals("real_name_auth") ? value : a.realNameAuth;
		a.payPassword = field.equals("pay_password") ? value : a.payPassword;
		a.requiredPayPassword = field.equals("required_pay_password") ? value : a.requiredPayPassword;
	}

	/** What is held for an account (id, name, password, is_guest, mobile, real_name_auth, pay passwords), or null. */
	public static synchronized Map<String, String> account(String name) {
		Account a = accounts.get(name);
		return a == null ? null : a.snapshot();
	}

	/** The captcha last issued for a phone number and not yet spent, or null. */
	public static synchronized String captcha(String mobile) {
		return accounts.captcha(mobile);
	}

	/** Orders made through createOrderApp, oldest first: serial, account, amount, gift, serverid, paid ("1"/"0"). */
	public static synchronized List<Map<String, String>> orders() {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (Order o : orders) {
			l.add(strings("serial", o.serial, "account", o.account.name, "amount", o.amount, "gift", o.gift,
					"serverid", o.serverid, "paid", o.paid ? "1" : "0"));
		}
		return l;
	}

	/** Marks a known order paid; false if there is no such order. */
	public static synchronized boolean markPaid(String serial) {
		Order o = order(serial);
		if (o != null) {
			o.paid = true;
		}
		return o != null;
	}

	/** Role reports (the login_role / upgrade params, plus "event") kept for an account. */
	public static synchronized List<Map<String, String>> roles(String account) {
		Account a = accounts.get(account);
		return a == null ? Collections.<Map<String, String>>emptyList() : new ArrayList<Map<String, String>>(a.roles);
	}

	/** The hot-update version to serve instead of the one in hotupdate/assets/versioncode.txt. */
	public static synchronized void setServedVersion(int version) {
		servedVersion = version;
	}

	/** A body the hot-update version check answers instead of its JSON (null: the JSON). */
	public static synchronized void setVersionCheckBody(String body) {
		versionBody = body;
	}

	/** What /v2/versions/latest answers (default gameversion 1, force 0). */
	public static synchronized void setLatestVersion(int gameversion, int force) {
		latestGameVersion = gameversion;
		latestForce = force;
	}

	/** A /v2/config field (real_name_auth, force_real_name_auth, weixin, buoy, changeuser, deny_xmbpay, small_amount); null leaves it out. */
	public static synchronized void setConfig(String key, String value) {
		if (value == null) {
			config.remove(key);
		} else {
			config.put(key, value);
		}
	}

	/** What /v2/clients/announcement answers ("" for none). */
	public static synchronized void setAnnouncementUrl(String url) {
		announcementUrl = url;
	}

	/** Whether /users/me answers an error even for a valid token. */
	public static synchronized void setUsersMeFails(boolean fails) {
		usersMeFails = fails;
	}

	/**
	 * Params (query and form) of the requests received for a path ("/v2/config"), host+path or
	 * scheme://host+path, in order.
	 */
	public static synchronized List<Map<String, String>> received(String path) {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (Req r : received) {
			if (path.equals(r.path) || path.equals(r.host + r.path) || path.equals(r.scheme + "://" + r.host + r.path)) {
				l.add(new LinkedHashMap<String, String>(r.p));
			}
		}
		return l;
	}

	/** The params of the last request received for a path or host+path, or null. */
	public static synchronized Map<String, String> lastRequest(String path) {
		List<Map<String, String>> l = received(path);
		return l.isEmpty() ? null : l.get(l.size() - 1);
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stand-in server on 127.0.0.1:" + Integer.getInteger("standin.httpPort", 80) + " and :"
				+ Integer.getInteger("standin.httpsPort", 443) + ", files in " + dir().getAbsolutePath());
		Thread.currentThread().join();
	}

	// ---- plumbing ----

	private static final HttpHandler HANDLER = new HttpHandler() {
		@Override
		public void handle(HttpExchange ex) throws IOException {
			Reply reply;
			try {
				Req r = new Req();
				String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase();
				r.host = host.replaceFirst(":\\d+$", "");
				r.scheme = ex instanceof HttpsExchange ? "https" : "http";
				r.path = ex.getRequestURI().getRawPath();
				parseForm(ex.getRequestURI().getRawQuery(), r.p);
				parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), r.p);
				synchronized (StandInServer.class) {
					received.add(r);
					reply = route(r);
				}
			} catch (Exception e) {
				reply = fail(500, "server_error", String.valueOf(e));
			}
			try {
				ex.getResponseHeaders().set("Content-Type", reply.type);
				ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
				OutputStream out = ex.getResponseBody();
				out.write(reply.body);
				out.close();
			} finally {
				ex.close();
			}
		}
	};

	private static void parseForm(String s, Map<String, String> into) throws IOException {
		for (String pair : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				k = URLDecoder.decode(k, "UTF-8");
				v = URLDecoder.decode(v, "UTF-8");
			} catch (IllegalArgumentException e) {
				// kept as sent: not URL-encoded
			}
			if (!k.isEmpty()) {
				into.put(k, v);
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			bos.write(buf, 0, n);
		}
		in.close();
		return bos.toByteArray();
	}

	private static SSLContext sslContext() throws Exception {
		KeyStore ks = KeyStore.getInstance("JKS");
		InputStream in = new FileInputStream(new File(dir(), "standin.jks"));
		try {
			ks.load(in, "standin".toCharArray());
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "standin".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static File dir() {
		return new File(System.getProperty("standin.dir", "stubs"));
	}

	private static byte[] file(String name) throws IOException {
		return Files.readAllBytes(new File(dir(), name).toPath());
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> rows(String name) throws IOException {
		return (List<Map<String, Object>>) Json.parse(new String(file("data/" + name), StandardCharsets.UTF_8));
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int k = 0; k < kv.length; k += 2) {
			m.put((String) kv[k], kv[k + 1]);
		}
		return m;
	}

	static Map<String, String> strings(String... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int k = 0; k < kv.length; k += 2) {
			m.put(kv[k], kv[k + 1]);
		}
		return m;
	}

	private static Reply send(int code, Object json) {
		return new Reply(code, "application/json; charset=utf-8", Json.write(json).getBytes(StandardCharsets.UTF_8));
	}

	private static Reply ok(Object... kv) {
		return send(200, obj(kv));
	}

	private static Reply fail(String error, String description) {
		return fail(400, error, description);
	}

	private static Reply fail(int code, String error, String description) {
		return send(code, obj("error", error, "error_description", description));
	}

	private static Reply text(int code, String s) {
		return new Reply(code, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	/** One page (params page from 1, items, default 10) of a list. */
	private static <T> List<T> pageOf(List<T> all, Req r) {
		int items = Math.max(1, toInt(r.get("items"), 10));
		int from = (Math.max(1, toInt(r.get("page"), 1)) - 1) * items;
		return from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(all.size(), from + items)));
	}

	private static int toInt(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	private static Order order(String serial) {
		for (Order o : orders) {
			if (o.serial.equals(serial)) {
				return o;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static void loadGifts() {
		gifts.clear();
		try {
			for (Map<String, Object> m : rows("gifts.json")) {
				Gift g = new Gift();
				g.stock.addAll((List<String>) m.remove("codes"));
				Object total = m.remove("total");
				g.total = total != null ? ((Number) total).intValue() : g.stock.size();
				g.row = m;
				gifts.put(String.valueOf(m.get("id")), g);
			}
		} catch (IOException e) {
			System.err.println("stand-in server: no gifts: " + e);
		}
	}

	// ---- routes ----

	private static Reply route(Req r) throws Exception {
		String key = r.host + r.path;
		if (key.equals("update.example/Update/getversion")) {
			if (versionBody != null) return text(200, versionBody);
			return ok("versioncode", String.valueOf(servedVersion()), "url", "https://download.example/assets.zip",
					"size", sizeText(zip().length));
		}
		if (key.equals("download.example/assets.zip")) return new Reply(200, "application/zip", zip());
		if (key.equals("gateway.example/game_gateway/http.do")) return ok("status", "ok");
		if (key.equals("game-server.example/index.php")) return gameServer(r);
		if (key.equals("h5game.example/index.php")) {
			if (!r.get("a").equals("getServerAppqkby")) return fail("invalid_action", "未知请求");
			if (!accounts.gameTokens.containsKey(r.get("token"))) return fail("invalid_token", "登录已失效");
			return new Reply(200, "application/json; charset=utf-8", file("data/servers.json"));
		}
		if (key.equals("track.paysdk.example/tftj")) return ok("status", "success");
		if (r.host.equals("open.paysdk.example")) return open(r);
		if (r.host.equals("m.platform.example") && r.path.matches("/(notice|news)")) {
			for (Map<String, Object> m : rows(r.path.equals("/news") ? "news.json" : "announcements.json")) {
				if (r.get("id").equals(m.get("id"))) {
					String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>%1$s</title></head>"
							+ "<body><h3>%1$s</h3><p>%2$s</p></body></html>";
					return new Reply(200, "text/html; charset=utf-8",
							String.format(html, m.get("title"), m.get("content")).getBytes(StandardCharsets.UTF_8));
				}
			}
		}
		if (r.host.equals("api.paysdk.example") && r.path.matches("/files/[\\w-]+\\.\\w+")
				&& new File(dir(), "data" + r.path).isFile()) {
			String type = r.path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
			return new Reply(200, type, file("data" + r.path));
		}
		Reply reply = r.host.equals("api.paysdk.example") ? platform(r) : null;
		reply = reply == null && r.host.equals("api.paysdk.example") ? users(r) : reply;
		return reply != null ? reply : fail(404, "not_found", "没有这个接口：" + key);
	}

	private static Reply gameServer(Req r) {
		Account a = accounts.gameTokens.get(r.get("token"));
		if (r.get("a").equals("gettoken")) {
			a = accounts.codes.remove(r.get("code"));
			return a == null ? fail("invalid_code", "授权码无效") : ok("access_token", accounts.issue(accounts.gameTokens, a));
		}
		if (!r.get("a").equals("createOrderApp") || a == null || !r.get("amount").matches("\\d+(\\.\\d{1,2})?")
				|| Double.parseDouble(r.get("amount")) <= 0) {
			return text(400, "error");
		}
		Order o = new Order();
		o.serial = "SG" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++orderCount);
		o.account = a;
		o.amount = r.get("amount");
		o.gift = r.get("gift");
		o.serverid = r.get("serverid");
		orders.add(o);
		return text(200, o.serial);
	}

	/** open.paysdk.example: sign-in, user id, partner sign-in, gifts and pay passwords. */
	private static Reply open(Req r) throws Exception {
		if (r.path.equals("/oauth2/authorize")) {
			Account a = accounts.byNameOrMobile(r.get("account"));
			if (a == null || !a.password.equals(r.get("password"))) return fail("invalid_grant", "用户名或密码错误");
			return ok("authorization_code", accounts.issue(accounts.codes, a), "token", accounts.issue(accounts.sdkTokens, a),
					"real_name_auth", a.realNameAuth);
		}
		if (r.path.equals("/users/me")) {
			Account a = accounts.gameTokens.get(r.get("access_token"));
			return a == null || usersMeFails ? fail("invalid_token", "登录已失效") : ok("xmw_open_id", a.id);
		}
		if (r.path.equals("/rsdk/authorize")) {
			// a partner SDK's sign-in: data = {"logintime","username","sign"}, sign = md5(logintime+username+appid)
			Object data;
			try {
				data = Json.parse(r.get("data"));
			} catch (IllegalArgumentException e) {
				data = null;
			}
			Map<?, ?> d = data instanceof Map ? (Map<?, ?>) data : Collections.emptyMap();
			String user = d.get("username") == null ? "" : String.valueOf(d.get("username"));
			if (user.isEmpty() || !md5(d.get("logintime") + user + r.get("appid")).equals(d.get("sign"))) {
				return fail("invalid_sign", "签名错误");
			}
			Account a = accounts.get(user) != null ? accounts.get(user) : accounts.add(user, Accounts.random(Accounts.LETTERS, 8), false);
			return ok("authorization_code", accounts.issue(accounts.codes, a));
		}
		Account a = accounts.sdkTokens.get(r.get("access_token"));
		if (a == null) return fail("invalid_token", "登录已失效");
		if (r.path.equals("/cards")) {
			List<Object> data = new ArrayList<Object>();
			for (Gift g : pageOf(new ArrayList<Gift>(gifts.values()), r)) {
				Map<String, Object> m = new LinkedHashMap<String, Object>(g.row);
				m.putAll(obj("totalnum", "" + g.total, "renum", "" + g.stock.size(), "is_draw", g.drawnBy.contains(a.id) ? "1" : "0"));
				data.add(m);
			}
			return ok("data", data);
		}
		if (r.path.equals("/cards/draw")) {
			Gift g = gifts.get(r.get("id"));
			if (g == null) return fail("invalid_card", "礼包不存在");
			if (g.drawnBy.contains(a.id) || g.stock.isEmpty()) return ok("cardpass", "");
			g.drawnBy.add(a.id);
			return ok("cardpass", g.stock.removeFirst());
		}
		if (r.path.equals("/users/payments/verifypassword")) {
			return ok("status", !a.payPassword.isEmpty() && a.payPassword.equals(r.get("password")) ? "success" : "fail");
		}
		if (r.path.equals("/users/payments/password/reset")) {
			if (r.p.containsKey("login_password")) {
				if (!a.password.equals(r.get("login_password"))) return fail("login_password", "原密码错误");
			} else {
				if (a.mobile.isEmpty() || !a.mobile.equals(r.get("mobile"))) return fail("mobile", "手机号与账号不匹配");
				if (!accounts.captchaOk(a.mobile, r.get("captcha"))) return fail("captcha", WRONG_CAPTCHA);
			}
			if (!r.get("pay_password").matches("\\d{6}")) return fail("pay_password", "支付密码须为6位数字");
			if (!r.p.containsKey("login_password")) {
				accounts.spendCaptcha(a.mobile);
			}
			a.payPassword = r.get("pay_password");
			return ok("status", "success");
		}
		if (r.path.equals("/users/payments/payStatus")) {
			if (a.payPassword.isEmpty()) return fail("pay_password", "请先设置支付密码");
			if (!r.get("status").matches("[01]")) return fail("status", "参数错误");
			a.requiredPayPassword = r.get("status");
			return ok("status", a.requiredPayPassword);
		}
		if (r.path.equals("/users/payments/password")) {
			if (!r.get("password").matches("\\d{6}")) return fail("pay_password", "支付密码须为6位数字");
			a.payPassword = r.get("password");
			return ok("user_id", a.id);
		}
		return fail(404, "not_found", "没有这个接口：" + r.host + r.path);
	}

	/** api.paysdk.example: versions, config, devices, notices, lists, roles and orders; null for the others. */
	private static Reply platform(Req r) throws Exception {
		Account acc = accounts.byNameOrMobile(r.get("account"));
		String path = r.path;
		if (path.equals("/v2/versions/latest")) {
			return ok("gameversion", "" + latestGameVersion, "sdkversion", "300", "force", latestForce, "description",
					"游戏版本 " + latestGameVersion + (latestForce == 1 ? "，更新后才能继续游戏" : ""), "url", FILES + "game.apk");
		}
		if (path.equals("/v2/versions")) {
			return ok("simple", 0, "one_key", 0, "deny_xmbpay", 0, "thumbnail", FILES + "exit.png", "url", FILES + "game.apk");
		}
		if (path.equals("/v2/devices/active") || path.equals("/v2/devices")) return ok("status", "success");
		if (path.equals("/v2/config")) {
			Map<String, Object> m = new LinkedHashMap<String, Object>(config);
			m.remove("small_amount");
			if (acc != null) {
				m.putAll(obj("has_set_pay_password", acc.payPassword.isEmpty() ? "0" : "1",
						"required_pay_password", acc.requiredPayPassword, "small_amount", config.get("small_amount")));
			}
			return send(200, m);
		}
		if (path.equals("/v2/clients/announcement")) return ok("url", announcementUrl);
		if (path.equals("/v2/contacts")) return ok("qq", "800012345", "bbs_link", PAGES + "/bbs");
		if (path.equals("/v2/games/login_role") || path.equals("/v2/games/upgrade")) {
			if (acc == null) return fail("invalid_account", "账号不存在");
			Map<String, String> role = new LinkedHashMap<String, String>(r.p);
			role.put("event", path.substring("/v2/games/".length()));
			acc.roles.add(role);
			return ok("status", "success");
		}
		if (path.equals("/v2/announcements") || path.equals("/v2/news")) {
			boolean news = path.equals("/v2/news");
			List<Object> data = new ArrayList<Object>();
			for (Map<String, Object> m : pageOf(rows(news ? "news.json" : "announcements.json"), r)) {
				String url = PAGES + (news ? "/news?id=" : "/notice?id=") + m.get("id");
				data.add(news ? obj("title", m.get("title"), "contenturl", url, "id", m.get("id"))
						: obj("title", m.get("title"), "url", url, "created_at", m.get("created_at")));
			}
			return ok("data", data);
		}
		if (path.equals("/v2/faq")) return ok("content", rows("faq.json"));
		if (path.equals("/v2/purchases/latest") || path.equals("/v2/orders/latest")) {
			List<Object> data = new ArrayList<Object>();
			for (int k = orders.size() - 1; k >= 0; k--) {
				Order o = orders.get(k);
				if (o.account == acc) {
					data.add(obj("serial", o.serial, "amount", o.amount, "status", o.paid ? "success" : "unpaid",
							path.startsWith("/v2/purchases") ? "cost" : "total", o.amount));
				}
			}
			return ok("data", pageOf(data, r));
		}
		if (path.equals("/v2/orders/verify")) {
			Order o = order(r.get("serial"));
			return o == null ? fail("invalid_serial", "订单不存在") : ok("status", o.paid ? "success" : "unpaid");
		}
		return null;
	}

	/** api.paysdk.example: accounts, phones, captchas and login passwords; null for unknown paths. */
	private static Reply users(Req r) {
		String path = r.path, mobile = r.get("mobile"), name = r.get("username"), password = r.get("password");
		Account acc = accounts.byNameOrMobile(r.get("account"));
		boolean captchaOk = accounts.captchaOk(mobile, r.get("captcha"));
		if (path.equals("/v2/users")) {
			if (name.trim().isEmpty() || password.isEmpty()) return fail("invalid_request", "用户名和密码不能为空");
			if (accounts.get(name) != null) return fail("username", "用户名已存在");
			return ok("id", accounts.add(name, password, false).id);
		}
		if (path.equals("/v3/users/guest")) {
			do {
				name = "sg" + Accounts.random("0123456789", 8);
			} while (accounts.get(name) != null);
			Account a = accounts.add(name, Accounts.random(Accounts.LETTERS, 6 + Accounts.RANDOM.nextInt(3)), true);
			return ok("id", a.id, "username", a.name, "password", a.password);
		}
		if (path.equals("/v2/captcha_codes")) {
			boolean bound = accounts.byMobile(mobile) != null || accounts.get(mobile) != null;
			if (!mobile.matches("1\\d{10}")) return fail("mobile", "手机号格式错误");
			if (r.get("is_verified").equals("true") && accounts.byMobile(mobile) == null) return fail("mobile", "该手机号未绑定账号");
			if (r.get("is_verified").equals("false") && r.get("type").matches("xmwSregister|xmwSBind") && bound) {
				return fail("mobile", "该手机号已被绑定");
			}
			return ok("captcha", accounts.issueCaptcha(mobile));
		}
		if (path.equals("/v2/captcha_codes/verify")) return captchaOk ? ok("status", "success") : fail("captcha", WRONG_CAPTCHA);
		if (path.equals("/v2/users/mobile/register")) {
			if (!captchaOk) return fail("captcha", WRONG_CAPTCHA);
			if (accounts.byMobile(mobile) != null || accounts.get(mobile) != null) return fail("mobile", "该手机号已被绑定");
			if (password.isEmpty()) return fail("password", "密码不能为空");
			accounts.spendCaptcha(mobile);
			Account a = accounts.add(mobile, password, false);
			a.mobile = mobile;
			return ok("id", a.id, "username", a.name, "password", a.password);
		}
		if (path.equals("/v2/users/account/reset")) {
			Account a = accounts.byMobile(mobile);
			if (!captchaOk) return fail("captcha", WRONG_CAPTCHA);
			if (a == null) return fail("mobile", "该手机号未绑定账号");
			if (!name.isEmpty() && !name.equals(a.name)) return fail("username", "用户名与手机号不匹配");
			if (password.isEmpty()) return fail("password", "密码不能为空");
			accounts.spendCaptcha(mobile);
			a.password = password;
			return ok("username", a.name);
		}
		if (path.equals("/v2/users/mobile/confirm")) {
			Account holder = accounts.byMobile(mobile);
			if (acc == null) return fail("invalid_account", "账号不存在");
			if (!captchaOk) return fail("captcha", WRONG_CAPTCHA);
			if (holder != null && holder != acc) return fail("mobile", "该手机号已被绑定");
			accounts.spendCaptcha(mobile);
			acc.mobile = mobile;
			return ok("mobile", mobile);
		}
		if (path.equals("/v2/users/mobile/remove")) {
			Account a = accounts.byMobile(mobile);
			if (!captchaOk) return fail("captcha", WRONG_CAPTCHA);
			if (a == null) return fail("mobile", "该手机号未绑定账号");
			accounts.spendCaptcha(mobile);
			a.mobile = "";
			released.put(mobile, a);
			return ok();
		}
		if (path.equals("/v2/users/mobile/change")) {
			String old = r.get("old_mobile"), nu = r.get("new_mobile");
			Account a = released.get(old), named = accounts.get(nu);
			if (a == null) return fail("old_mobile", "请先验证原手机号");
			if (!accounts.captchaOk(nu, r.get("captcha"))) return fail("captcha", WRONG_CAPTCHA);
			if (accounts.byMobile(nu) != null || (named != null && named != a)) return fail("mobile", "该手机号已被绑定");
			accounts.spendCaptcha(nu);
			released.remove(old);
			a.mobile = nu;
			if (a.name.equals(old)) {
				accounts.rename(a, nu); // an account named by its phone follows the phone
			}
			return ok();
		}
		if (path.equals("/v2/users/password")) {
			if (acc == null) return fail("invalid_account", "账号不存在");
			if (!acc.password.equals(password)) return fail("login_password", "原密码错误");
			if (r.get("reset").isEmpty()) return fail("password", "新密码不能为空");
			acc.password = r.get("reset");
			return ok("id", acc.id);
		}
		if (path.equals("/v2/users/transfer")) {
			if (acc == null || !acc.guest) return send(400, obj("error_description", acc == null ? "账号不存在" : "该账号已是正式账号"));
			if (accounts.get(name) != null) return send(400, obj("is_guest", "1", "error_description", "用户名已存在"));
			if (name.trim().isEmpty() || password.isEmpty()) return send(400, obj("is_guest", "1", "error_description", "用户名和密码不能为空"));
			accounts.rename(acc, name);
			acc.password = password;
			acc.guest = false;
			return ok("is_guest", "0");
		}
		if (path.equals("/v2/users/home")) {
			if (acc == null) return fail("invalid_account", "账号不存在");
			return ok("id", acc.id, "is_guest", acc.guest ? "1" : "0", "is_valid_mobile", acc.mobile.isEmpty() ? "0" : "1",
					"avatar", FILES + "avatar.png", "nickname", "", "coin", "0", "mobile", acc.mobile);
		}
		return null;
	}

	// ---- hot update ----

	private static int servedVersion() throws IOException {
		return servedVersion != null ? servedVersion : fileVersion();
	}

	private static int fileVersion() throws IOException {
		return Integer.parseInt(new String(file("hotupdate/assets/versioncode.txt"), StandardCharsets.UTF_8).trim());
	}

	/** The zip of the hotupdate folder (top-level assets/), with the served version in versioncode.txt. */
	private static byte[] zip() throws IOException {
		int v = servedVersion();
		if (zip == null || zipVersion != v) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ZipOutputStream zos = new ZipOutputStream(bos);
			addToZip(zos, new File(dir(), "hotupdate"), "", v != fileVersion() ? String.valueOf(v) : null);
			zos.close();
			zip = bos.toByteArray();
			zipVersion = v;
		}
		return zip;
	}

	private static void addToZip(ZipOutputStream zos, File folder, String prefix, String version) throws IOException {
		File[] files = folder.listFiles();
		if (files == null) {
			throw new IOException("no folder " + folder);
		}
		Arrays.sort(files);
		for (File f : files) {
			String name = prefix + f.getName() + (f.isDirectory() ? "/" : "");
			zos.putNextEntry(new ZipEntry(name));
			if (f.isDirectory()) {
				zos.closeEntry();
				addToZip(zos, f, name, version);
				continue;
			}
			boolean versionFile = name.equals("assets/versioncode.txt") && version != null;
			zos.write(versionFile ? version.getBytes(StandardCharsets.UTF_8) : Files.readAllBytes(f.toPath()));
			zos.closeEntry();
		}
	}

	private static String sizeText(int bytes) {
		return bytes < 1024 * 1024 ? Math.max(1, (bytes + 1023) / 1024) + "KB" : String.format("%.1fMB", bytes / 1048576.0);
	}
}
