/*
 * Exercises the Products tab and ProductsContrastDetailActivity. detail builds a product intent
 * like the lists send, row and texts find rows by the text they show, and gate checks a login
 * redirect and returns its for-result request. The tests cover category filtering and paging of
 * the product list, detail rows and the history entry they leave on the tab, and favouriting after
 * a login round trip. They also save a text note that then shows in RecordActivity, and share a
 * product through ProductSaveWXActivity. Tests that count list rows clear the cacheproduct list
 * cache before opening the tab.
 */
package com.lorletix.insurance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorletix.insurance.base.MainActivity;
import com.lorletix.insurance.cache.ListCache;
import com.lorletix.insurance.view.compare.ProductSaveWXActivity;
import com.lorletix.insurance.view.compare.ProductsContrastDetailActivity;
import com.lorletix.insurance.view.login.LoginActivity;
import com.lorletix.insurance.view.me.RecordActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Products tab and one product's details, favourite, note and share. */
public class ProductsTest extends AppTestBase {

	/** The intent the product lists start the detail screen with. */
	static Intent detail(String id, String name, String company, String from) {
		// The four values are copied into a HashMap and put under product as a Serializable; ps_ID
		// goes in empty. For detail("7", name, "2", "sy") the map is P_ID 7, P_CompanyID 2, p_From
		// sy.
		HashMap<String, String> map = new HashMap<>(Map.of("P_ID", id, "P_Name", name, "P_CompanyID", company, "p_From", from));
		Bundle bundle = new Bundle();
		bundle.putSerializable("product", map);
		bundle.putString("ps_ID", "");
		return new Intent(RuntimeEnvironment.getApplication(), ProductsContrastDetailActivity.class).putExtras(bundle);
	}

	/** The laid-out row of list that shows text. */
	static View row(ListView list, String text) {
		texts(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		// Unlike the other row helpers this throws when nothing matches, so it suits only rows
		// already awaited.
		throw new AssertionError("no row " + text);
	}

	/** Checks that a last started cls, and returns that request for a result. */
	static IntentForResult gate(Activity a, Class<?> cls) {
		// The plain started-activity queue is popped to check the class, then the for-result queue
		// gives the request code and intent, so one start must appear in both.
		assertEquals(cls.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		return shadowOf(a).getNextStartedActivityForResult();
	}

	static MainActivity productsTab() {
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.CheckProducts_nav).performClick();
		// Idling runs the work the tab click posted.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	@Test
	public void browseMyCompanyByCategory() {
		ListCache.cleanCache("cacheproduct");
		// Company 2 is chosen before the tab opens, so the list and the company label show that
		// company.
		setCompany("2");
		MainActivity main = productsTab();
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.lv_checkproducts_fragment_listview)).getRefreshableView();
		// The last of the six products is awaited, then the first five are checked.
		waitUntil(() -> texts(list).contains("中国平安产品6"));
		assertTrue(texts(list).containsAll(List.of("中国平安产品1", "中国平安产品2", "中国平安产品3", "中国平安产品4", "中国平安产品5")));
		assertEquals("中国平安", text(main, R.id.tv_checkproducts_fragment_company));
		click(main, R.id.tv_checkproducts_fragment_category);
		// The category choices are in the list of the latest popup window.
		ListView sorts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_list);
		waitUntil(() -> texts(sorts).contains("中国平安分类2"));
		shadowOf(sorts).clickFirstItemContainingText("中国平安分类2");
		// After choosing category 2, product 6 is gone while products 3 and 4 remain.
		waitUntil(() -> !texts(list).contains("中国平安产品6") && texts(list).containsAll(List.of("中国平安产品3", "中国平安产品4")));
		assertEquals("中国平安分类2", text(main, R.id.tv_checkproducts_fragment_category));
		shadowOf(list).clickFirstItemContainingText("中国平安产品3");
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ProductsContrastDetailActivity.class.getName(), next.getComponent().getClassName());
		Map<?, ?> product = (Map<?, ?>) next.getSerializableExtra("product");
		// Product 3 of this company carries P_ID 9 and source sy, and the list adds ps_ID 5 as a
		// separate extra.
		assertEquals("9", product.get("P_ID"));
		assertEquals("sy", product.get("p_From"));
		assertEquals("5", next.getStringExtra("ps_ID"));

		offline();
		// Offline, a fresh tab shows the reload image with bg_reloading_network.
		ImageView reload = productsTab().findViewById(R.id.check_img_Promptedload);
		assertEquals(View.VISIBLE, reload.getVisibility());
		assertEquals(R.drawable.bg_reloading_network, shadowOf(reload.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void pullLoadsTheNextPage() throws Exception {
		String sid = login();
		// Five products of the seller's own, for company 1 under sort sy-1.
		for (int i = 1; i <= 5; i++) {
			post("t=sales_SalesAPI&a=addProduct", "{\"salesID\":" + sid + ",\"name\":\"自建产品" + i
					+ "\",\"companyID\":1,\"sortIDStr\":\"sy-1\",\"city\":\"000000\",\"detail\":{}}");
		}
		ListCache.cleanCache("cacheproduct");
		MainActivity main = productsTab();
		PullToRefreshListView pulled = main.findViewById(R.id.lv_checkproducts_fragment_listview);
		ListView list = pulled.getRefreshableView();
		// The first page holds own product 5 and company product 2 but not company product 1,
		// which arrives only with the next page.
		waitUntil(() -> texts(list).contains("自建产品5"));
		assertTrue(texts(list).contains("中国人寿产品2"));
		assertFalse(texts(list).contains("中国人寿产品1"));
		pull(pulled);
		// Right after the pull the list is refreshing; the wait then needs it to stop.
		assertTrue(pulled.isRefreshing());
		waitUntil(() -> !pulled.isRefreshing());
		assertTrue(texts(list).contains("中国人寿产品1"));
		// Offline a pull sends nothing and still ends, so the next pull runs; the reload image loads the list again
		offline();
		// Offline, the pull makes the reload image visible.
		pull(pulled);
		View reload = main.findViewById(R.id.check_img_Promptedload);
		waitUntil(() -> reload.getVisibility() == View.VISIBLE);
		online();
		pull(pulled);
		waitUntil(() -> !pulled.isRefreshing());
		// Clicking reload shows the list again and reloads its first page.
		reload.performClick();
		assertEquals(View.VISIBLE, pulled.getVisibility());
		waitUntil(() -> texts(list).contains("自建产品5"));
	}

	@Test
	public void productDetailsShowRowsAndHeadTheProductsTab() {
		ProductsContrastDetailActivity detail = start(ProductsContrastDetailActivity.class, detail("13", "友邦保险产品1", "3", "sy"));
		assertEquals("友邦保险产品1", text(detail, R.id.tv_compareproducts_detail_title));
		View rows = detail.findViewById(R.id.lv_content_listview);
		waitUntil(() -> texts(rows).contains("出生满28天至53周岁"));
		// The detail rows include section and field labels as well as values.
		assertTrue(texts(rows).containsAll(List.of("基本信息", "投保性别", "仅限女性", "趸交15年", "70天")));

		// Company 3 matches the product just viewed. The tab's history list is then visible, with
		// that product first.
		setCompany("3");
		MainActivity main = productsTab();
		ListView history = main.findViewById(R.id.lv_checkproducts_fragment_history_listview);
		assertEquals(View.VISIBLE, history.getVisibility());
		assertEquals("友邦保险产品1", texts(history).get(0));
		shadowOf(history).clickFirstItemContainingText("友邦保险产品1");
		Map<?, ?> product = (Map<?, ?>) shadowOf(main).getNextStartedActivity().getSerializableExtra("product");
		// The history click sends back the same four keys and values the detail intent carried.
		assertEquals(Map.of("P_ID", "13", "P_Name", "友邦保险产品1", "P_CompanyID", "3", "p_From", "sy"), product);

		offline();
		// Offline, opening another product's details reports no network by toast.
		start(ProductsContrastDetailActivity.class, detail("14", "友邦保险产品2", "3", "sy"));
		waitForToast("无网络");
	}

	@Test
	public void favouriteOneProductAfterLogin() throws Exception {
		ProductsContrastDetailActivity detail = start(ProductsContrastDetailActivity.class, detail("7", "中国平安产品1", "2", "sy"));
		click(detail, R.id.tv_compareproducts_detail_collect);
		// Favouriting without login opens LoginActivity for a result with request code 888.
		IntentForResult gate = gate(detail, LoginActivity.class);
		assertEquals(888, gate.requestCode);
		String sid = login();
		// The gate is answered with result code 8888 and no data, after login() has set up a
		// session.
		shadowOf(detail).receiveResult(gate.intent, 8888, null);
		waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals(ProductSaveWXActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// Once favourited, the collect label changes and one undeleted p favourite of sy-7 exists
		// for the seller.
		assertEquals(detail.getString(R.string.compareproducts_Collectioned), text(detail, R.id.tv_compareproducts_detail_collect));
		assertEquals(1, rows("select * from tb_favorite where F_SalesID=? and F_Type='p' and F_ProductIDsStr='sy-7' and F_IsDelete='N'",
				sid).size());
	}

	@Test
	public void textNoteOnOneProductShowsInMyNotes() throws Exception {
		String sid = login();
		ProductsContrastDetailActivity detail = start(ProductsContrastDetailActivity.class, detail("8", "中国平安产品2", "2", "sy"));
		click(detail, R.id.ll_compareproducts_detail_save);
		// Saving with an empty note is refused with a toast.
		waitForToast("内容不能为空");
		type(detail, R.id.edit_product_Record, "客户喜欢这款");
		click(detail, R.id.ll_compareproducts_detail_save);
		waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals(ProductSaveWXActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("客户喜欢这款", share.getStringExtra("content"));
		// One undeleted note exists: a C note on sy-8 holding the typed text.
		List<Map<String, String>> notes = rows("select * from tb_record where R_SalesID=? and R_IsDelete='N'", sid);
		assertEquals(1, notes.size());
		assertEquals("sy-8", notes.get(0).get("R_ProdctIDsStr"));
		assertEquals("C", notes.get(0).get("R_ContentType"));
		assertEquals("客户喜欢这款", notes.get(0).get("RC_Content"));

		RecordActivity records = start(RecordActivity.class);
		ListView list = ((PullToRefreshListView) records.findViewById(R.id.listview_myself_record)).getRefreshableView();
		waitUntil(() -> texts(list).contains("客户喜欢这款"));
		// The note's row in RecordActivity opens the details of product 8 again.
		assertTrue(row(list, "客户喜欢这款").performClick());
		Intent opened = shadowOf(records).getNextStartedActivity();
		assertEquals(ProductsContrastDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("8", ((Map<?, ?>) opened.getSerializableExtra("product")).get("P_ID"));
	}

	@Test
	public void shareOneProduct() {
		ProductsContrastDetailActivity detail = start(ProductsContrastDetailActivity.class, detail("19", "太平洋保险产品1", "4", "sy"));
		waitUntil(() -> texts(detail.findViewById(R.id.lv_content_listview)).contains("出生满28天至59周岁"));
		// The rows are awaited first, so the share starts on a loaded product.
		click(detail, R.id.ll_compareproducts_detail_share);
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals(ProductSaveWXActivity.class.getName(), share.getComponent().getClassName());
		// Single-product shares carry type p with the first product's name and company.
		assertEquals("p", share.getStringExtra("type"));
		assertEquals("太平洋保险产品1", share.getStringExtra("p1_name"));
		assertEquals("4", share.getStringExtra("p1_company"));
		installWeChat();
		click(start(ProductSaveWXActivity.class, share), R.id.btn_show_wx);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		// The share page URL joins source sy and id 19 as sy19.
		assertEquals("http://mbx.sharehost.example/product/sy19/", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
	}
}
