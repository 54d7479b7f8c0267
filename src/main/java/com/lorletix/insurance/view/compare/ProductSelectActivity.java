/*
 * Lets the user pick exactly two products to compare, from a candidate list loaded out of
 * ListCache plus any preset products passed in the launching intent. Candidates live in
 * tranProduct and are shown by ContentAdapter. Picked products move into PkProduct and appear on
 * two fixed checkboxes; unchecking one of those puts its product back at the front of the
 * candidate list. Products returned by AddProductActivity are merged into the candidates and also
 * written to ListCache. The compare button passes the two picks to ProductsContrastActivity as
 * product1 and product2, delivered in the way mark selects.
 */
package com.lorletix.insurance.view.compare;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lorletix.insurance.R;
import com.lorletix.insurance.base.AbsActivity;
import com.lorletix.insurance.cache.ListCache;
import com.lorletix.insurance.net.HttpTaskResult;
import com.lorletix.insurance.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductSelectActivity extends AbsActivity implements OnClickListener {
	private Button btn_back, btn_start_compare;
	private LinearLayout ll_add_product, ll_default_product;
	private ListView lv_product;
	private CheckBox cb_default_product, cb_default_product1;
	/**
	 * mark is read from the launching intent and selects the mode: 0 means one product is preset,
	 * 1 means two are preset, 2 means none. The same value later decides how the compare result is
	 * delivered.
	 */
	private int mark = 0;
	private ContentAdapter adapter;
	/**
	 * Candidate products shown in the list, each a map with P_ID, P_Name, p_From and P_CompanyID;
	 * new entries go in at index 0 so they appear first, and picking a product removes it from
	 * here.
	 */
	private List<Map<String,String>> tranProduct = new ArrayList<Map<String,String>>();
	/**
	 * Picked products, at most two. Index 0 is shown on cb_default_product and index 1 on
	 * cb_default_product1, except after the first checkbox is cleared, when the lone remaining
	 * entry at index 0 belongs to cb_default_product1.
	 */
	private List<Map<String,String>> PkProduct = new ArrayList<Map<String,String>>();
	private String default_p_Name; // 默认产品的名称
	private View view_line;

	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentView(R.layout.compareproducts_product_select);

		// The order matters: views must be found before initIntent sets them, and the cached
		// candidates must be loaded before initIntent removes the preset products from them; the
		// adapter is attached in initListeners, after both lists are filled.
		initViews();
		jsonData();
		initIntent();
		initListeners();
	}

	private void initIntent() {
		mark = getIntent().getExtras().getInt("Mark", 0);
		switch (mark) {
		case 0:
			Map<String, String> product = (Map<String, String>) getIntent().getExtras().getSerializable("product");

			default_p_Name = product.get("P_Name");

			btn_back.setVisibility(View.VISIBLE);
			cb_default_product.setChecked(true);
			cb_default_product.setText(default_p_Name);
			cb_default_product1.setChecked(false);
			cb_default_product1.setVisibility(View.GONE);
			view_line.setVisibility(View.GONE);

			// Adding and then removing the preset gets it written to ListCache when it was not yet
			// a candidate, while leaving it out of the candidate list because it is already
			// picked.
			addProduct(product);
			PkProduct.add(product);
			removeProduct(product);
			break;
		case 1:
			Map<String, String> product1 = (Map<String, String>) getIntent().getExtras().getSerializable("product1");
			Map<String, String> product2 = (Map<String, String>) getIntent().getExtras().getSerializable("product2");

			String p1_Name = product1.get("P_Name");
			String p2_Name = product2.get("P_Name");
			
			cb_default_product.setChecked(true);
			cb_default_product.setText(p1_Name);
			cb_default_product1.setVisibility(View.VISIBLE);
			view_line.setVisibility(View.VISIBLE);
			cb_default_product1.setChecked(true);
			cb_default_product1.setText(p2_Name);
			btn_back.setVisibility(View.GONE);
			
			// Same add-then-remove as mode 0, for both presets, leaving product1 at index 0 and
			// product2 at index 1 of PkProduct.
			addProduct(product1);
			addProduct(product2);
			PkProduct.add(product1);
			PkProduct.add(product2);
			removeProduct(product1);
			removeProduct(product2);
			
			break;
		case 2:
			// With no preset, the whole picked area stays hidden until the first list row is
			// checked.
			ll_default_product.setVisibility(View.GONE);
			cb_default_product.setVisibility(View.GONE);
			cb_default_product1.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilds the candidate list from the cached JSON array, renaming keys ID, name, from and
	 * company to P_ID, P_Name, p_From and P_CompanyID. A missing key throws JSONException, which
	 * ends the loop, so entries parsed before it stay and later ones are dropped.
	 */
	private void jsonData() {
		JSONArray product_ID = ListCache.getCache("product_ID");
		if(product_ID != null && product_ID.length() > 0){
			try {
				for(int i =0;i<product_ID.length();i++){
					JSONObject itemPro = product_ID.getJSONObject(i);
					String P_ID = itemPro.getString("ID");
					String P_Name = itemPro.getString("name");
					String p_From = itemPro.getString("from");
					String P_CompanyID = itemPro.getString("company");
					
					Map<String,String> productMap = new HashMap<String,String>();
					productMap.put("P_ID", P_ID);
					productMap.put("P_Name", P_Name);
					productMap.put("p_From", p_From);
					productMap.put("P_CompanyID", P_CompanyID);
					tranProduct.add(productMap);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void initListeners() {
		btn_back.setOnClickListener(this);
		btn_start_compare.setOnClickListener(this);
		ll_add_product.setOnClickListener(this);
		lv_product = (ListView) findViewById(R.id.lv_compareproducts_product_select_listview);
		adapter = new ContentAdapter();
		lv_product.setAdapter(adapter);

		cb_default_product.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only unchecking acts: the first pick goes back to the front of the candidates
				// and its checkbox is hidden, and if it was the only pick the whole picked area is
				// hidden as well.
				if (!isChecked) {
					if (PkProduct.size() == 1) {
						ll_default_product.setVisibility(View.GONE);
					}
					addProduct1(PkProduct.get(0));
					PkProduct.remove(0);
					cb_default_product.setVisibility(View.GONE);
					view_line.setVisibility(View.GONE);
				}
			}
		});

		cb_default_product1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					if (PkProduct.size() == 2) {
						addProduct1(PkProduct.get(1));
						PkProduct.remove(1);
					} else if (PkProduct.size() == 1) {
						addProduct1(PkProduct.get(0));
						PkProduct.remove(0);
						ll_default_product.setVisibility(View.GONE);
					}
					cb_default_product1.setVisibility(View.GONE);
					view_line.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Inserts a product at the front of the candidates and hands it to ListCache as a JSON object
	 * using the cache's key names. Does nothing when the map is empty, P_ID is null or empty, or a
	 * candidate with the same P_ID already exists.
	 */
	private void addProduct(Map<String,String> product) {
		String product_id1 = product.get("P_ID");
		if(product.size() > 0 && product_id1 != null && !product_id1.equals("")){
			for(int i =0;i<tranProduct.size();i++){
				String product_id = tranProduct.get(i).get("P_ID");
				if(product_id.equals(product_id1)){
					return;
				}
			}
			tranProduct.add(0, product);
			try {
				JSONObject js = new JSONObject();
				js.put("ID", product.get("P_ID")); 
				js.put("name", product.get("P_Name")); 
				js.put("from", product.get("p_From"));
				js.put("company", product.get("P_CompanyID"));
				ListCache.setCache("product_ID", js);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Same empty and duplicate checks as addProduct, but only inserts into the list without
	 * touching ListCache; used to return a picked product to the candidates.
	 */
	private void addProduct1(Map<String,String> product) {
		String product_id1 = product.get("P_ID");
		if(product.size() > 0 && product_id1 != null && !product_id1.equals("")){
			for(int i =0;i<tranProduct.size();i++){
				String product_id = tranProduct.get(i).get("P_ID");
				if(product_id.equals(product_id1)){
					return;
				}
			}
			tranProduct.add(0, product);
			return;
		}
	}
	/**
	 * Removes the first candidate whose P_ID matches; nothing happens when no candidate matches or
	 * the product has no P_ID.
	 */
	private void removeProduct(Map<String,String> product) {
		String product_id1 = product.get("P_ID");
		if(product.size() > 0 && product_id1 != null && !product_id1.equals("")){
			for(int i =0;i<tranProduct.size();i++){
				String product_id = tranProduct.get(i).get("P_ID");
				if(product_id.equals(product_id1)){
					tranProduct.remove(tranProduct.get(i));
					return;
				}
			}
			return;
		}
	}
	protected void initViews() {
		View view = findViewById(R.id.txt_title);
		showView(view, getString(R.string.compareproducts_ps), 0);

		btn_back = (Button) findViewById(R.id.btn_head_return);
		// The header save button is reused as the start-compare button.
		btn_start_compare = (Button) findViewById(R.id.btn_head_save);
		btn_start_compare.setText(getString(R.string.start_compare));
		ll_add_product = (LinearLayout) findViewById(R.id.ll_compareproducts_product_select_add);
		ll_default_product = (LinearLayout) findViewById(R.id.ll_compareproducts_product_select_default);
		cb_default_product = (CheckBox) findViewById(R.id.cb_compareproducts_product_select_default);
		cb_default_product1 = (CheckBox) findViewById(R.id.cb_compareproducts_product_select_default1);
		view_line = findViewById(R.id.view_compareproducts_product_select_default_line);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_compareproducts_product_select_add:
			Intent intent = new Intent(this, AddProductActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.btn_head_return:
			finish();
			break;
		case R.id.btn_head_save:
			onSelectProduct();
			break;
		default:
			break;
		}
	}

	/**
	 * Needs exactly two picks, otherwise only a toast is shown. mark 0 opens the comparison on top
	 * of this screen; mark 1 hands the intent back to the caller with result code 0 and closes;
	 * mark 2 opens the comparison and closes this screen, so going back skips the selection.
	 */
	public void onSelectProduct() {
		try {
			if (PkProduct.size() == 2) {
				Intent intent = new Intent(this, ProductsContrastActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("product1", (Serializable) PkProduct.get(0));
				bundle.putSerializable("product2", (Serializable) PkProduct.get(1));
				intent.putExtras(bundle);
				switch (mark) {
				case 0:
					startActivity(intent);
					break;
				case 1:
					setResult(0, intent);
					finish();
					break;
				case 2:
					startActivity(intent);
					finish();
					break;
				default:
					break;
				}
			} else {
				ToastUtil.toastshow(this, "亲,选两个产品才能PK哦!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 0 is handled, and its extras must hold a tb_product list of product
		// maps.
		switch (resultCode) {
		case 0:
			try {
				if (data != null && !"".equals(data)) {
					ArrayList<Map<String,String>> listProducts = (ArrayList<Map<String,String>>) data.getExtras().getSerializable("tb_product");
					if (listProducts != null && listProducts.size() > 0) {
						// 获取选中的产品
						for (int i = 0; i < listProducts.size(); i++) {
							boolean isExist = false;
							Map<String,String> itemPro = listProducts.get(i);
							String P_ID = itemPro.get("P_ID");
							// A returned product whose P_ID is already a candidate is skipped, so
							// adding it again does not duplicate rows.
							for(int j = 0;j < tranProduct.size();j++){
								Map<String,String> itemProold = tranProduct.get(j);
								String P_IDold = itemProold.get("P_ID");
								if(P_IDold.equals(P_ID)){
									isExist = true;
									break;
								}
							}
							if(isExist){
								continue;
							}
							String P_Name = itemPro.get("P_Name");
							String P_sales = itemPro.get("P_SalesID");
							String P_Company = itemPro.get("P_CompanyID");
							String p_From;
							// p_From is "sa" when P_SalesID holds a real value and "sy" when it is
							// null, empty or the text "null"; for example P_SalesID "12" gives
							// "sa", and "null" gives "sy".
							if (P_sales != null && !"".equals(P_sales) && !"null".equals(P_sales)) {
								p_From = "sa";
							} else {
								p_From = "sy";
							}
							Map<String,String> addproduct = new HashMap<String,String>();
							addproduct.put("P_ID",P_ID);
							addproduct.put("P_Name",P_Name);
							addproduct.put("p_From",p_From);
							addproduct.put("P_CompanyID",P_Company);
							// New products go to the front of the list and are cached the same way
							// addProduct does it.
							tranProduct.add(0,addproduct);
							try {
								JSONObject js = new JSONObject();
								js.put("ID", P_ID); 
								js.put("name", P_Name); 
								js.put("from", p_From);
								js.put("company", P_Company);
								ListCache.setCache("product_ID", js);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void OnHttpTaskSuccess(HttpTaskResult result) {
	}

	/**
	 * Renders each candidate as a checkbox labelled with its name; checking a row is handled as a
	 * pick request, not kept as a lasting state.
	 */
	class ContentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return tranProduct == null ? 0 : tranProduct.size();
		}

		@Override
		public Object getItem(int position) {
			return tranProduct.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id comes from the map's content-based hash, so maps with equal entries get equal
			// ids.
			return tranProduct.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ProductSelectActivity.this).inflate(R.layout.product_select_item, null);
				holder.cb_item = (CheckBox) convertView.findViewById(R.id.cb_product_select_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Map<String,String> map = tranProduct.get(position);
			final ViewHolder holder1 = holder;

			holder.cb_item.setText(map.get("P_Name"));
			// 监听事件
			holder.cb_item.setTag(position);
			// The listener is replaced on every bind, so a recycled row acts on the product now at
			// its position.
			holder.cb_item.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						final int size = PkProduct.size();
						switch (size) {
						// First pick: it fills the first checkbox, and the divider is hidden
						// because only one product is shown.
						case 0:
							addproduct1(map);
							tranProduct.remove(map);   //从列表中去除已选中的产品
							view_line.setVisibility(View.GONE);
							break;
						case 1:
							String id = map.get("P_ID");
							String selectid = PkProduct.get(0).get("P_ID");
							// A second pick with the same P_ID as the first is refused with a
							// toast.
							if (id.equals(selectid)) {
								ToastUtil.toastshow(ProductSelectActivity.this, "亲,必须选不同产品哦!");
							} else {
								// If the first checkbox was cleared, the remaining pick sits at
								// index 0 but belongs to the second checkbox, so the new product
								// is inserted at index 0 and shown on the first checkbox;
								// otherwise it goes to index 1 and the second checkbox.
								if (cb_default_product.getVisibility() == View.GONE) {
									addproduct1(map);
								} else {
									addproduct2(map);
								}
							}
							tranProduct.remove(map);
							break;
						case 2:
							ToastUtil.toastshow(ProductSelectActivity.this, "亲,只能选两个产品哦!");
							break;
						default:
							break;
						}
					}
					// The row checkbox is always reset to unchecked and the list refreshed, so a
					// row never stays checked; picked products leave the list instead.
					holder1.cb_item.setChecked(false);
					adapter.notifyDataSetChanged();
				}

				private void addproduct2(Map<String,String> map) {
					PkProduct.add(1, map);
					cb_default_product1.setText(map.get("P_Name"));
					cb_default_product1.setChecked(true);
					cb_default_product1.setVisibility(View.VISIBLE);
					view_line.setVisibility(View.VISIBLE);
				}

				private void addproduct1(final Map<String,String> map) {
					PkProduct.add(0, map);
					ll_default_product.setVisibility(View.VISIBLE);
					cb_default_product.setText(map.get("P_Name"));
					cb_default_product.setChecked(true);
					cb_default_product.setVisibility(View.VISIBLE);
					view_line.setVisibility(View.VISIBLE);
				}
			});
			return convertView;
		}

		/**
		 * Keeps the row's checkbox in the view tag so recycled rows skip findViewById.
		 */
		class ViewHolder {
			CheckBox cb_item;
		}
	}
}
