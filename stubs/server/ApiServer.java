// Replacement for the app's backend server (a stand-in): the app's backend API, on an in-memory H2 store.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {
	/** The names the client may select from; each is read through a database user that may read only it. */
	private static final List<String> VIEWS = List.of("tb_sales_status", "tb_favorite", "tb_record", "tb_product_detail",
			"tb_knowledge", "tb_knowledge_content", "tb_product", "tb_product_sort", "tb_company", "tb_knowledge_type");
	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static final Pattern ID = Pattern.compile("(?:s[ya]-)?(\\d{1,9})");
	private static final Pattern PICTURE = Pattern.compile("/knowledge/k(\\d{1,9})\\.png");
	/** Products and sorts a user sees: own live ones and the system ones not hidden; takes the user ID twice. */
	private static final String VIS_P = "P_IsDelete='N' AND (P_SalesID=? OR P_SalesID='' AND NOT EXISTS("
			+ "SELECT 1 FROM s_hidden WHERE H_SalesID=? AND H_Kind='P' AND H_ItemID=P_ID))";
	private static final String VIS_S = VIS_P.replace("P_", "PS_").replace("'P'", "'S'");
	private static final String SORTS = "SELECT s.*, CASE WHEN PS_SalesID='' THEN 'sy' ELSE 'sa' END AS PS_From, (SELECT COUNT(*)"
			+ " FROM s_product WHERE P_SortIDs LIKE CONCAT('%,', PS_ID, ',%') AND " + VIS_P + ") AS productNum FROM s_sort s WHERE ";

	private final HttpServer http;
	private final String url = "jdbc:h2:mem:api" + System.nanoTime();
	private final Connection db;
	private final Map<String, Connection> readers = new HashMap<>();
	private final Path dir;
	private final Random random = new Random();
	private long begin;

	private record Upload(String name, byte[] data) {
	}

	private static class Bad extends RuntimeException {
	}

	public static void main(String[] args) {
		ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("http://localhost:" + s.port());
	}

	public static ApiServer start(int port) {
		try {
			return new ApiServer(port);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private ApiServer(int port) throws Exception {
		db = DriverManager.getConnection(url + ";DATABASE_TO_UPPER=FALSE;MODE=MySQL", "sa", "");
		try (Statement st = db.createStatement()) {
			st.execute("RUNSCRIPT FROM 'classpath:/server/seed.sql' CHARSET 'UTF-8'");
			for (String v : VIEWS) {
				st.execute("CREATE USER r_" + v + " PASSWORD 'r'");
				st.execute("GRANT SELECT ON " + v + " TO r_" + v);
				readers.put(v, DriverManager.getConnection(url, "r_" + v, "r"));
			}
		}
		dir = Files.createTempDirectory("apiserver").toRealPath();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/app/", this::api);
		http.createContext("/", this::file);
		http.start();
		update("UPDATE tb_knowledge SET K_Photo=REPLACE(K_Photo, '${origin}', ?)", "http://localhost:" + port());
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public synchronized List<Map<String, String>> query(String sql, Object... args) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, Object> row : list(db, sql, args)) {
			Map<String, String> m = new LinkedHashMap<>();
			row.forEach((k, v) -> m.put(k, v == null ? null : v.toString()));
			out.add(m);
		}
		return out;
	}

	// ---- HTTP ----

	private synchronized void api(HttpExchange ex) throws IOException {
		begin = now();
		byte[] body = ex.getRequestBody().readAllBytes();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> f = new HashMap<>();
		List<Upload> files = new ArrayList<>();
		if (ct != null && ct.startsWith("multipart/")) {
			multipart(body, ct, f, files);
		} else {
			// The body is not URL-encoded: t up to the first &a=, a up to the first &p=, p up to the last &key=.
			String s = new String(body, UTF_8);
			int ia = s.indexOf("&a="), ip = s.indexOf("&p="), ik = s.lastIndexOf("&key=");
			if (s.startsWith("t=") && ia > 0 && ip > ia) {
				f.put("t", s.substring(2, ia));
				f.put("a", s.substring(ia + 3, ip));
				f.put("p", s.substring(ip + 3, ik > ip ? ik : s.length()));
			}
		}
		String reply;
		try {
			reply = dispatch(f.get("t") + "&" + f.get("a"), f.get("p"), files);
		} catch (Exception e) {
			e.printStackTrace();
			reply = envelope("action", -1);
		}
		send(ex, 200, "application/json; charset=UTF-8", reply.getBytes(UTF_8));
	}

	private void file(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] b = null;
		Matcher m = PICTURE.matcher(path);
		if (m.matches()) {
			if (!query("SELECT K_ID FROM tb_knowledge WHERE K_ID=?", Integer.parseInt(m.group(1))).isEmpty()) {
				BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
				Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(),
						Color.HSBtoRGB(Integer.parseInt(m.group(1)) * 0.13f, 0.5f, 0.9f));
				ByteArrayOutputStream o = new ByteArrayOutputStream();
				ImageIO.write(img, "png", o);
				b = o.toByteArray();
			}
		} else {
			Path p = dir.resolve(path.substring(1)).normalize();
			if (p.startsWith(dir) && Files.isRegularFile(p)) {
				b = Files.readAllBytes(p);
			}
		}
		String type = URLConnection.guessContentTypeFromName(path);
		if (b == null) {
			send(ex, 404, "text/plain", "Not Found".getBytes(UTF_8));
		} else {
			send(ex, 200, type == null ? "application/octet-stream" : type, b);
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}

	/** Text parts go to f, file parts to files. */
	private static void multipart(byte[] b, String ct, Map<String, String> f, List<Upload> files) {
		byte[] d = ("\r\n--" + ct.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(ISO_8859_1);
		int pos = indexOf(b, Arrays.copyOfRange(d, 2, d.length), 0);
		while (pos >= 0) {
			int start = pos + d.length - 2;
			if (start + 2 > b.length || b[start] == '-' && b[start + 1] == '-') {
				break;
			}
			int end = indexOf(b, d, start += 2), he = indexOf(b, "\r\n\r\n".getBytes(ISO_8859_1), start);
			if (end < 0 || he < 0 || he > end) {
				break;
			}
			String h = new String(b, start, he - start, UTF_8);
			Matcher name = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(h), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(h);
			byte[] data = Arrays.copyOfRange(b, he + 4, end);
			if (file.find()) {
				files.add(new Upload(file.group(1), data));
			} else if (name.find()) {
				f.put(name.group(1), new String(data, UTF_8));
			}
			pos = end + 2;
		}
	}

	private static int indexOf(byte[] a, byte[] k, int from) {
		outer: for (int i = from; i <= a.length - k.length; i++) {
			for (int j = 0; j < k.length; j++) {
				if (a[i + j] != k[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---- endpoints ----

	private String dispatch(String ta, String ptext, List<Upload> files) throws Exception {
		String type = ta.startsWith("actionSelect_") ? "actionSelect" : ta.equals("select_SelectAPI&select") ? "select" : "action";
		try {
			JsonElement pe = ptext == null ? null : JsonParser.parseString(ptext);
			if (pe == null || !pe.isJsonObject()) {
				throw new Bad();
			}
			JsonObject p = pe.getAsJsonObject();
			switch (ta) {
			case "select_SelectAPI&select":
				return select(p);
			case "select_SelectAPI&getRecord":
				return getRecord(p);
			case "actionSelect_SelectProduct&getProductList":
				return products(p);
			case "actionSelect_SelectProductSort&getProductSortList":
				return sorts(p);
			case "sales_SalesAccount&uploadPhoto":
				return uploadPhoto(p, files);
			}
			return ta.startsWith("sales_SalesAPI&") ? sales(ta.substring(15), p, files) : envelope("action", -1);
		} catch (Bad | com.google.gson.JsonParseException e) {
			return envelope(type, type.equals("select") ? 0 : -1);
		}
	}

	private String select(JsonObject p) {
		String table = str(p, "table"), sql = str(p, "sql");
		if (!VIEWS.contains(table) || !sql.matches("(?is)\\s*select\\s+\\*\\s+from\\s+" + table + "\\b.*")
				|| sql.toUpperCase().contains("INFORMATION_SCHEMA")) {
			return envelope("select", 0);
		}
		List<Map<String, Object>> rows;
		try {
			rows = list(readers.get(table), sql);
		} catch (RuntimeException e) {
			return envelope("select", 0);
		}
		parts(table, rows);
		return envelope("select", 1, item(str(p, "db"), table, rows));
	}

	private String getRecord(JsonObject p) {
		int sid = user(p);
		String ids = productIds(p);
		boolean fav = !list(db, "SELECT F_ID FROM tb_favorite WHERE F_SalesID=? AND F_ProductIDsStr=? AND F_IsDelete='N'", sid, ids).isEmpty();
		List<Map<String, Object>> rec = rows("tb_record",
				"R_SalesID=? AND R_ProdctIDsStr=? AND R_IsDelete='N' ORDER BY R_LastUpdateTime DESC, R_ID DESC", sid, ids);
		return envelope("action", 1, map("data", map("isFavorite", fav ? "1" : "0", "record", rec)));
	}

	private String products(JsonObject p) {
		String sid = asker(p), cond;
		List<Object> args = new ArrayList<>(List.of(sid, sid));
		if (p.has("name")) {
			cond = "LOCATE(?, P_Name) > 0";
			args.add(str(p, "name"));
		} else {
			cond = "P_CompanyID=?";
			args.add(num(p, "companyID"));
			String sort = p.has("sortIDStr") ? str(p, "sortIDStr") : "";
			if (!sort.isEmpty()) {
				cond += " AND P_SortIDs LIKE ?";
				args.add("%," + id(sort) + ",%");
			}
		}
		page(p, args);
		return envelope("actionSelect", 1, item("mbx_system", "tb_product", list(db, "SELECT * FROM s_product WHERE " + VIS_P + " AND "
				+ cond + " ORDER BY P_LastUpdateTime DESC, P_ID DESC LIMIT ?, ?", args.toArray())));
	}

	private String sorts(JsonObject p) {
		String sid = asker(p);
		List<Object> args = new ArrayList<>(List.of(sid, sid, sid, sid, num(p, "companyID")));
		page(p, args);
		return envelope("actionSelect", 1, item("mbx_system", "tb_product_sort", list(db, SORTS + VIS_S
				+ " AND PS_CompanyID=? ORDER BY PS_LastUpdateTime DESC, PS_ID DESC LIMIT ?, ?", args.toArray())));
	}

	private String sales(String a, JsonObject p, List<Upload> files) throws IOException {
		long now = now();
		switch (a) {
		case "register": {
			String account = str(p, "account"), password = str(p, "password");
			int company = p.has("companyID") ? num(p, "companyID") : 1;
			if (account.isEmpty() || password.isEmpty()) {
				throw new Bad();
			}
			if (!list(db, "SELECT S_ID FROM s_sales WHERE S_Account=?", account).isEmpty()) {
				return envelope("action", -10);
			}
			// the code sendVerifyCode kept for this mobile, within its 30 minutes
			if (one("SELECT VC_Mobile FROM s_code WHERE VC_Mobile=? AND VC_Code=? AND VC_Expire>=?", account, str(p, "code"), now) == null) {
				return envelope("action", -2);
			}
			int sid = next("s_sales", "S_ID", 1000);
			update("INSERT INTO s_sales VALUES(?, ?, ?, '', '', ?, ?, ?, ?)", sid, account, password, company,
					p.has("imei") ? str(p, "imei") : "", now, now);
			return done(sid, sid, account(sid));
		}
		case "login": {
			int r = -1;
			if (p.has("account") && p.has("password")) {
				Map<String, Object> u = one("SELECT S_ID, S_Password FROM s_sales WHERE S_Account=?", str(p, "account"));
				r = u == null ? -2 : !str(p, "password").equals(u.get("S_Password")) ? -3 : (Integer) u.get("S_ID");
			}
			return r > 0 ? envelope("action", map("salesID", r), account(r)) : envelope("action", map("salesID", r));
		}
		case "sendVerifyCode":
		case "sendForgetPassword": {
			String mobile = str(p, "mobile");
			if (mobile.isEmpty()) {
				throw new Bad();
			}
			if (a.equals("sendForgetPassword") && one("SELECT S_ID FROM s_sales WHERE S_Account=?", mobile) == null) {
				return envelope("action", -2);
			}
			update("MERGE INTO s_code KEY(VC_Mobile) VALUES(?, ?, ?)", mobile, String.format("%06d", random.nextInt(1000000)), now + 1800);
			return envelope("action", 1);
		}
		case "updatePassword":
		case "updateSalesInfo": {
			int sid = num(p, "salesID");
			Map<String, Object> u = one("SELECT S_Password FROM s_sales WHERE S_ID=?", sid);
			if (u == null) {
				return envelope("action", -2);
			}
			if (a.equals("updateSalesInfo")) {
				update("UPDATE s_sales SET S_Name=?, S_LastUpdateTime=? WHERE S_ID=?", str(p, "name"), now, sid);
			} else if (str(p, "password").equals(u.get("S_Password"))) {
				update("UPDATE s_sales SET S_Password=?, S_LastUpdateTime=? WHERE S_ID=?", str(p, "newPassword"), now, sid);
			} else {
				return envelope("action", -3);
			}
			return done(1, sid, account(sid));
		}
		case "imeiRegister":
		case "imeiUpdateCompanyID": {
			String imei = str(p, "imei");
			Integer company = a.equals("imeiRegister") ? null : num(p, "companyID");
			if (update("UPDATE s_device SET D_CompanyID=COALESCE(?, D_CompanyID), D_LastUpdateTime=? WHERE D_Imei=?", company, now, imei) == 0) {
				update("INSERT INTO s_device VALUES(?, ?, ?, ?)", imei, company, now, now);
			}
			return envelope("action", 1);
		}
		case "addProductSort": {
			int sid = user(p), company = num(p, "companyID"), id = next("s_sort", "PS_ID", 1);
			update("INSERT INTO s_sort VALUES(?, ?, ?, ?, 'N', ?, ?)", id, company, str(p, "name"), "" + sid, now, now);
			return done(id, sid, sortItem(sid, id));
		}
		case "delProductSort":
			return remove(user(p), "S", id(str(p, "sortID")));
		case "addProduct": {
			int sid = user(p), company = num(p, "companyID");
			String sortStr = str(p, "sortIDStr"), name = str(p, "name");
			int sort = id(sortStr), id = next("s_product", "P_ID", 1);
			JsonElement detail = p.get("detail");
			if (detail == null || !detail.isJsonObject()
					|| one("SELECT PS_ID FROM s_sort WHERE PS_ID=? AND PS_IsDelete='N' AND PS_SalesID IN ('', ?)", sort, "" + sid) == null) {
				throw new Bad();
			}
			update("INSERT INTO s_product VALUES(?, ?, ?, ?, ?, ?, ?, 'N', ?, ?)", id, name, company, "" + sid, "," + sort + ",", sortStr,
					p.has("city") ? str(p, "city") : "000000", now, now);
			update("INSERT INTO s_detail VALUES(?, ?, ?)", id, detail.toString(), now);
			return done(id, sid, productItem(id), item("mbx_system", "tb_product_detail", rows("tb_product_detail", "PD_ID=?", id)));
		}
		case "delProduct":
			return remove(user(p), "P", id(str(p, "productID")));
		case "addFavorite": {
			int sid = user(p);
			String ids = productIds(p), type = str(p, "type");
			Map<String, Object> f = one("SELECT F_ID FROM tb_favorite WHERE F_SalesID=? AND F_ProductIDsStr=? AND F_IsDelete='N'", sid, ids);
			int id = f != null ? (Integer) f.get("F_ID") : next("tb_favorite", "F_ID", 1);
			if (f == null) {
				update("INSERT INTO tb_favorite VALUES(?, ?, ?, ?, 'N', ?, ?)", id, sid, type, ids, now, now);
			}
			return done(id, sid, item("mbx_sales", "tb_favorite", rows("tb_favorite", "F_ID=?", id)));
		}
		case "delFavorite": {
			int sid = user(p), id = num(p, "favoriteID");
			if (update("UPDATE tb_favorite SET F_IsDelete='Y', F_LastUpdateTime=? WHERE F_ID=? AND F_SalesID=? AND F_IsDelete='N'", now, id, sid) == 0) {
				return envelope("action", 0);
			}
			return done(1, sid, item("mbx_sales", "tb_favorite", rows("tb_favorite", "F_ID=?", id)));
		}
		case "addRecord": {
			int sid = user(p);
			String kind = str(p, "contentType"), ids = productIds(p), type = str(p, "type"), content = str(p, "content");
			if (!List.of("C", "M", "PIC").contains(kind)) {
				throw new Bad();
			}
			int id = next("s_record", "R_ID", 1);
			update("INSERT INTO s_record VALUES(?, ?, ?, ?, ?, ?, ?, 'N', ?, ?)", id, sid, type, kind, ids,
					p.has("recordTime") ? str(p, "recordTime") : "", kind.equals("C") ? 1 : 0, now, now);
			update("INSERT INTO tb_record_content VALUES(?, ?, ?, ?, ?)", next("tb_record_content", "RC_ID", 1), id, sid, content, now);
			return done(id, sid, recordItem(id));
		}
		case "updateRecord":
		case "delRecode": {
			int sid = user(p), id = num(p, "recordID");
			String content = a.equals("updateRecord") ? str(p, "content") : null;
			if (update("UPDATE s_record SET R_IsDelete=?, R_LastUpdateTime=? WHERE R_ID=? AND R_SalesID=? AND R_IsDelete='N'",
					content == null ? "Y" : "N", now, id, sid) == 0) {
				return envelope("action", 0);
			}
			if (content != null) {
				update("UPDATE tb_record_content SET RC_Content=?, RC_LastUpdateTime=? WHERE RC_RecordID=?", content, now, id);
			}
			return done(1, sid, recordItem(id));
		}
		case "uploadMedia": {
			int sid = user(p), id = num(p, "recordID");
			Map<String, Object> r = one("SELECT RC_Content FROM tb_record WHERE R_ID=? AND R_SalesID=? AND R_IsDelete='N'"
					+ " AND R_ContentType IN ('M', 'PIC')", id, sid);
			String name = r == null ? "" : (String) r.get("RC_Content"), s = "" + sid;
			if (files.isEmpty() || !name.matches("[\\w-][\\w.-]*")) {
				return envelope("action", 0);
			}
			// Served at /salesRecord/<a>/<b>/<name>, a and b being the two parts of the user ID as the app parses them.
			write("salesRecord/" + Integer.parseInt(s.substring(0, 3)) + "/" + Integer.parseInt(s.substring(3)) + "/" + name, files.get(0));
			update("UPDATE s_record SET R_IsUpload=1, R_LastUpdateTime=? WHERE R_ID=?", now, id);
			return done(1, sid, recordItem(id));
		}
		}
		return envelope("action", -1);
	}

	private String uploadPhoto(JsonObject p, List<Upload> files) throws IOException {
		int sid = num(p, "salesID");
		if (files.isEmpty() || one("SELECT S_ID FROM s_sales WHERE S_ID=?", sid) == null) {
			return envelope("action", 0);
		}
		String ext = files.get(0).name().replaceAll("^.*\\.", "");
		String path = "/photo/" + sid + "_" + System.currentTimeMillis() + "." + (ext.matches("[A-Za-z0-9]{1,5}") ? ext : "jpg");
		write(path.substring(1), files.get(0));
		update("UPDATE s_sales SET S_Photo=?, S_LastUpdateTime=? WHERE S_ID=?", path, now(), sid);
		return done(1, sid, account(sid));
	}

	/** Deletes an own sort ("S") or product ("P"), or hides a system one for the user. */
	private String remove(int sid, String kind, int id) {
		String t = kind.equals("S") ? "s_sort" : "s_product", x = kind.equals("S") ? "PS_" : "P_";
		Map<String, Object> r = one("SELECT " + x + "SalesID AS o FROM " + t + " WHERE " + x + "ID=? AND " + x + "IsDelete='N'", id);
		if (r == null || !r.get("o").equals("") && !r.get("o").equals("" + sid)) {
			return envelope("action", 0);
		}
		if (r.get("o").equals("")) {
			update("MERGE INTO s_hidden KEY(H_SalesID, H_Kind, H_ItemID) VALUES(?, ?, ?)", "" + sid, kind, id);
			return done(1, sid);
		}
		update("UPDATE " + t + " SET " + x + "IsDelete='Y', " + x + "LastUpdateTime=? WHERE " + x + "ID=?", now(), id);
		return done(1, sid, kind.equals("S") ? sortItem(sid, id) : productItem(id));
	}

	// ---- request fields ----

	private static String str(JsonObject p, String k) {
		JsonElement e = p.get(k);
		if (e == null || !e.isJsonPrimitive()) {
			throw new Bad();
		}
		return e.getAsString();
	}

	private static int num(JsonObject p, String k) {
		String s = str(p, k);
		if (!s.matches("\\d{1,9}")) {
			throw new Bad();
		}
		return Integer.parseInt(s);
	}

	/** "sy-12", "sa-12" or "12" → 12. */
	private static int id(String s) {
		Matcher m = ID.matcher(s);
		if (!m.matches()) {
			throw new Bad();
		}
		return Integer.parseInt(m.group(1));
	}

	/** An existing user's ID. */
	private int user(JsonObject p) {
		int sid = num(p, "salesID");
		if (one("SELECT S_ID FROM s_sales WHERE S_ID=?", sid) == null) {
			throw new Bad();
		}
		return sid;
	}

	/** The list asker: a user ID, or "" for the system catalogue only. */
	private static String asker(JsonObject p) {
		String sid = p.has("salesID") ? str(p, "salesID") : "";
		if (!sid.matches("\\d{0,9}")) {
			throw new Bad();
		}
		return sid;
	}

	private static void page(JsonObject p, List<Object> args) {
		int page = p.has("nowPage") ? num(p, "nowPage") : 1, per = p.has("perPage") ? num(p, "perPage") : 10;
		args.add((Math.max(page, 1) - 1) * per);
		args.add(per);
	}

	/** productIDsStr: parts "sy-<id>"/"sa-<id>" of existing products joined by "_". */
	private String productIds(JsonObject p) {
		String ids = str(p, "productIDsStr");
		for (String s : ids.split("_", -1)) {
			if (!s.matches("s[ya]-\\d{1,9}") || one("SELECT P_ID FROM s_product WHERE P_ID=?", Integer.parseInt(s.substring(3))) == null) {
				throw new Bad();
			}
		}
		return ids;
	}

	// ---- replies ----

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static String envelope(String type, Object result, Object... items) {
		return GSON.toJson(map("c", map("type", type, "result", result, "userKey", "", "data", items)));
	}

	/** An action's reply: the changed rows and the user's tb_sales_status row. */
	private String done(int result, int sid, Object... items) {
		Object[] all = Arrays.copyOf(items, items.length + 1);
		all[items.length] = item("mbx_sales", "tb_sales_status", rows("tb_sales_status", "SS_ID=?", sid));
		return envelope("action", result, all);
	}

	private Map<String, Object> item(String db, String table, List<Map<String, Object>> rows) {
		return map("db", db, "table", table, "beginTime", begin, "nowTime", now(), "data", rows);
	}

	private Map<String, Object> account(int sid) {
		return item("mbx_sales", "tb_sales", rows("tb_sales", "S_ID=?", sid));
	}

	private Map<String, Object> sortItem(int sid, int id) {
		return item("mbx_system", "tb_product_sort", list(db, SORTS + "PS_ID=?", "" + sid, "" + sid, id));
	}

	private Map<String, Object> productItem(int id) {
		return item("mbx_system", "tb_product", list(db, "SELECT * FROM s_product WHERE P_ID=?", id));
	}

	private Map<String, Object> recordItem(int id) {
		return item("mbx_sales", "tb_record", rows("tb_record", "R_ID=?", id));
	}

	/** Rows of a client-named table or view as select gives them. */
	private List<Map<String, Object>> rows(String table, String cond, Object... args) {
		List<Map<String, Object>> rows = list(db, "SELECT * FROM " + table + " WHERE " + cond, args);
		parts(table, rows);
		return rows;
	}

	/** Favourite and record rows get "<part>-name" and "<part>-companyID" per product; records also P_1, P_2, P_SalesID. */
	private void parts(String table, List<Map<String, Object>> rows) {
		boolean record = table.equals("tb_record");
		if (!record && !table.equals("tb_favorite")) {
			return;
		}
		for (Map<String, Object> row : rows) {
			String[] ps = String.valueOf(row.get(record ? "R_ProdctIDsStr" : "F_ProductIDsStr")).split("_");
			Object owner = "";
			for (int i = 0; i < ps.length; i++) {
				Map<String, Object> prod = ps[i].matches("s[ya]-\\d{1,9}")
						? one("SELECT P_Name, P_CompanyID, P_SalesID FROM s_product WHERE P_ID=?", Integer.parseInt(ps[i].substring(3)))
						: null;
				if (prod != null) {
					row.put(ps[i] + "-name", prod.get("P_Name"));
					row.put(ps[i] + "-companyID", prod.get("P_CompanyID"));
					owner = i == 0 ? prod.get("P_SalesID") : owner;
				}
			}
			if (record) {
				row.put("P_1", ps[0]);
				row.put("P_2", ps.length > 1 ? ps[1] : "");
				row.put("P_SalesID", owner);
			}
		}
	}

	// ---- store ----

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private void write(String path, Upload file) throws IOException {
		Path p = dir.resolve(path);
		Files.createDirectories(p.getParent());
		Files.write(p, file.data());
	}

	private int next(String table, String col, int min) {
		return ((Number) one("SELECT GREATEST(COALESCE(MAX(" + col + "), 0) + 1, ?) AS n FROM " + table, min).get("n")).intValue();
	}

	private Map<String, Object> one(String sql, Object... args) {
		List<Map<String, Object>> l = list(db, sql, args);
		return l.isEmpty() ? null : l.get(0);
	}

	private static List<Map<String, Object>> list(Connection c, String sql, Object... args) {
		try (PreparedStatement st = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				st.setObject(i + 1, args[i]);
			}
			List<Map<String, Object>> out = new ArrayList<>();
			try (ResultSet rs = st.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next()) {
					Map<String, Object> row = new LinkedHashMap<>();
					for (int i = 1; i <= md.getColumnCount(); i++) {
						row.put(md.getColumnLabel(i), rs.getObject(i));
					}
					out.add(row);
				}
			}
			return out;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private int update(String sql, Object... args) {
		try (PreparedStatement st = db.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				st.setObject(i + 1, args[i]);
			}
			return st.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
