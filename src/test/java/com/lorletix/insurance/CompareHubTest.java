/*
 * Robolectric tests drive the comparison hub (ProductPKcacheActivity), the product selection
 * screen, the add-product screen and the search screen, and check what each hands on to the next
 * one. Tests that need cached state write ListCache entries ("PKproduct" for recent pairs,
 * "product_ID" for picked products) before starting a screen, because the screens show that state
 * as soon as they start. Each test then taps views and checks the next started intent, its extras,
 * result codes and the rows a list shows. The helpers build the cached pair JSON and the product
 * maps, find rows by text, and tick row check boxes.
 */
package com.lorletix.insurance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorletix.insurance.base.MainActivity;
import com.lorletix.insurance.cache.ListCache;
import com.lorletix.insurance.view.compare.AddProductActivity;
import com.lorletix.insurance.view.compare.ProductPKcacheActivity;
import com.lorletix.insurance.view.compare.ProductSelectActivity;
import com.lorletix.insurance.view.compare.ProductsContrastActivity;
import com.lorletix.insurance.view.compare.SearchActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The comparison hub, picking products and searching. */
public class CompareHubTest extends AppTestBase {

	/** Saves a recent comparison as ProductsContrastActivity does. */
	private static void savePair(String... p) throws Exception {
		// The pair ID joins each product's source and ID with an underscore, so ("7", …, "sy", …,
		// "31", …, "sa", …) gives "sy7_sa31". The comparison screen builds the same form, as
		// "sy1_sy8" in ComparisonTest shows. The arguments must number at least eight.
		JSONObject pair = new JSONObject().put("ID", p[2] + p[0] + "_" + p[6] + p[4]);
		// The key order matches the argument order: indices 0–3 are the first product's ID, name,
		// source and company, and 4–7 are the same fields for the second product.
		String[] keys = { "p1_ID", "p1_Name", "p1_From", "p1_company", "p2_ID", "p2_Name", "p2_From", "p2_company" };
		for (int i = 0; i < keys.length; i++) {
			pair.put(keys[i], p[i]);
		}
		ListCache.setCache("PKproduct", pair);
	}

	/**
	 * Builds a product map with the keys the selection and comparison screens read. The source key
	 * is spelt "p_From" with a lower-case p, unlike the other keys, and the source is always "sy".
	 */
	private static Map<String, String> product(String id, String name, String company) {
		Map<String, String> p = new HashMap<>();
		p.put("P_ID", id);
		p.put("P_Name", name);
		p.put("p_From", "sy");
		p.put("P_CompanyID", company);
		return p;
	}

	/**
	 * Returns false while the list has no adapter, for example on the offline hub. waitUntil
	 * conditions can therefore poll it before any data arrives.
	 */
	private static boolean shows(ListView list, String text) {
		return list.getAdapter() != null && shadowOf(list).findIndexOfItemContainingText(text) >= 0;
	}

	/** Ticks the check box of the row showing name. */
	private static void tick(ListView list, String name) {
		// Row views must be built before findItemContainingText can search them. The row's first
		// child is taken to be its CheckBox, so changing the row layout breaks this helper.
		shadowOf(list).populateItems();
		((CheckBox) ((ViewGroup) shadowOf(list).findItemContainingText(name)).getChildAt(0)).performClick();
	}

	/**
	 * The product list sits inside a PullToRefreshListView, and getRefreshableView returns the
	 * plain ListView inside it. The add-product screen and the products tab of MainActivity both
	 * use this id.
	 */
	private static ListView products(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.lv_checkproducts_fragment_listview)).getRefreshableView();
	}

	/**
	 * Reads the list in the application's most recent popup window, which holds the company or
	 * category choices. The result goes stale as soon as another popup opens, so callers look it
	 * up again after each pick.
	 */
	private static ListView popupList() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_list);
	}

	@Test
	public void recentComparisonReopensWithItsSources() throws Exception {
		// The reopened pair keeps each product's source under p_From
		setCompany("1");
		// The two products have different sources, "sy" and "sa". This makes it visible if the hub
		// loses a source when it rebuilds the product maps.
		savePair("7", "中国平安产品1", "sy", "2", "31", "我的产品", "sa", "2");
		ProductPKcacheActivity hub = start(ProductPKcacheActivity.class);
		ListView list = hub.findViewById(R.id.lv_listview);
		assertEquals("历史PK", text(hub, R.id.tv_title_content_pk));
		assertEquals(1, list.getCount());
		assertTrue(shows(list, "我的产品"));
		// populateItems must run before performItemClick so the row views exist.
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		Intent next = shadowOf(hub).getNextStartedActivity();
		assertEquals(ProductsContrastActivity.class.getName(), next.getComponent().getClassName());
		Map<?, ?> p1 = (Map<?, ?>) next.getSerializableExtra("product1");
		Map<?, ?> p2 = (Map<?, ?>) next.getSerializableExtra("product2");
		assertEquals("7", p1.get("P_ID"));
		assertEquals("sy", p1.get("p_From"));
		assertEquals("31", p2.get("P_ID"));
		assertEquals("sa", p2.get("p_From"));
	}

	@Test
	public void clearingHistoryShowsPresetsOnce() throws Exception {
		// After clearing, the presets are loaded once, not again on resume
		setCompany("1");
		savePair("1", "中国人寿产品1", "sy", "1", "3", "中国人寿产品3", "sy", "1");
		// buildActivity with setup keeps the controller, so the same instance can later be paused
		// and resumed. start would not give that.
		ActivityController<ProductPKcacheActivity> controller = Robolectric.buildActivity(ProductPKcacheActivity.class).setup();
		ProductPKcacheActivity hub = controller.get();
		click(hub, R.id.tv_clear);
		assertNull(ListCache.getCache("PKproduct"));
		assertEquals(View.GONE, hub.findViewById(R.id.tv_clear).getVisibility());
		// A pause and resume pass goes through onResume again. The count staying at 3 shows the
		// presets were not loaded a second time.
		controller.pause().resume();
		assertEquals(3, ((ListView) hub.findViewById(R.id.lv_listview)).getCount());
		assertEquals("热门PK", text(hub, R.id.tv_title_content_pk));
		// Cleared offline, the history leaves no row to tap
		offline();
		savePair("1", "中国人寿产品1", "sy", "1", "3", "中国人寿产品3", "sy", "1");
		ProductPKcacheActivity again = start(ProductPKcacheActivity.class);
		click(again, R.id.tv_clear);
		assertEquals(0, ((ListView) again.findViewById(R.id.lv_listview)).getCount());
	}

	@Test
	public void hotPresetsFollowTheCompany() {
		// Company "3" must get its own three presets, and no presets of the company used in the
		// other tests.
		setCompany("3");
		ProductPKcacheActivity hub = start(ProductPKcacheActivity.class);
		ListView list = hub.findViewById(R.id.lv_listview);
		assertEquals("热门PK", text(hub, R.id.tv_title_content_pk));
		assertEquals(3, list.getCount());
		assertTrue(shows(list, "友邦保险产品1"));
		assertFalse(shows(list, "中国人寿"));
		// When the device is offline, the hub shows a toast and never sets an adapter.
		offline();
		hub = start(ProductPKcacheActivity.class);
		waitForToast("无网络");
		assertNull(((ListView) hub.findViewById(R.id.lv_listview)).getAdapter());
	}

	@Test
	public void newComparisonOpensSelectionEmpty() {
		setCompany("1");
		ProductPKcacheActivity hub = start(ProductPKcacheActivity.class);
		// The guide overlay shows on the first start and hides after one tap.
		View overlay = hub.findViewById(R.id.hotImageView);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		overlay.performClick();
		assertEquals(View.GONE, overlay.getVisibility());
		click(hub, R.id.image_add_too_product);
		Intent next = shadowOf(hub).getNextStartedActivity();
		assertEquals(ProductSelectActivity.class.getName(), next.getComponent().getClassName());
		// Mark 2 opens selection for a new comparison, with an empty map in product1.
		assertEquals(2, next.getIntExtra("Mark", -1));
		assertTrue(((Map<?, ?>) next.getSerializableExtra("product1")).isEmpty());
	}

	@Test
	public void chooseTwoProducts() throws Exception {
		// Caches three picked products with IDs 1 to 3. The selection list shows them as its three
		// rows.
		for (int i = 1; i <= 3; i++) {
			ListCache.setCache("product_ID", new JSONObject().put("ID", "" + i).put("name", "中国人寿产品" + i).put("from", "sy").put("company", "1"));
		}
		setCompany("1");
		ProductPKcacheActivity hub = start(ProductPKcacheActivity.class);
		click(hub, R.id.image_add_one_product);
		ProductSelectActivity select = start(ProductSelectActivity.class, shadowOf(hub).getNextStartedActivity());
		ListView list = select.findViewById(R.id.lv_compareproducts_product_select_listview);
		assertEquals(3, list.getCount());
		// Saving with nothing ticked shows the toast that asks for two products.
		click(select, R.id.btn_head_save);
		waitForToast("亲,选两个产品才能PK哦!");
		tick(list, "中国人寿产品1");
		tick(list, "中国人寿产品2");
		// The product ticked second goes into the default1 slot.
		assertEquals("中国人寿产品2", text(select, R.id.cb_compareproducts_product_select_default1));
		// A third tick is refused with a toast, and the first two stay chosen. The save that
		// follows therefore sends products 1 and 2.
		tick(list, "中国人寿产品3");
		waitForToast("亲,只能选两个产品哦!");
		click(select, R.id.btn_head_save);
		Intent next = shadowOf(select).getNextStartedActivity();
		assertEquals(ProductsContrastActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", ((Map<?, ?>) next.getSerializableExtra("product1")).get("P_ID"));
		assertEquals("2", ((Map<?, ?>) next.getSerializableExtra("product2")).get("P_ID"));
		assertTrue(select.isFinishing());
		// Mark 1: the pair being changed comes back to the comparison
		Intent change = new Intent(select, ProductSelectActivity.class).putExtra("Mark", 1)
				.putExtra("product1", (Serializable) product("4", "中国人寿产品4", "1")).putExtra("product2", (Serializable) product("5", "中国人寿产品5", "1"));
		// Mark 1 starts selection from an existing pair. The first product appears in the default
		// slot, and saving returns the pair through a result instead of starting a new screen.
		select = start(ProductSelectActivity.class, change);
		assertEquals("中国人寿产品4", text(select, R.id.cb_compareproducts_product_select_default));
		click(select, R.id.btn_head_save);
		// Result code 0 is the code the comparison screen's result handler is fed in
		// ComparisonTest.
		assertEquals(0, shadowOf(select).getResultCode());
		assertEquals("5", ((Map<?, ?>) shadowOf(select).getResultIntent().getSerializableExtra("product2")).get("P_ID"));
	}

	@Test
	public void addProductsByCompanyAndCategory() throws Exception {
		login();
		// Mark 0 passes a single product under "product", which fills the default slot.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ProductSelectActivity.class).putExtra("Mark", 0)
				.putExtra("product", (Serializable) product("7", "中国平安产品1", "2"));
		ProductSelectActivity select = start(ProductSelectActivity.class, open);
		assertEquals("中国平安产品1", text(select, R.id.cb_compareproducts_product_select_default));
		click(select, R.id.ll_compareproducts_product_select_add);
		IntentForResult request = shadowOf(select).getNextStartedActivityForResult();
		// The add screen is started for a result with request code 0. Its reply is fed back below
		// with that same code.
		assertEquals(0, request.requestCode);
		AddProductActivity add = start(AddProductActivity.class, request.intent);
		ListView products = products(add);
		waitUntil(() -> shows(products, "中国人寿产品6"));
		click(add, R.id.tv_checkproducts_fragment_company);
		// The company popup lists five companies. After one is picked, the popup is rebuilt with
		// that company's three categories.
		assertEquals(5, popupList().getCount());
		shadowOf(popupList()).clickFirstItemContainingText("中国平安");
		waitUntil(() -> shows(products, "中国平安产品3") && popupList().getAdapter() != null);
		assertEquals(3, popupList().getCount());
		shadowOf(popupList()).clickFirstItemContainingText("中国平安分类1");
		// Picking a category narrows the list. Product 2 is in category 1 and product 3 is not.
		waitUntil(() -> shows(products, "中国平安产品2") && !shows(products, "中国平安产品3"));
		tick(products, "中国平安产品1");
		tick(products, "中国平安产品2");
		click(add, R.id.btn_select);
		assertEquals(0, shadowOf(add).getResultCode());
		// The add screen returns the ticked products as a list under "tb_product".
		assertEquals(2, ((List<?>) shadowOf(add).getResultIntent().getSerializableExtra("tb_product")).size());
		// The add screen's reply is handed to the selection screen by hand, as the system would
		// deliver it.
		shadowOf(select).receiveResult(request.intent, 0, shadowOf(add).getResultIntent());
		ListView list = select.findViewById(R.id.lv_compareproducts_product_select_listview);
		assertTrue(shows(list, "中国平安产品2"));
		// Ticking the product that already sits in the default slot is refused with a toast.
		tick(list, "中国平安产品1");
		waitForToast("亲,必须选不同产品哦!");
		offline();
		add = start(AddProductActivity.class);
		// Opened offline, the add screen shows the reload image instead of a list.
		assertEquals(View.VISIBLE, add.findViewById(R.id.check_img_Promptedload).getVisibility());
		// Back online, the reload image loads the list again
		online();
		click(add, R.id.check_img_Promptedload);
		ListView again = products(add);
		waitUntil(() -> shows(again, "中国人寿产品6"));
	}

	@Test
	public void searchByNameFromTheSearchScreen() {
		setCompany("1");
		AddProductActivity add = start(AddProductActivity.class);
		ListView products = products(add);
		waitUntil(() -> shows(products, "中国人寿产品6"));
		click(add, R.id.btn_search);
		IntentForResult request = shadowOf(add).getNextStartedActivityForResult();
		// The search button starts SearchActivity for a result with request code 666.
		assertEquals(666, request.requestCode);
		// The search icon on the add screen also opens SearchActivity.
		click(add, R.id.iv_checkproducts_fragment_search);
		assertEquals(SearchActivity.class.getName(), shadowOf(add).getNextStartedActivityForResult().intent.getComponent().getClassName());
		SearchActivity search = start(SearchActivity.class, request.intent);
		click(search, R.id.btn_search_layout_search);
		waitForToast("请输入要查询的内容");
		type(search, R.id.et_search_layout, "友邦");
		click(search, R.id.btn_search_layout_search);
		// A search returns result code 6666 with the typed name. It also appends the name,
		// followed by a comma, to the "history" preference.
		assertEquals(6666, shadowOf(search).getResultCode());
		assertEquals("友邦", shadowOf(search).getResultIntent().getStringExtra("name"));
		assertEquals("友邦,", search.getSharedPreferences("search_history", Context.MODE_PRIVATE).getString("history", ""));
		// A new search screen lists that history, and tapping an entry returns the same name as
		// typing it would.
		search = start(SearchActivity.class, request.intent);
		ListView history = search.findViewById(R.id.lv_search_layout_listview);
		shadowOf(history).populateItems();
		shadowOf(history).clickFirstItemContainingText("友邦");
		assertEquals("友邦", shadowOf(search).getResultIntent().getStringExtra("name"));
		// Feeding the search reply to the add screen makes it reload the list filtered by that
		// name.
		shadowOf(add).receiveResult(request.intent, 6666, shadowOf(search).getResultIntent());
		waitUntil(() -> shows(products, "友邦保险产品6") && !shows(products, "中国人寿产品6"));
	}

	@Test
	public void searchByNameInTheProductsTab() {
		// The search runs with the name typed in the box
		setCompany("1");
		MainActivity main = start(MainActivity.class);
		// The nav click switches tabs. Idling the main looper runs the pending work so the
		// products view exists before it is looked up.
		main.findViewById(R.id.CheckProducts_nav).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView products = products(main);
		waitUntil(() -> shows(products, "中国人寿产品6"));
		click(main, R.id.iv_checkproducts_fragment_search);
		// Tapping search with an empty box shows a toast and runs no search.
		waitForToast("请输入要查询的关键字");
		type(main, R.id.et_checkproducts_fragment_search, "太平洋");
		click(main, R.id.iv_checkproducts_fragment_search);
		waitUntil(() -> shows(products, "太平洋保险产品6") && !shows(products, "中国人寿产品6"));
	}
}
