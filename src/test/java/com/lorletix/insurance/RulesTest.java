/*
 * Checks the data rules the screens rely on, one test per area: Action and BaseDB replies and
 * their caches, ACache expiry, DBCache list invalidation, UtilTime formatting, company names and
 * ProductShow views. Every asynchronous reply lands through one main-looper handler in the shared
 * replies list, and reply(n) waits for the n-th of them, so each test reads its replies in the
 * order they were sent.
 */
package com.lorletix.insurance;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lorletix.insurance.action.Action;
import com.lorletix.insurance.action.ActionCache;
import com.lorletix.insurance.bean.ProductShow;
import com.lorletix.insurance.constant.Constants;
import com.lorletix.insurance.db.BaseDB;
import com.lorletix.insurance.db.DBCache;
import com.lorletix.insurance.net.HttpTaskResult;
import com.lorletix.insurance.utils.ACache;
import com.lorletix.insurance.utils.CompanyUtil;
import com.lorletix.insurance.utils.FileUitl;
import com.lorletix.insurance.utils.UtilTime;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the app's screens rest on: replies, caches, the stored user, times, companies and product views. */
public class RulesTest extends AppTestBase {
	private final List<HttpTaskResult> replies = new ArrayList<HttpTaskResult>();
	/**
	 * The callback stores each message's obj as an HttpTaskResult and returns add's true, so the
	 * handler's own handleMessage is not used.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper(), m -> replies.add((HttpTaskResult) m.obj));
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Counts from 1: reply(1) waits until at least one reply has arrived and returns it, and later
	 * calls return the same reply again.
	 */
	private HttpTaskResult reply(int n) {
		waitUntil(() -> replies.size() >= n);
		return replies.get(n - 1);
	}

	/**
	 * Casts rows to a list of maps and collects one key from each row, keeping order; a row
	 * without the key contributes null, e.g. [{P_ID:13},{P_ID:14}] gives [13, 14].
	 */
	private static List<Object> column(Object rows, String key) {
		List<Object> values = new ArrayList<Object>();
		for (Object row : (List<?>) rows) {
			values.add(((Map<?, ?>) row).get(key));
		}
		return values;
	}

	@Test
	public void productListsAreParsedAndServedFromCacheUntilAnActionReplies() throws Exception {
		// Clears the action list cache so the first select has to come from the web.
		ActionCache.cleanListCache();
		JSONObject page = new JSONObject("{\"salesID\":\"\",\"companyID\":2,\"sortIDStr\":\"sy-5\",\"cityCode\":\"\",\"nowPage\":1,\"perPage\":10}");
		Action products = new Action(handler, "products");
		products.select(Constants.SALES_ALL_PRODUCT, page);
		assertEquals("web", reply(1).from);
		List<?> rows = reply(1).getResultDatas();
		assertEquals(Arrays.asList("中国平安产品4", "中国平安产品3"), column(rows, "P_Name"));
		// The same select with the same page JSON is answered from the list cache with rows equal
		// to the web reply.
		products.select(Constants.SALES_ALL_PRODUCT, page);
		assertEquals("cacheList", reply(2).from);
		assertEquals(rows, reply(2).getResultDatas());
		// Any action reply, even one for an unrelated request, is expected to drop the cached
		// lists, so the third select goes to the web again.
		new Action(handler, "imei").action(Constants.IMEI_REGISTER, new JSONObject().put("imei", "rules-test"));
		// Waits for the action's reply; selecting before it arrives could still hit the cache.
		reply(3);
		products.select(Constants.SALES_ALL_PRODUCT, page);
		assertEquals("web", reply(4).from);
	}

	@Test
	public void selectRepliesFillTheListAndRowCaches() {
		// Clears only this database and table's lists so the first getLists reaches the server.
		DBCache.cleanListCache("mbx_system", "tb_product");
		BaseDB db = new BaseDB(handler, "products");
		db.getLists("mbx_system", "tb_product", "P_CompanyID=3", 1, 2, "P_ID");
		assertEquals("web", reply(1).from);
		assertEquals(Arrays.asList("13", "14"), column(reply(1).getResultDatas(), "P_ID"));
		db.getLists("mbx_system", "tb_product", "P_CompanyID=3", 1, 2, "P_ID");
		assertEquals("cacheList", reply(2).from);
		assertEquals(Arrays.asList("13", "14"), column(reply(2).getResultDatas(), "P_ID"));
		// getInfo returns the row at once from the row cache that the list reply filled, and also
		// posts a cacheInfo reply with that one row.
		assertEquals("友邦保险产品2", db.getInfo("mbx_system", "tb_product", 14).get("P_Name"));
		assertEquals("cacheInfo", reply(3).from);
		assertEquals(Arrays.asList("友邦保险产品2"), column(reply(3).getResultDatas(), "P_Name"));
		// Row 15 of tb_product_detail was not listed here, so it is expected in the fourth reply,
		// checked by its PD_ID.
		db.getInfo("mbx_system", "tb_product_detail", 15);
		assertEquals(Arrays.asList("15"), column(reply(4).getResultDatas(), "PD_ID"));
		// tb_sales_status maps to the prefix SS_, while product maps to an empty prefix.
		assertEquals("SS_", BaseDB.getPre("tb_sales_status"));
		assertEquals("", BaseDB.getPre("product"));
	}

	@Test
	public void actionRepliesGiveTheResultAndCacheTheChangedRows() throws Exception {
		// newAccount creates a sales account with this password and returns its phone, which is
		// the S_Account looked up next.
		String phone = newAccount("pw123");
		String salesID = rows("select S_ID from s_sales where S_Account=?", phone).get(0).get("S_ID");
		Action favorite = new Action(handler, "favorite");
		favorite.action(Constants.SALES_ADD_FAVORITE, new JSONObject().put("salesID", salesID).put("productIDsStr", "sy-1_sy-7").put("type", "PK"));
		// For an add action the result data is the new row's id, matched against F_ID in
		// tb_favorite.
		int id = reply(1).getActionResultDatas();
		assertEquals(rows("select F_ID from tb_favorite where F_SalesID=?", salesID).get(0).get("F_ID"), "" + id);
		assertEquals("action", reply(1).webType);
		// The reply carries an empty user key here.
		assertEquals("", reply(1).webUserKey);
		// The added row is cached under its new id, so its product string can be read back without
		// a query.
		assertTrue(DBCache.getCache("mbx_sales", "tb_favorite", id).contains("sy-1_sy-7"));
		// A product string that does not name valid products gives -1 as the result.
		favorite.action(Constants.SALES_ADD_FAVORITE, new JSONObject().put("salesID", salesID).put("productIDsStr", "sy-x").put("type", "PK"));
		assertEquals(-1, reply(2).getActionResultDatas());
	}

	@Test
	public void fileCachesExpireAndAChangedRowDropsItsTableLists() {
		File dir = FileUitl.getSDCardDir("rules");
		ACache cache = ACache.get(dir);
		// The last argument is a lifetime in seconds; -1 makes the entry already expired when it
		// is written.
		cache.put("live", "值", 60);
		cache.put("old", "值", -1);
		assertEquals("值", cache.getAsString("live"));
		// Reading an expired entry gives null and also deletes its file, which the next line
		// checks.
		assertNull(cache.getAsString("old"));
		assertFalse(new File(dir, "old").exists());
		String row = "{\"R_ID\":9,\"RC_Content\":\"旧\"}";
		DBCache.setCache("mbx_sales", "tb_record", row);
		DBCache.setListCache("mbx_sales", "tb_record", "mine", Arrays.asList(row));
		// Setting the same row text again keeps the table's list cache, as the next asserts show.
		DBCache.setCache("mbx_sales", "tb_record", row);
		assertEquals(row, DBCache.getCache("mbx_sales", "tb_record", 9));
		assertTrue(DBCache.getListCache("mbx_sales", "tb_record", "mine").contains("旧"));
		// A row with different content replaces the cached row and drops every cached list of
		// tb_record.
		DBCache.setCache("mbx_sales", "tb_record", "{\"R_ID\":9,\"RC_Content\":\"新\"}");
		assertTrue(DBCache.getCache("mbx_sales", "tb_record", 9).contains("新"));
		assertNull(DBCache.getListCache("mbx_sales", "tb_record", "mine"));
	}

	@Test
	public void timesAreHoursAgesAndRecordingLengths() {
		long now = System.currentTimeMillis();
		// getTime gives the start of the current hour in seconds: less than an hour before now,
		// with minute and second zero.
		long hour = UtilTime.getTime();
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(hour * 1000);
		assertTrue(now - hour * 1000 < 3600 * 1000 && start.get(Calendar.MINUTE) == 0 && start.get(Calendar.SECOND) == 0);
		long seconds = now / 1000;
		assertEquals("刚刚", UtilTime.getStandardDate("" + seconds));
		// 90 seconds ago shows as 2 minutes; 5 hours and 3 days show in hours and days.
		assertEquals("2分钟前", UtilTime.getStandardDate("" + (seconds - 90)));
		assertEquals("5小时前", UtilTime.getStandardDate("" + (seconds - 5 * 3600)));
		assertEquals("3天前", UtilTime.getStandardDate("" + (seconds - 3 * 86400)));
		// The gap is 76000 - 1000 = 75000 ms, i.e. 75 s, shown as 01:15; 5 s shows only the
		// seconds, as 05.
		assertEquals("01:15", UtilTime.getEndSecondTime(1000, 76000));
		assertEquals("05", UtilTime.getEndSecondTime(1000, 6000));
	}

	@Test
	public void anUnknownCompanyHasNoName() {
		// An unknown company id gives the empty string, not null.
		assertEquals("", CompanyUtil.getCompanyName(context, 9));
	}

	@Test
	public void productViewsFollowTheConfiguredFieldsAndComparisonsKeepTheDifferences() throws Exception {
		// base_methods is empty, so it shows in the normal view but not in the format view.
		JSONObject left = new JSONObject("{\"base_sex\":\"男女\",\"base_term\":\"终身\",\"base_methods\":\"\",\"base_insured\":\"0-60岁\",\"base_wait\":\"90天\"}");
		// The right product differs from the left only in base_term.
		JSONObject right = new JSONObject(left.toString()).put("base_term", "20年");
		Map<?, ?> show = ProductShow.getProductShow(context, left);
		assertEquals("基本信息", first(show.get("normal")).get("name"));
		// The normal view lists all five configured fields, including the empty one.
		assertEquals(5, ((List<?>) first(show.get("normal")).get("list")).size());
		assertEquals("[base_sex, base_term, base_insured, base_wait]", keys(first(show.get("format")).get("list")));
		Map<?, ?> pk = ProductShow.getProductPKShow(context, left, right);
		// In a comparison the normal view keeps the four non-empty fields.
		assertEquals("[base_sex, base_term, base_insured, base_wait]", keys(first(pk.get("normal")).get("list")));
		Object differences = first(pk.get("format")).get("list");
		Map<?, ?> row = first(first(differences).get("list"));
		// The format view keeps only the differing field, with the left value as title and the
		// right as title2.
		assertEquals("[base_term] 终身 20年", keys(differences) + " " + row.get("title") + " " + row.get("title2"));
	}

	/**
	 * Casts the list and returns its first element as a map; an empty list throws.
	 */
	private static Map<?, ?> first(Object list) {
		return (Map<?, ?>) ((List<?>) list).get(0);
	}

	/**
	 * Joins the key of each item into a string such as [base_sex, base_term].
	 */
	private static String keys(Object items) {
		return column(items, "key").toString();
	}
}
