/*
 * Answers the app's shop endpoints from in-memory state on fixed local ports. handle merges query
 * and form parameters into one map with lower-cased keys, serves images and the about page itself,
 * and sends every other request, chosen by its last path segment, to answer, which routes it to a
 * handler per area under the server's lock. Records are tied to an account by accountId and take
 * their ids from the single nextId counter. Cart, order, favourite, address and account calls must
 * carry the md5Value token that login returns.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the shop's backend (the real one cannot be had): one in-memory store over the
 * seed catalogue in stubs/catalog.json, answering every endpoint the app calls on every host
 * name (http on 127.0.0.1:80, https on :443). Images are generated placeholders. The SMS codes
 * and captcha texts it issues are printed on its console and can be read with {@link #smsCode}
 * and {@link #captcha}; {@link #ship} marks an order shipped, as the shop's staff would.
 * Extra endpoints for the app's missing classes: focus_list.jsp answers
 * {focuslist:[{cover, androidUrl}]}; loginAjax.jsp takes cellphone and password and answers
 * {result, msg, md5Value, info:{accountName, ...}}.
 */
public class ShopServer implements HttpHandler {
	private static ShopServer instance;
	private static final int PAGE = 12;

	private final List<JSONObject> products = new ArrayList<JSONObject>();
	private final JSONArray brands;
	private final JSONArray focus;
	private final JSONArray keywords;
	private final JSONArray regions;
	private final Map<String, JSONObject> accounts = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
	private final List<JSONObject> carts = new ArrayList<JSONObject>();
	private final List<JSONObject> orders = new ArrayList<JSONObject>();
	private final List<JSONObject> favors = new ArrayList<JSONObject>();
	private final List<JSONObject> addresses = new ArrayList<JSONObject>();
	private final Map<String, Set<String>> searchRecords = new HashMap<String, Set<String>>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private String captcha = "";
	private int nextId = 1;
	private final Random random = new Random();
	/** While set, every request is dropped unanswered, as on a broken network; for a test. */
	public volatile boolean down;

	/** Starts the server once per JVM and returns it. */
	public static synchronized ShopServer start() throws Exception {
		if (instance == null) {
			ShopServer server = new ShopServer();
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			http.createContext("/", server);
			http.start();
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
			char[] password = "stubpass".toCharArray();
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			// The keystore path comes from the stubs.keystore system property, and the store and
			// its key share this one password.
			keyStore.load(new FileInputStream(System.getProperty("stubs.keystore")), password);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore, password);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", server);
			https.start();
			instance = server;
		}
		return instance;
	}

	private ShopServer() throws Exception {
		InputStream in = ShopServer.class.getResourceAsStream("/stubs/catalog.json");
		JSONObject seed = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
		JSONArray array = seed.getJSONArray("products");
		for (int i = 0; i < array.length(); i++) {
			products.add(array.getJSONObject(i));
		}
		brands = seed.getJSONArray("brands");
		focus = seed.getJSONArray("focus");
		keywords = seed.getJSONArray("keywords");
		regions = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/assets/address.txt")),
				StandardCharsets.UTF_8)).getJSONArray("regions");
		JSONArray seedAccounts = seed.getJSONArray("accounts");
		for (int i = 0; i < seedAccounts.length(); i++) {
			JSONObject a = seedAccounts.getJSONObject(i);
			addAccount(a.getString("cellphone"), a.getString("password")).put("nickname", a.getString("nickname"));
		}
	}

	// ---- calls for a test or a tester, never made by the app ----

	/** The SMS code last issued to this mobile number, or null. */
	public synchronized String smsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	/** The text of the captcha last issued. */
	public synchronized String captcha() {
		return captcha;
	}

	/** Ships an order as the shop's staff would: status 3 with an express company and number. */
	public synchronized void ship(int orderId, String expressName, String code) throws JSONException {
		JSONObject order = find(orders, "orderId", orderId);
		order.put("status", 3);
		order.put("express", new JSONObject().put("expressId", nextId++).put("name", expressName).put("code", code));
	}

	/** Opens an account, as registering through the app would. */
	public synchronized void account(String mobile, String password) throws Exception {
		addAccount(mobile, password);
	}

	/** A copy of the store's state for one of: carts, orders, favors, addresses. */
	public synchronized List<JSONObject> records(String kind) {
		Map<String, List<JSONObject>> all = new HashMap<String, List<JSONObject>>();
		all.put("carts", carts);
		all.put("orders", orders);
		all.put("favors", favors);
		all.put("addresses", addresses);
		return new ArrayList<JSONObject>(all.get(kind));
	}

	// ---- HTTP ----

	@Override
	public void handle(HttpExchange exchange) {
		try {
			// Returning here sends no status line, and the finally block still closes the
			// exchange, so the client sees the connection end with no response.
			if (down) {
				return;
			}
			String path = exchange.getRequestURI().getPath();
			Map<String, String> p = new HashMap<String, String>();
			parse(exchange.getRequestURI().getRawQuery(), p);
			// Query and body are parsed into one map, with the body second, so a body parameter
			// replaces a query parameter of the same name.
			parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), p);
			byte[] body;
			String type = "application/json; charset=utf-8";
			if (path.startsWith("/img/") || path.endsWith("/captcha.jsp")) {
				// Each captcha.jsp request issues new text, but the picture comes from the fixed
				// path /img/captcha.png and has no text drawn on it. The code can only be read
				// from the console or from captcha().
				body = image(path.endsWith("/captcha.jsp") ? newCaptcha() : path);
				type = "image/png";
			} else if (path.endsWith("/about.jsp")) {
				body = "<html><body><h1>关于我们</h1><p>办公用品商城</p></body></html>".getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=utf-8";
			} else {
				JSONObject answer;
				synchronized (this) {
					// Only the text after the last slash picks the endpoint, so any host or folder
					// prefix reaches the same handler. The lock serializes requests against each
					// other and against the synchronized test calls.
					answer = answer(path.substring(path.lastIndexOf('/') + 1), p);
				}
				body = answer.toString().getBytes(StandardCharsets.UTF_8);
			}
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			exchange.close();
		}
	}

	private static void parse(String text, Map<String, String> params) throws Exception {
		if (text == null) {
			return;
		}
		// Any '?' becomes '&' so that every pair splits the same way. A pair with no '=' or with
		// an empty name is dropped.
		for (String pair : text.replace("?", "&").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq).toLowerCase(),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private JSONObject answer(String page, Map<String, String> p) throws Exception {
		JSONObject account = sessions.get(str(p, "md5value"));
		if (page.equals("promotion_list.jsp")) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject product : products) {
				if (product.getBoolean("promote")) {
					list.add(product);
				}
			}
			return paged(p, "promotionlist", summaries(list));
		} else if (page.equals("list.jsp")) {
			return productList(p);
		} else if (page.equals("product_info.jsp")) {
			return productInfo(p, account);
		} else if (page.equals("focus_list.jsp")) {
			return new JSONObject().put("focuslist", focus);
		} else if (page.equals("brand_list.jsp")) {
			return brandList(str(p, "categoryid"));
		} else if (page.equals("search_keyword.jsp")) {
			JSONArray words = new JSONArray();
			for (int i = 0; i < keywords.length() && i < num(p, "size", 9); i++) {
				words.put(keywords.get(i));
			}
			return new JSONObject().put("total", words.length()).put("keywords", words);
		} else if (page.equals("searchrecord.jsp")) {
			JSONArray list = new JSONArray();
			Set<String> records = searchRecords.get(str(p, "deviceno"));
			for (String keyword : records == null ? new LinkedHashSet<String>() : records) {
				list.put(new JSONObject().put("keyword", keyword));
			}
			return new JSONObject().put("searchRecordlist", list);
		} else if (page.equals("del_searchrecord.jsp")) {
			return status(searchRecords.remove(str(p, "deviceno")) != null, "清除成功");
		} else if (page.contains("Ajax") || page.endsWith("Cookie.jsp") || page.equals("logout.jsp")) {
			return passport(page, p);
		} else if (account == null) {
			// Without a valid token, every remaining endpoint gets status 0 with empty carts and
			// orders arrays and the requested page number.
			return new JSONObject().put("status", 0).put("msg", "请先登录").put("pageNo", num(p, "pageno", 1))
					.put("carts", new JSONArray()).put("orders", new JSONArray());
		} else if (page.endsWith("_cart.jsp") || page.equals("cart_list.jsp")) {
			return cart(page, p, account);
		} else if (page.endsWith("order.jsp") || page.startsWith("order_") || page.startsWith("modify_order")
				|| page.equals("check_order.jsp")) {
			return order(page, p, account);
		} else if (page.contains("favor")) {
			return favor(page, p, account);
		} else if (page.contains("address")) {
			return address(page, p, account);
		} else if (page.equals("account.jsp")) {
			return new JSONObject().put("accountInfo", new JSONObject()
					.put("accountName", account.getString("accountName"))
					.put("picUrl", "http://www.shop.example/img/head" + account.getInt("accountId") + ".png"));
		}
		return status(false, "未知接口");
	}

	// ---- catalogue ----

	private JSONObject productList(Map<String, String> p) throws Exception {
		String keyword = str(p, "keyword");
		if (!keyword.isEmpty() && !str(p, "deviceno").isEmpty()) {
			if (!searchRecords.containsKey(str(p, "deviceno"))) {
				searchRecords.put(str(p, "deviceno"), new LinkedHashSet<String>());
			}
			searchRecords.get(str(p, "deviceno")).add(keyword);
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject product : products) {
			BigDecimal price = new BigDecimal(product.getString("sellPrice"));
			if (product.getString("name").contains(keyword)
					&& matches(p, "categoryid", product.getInt("categoryId"))
					&& matches(p, "brandid", product.getInt("brandId"))
					&& (str(p, "status").isEmpty() || product.getInt("status") == num(p, "status", 0))
					&& (str(p, "pricefrom").isEmpty() || price.compareTo(new BigDecimal(str(p, "pricefrom"))) >= 0)
					&& (str(p, "priceto").isEmpty() || price.compareTo(new BigDecimal(str(p, "priceto"))) <= 0)) {
				list.add(product);
			}
		}
		final int sortType = num(p, "sorttype", 1);
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				try {
					switch (sortType) {
					case 2:
						return b.getInt("sales") - a.getInt("sales");
					case 3:
						return new BigDecimal(a.getString("sellPrice")).compareTo(new BigDecimal(b.getString("sellPrice")));
					case 4:
						return new BigDecimal(b.getString("sellPrice")).compareTo(new BigDecimal(a.getString("sellPrice")));
					case 5:
						return b.getString("createDate").compareTo(a.getString("createDate"));
					default:
						return a.getInt("productId") - b.getInt("productId");
					}
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		});
		return paged(p, "products", summaries(list));
	}

	private boolean matches(Map<String, String> p, String key, int value) {
		return str(p, key).isEmpty() || num(p, key, 0) == value;
	}

	private JSONObject productInfo(Map<String, String> p, JSONObject account) throws Exception {
		JSONObject product = findProduct(num(p, "productid", 0));
		if (product == null) {
			return status(false, "商品不存在");
		}
		JSONObject info = new JSONObject(product.toString());
		for (int i = 0; i < brands.length(); i++) {
			if (brands.getJSONObject(i).getInt("brandId") == product.getInt("brandId")) {
				info.put("brandName", brands.getJSONObject(i).getString("name"));
			}
		}
		JSONObject favor = account == null ? null : findFavor(account, product.getInt("productId"));
		info.put("favorId", favor == null ? "" : String.valueOf(favor.getInt("favorId")));
		JSONArray images = new JSONArray();
		for (int i = 1; i <= 3; i++) {
			images.put(new JSONObject().put("medium", img("p" + product.getInt("productId") + "_" + i)));
		}
		return info.put("image", images).put("cover", img("p" + product.getInt("productId")));
	}

	private JSONObject brandList(String categoryId) throws Exception {
		JSONArray list = new JSONArray();
		for (int i = 0; i < brands.length(); i++) {
			JSONObject brand = brands.getJSONObject(i);
			for (JSONObject product : products) {
				if (product.getInt("brandId") == brand.getInt("brandId")
						&& (categoryId.isEmpty() || String.valueOf(product.getInt("categoryId")).equals(categoryId))) {
					list.put(brand);
					break;
				}
			}
		}
		return new JSONObject().put("brandlist", list);
	}

	private JSONArray summaries(List<JSONObject> list) throws Exception {
		JSONArray array = new JSONArray();
		for (JSONObject product : list) {
			array.put(summary(product));
		}
		return array;
	}

	private JSONObject summary(JSONObject product) throws Exception {
		return new JSONObject().put("productId", product.getInt("productId")).put("name", product.getString("name"))
				.put("sellPrice", product.getString("sellPrice")).put("marketPrice", product.getString("marketPrice"))
				.put("cover", img("p" + product.getInt("productId")));
	}

	private JSONObject paged(Map<String, String> p, String key, JSONArray all) throws Exception {
		int pageNo = Math.max(num(p, "pageno", 1), 1);
		int size = num(p, "pagesize", PAGE);
		JSONArray page = new JSONArray();
		// Items are taken from index (pageNo-1)*size up to pageNo*size. For example, pageNo 2 with
		// the default size 12 gives items 12 to 23. A pagesize of 0 gives an empty page.
		for (int i = (pageNo - 1) * size; i < all.length() && i < pageNo * size; i++) {
			page.put(all.get(i));
		}
		return new JSONObject().put("pageNo", pageNo).put(key, page);
	}

	// ---- accounts ----

	private JSONObject passport(String page, Map<String, String> p) throws Exception {
		if (page.equals("loginAjax.jsp")) {
			JSONObject account = accounts.get(str(p, "cellphone"));
			if (account == null || !account.getString("password").equals(str(p, "password"))) {
				return result(false, "手机号或密码错误");
			}
			// The token is a random UUID with its dashes removed, 32 hex digits, unrelated to the
			// account's data.
			String token = UUID.randomUUID().toString().replace("-", "");
			sessions.put(token, account);
			return result(true, "登录成功").put("md5Value", token).put("info", info(account));
		} else if (page.equals("recognizeCookie.jsp")) {
			JSONObject account = sessions.get(str(p, "md5value"));
			return account == null ? result(false, "登录已失效") : result(true, "").put("info", info(account));
		} else if (page.equals("logout.jsp")) {
			return result(true, "退出成功");
		} else if (page.equals("smsAjaxForRegister.jsp")) {
			if (captcha.isEmpty() || !captcha.equalsIgnoreCase(str(p, "captcha"))) {
				return result(false, "图片验证码错误");
			}
			// Codes run from 100000 to 999999, always six digits, and one mobile number keeps only
			// its latest code.
			String code = String.valueOf(100000 + random.nextInt(900000));
			smsCodes.put(str(p, "mobile"), code);
			System.out.println("[stub SMS] " + str(p, "mobile") + " code " + code);
			return result(true, "验证码已发送");
		}
		String mobile = str(p, page.equals("registerAjax.jsp") ? "cellphone" : "mobile");
		String code = str(p, page.equals("registerAjax.jsp") ? "mobilecode" : "code");
		boolean codeOk = !code.isEmpty() && code.equals(smsCodes.get(mobile));
		if (page.equals("registerAjax.jsp")) {
			if (!codeOk) {
				return result(false, "短信验证码错误");
			} else if (accounts.containsKey(mobile)) {
				return result(false, "该手机号已注册");
			}
			smsCodes.remove(mobile);
			addAccount(mobile, str(p, "password"));
			return result(true, "注册成功");
		}
		// changePwdAjax.jsp answers with "status"
		boolean ok = codeOk && accounts.containsKey(mobile) && str(p, "pwd").equals(str(p, "newpwd"))
				&& !str(p, "pwd").isEmpty();
		if (ok) {
			smsCodes.remove(mobile);
			accounts.get(mobile).put("password", str(p, "pwd"));
		}
		return status(ok, ok ? "密码修改成功" : "验证码错误或密码不一致");
	}

	private JSONObject addAccount(String mobile, String password) throws Exception {
		JSONObject account = new JSONObject().put("accountId", nextId++).put("cellphone", mobile)
				.put("password", password).put("accountName", mobile).put("nickname", mobile);
		accounts.put(mobile, account);
		return account;
	}

	private JSONObject info(JSONObject account) throws Exception {
		return new JSONObject().put("accountName", account.getString("accountName"))
				.put("accountId", account.getInt("accountId")).put("nickname", account.getString("nickname"))
				.put("cellphone", account.getString("cellphone")).put("email", "").put("status", 1);
	}

	private String newCaptcha() {
		// Captcha texts are four digits, from 1000 to 9999. Only one is held, and it is shared by
		// every client.
		captcha = String.valueOf(1000 + random.nextInt(9000));
		System.out.println("[stub captcha] " + captcha);
		return "/img/captcha.png";
	}

	// ---- cart ----

	private JSONObject cart(String page, Map<String, String> p, JSONObject account) throws Exception {
		int accountId = account.getInt("accountId");
		if (page.equals("cart_list.jsp")) {
			JSONArray all = new JSONArray();
			for (JSONObject line : owned(carts, accountId)) {
				all.put(cartLine(line));
			}
			return paged(p, "carts", all);
		} else if (page.equals("add_cart.jsp")) {
			JSONObject product = findProduct(num(p, "productid", 0));
			int quantity = num(p, "quantity", 1);
			if (product == null || quantity < 1) {
				return status(false, "加入失败");
			}
			// An options string made only of zeros and colons becomes empty, so "0:0:0" and no
			// options add to the same cart line.
			String options = str(p, "options").replaceAll("^[0:]*$", "");
			for (JSONObject line : owned(carts, accountId)) {
				if (line.getInt("productId") == product.getInt("productId")
						&& line.getString("options").equals(options)) {
					line.put("quantity", line.getInt("quantity") + quantity);
					return status(true, "加入成功");
				}
			}
			carts.add(new JSONObject().put("cartId", nextId++).put("accountId", accountId)
					.put("productId", product.getInt("productId")).put("quantity", quantity).put("options", options));
			return status(true, "加入成功");
		}
		JSONObject line = find(owned(carts, accountId), "cartId", num(p, "cartid", 0));
		if (line == null) {
			return status(false, "购物车中没有该商品");
		} else if (page.equals("plus_cart.jsp")) {
			line.put("quantity", line.getInt("quantity") + 1);
		} else if (page.equals("minus_cart.jsp")) {
			if (line.getInt("quantity") <= 1) {
				return status(false, "数量不能小于1");
			}
			line.put("quantity", line.getInt("quantity") - 1);
		} else {
			carts.remove(line);
		}
		return status(true, "操作成功");
	}

	private JSONObject cartLine(JSONObject line) throws Exception {
		JSONObject product = findProduct(line.getInt("productId"));
		return summary(product).put("cartId", line.getInt("cartId")).put("quantity", line.getInt("quantity"))
				.put("options", optionNames(product, line.getString("options")));
	}

	/** "101:203:0:0:0:0" becomes "大号 红色". */
	private String optionNames(JSONObject product, String ids) throws Exception {
		StringBuilder names = new StringBuilder();
		JSONArray groups = product.getJSONArray("options");
		for (String id : ids.split(":")) {
			for (int i = 0; i < groups.length(); i++) {
				JSONArray options = groups.getJSONObject(i).getJSONArray("option");
				for (int j = 0; j < options.length(); j++) {
					if (String.valueOf(options.getJSONObject(j).getInt("productOptionId")).equals(id)) {
						names.append(names.length() == 0 ? "" : " ").append(options.getJSONObject(j).getString("name"));
					}
				}
			}
		}
		return names.toString();
	}

	// ---- orders ----

	private JSONObject order(String page, Map<String, String> p, JSONObject account) throws Exception {
		int accountId = account.getInt("accountId");
		if (page.equals("check_order.jsp") || page.equals("add_order.jsp")) {
			List<JSONObject> lines = new ArrayList<JSONObject>();
			BigDecimal productFee = BigDecimal.ZERO;
			JSONArray items = new JSONArray();
			for (String id : str(p, "cartid").split(";")) {
				JSONObject line = find(owned(carts, accountId), "cartId", id);
				if (line != null) {
					JSONObject item = cartLine(line);
					lines.add(line);
					items.put(item);
					productFee = productFee.add(new BigDecimal(item.getString("sellPrice")).multiply(new BigDecimal(item.getInt("quantity"))));
				}
			}
			// Orders of 99.00 or more ship free, and others pay 10. For example, one line of 45.00
			// × 2 gives productFee 90.00, expressFee 10.00 and totalFee 100.00.
			BigDecimal expressFee = productFee.compareTo(new BigDecimal(99)) >= 0 ? BigDecimal.ZERO : BigDecimal.TEN;
			String totalFee = productFee.add(expressFee).setScale(2).toPlainString();
			if (page.equals("check_order.jsp")) {
				return new JSONObject().put("expressFee", expressFee.setScale(2).toPlainString())
						.put("productFee", productFee.setScale(2).toPlainString()).put("totalFee", totalFee)
						.put("addressinfo", addressInfo(accountId)).put("products", items);
			}
			JSONObject address = find(owned(addresses, accountId), "addressId", num(p, "addressid", 0));
			if (lines.isEmpty() || address == null) {
				return status(false, "下单失败");
			}
			carts.removeAll(lines);
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				item.put("itemFee", item.getString("sellPrice")).put("itemQuantity", item.getInt("quantity"));
			}
			int orderId = nextId++;
			String orderNo = new SimpleDateFormat("yyyyMMdd").format(new Date()) + orderId;
			orders.add(0, new JSONObject().put("orderId", orderId).put("orderNo", orderNo).put("accountId", accountId)
					.put("payType", 0).put("status", 5).put("totalFee", totalFee)
					.put("productFee", productFee.setScale(2).toPlainString()).put("expressFee", expressFee.setScale(2).toPlainString())
					.put("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
					.put("addressId", address.getInt("addressId")).put("remark", str(p, "remark")).put("title", str(p, "title"))
					.put("products", items).put("express", new JSONObject().put("expressId", -1).put("name", "").put("code", "")));
			return status(true, "下单成功").put("orderNo", orderNo).put("orderId", String.valueOf(orderId)).put("totalFee", totalFee);
		} else if (page.equals("myorder.jsp")) {
			JSONArray list = new JSONArray();
			for (JSONObject order : owned(orders, accountId)) {
				if (str(p, "status").isEmpty() || order.getInt("status") == num(p, "status", 0)) {
					list.put(order);
				}
			}
			return paged(p, "orders", list);
		}
		JSONObject order = page.equals("pay_order.jsp") ? find(owned(orders, accountId), "orderNo", str(p, "orderno"))
				: find(owned(orders, accountId), "orderId", num(p, "orderid", 0));
		if (order == null) {
			return status(false, "订单不存在");
		} else if (page.equals("order_info.jsp")) {
			return new JSONObject().put("order", order).put("express", order.get("express")).put("products", order.get("products"));
		} else if (page.equals("modify_order_status.jsp")) {
			boolean ok = order.getInt("status") == 3 && num(p, "status", 0) == 4;
			if (ok) {
				order.put("status", 4);
			}
			return status(ok, ok ? "操作成功" : "订单状态不允许此操作");
		}
		// pay_order.jsp and payorder.jsp record the pay type; offline types wait for confirmation
		int payType = num(p, "paytype", 0);
		// Status 5 is the unpaid state set at order time. A pay type can only be recorded once,
		// while the order is still unpaid.
		if (payType < 1 || payType > 4 || order.getInt("status") != 5) {
			return status(false, "下单失败");
		}
		order.put("payType", payType);
		if (page.equals("payorder.jsp") && (payType == 1 || payType == 4)) {
			order.put("status", 1);
		}
		return status(true, "下单成功");
	}

	// ---- favourites ----

	private JSONObject favor(String page, Map<String, String> p, JSONObject account) throws Exception {
		int accountId = account.getInt("accountId");
		if (page.equals("collect_favor.jsp")) {
			JSONObject product = findProduct(num(p, "productid", 0));
			if (product == null) {
				return status(false, "收藏失败");
			}
			JSONObject favor = findFavor(account, product.getInt("productId"));
			if (favor == null) {
				favor = new JSONObject().put("favorId", nextId++).put("accountId", accountId)
						.put("productId", product.getInt("productId")).put("price", str(p, "price"));
				favors.add(favor);
			}
			return status(true, "收藏成功").put("favorId", String.valueOf(favor.getInt("favorId")));
		} else if (page.equals("uncollect_favor.jsp")) {
			JSONObject favor = find(owned(favors, accountId), "favorId", num(p, "favorid", 0));
			boolean ok = favor != null;
			if (ok) {
				favors.remove(favor);
			}
			return status(ok, ok ? "取消成功" : "取消失败");
		}
		JSONArray list = new JSONArray();
		for (JSONObject favor : owned(favors, accountId)) {
			list.put(new JSONObject().put("favorId", favor.getInt("favorId"))
					.put("product", summary(findProduct(favor.getInt("productId")))));
		}
		return status(true, "").put("favorlist", list);
	}

	private JSONObject findFavor(JSONObject account, int productId) throws Exception {
		for (JSONObject favor : owned(favors, account.getInt("accountId"))) {
			if (favor.getInt("productId") == productId) {
				return favor;
			}
		}
		return null;
	}

	// ---- addresses ----

	private JSONObject address(String page, Map<String, String> p, JSONObject account) throws Exception {
		int accountId = account.getInt("accountId");
		if (page.equals("myaddress.jsp")) {
			JSONArray list = new JSONArray();
			for (JSONObject address : owned(addresses, accountId)) {
				list.put(addressView(address, ""));
			}
			return status(true, "").put("addresslist", list);
		} else if (page.equals("add_address.jsp")) {
			if (!validRegion(p)) {
				return status(false, "请选择所在地区");
			}
			JSONObject address = new JSONObject().put("addressId", nextId++).put("accountId", accountId)
					.put("defaultAddress", owned(addresses, accountId).isEmpty() ? "1" : str(p, "defaultaddress"));
			addresses.add(fill(region(address, p), p));
			if (address.getString("defaultAddress").equals("1")) {
				makeDefault(address);
			}
			return status(true, "添加成功").put("addressId", address.getInt("addressId"));
		}
		JSONObject address = find(owned(addresses, accountId), "addressId", num(p, "addressid", 0));
		if (address == null) {
			return status(false, "地址不存在");
		} else if (page.equals("modify_address.jsp")) {
			if (!validRegion(p)) {
				return status(false, "请选择所在地区");
			}
			fill(region(address, p), p);
			return status(true, "修改成功");
		} else if (page.equals("del_address.jsp")) {
			addresses.remove(address);
			return status(true, "删除成功");
		}
		makeDefault(address);
		return status(true, "设置成功");
	}

	private JSONObject region(JSONObject address, Map<String, String> p) throws Exception {
		return address.put("provinceId", num(p, "provinceid", 0)).put("cityId", num(p, "cityid", 0))
				.put("areaId", num(p, "areaid", 0));
	}

	private JSONObject fill(JSONObject address, Map<String, String> p) throws Exception {
		return address.put("name", str(p, "name")).put("phone", str(p, "phone")).put("address", str(p, "address"));
	}

	private void makeDefault(JSONObject chosen) throws Exception {
		for (JSONObject address : owned(addresses, chosen.getInt("accountId"))) {
			address.put("defaultAddress", address == chosen ? "1" : "-1");
		}
	}

	/** The account's default address, else its first, else a placeholder with addressId 0. */
	private JSONObject addressInfo(int accountId) throws Exception {
		List<JSONObject> mine = owned(addresses, accountId);
		JSONObject found = mine.isEmpty() ? null : mine.get(0);
		for (JSONObject address : mine) {
			if (address.getString("defaultAddress").equals("1")) {
				found = address;
			}
		}
		if (found == null) {
			return new JSONObject().put("addressId", 0).put("provinceId", 0).put("provinceName", "").put("cityId", 0)
					.put("cityName", "").put("areaName", "").put("name", "").put("phone", "").put("address", "")
					.put("defaultAddress", "-1");
		}
		return addressView(found, "Name");
	}

	/** The address with its region names, under province/city/area plus the given suffix. */
	private JSONObject addressView(JSONObject address, String suffix) throws Exception {
		JSONObject view = new JSONObject(address.toString());
		String[] names = regionNames(address.getInt("provinceId"), address.getInt("cityId"), address.getInt("areaId"));
		return view.put("province" + suffix, names[0]).put("city" + suffix, names[1]).put("area" + suffix, names[2]);
	}

	private boolean validRegion(Map<String, String> p) throws Exception {
		return !regionNames(num(p, "provinceid", 0), num(p, "cityid", 0), num(p, "areaid", 0))[2].isEmpty();
	}

	private String[] regionNames(int provinceId, int cityId, int areaId) throws Exception {
		String[] names = { "", "", "" };
		for (int i = 0; i < regions.length(); i++) {
			JSONObject province = regions.getJSONObject(i);
			if (province.getInt("regionId") == provinceId) {
				names[0] = province.getString("name");
				JSONArray cities = province.getJSONArray("city");
				for (int j = 0; j < cities.length(); j++) {
					JSONObject city = cities.getJSONObject(j);
					if (city.getInt("regionId") == cityId) {
						names[1] = city.getString("name");
						JSONArray areas = city.getJSONArray("area");
						for (int k = 0; k < areas.length(); k++) {
							if (areas.getJSONObject(k).getInt("regionId") == areaId) {
								names[2] = areas.getJSONObject(k).getString("name");
							}
						}
					}
				}
			}
		}
		return names;
	}

	// ---- helpers ----

	/** The records of one account, in store order. */
	private static List<JSONObject> owned(List<JSONObject> records, int accountId) throws JSONException {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject record : records) {
			if (record.getInt("accountId") == accountId) {
				mine.add(record);
			}
		}
		return mine;
	}

	private JSONObject findProduct(int productId) throws Exception {
		return find(products, "productId", productId);
	}

	private static JSONObject find(List<JSONObject> list, String key, Object value) throws JSONException {
		for (JSONObject item : list) {
			if (String.valueOf(item.get(key)).equals(String.valueOf(value))) {
				return item;
			}
		}
		return null;
	}

	private static String str(Map<String, String> p, String key) {
		String value = p.get(key);
		return value == null || value.equals("null") ? "" : value.trim();
	}

	private static int num(Map<String, String> p, String key, int fallback) {
		try {
			return Integer.parseInt(str(p, key));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static JSONObject status(boolean ok, String msg) throws JSONException {
		return new JSONObject().put("status", ok ? 1 : 0).put("msg", msg);
	}

	private static JSONObject result(boolean ok, String msg) throws JSONException {
		return new JSONObject().put("result", ok ? 1 : 0).put("msg", msg);
	}

	private static String img(String name) {
		return "http://www.shop.example/img/" + name + ".png";
	}

	/** A plain placeholder: one colour, chosen by the path. */
	private static byte[] image(String path) throws Exception {
		BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		// OR-ing 0x808080 into the hash's low 7 bits per channel keeps each channel between 128
		// and 255, so every placeholder is a light colour that stays the same for the same path.
		int rgb = 0x808080 | (path.hashCode() & 0x7f7f7f);
		for (int x = 0; x < 120; x++) {
			for (int y = 0; y < 120; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}
}
