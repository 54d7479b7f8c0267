/*
 * Exercises the category and product screens for companies 1 to 4 against the data the server
 * holds for them. When a guest tries to open, add or delete, the screen starts LoginActivity for a
 * result. The tests catch that start with ProductsTest.gate, create an account with login(), and
 * hand result 8888 back with receiveResult so the screen carries on. Adds and deletes are checked
 * on screen and in the server's tables: a hidden row for a built-in item, and a delete flag for
 * the user's own product. Several tests tap or confirm a second row before the first reply
 * arrives, to show each reply changes only its own row.
 */
package com.lorletix.insurance;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorletix.insurance.base.MainActivity;
import com.lorletix.insurance.cache.ListCache;
import com.lorletix.insurance.view.compare.AddClassificationActivity;
import com.lorletix.insurance.view.compare.AddNewProductActivity;
import com.lorletix.insurance.view.compare.ClassificationActivity;
import com.lorletix.insurance.view.compare.ProductActivity;
import com.lorletix.insurance.view.compare.ProductUpdateActivity;
import com.lorletix.insurance.view.compare.ProductsContrastDetailActivity;
import com.lorletix.insurance.view.login.LoginActivity;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static com.lorletix.insurance.ProductsTest.gate;
import static com.lorletix.insurance.ProductsTest.row;
import static com.lorletix.insurance.ProductsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Categories and custom products: browsing, adding, editing and deleting them. */
public class CategoriesTest extends AppTestBase {

	/**
	 * Builds the intent for one company's category list.
	 */
	private static Intent classification(String companyId) {
		return new Intent(RuntimeEnvironment.getApplication(), ClassificationActivity.class).putExtra("companyId", companyId);
	}

	/**
	 * Builds the intent for a category's product list. Its extras match those the category list
	 * sends when a row is tapped, with ps_From "sy".
	 */
	private static Intent products(String psId, String psName, String companyId) {
		return new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class).putExtra("ps_ID", psId)
				.putExtra("ps_Name", psName).putExtra("ps_From", "sy").putExtra("companyId", companyId);
	}

	private static ListView list(Activity a, int id) {
		// The pull-to-refresh widget wraps a plain ListView, and row and texts() work on that
		// inner list.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** Taps the delete icon of the row showing name and confirms. */
	private static void delete(ListView list, String name) {
		// confirm() presses OK in the dialog that the tap opens, so the row must already be shown.
		assertTrue(row(list, name).findViewById(R.id.iv_listview_item_delete).performClick());
		confirm();
	}

	/** Adds a custom product for sid on the server and returns its ID. */
	private static String addProduct(String sid, String name, int company, String sort) throws Exception {
		String reply = post("t=sales_SalesAPI&a=addProduct", "{\"salesID\":" + sid + ",\"name\":\"" + name + "\",\"companyID\":" + company
				+ ",\"sortIDStr\":\"" + sort + "\",\"city\":\"000000\",\"detail\":{}}");
		// The new product's id is the integer at c.result: a reply {"c":{"result":12}} gives "12".
		return "" + new JSONObject(reply).getJSONObject("c").getInt("result");
	}

	@Test
	public void myCategoriesOpenAfterLogin() throws Exception {
		// Emptied so that the product list has to come from the server.
		ListCache.cleanCache("cacheproduct");
		// The category screen opened later takes its companyId from this stored company.
		setCompany("2");
		MainActivity main = ProductsTest.productsTab();
		// The product list has to finish loading before the category link is tapped.
		waitUntil(() -> texts(main.findViewById(R.id.lv_checkproducts_fragment_listview)).contains("中国平安产品1"));
		click(main, R.id.tv_compareproducts_fragment_classification);
		IntentForResult login = gate(main, LoginActivity.class);
		// Only the low 16 bits are compared, so any value the caller packed into the upper bits
		// does not matter.
		assertEquals(100, login.requestCode & 0xffff);
		login();
		// Returning 8888 for the login makes the main screen go on to the category list.
		shadowOf(main).receiveResult(login.intent, 8888, null);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ClassificationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("companyId"));
	}

	@Test
	public void browseCategories() throws Exception {
		ListView system = list(start(ClassificationActivity.class, classification("3")), R.id.lv_compareproducts_classification_listview);
		// A guest sees company 3's three built-in categories.
		waitUntil(() -> texts(system).containsAll(List.of("友邦保险分类1", "友邦保险分类2", "友邦保险分类3")));
		String sid = login();
		// The user's own category is added on the server. A fresh screen then lists it alongside
		// the built-in ones.
		post("t=sales_SalesAPI&a=addProductSort", "{\"salesID\":" + sid + ",\"companyID\":3,\"name\":\"我的分类\"}");
		ListView mine = list(start(ClassificationActivity.class, classification("3")), R.id.lv_compareproducts_classification_listview);
		waitUntil(() -> texts(mine).contains("我的分类"));
		assertTrue(texts(mine).containsAll(List.of("友邦保险分类1", "友邦保险分类2", "友邦保险分类3")));
		offline();
		// Starting the screen with no network shows the no-network toast.
		start(ClassificationActivity.class, classification("3"));
		waitForToast("无网络");
	}

	@Test
	public void pullLoadsMoreOfMyCategories() throws Exception {
		// A pull asks for the next page of the user's own list, as the first load did
		String sid = login();
		// Adds ten categories of the user's own for company 3.
		for (int i = 1; i <= 10; i++) {
			post("t=sales_SalesAPI&a=addProductSort", "{\"salesID\":" + sid + ",\"companyID\":3,\"name\":\"我的分类" + i + "\"}");
		}
		PullToRefreshListView pulled = start(ClassificationActivity.class, classification("3")).findViewById(R.id.lv_compareproducts_classification_listview);
		ListView mine = pulled.getRefreshableView();
		waitUntil(() -> texts(mine).contains("我的分类1"));
		// The first load holds only the user's own categories, so the built-in ones arrive only
		// with the next page.
		assertFalse(texts(mine).contains("友邦保险分类1"));
		pull(pulled);
		waitUntil(() -> texts(mine).contains("友邦保险分类1"));
		// With no company nothing is sent, and each pull still ends
		PullToRefreshListView none = start(ClassificationActivity.class, classification("")).findViewById(R.id.lv_compareproducts_classification_listview);
		pull(none);
		waitUntil(() -> !none.isRefreshing());
		pull(none);
		waitUntil(() -> !none.isRefreshing());
	}

	@Test
	public void addACategory() throws Exception {
		String sid = login();
		ClassificationActivity sorts = start(ClassificationActivity.class, classification("1"));
		// The first list has come, so its reply cannot refill the cache after the add clears it
		waitUntil(() -> texts(list(sorts, R.id.lv_compareproducts_classification_listview)).contains("中国人寿分类1"));
		click(sorts, R.id.ll_compareproducts_classification_classify);
		IntentForResult add = gate(sorts, AddClassificationActivity.class);
		// The add screen is started with request code 999.
		assertEquals(999, add.requestCode);
		AddClassificationActivity screen = start(AddClassificationActivity.class, add.intent);
		click(screen, R.id.btn_head_save);
		// Saving with an empty name is refused before any request.
		waitForToast("请先输入分类名称...");
		type(screen, R.id.et_compareproducts_add_newsort_name, "重疾险");
		click(screen, R.id.btn_head_save);
		waitForToast("添加成功");
		assertTrue(screen.isFinishing());
		// A successful add finishes the screen with result 9999.
		assertEquals(9999, shadowOf(screen).getResultCode());
		// The new category is stored for this user under company 1.
		assertEquals(1, rows("select * from s_sort where PS_SalesID=? and PS_CompanyID=1 and PS_Name='重疾险'", sid).size());
		// Handing 9999 back makes the list reload with the new category.
		shadowOf(sorts).receiveResult(add.intent, 9999, null);
		waitUntil(() -> texts(list(sorts, R.id.lv_compareproducts_classification_listview)).contains("重疾险"));
	}

	@Test
	public void deleteACategory() throws Exception {
		ClassificationActivity sorts = start(ClassificationActivity.class, classification("4"));
		ListView rows = list(sorts, R.id.lv_compareproducts_classification_listview);
		waitUntil(() -> texts(rows).contains("太平洋保险分类1"));
		// For a guest the tap goes to login with request code 888, and no dialog opens.
		assertTrue(row(rows, "太平洋保险分类1").findViewById(R.id.iv_listview_item_delete).performClick());
		IntentForResult login = gate(sorts, LoginActivity.class);
		assertEquals(888, login.requestCode);
		String sid = login();
		shadowOf(sorts).receiveResult(login.intent, 8888, null);
		delete(rows, "太平洋保险分类1");
		// Another row's delete icon tapped before the reply: the confirmed row is the one removed
		assertTrue(row(rows, "太平洋保险分类2").findViewById(R.id.iv_listview_item_delete).performClick());
		waitForToast("删除成功");
		assertFalse(texts(rows).contains("太平洋保险分类1"));
		assertTrue(texts(rows).contains("太平洋保险分类2"));
		// The built-in category stays on the server. A hidden row of kind S records the deletion
		// for this user.
		assertEquals(1, rows("select * from s_hidden where H_SalesID=? and H_Kind='S' and H_ItemID=10", sid).size());
		// Two deletes confirmed before either reply: each reply removes its own row
		delete(rows, "太平洋保险分类2");
		delete(rows, "太平洋保险分类3");
		// Both rows disappear once their replies have arrived.
		waitUntil(() -> !texts(rows).contains("太平洋保险分类2") && !texts(rows).contains("太平洋保险分类3"));
	}

	@Test
	public void aCategorysProductsOpenTheirDetails() {
		ClassificationActivity sorts = start(ClassificationActivity.class, classification("2"));
		ListView rows = list(sorts, R.id.lv_compareproducts_classification_listview);
		waitUntil(() -> texts(rows).contains("中国平安分类1"));
		// Tapping a category opens its products.
		shadowOf(rows).clickFirstItemContainingText("中国平安分类1");
		Intent next = shadowOf(sorts).getNextStartedActivity();
		assertEquals(ProductActivity.class.getName(), next.getComponent().getClassName());
		for (String key : List.of("ps_ID", "ps_Name", "ps_From", "companyId")) {
			// Each extra must equal what the products helper builds for category 4 of company 2.
			assertEquals(products("4", "中国平安分类1", "2").getStringExtra(key), next.getStringExtra(key));
		}
		ProductActivity products = start(ProductActivity.class, next);
		// The sort label shows the category name after a fixed prefix.
		assertEquals("分类：中国平安分类1", text(products, R.id.tv_compareproducts_product_sort));
		ListView list = list(products, R.id.lv_compareproducts_product_listview);
		waitUntil(() -> texts(list).containsAll(List.of("中国平安产品1", "中国平安产品2")));
		// Only that category's products are listed.
		assertFalse(texts(list).contains("中国平安产品3"));
		shadowOf(list).clickFirstItemContainingText("中国平安产品2");
		Intent detail = shadowOf(products).getNextStartedActivity();
		assertEquals(ProductsContrastDetailActivity.class.getName(), detail.getComponent().getClassName());
		Map<?, ?> product = (Map<?, ?>) detail.getSerializableExtra("product");
		// The detail screen receives the tapped product as a map, together with its category id.
		assertEquals("8", product.get("P_ID"));
		assertEquals("sy", product.get("p_From"));
		assertEquals("4", detail.getStringExtra("ps_ID"));
	}

	@Test
	public void deleteAProduct() throws Exception {
		// A guest views company 1's first category.
		ProductActivity guest = start(ProductActivity.class, products("1", "中国人寿分类1", "1"));
		ListView system = list(guest, R.id.lv_compareproducts_product_listview);
		waitUntil(() -> texts(system).contains("中国人寿产品1"));
		delete(system, "中国人寿产品1");
		// Here the guest's confirmed delete leads to login with request code 999.
		assertEquals(999, gate(guest, LoginActivity.class).requestCode);
		String sid = login();
		// The product is filed under sort "sy-1" so that it appears in this list.
		String id = addProduct(sid, "旧产品", 1, "sy-1");
		ProductActivity products = start(ProductActivity.class, products("1", "中国人寿分类1", "1"));
		ListView list = list(products, R.id.lv_compareproducts_product_listview);
		waitUntil(() -> texts(list).contains("旧产品"));
		delete(list, "旧产品");
		// This row's delete is tapped before the reply arrives, so that reply must remove only the
		// confirmed row.
		assertTrue(row(list, "中国人寿产品1").findViewById(R.id.iv_listview_item_delete).performClick());
		waitForToast("删除成功");
		assertFalse(texts(list).contains("旧产品"));
		assertTrue(texts(list).contains("中国人寿产品1"));
		// The user's own product stays in the table, flagged as deleted.
		assertEquals("Y", rows("select P_IsDelete from s_product where P_ID=?", id).get(0).get("P_IsDelete"));
		delete(list, "中国人寿产品1");
		delete(list, "中国人寿产品2");
		// Two confirmed deletes both take effect once their replies arrive.
		waitUntil(() -> !texts(list).contains("中国人寿产品1") && !texts(list).contains("中国人寿产品2"));
	}

	@Test
	public void addACustomProduct() throws Exception {
		String sid = login();
		ProductActivity products = start(ProductActivity.class, products("2", "中国人寿分类2", "1"));
		click(products, R.id.rl_compareproducts_product_add);
		IntentForResult add = gate(products, AddNewProductActivity.class);
		// The add screen is started with request code 888.
		assertEquals(888, add.requestCode);
		AddNewProductActivity screen = start(AddNewProductActivity.class, add.intent);
		click(screen, R.id.btn_head_save);
		// A product name is required before anything is sent.
		waitForToast("请输入产品名称");
		// The first field is the product name. The other five go into the detail JSON.
		int[] fields = { R.id.et_compareproducts_add_newproduct_add1, R.id.et_compareproducts_add_newproduct_add2,
				R.id.et_compareproducts_add_newproduct_add3, R.id.et_compareproducts_add_newproduct_add4,
				R.id.et_compareproducts_add_newproduct_add5, R.id.et_compareproducts_add_newproduct_add6 };
		String[] values = { "安心保", "男女不限", "终身", "年交10年", "18至60周岁", "90天" };
		for (int i = 0; i < fields.length; i++) {
			type(screen, fields[i], values[i]);
		}
		click(screen, R.id.btn_head_save);
		waitForToast("添加成功");
		assertTrue(screen.isFinishing());
		// A successful add finishes the screen with result 8888.
		assertEquals(8888, shadowOf(screen).getResultCode());
		List<Map<String, String>> added = rows("select * from s_product p join s_detail d on d.PD_ID=p.P_ID where P_SalesID=?", sid);
		assertEquals(1, added.size());
		assertEquals("安心保", added.get(0).get("P_Name"));
		// The sort id is the list's ps_ID "2" wrapped in commas.
		assertEquals(",2,", added.get(0).get("P_SortIDs"));
		// The five detail keys follow the field order: sex, term, methods, insured and wait.
		assertEquals(new JSONObject("{\"base_sex\":\"男女不限\",\"base_term\":\"终身\",\"base_methods\":\"年交10年\","
				+ "\"base_insured\":\"18至60周岁\",\"base_wait\":\"90天\"}").toString(), new JSONObject(added.get(0).get("PD_Detail")).toString());
		shadowOf(products).receiveResult(add.intent, 8888, null);
		// Handing the result back makes the list reload with the new product.
		waitUntil(() -> texts(list(products, R.id.lv_compareproducts_product_listview)).contains("安心保"));
	}

	@Test
	public void editThenDeleteAProductFromItsDetails() throws Exception {
		ProductsContrastDetailActivity detail = start(ProductsContrastDetailActivity.class, ProductsTest.detail("5", "中国人寿产品5", "1", "sy"));
		click(detail, R.id.ll_compareproducts_detail_content_update);
		IntentForResult edit = gate(detail, ProductUpdateActivity.class);
		// The edit screen receives the product's id as p_ID.
		assertEquals("5", edit.intent.getStringExtra("p_ID"));
		ProductUpdateActivity update = start(ProductUpdateActivity.class, edit.intent);
		// Waits for the loaded values to fill the form before reading any field.
		waitUntil(() -> "000000".equals(text(update, R.id.et_compareproducts_product_update_people)));
		assertEquals("中国人寿产品5", text(update, R.id.et_compareproducts_product_update_name));
		assertEquals("1", text(update, R.id.et_compareproducts_product_update_information1));
		click(update, R.id.btn_head_save);
		// Save only shows a toast here, and nothing on the server is checked.
		waitForToast("点击了保存按钮");
		click(update, R.id.ll_compareproducts_product_update_delete_product);
		confirm();
		// For a guest the confirmed delete leads to login with request code 888.
		IntentForResult login = gate(update, LoginActivity.class);
		assertEquals(888, login.requestCode);
		String sid = login();
		shadowOf(update).receiveResult(login.intent, 8888, null);
		click(update, R.id.ll_compareproducts_product_update_delete_product);
		confirm();
		waitForToast("删除成功");
		assertTrue(update.isFinishing());
		// A successful delete finishes the edit screen with result 9999.
		assertEquals(9999, shadowOf(update).getResultCode());
		// A hidden row of kind P records product 5 as removed for this user.
		assertEquals(1, rows("select * from s_hidden where H_SalesID=? and H_Kind='P' and H_ItemID=5", sid).size());
		// Passing the 9999 result on also closes the details screen.
		shadowOf(detail).receiveResult(edit.intent, 9999, shadowOf(update).getResultIntent());
		assertTrue(detail.isFinishing());
	}
}
