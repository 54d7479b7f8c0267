/*
 * Lets the user check insurance products and returns the checked rows to the calling screen. On
 * create it reads the sales and company ids. If the "cacheproduct" cache has rows, it shows them
 * in a plain history list; otherwise it loads page 1 of the company's products into a
 * pull-to-refresh list. Choosing a company or category in the popups, or getting a search name
 * back from SearchActivity, restarts the list through initDataList. Each page arrives in
 * OnHttpTaskSuccess, which appends rows plus matching check states. A pull runs GetDataTask, which
 * asks mHandler to fetch the next page and blocks until the handler notifies mThread.
 */
package com.lorletix.insurance.view.compare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorletix.insurance.R;
import com.lorletix.insurance.action.Action;
import com.lorletix.insurance.base.AbsActivity;
import com.lorletix.insurance.base.ProdcutlistsortAdater;
import com.lorletix.insurance.base.WheelViewAdapter;
import com.lorletix.insurance.bean.ProductBean;
import com.lorletix.insurance.bean.ProductSortBean;
import com.lorletix.insurance.cache.ListCache;
import com.lorletix.insurance.net.HttpTaskResult;
import com.lorletix.insurance.utils.CompanyInfo;
import com.lorletix.insurance.utils.CompanyUtil;
import com.lorletix.insurance.utils.NetworkUtil;
import com.lorletix.insurance.utils.SalesUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the filter labels, the search views and the reload image itself. HTTP replies
 * come back through OnHttpTaskSuccess and OnHttpTaskfailed, told apart by the type string
 * ("product" or "productSort") given to Action or the bean that sent the request.
 */
public class AddProductActivity extends AbsActivity implements View.OnClickListener {

	private LinearLayout ll_progressbar;
	private PullToRefreshListView lv_listview;
	private ListView lv_history_listview;
	/**
	 * Rows shown by whichever list is visible, each a string map read by P_Name; filled from the
	 * cache in jsonData or by server pages appended in OnHttpTaskSuccess.
	 */
	private List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();
	private CompanyInfo companyInfo;
	private HashMap<String, String> productMap;
	private List<Map<String, String>> company = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> sort = new ArrayList<Map<String, String>>();
	/**
	 * Row maps the user has checked, added and removed by the checkbox listener in getView;
	 * emptied by initDataList whenever a new list starts, and returned as the tb_product extra.
	 */
	private List<Map<String, String>> pkSelect = new ArrayList<Map<String, String>>();
	private ProductContentAdapter myadapter;
	private PopupWindow cpPopupWindow;
	private TextView txt_city, tv_company, tv_category, tv_product_name;
	private ListView cp_list;
	private Button btn_select, btn_search;
	private ProdcutlistsortAdater pdls;
	/**
	 * companyId is the user's own company from SalesUtil, while cpID is the company currently
	 * chosen as filter; name holds the search text used when tag is 2.
	 */
	private String companyId, salesID, companyName, name;
	private String sortId = null;
	/**
	 * Plain category id, passed to ProductBean when there is no sales id; empty means no category
	 * filter.
	 */
	private String Preferences_sort_ID = "";
	/**
	 * The same category id with a "sy-" or "sa-" prefix taken from PS_From, sent as sortIDStr; for
	 * example PS_ID "12" from "sy" gives "sy-12".
	 */
	private String Preferences_sort_sales_ID = "";
	private String cpID;
	/**
	 * Next page to request; reset to 1 by initDataList and raised only after a non-empty page
	 * arrives, so after pages 1 and 2 load a pull asks for nowPage 3.
	 */
	private int page = 1;
	private boolean flag = true;
	/**
	 * It is not started as a thread; it serves only as the lock and wait/notify monitor shared by
	 * GetDataTask and mHandler.
	 */
	private Thread mThread = new Thread();
	// 1 按公司/分类加载，2 按名称搜索
	private int tag = 1;
	private ImageView ivsearch, ckPromptedload;

	private static final int GET_DATA_SUCCESS = 100;
	private static final int GET_DATA_NULL = 101;
	private static final int GET_DATA = 102;
	/**
	 * Built on the main thread during field setup, so every case here, including the getProducts
	 * call for GET_DATA, runs on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_DATA_SUCCESS:
				// flag is true only for the first page loaded by initDataList; that completion
				// just ends the refresh indicator. Every page, first or not, also wakes a waiting
				// GetDataTask, since a filter change may set flag while a pull waits.
				if (flag) {
					flag = false;
					lv_listview.onRefreshComplete();
				}
				synchronized (mThread) {
					mThread.notify();
				}
				break;
			case GET_DATA_NULL:
				lv_listview.onRefreshComplete();
				synchronized (mThread) {
					mThread.notify();
				}
				break;
			// Uses the current page field, so a pull loads the page after the last one received.
			case GET_DATA:
				getProducts(page, 10);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		// Views must be found before initDatas and getData touch them; the refresh listener is
		// attached last, after the first load has begun.
		setContentView(R.layout.add_product_activity);
		initViews();
		initDatas();
		getData();
		initListeners();

	}

	private void initDatas() {

		salesID = SalesUtil.getSalesId(this);
		companyId = SalesUtil.getCompanyId(this);
		companyInfo = new CompanyInfo(this);
		// companyName is set only when a company id exists; jsonData is reached only on that same
		// condition, so it can compare companyName.
		if (companyId != null && !companyId.equals("")) {
			companyName = CompanyUtil.getCompanyName(this, Integer.valueOf(companyId));
		}

	}

	/**
	 * 得到数据
	 */
	public void getData() {
		try {
			// cpID starts as the user's own company; with no company id nothing loads, and the
			// list stays empty until a company is picked. Errors from jsonData are printed, so the
			// company names below still load.
			if (companyId != null && !"".equals(companyId)) {
				cpID = companyId;
				jsonData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		company = companyInfo.getCompanyNames();

	}

	/**
	 * 解析数据
	 */
	private void jsonData() {

		// 先从本地缓存中获取 若没有再从网络中获取数据
		JSONArray ob = ListCache.getCache("cacheproduct");
		// 如果历史记录没值，就用在线的
		if (ob != null && ob.length() > 0) {
			try {

				myadapter = new ProductContentAdapter();
				for (int i = 0; i < ob.length(); i++) {
					JSONObject object = ob.getJSONObject(i);

					String id = object.getString("ID");
					String name = object.getString("pname");
					String from = object.getString("pfrom");
					String company = object.getString("pcompany");

					productMap = new HashMap<>();
					productMap.put("P_ID", id);
					productMap.put("P_Name", name);
					productMap.put("p_From", from);
					productMap.put("P_CompanyID", company);
					// 数据
					listMap.add(productMap);
					myadapter.addCheckState(false);
				}
				lv_history_listview.setVisibility(View.VISIBLE);
				lv_listview.setVisibility(View.GONE);
				// 显示数据
				lv_history_listview.setAdapter(myadapter);
				ll_progressbar.setVisibility(View.GONE);

			} catch (JSONException e) {
				e.printStackTrace();
				ll_progressbar.setVisibility(View.GONE);
			}
		} else {
			lv_history_listview.setVisibility(View.GONE);
			lv_listview.setVisibility(View.VISIBLE);
			tv_product_name.setText("产品");
			// A company named "其他" shows the choose-company prompt instead of its name.
			if (companyName.equals("其他")) {
				tv_company.setText("请选择公司");
			} else {
				tv_company.setText(companyName);
			}
			initDataList(1);
		}
	}

	/**
	 * 得到公司产品(无网络时显示重新加载的提示图片)
	 */
	private void getProducts(int page, int pageSize) {

		// Picks the request by tag and ids. Tag 1 needs cpID and sends prefixed category ids with
		// a sales id or plain ids without one; tag 2 searches by name. With no company, or no
		// network, it posts GET_DATA_NULL so a waiting pull is released.
		if (NetworkUtil.checkNet(this)) {
			if (tag == 1) {
				if (cpID != null && !cpID.equals("")) {

					if (salesID != null && !salesID.equals("")) {

						try {
							Action action = new Action(getHttpTaskHandler(), "product");
							JSONObject json = new JSONObject();
							json.put("salesID", salesID);
							json.put("companyID", cpID);
							json.put("sortIDStr", Preferences_sort_sales_ID);
							// The city filter is always sent empty here, whatever txt_city shows.
							json.put("cityCode", "");
							json.put("nowPage", page);
							json.put("perPage", pageSize);
							action.select("t=actionSelect_SelectProduct&a=getProductList", json);

						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						ProductBean pb = new ProductBean(getHttpTaskHandler(), "product");
						pb.getLists(Integer.parseInt(cpID), Preferences_sort_ID, page, pageSize);
					}

				} else {
					mHandler.sendEmptyMessage(GET_DATA_NULL);
				}
			} else if (tag == 2) {
				if (salesID != null && !salesID.equals("")) {

					try {
						Action action = new Action(getHttpTaskHandler(), "product");
						JSONObject json = new JSONObject();
						json.put("salesID", salesID);
						json.put("name", name);
						json.put("nowPage", page);
						json.put("perPage", pageSize);
						action.select("t=actionSelect_SelectProduct&a=getProductList", json);

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					ProductBean pb = new ProductBean(getHttpTaskHandler(), "product");
					pb.getCompProductsByKey(name, page, pageSize);
				}

			}

		} else {
			if (ll_progressbar.getVisibility() == View.VISIBLE) {
				ll_progressbar.setVisibility(View.GONE);
			}
			ckPromptedload.setImageResource(R.drawable.bg_reloading_network);
			ckPromptedload.setVisibility(View.VISIBLE);
			lv_listview.setVisibility(View.GONE);
			mHandler.sendEmptyMessage(GET_DATA_NULL);
		}

	}

	/**
	 * 获得sales分类
	 */
	private void getSalesClassifys() {
		// The reply comes back as "productSort" and fills the category popup. Without a network
		// nothing is sent, and the popup keeps its previous list.
		if (NetworkUtil.checkNet(this)) {
			if (salesID != null && !salesID.equals("")) {

				try {
					Action action = new Action(getHttpTaskHandler(), "productSort");
					JSONObject json = new JSONObject();
					json.put("salesID", salesID);
					json.put("companyID", cpID);
					json.put("nowPage", 1);
					json.put("perPage", 10);
					action.select("t=actionSelect_SelectProductSort&a=getProductSortList", json);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				getClassifys();
			}
		}

	}

	/**
	 * 获得公司的产品分类
	 */
	private void getClassifys() {
		// Asks for the first 30 categories of the chosen company; skipped when no company is
		// chosen.
		if (cpID != null && !"".equals(cpID)) {
			ProductSortBean psb = new ProductSortBean(getHttpTaskHandler(), "productSort");
			psb.getLists(Integer.parseInt(cpID), 1, 30);
		}

	}

	/**
	 * 初始化
	 */
	@Override
	protected void initViews() {
		ll_progressbar = (LinearLayout) findViewById(R.id.ll_progressbar);
		lv_listview = (PullToRefreshListView) findViewById(R.id.lv_checkproducts_fragment_listview);
		lv_history_listview = (ListView) findViewById(R.id.lv_checkproducts_fragment_history_listview);
		txt_city = (TextView) findViewById(R.id.txt_city);

		tv_company = (TextView) findViewById(R.id.tv_checkproducts_fragment_company);
		tv_category = (TextView) findViewById(R.id.tv_checkproducts_fragment_category);
		btn_select = (Button) findViewById(R.id.btn_select);
		btn_search = (Button) findViewById(R.id.btn_search);
		ivsearch = (ImageView) findViewById(R.id.iv_checkproducts_fragment_search);
		ckPromptedload = (ImageView) findViewById(R.id.check_img_Promptedload);
		tv_product_name = (TextView) findViewById(R.id.tv_product_name);

		txt_city.setOnClickListener(this);
		tv_company.setOnClickListener(this);
		tv_category.setOnClickListener(this);
		ivsearch.setOnClickListener(this);
		ckPromptedload.setOnClickListener(this);
		btn_search.setOnClickListener(this);
	}

	private void initListeners() {
		btn_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddProductActivity.this, ProductSelectActivity.class);
				Bundle bundle = new Bundle();
				// pkSelect is an ArrayList, which is Serializable; the caller gets result code 0
				// and this screen closes.
				bundle.putSerializable("tb_product", (Serializable) pkSelect);
				intent.putExtras(bundle);
				setResult(0, intent);
				finish();

			}
		});

		lv_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(AddProductActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// 设置网络控制
				flag = false;
				// 异步刷新数据
				new GetDataTask().execute();
			}
		});
	}

	private void initDataList(int label) {
		// Drops old rows and selections, resets the page and installs a new adapter with empty
		// check states. It sets flag so the first page's GET_DATA_SUCCESS ends the refresh
		// indicator.
		tag = label;
		if (listMap.size() > 0) {
			listMap.clear();
		}
		if (pkSelect.size() > 0) {
			pkSelect.clear();
		}
		page = 1;
		flag = true;
		myadapter = new ProductContentAdapter();
		lv_listview.setAdapter(myadapter);
		getProducts(page, 10);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The search icon beside the search button opens the same search screen.
		case R.id.iv_checkproducts_fragment_search:
		case R.id.btn_search:
			Intent intent = new Intent(this, SearchActivity.class);
			startActivityForResult(intent, 666);

			break;

		// The reload image shown without a network loads the list again.
		case R.id.check_img_Promptedload:
			// Reloads with the current tag, so after a search the same name is tried again.
			ckPromptedload.setVisibility(View.GONE);
			historyToProduct();
			initDataList(tag);
			break;
		case R.id.tv_checkproducts_fragment_company:
			showPopup(tv_company, 1);
			break;
		case R.id.tv_checkproducts_fragment_category:
			// A category needs a chosen company, told by the label still showing the prompt text.
			if (tv_company.getText().toString().equals("请选择公司")) {
				showPopup(tv_company, 1);
			} else {
				// The category request is sent before the popup opens; the popup shows the
				// previous categories until the reply replaces its adapter.
				getSalesClassifys();
				showPopup(tv_category, 2);
			}

			break;

		default:
			break;
		}

	}

	private void showPopup(TextView tv, int type) {
		// A new layout is inflated on each call, but cpShowPopUppDown uses it only when it has to
		// build a new window.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.check_popup_listview, null);

		cpShowPopUppDown(layout, tv, type);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Chooses by result code, not request code. RESULT_OK carries the city in the intent
		// action; 6666 carries a search name, clears both filters and reloads in name mode.
		switch (resultCode) {

		case Activity.RESULT_OK:
			String str = data.getAction();
			txt_city.setText(str);
			break;
		case 6666:
			if (data != null) {
				tv_company.setText("请选择公司");
				tv_category.setText("请选择分类");
				Preferences_sort_ID = "";
				Preferences_sort_sales_ID = "";
				historyToProduct();
				name = data.getStringExtra("name");
				initDataList(2);

			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void OnHttpTaskSuccess(HttpTaskResult result) {
		if ("product".equals(result.type)) {
			ll_progressbar.setVisibility(View.GONE);
			List<Map<String, String>> lists = result.getResultDatas();
			// An empty page means everything is loaded; rows and page stay as they were.
			if (lists.size() > 0) {
				// 显示数据
				for (int i = 0; i < lists.size(); i++) {
					listMap.add(lists.get(i));
					// Each added row also appends one unchecked entry to checkStates, keeping
					// it the same length and order as listMap so getView can index it by position.
					myadapter.addCheckState(false);
				}
				page++;
				myadapter.notifyDataSetChanged();
			} else {
				// 显示已全部加载
				mHandler.sendEmptyMessage(GET_DATA_NULL);
			}
			// Sent even when the page was empty, so the first load still clears flag and a
			// waiting pull refresh is released.
			mHandler.sendEmptyMessage(GET_DATA_SUCCESS);
		} else if ("productSort".equals(result.type)) {
			// Only categories whose productNum parses above zero are kept; counts "0", "3" and ""
			// keep just the "3" row. An empty reply clears sort but leaves the old adapter in
			// place.
			if (sort != null) {
				sort.clear();
			}
			if (result.getResultDatas().size() > 0) {
				List<Map<String, String>> lists = result.getResultDatas();
				for (int i = 0; i < lists.size(); i++) {
					String num = lists.get(i).get("productNum");
					if (num != null && !num.equals("")) {
						int nums = Integer.parseInt(num);
						if (nums > 0) {
							sort.add(lists.get(i));
						}
					}
				}
				pdls = new ProdcutlistsortAdater(this, sort);
				cp_list.setAdapter(pdls);
				pdls.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void OnHttpTaskfailed(HttpTaskResult result) {
		super.OnHttpTaskfailed(result);
		// A failed request also ends a waiting pull-to-refresh.
		mHandler.sendEmptyMessage(GET_DATA_NULL);
	}

	/**
	 * 弹出下拉框
	 */
	public void cpShowPopUppDown(View view, View v, int type) {
		// The window and cp_list are built once and reused; type 1 fills it with companies, any
		// other type with categories.
		if (cpPopupWindow == null) {
			cpPopupWindow = new PopupWindow(this);
			cpPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			cp_list = (ListView) view.findViewById(R.id.popup_list);
			cpPopupWindow.setTouchable(true);
			cpPopupWindow.setOutsideTouchable(true);
			cpPopupWindow.setContentView(view);
			cpPopupWindow.setFocusable(true);
			cpPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			cpPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		}
		cpPopupWindow.showAsDropDown(v);
		if (type == 1) {
			WheelViewAdapter wva = new WheelViewAdapter(this, company);
			cp_list.setAdapter(wva);
			/**
			 * 点击公司将分类置空
			 */
			tv_category.setText("请选择分类");
			Preferences_sort_ID = "";
			Preferences_sort_sales_ID = "";
			cp_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
					if (company != null && !"".equals(company)) {
						// Choosing a company requests its categories and reloads in company mode.
						// The window is then discarded so the next popup builds a fresh one. The
						// category popup opens next, since its label was just reset.
						historyToProduct();
						Map<String, String> map = company.get(position);
						String name = map.get("C_CompanyName");
						String id = map.get("C_ID");
						tv_company.setText(name);
						cpID = id;
						getSalesClassifys();
						initDataList(1);

						cpPopupWindow.dismiss();
						cpPopupWindow = null;

						if (tv_category.getText().toString().equals("请选择分类")) {
							showPopup(tv_category, 2);
						}
					}
				}
			});
		} else {
			cp_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (sort != null && !"".equals(sort)) {
						// The progress bar stays visible until the next "product" reply hides it.
						ll_progressbar.setVisibility(View.VISIBLE);
						Map<String, String> map = sort.get(position);
						String name = map.get("PS_Name");

						sortId = map.get("PS_ID");
						Preferences_sort_ID = sortId;

						String ps_From = map.get("PS_From");
						if (ps_From.toString().equals("sy")) {
							Preferences_sort_sales_ID = "sy-" + Preferences_sort_ID;
						} else {
							Preferences_sort_sales_ID = "sa-" + Preferences_sort_ID;
						}

						tv_category.setText(name);
						initDataList(1);

						// Only dismissed, so the same window is reused for the next popup.
						cpPopupWindow.dismiss();

					}
				}
			});
		}

	}

	/**
	 * Reads the activity's listMap directly; checkStates runs parallel to it by position.
	 */
	class ProductContentAdapter extends BaseAdapter {

		public ProductContentAdapter() {
		}

		public ArrayList<Boolean> checkStates = new ArrayList<Boolean>();

		@Override
		public int getCount() {
			return listMap.size();
		}

		@Override
		public Object getItem(int position) {
			return listMap.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids come from the map's hash code, so equal maps share an id.
			return listMap.get(position).hashCode();
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(AddProductActivity.this).inflate(R.layout.product_select_listview_item, null);
				holder.name = (CheckBox) view.findViewById(R.id.cb_product_select_listview_item);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			if (listMap.size() > 0) {

				final Map<String, String> map = listMap.get(position);
				final String name = map.get("P_Name");
				holder.name.setText(name);
				// 为了防止checkbox重用的问题
				holder.name.setOnCheckedChangeListener(null);
				try {
					// If checkStates is shorter than listMap, get throws and the catch shows
					// the box unchecked.
					if (checkStates.size() > 0) {
						holder.name.setChecked(checkStates.get(position));
					}

				} catch (Exception e) {
					holder.name.setChecked(false);
				}
				// Stores the bound position on the checkbox so the listener updates the right
				// entry in checkStates.
				holder.name.setTag(position);
				/**
				 * 实时监听checkbox状态
				 */
				final ViewHolder holder1 = holder;
				holder.name.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

						int pos = (Integer) buttonView.getTag();
						if (isChecked) {
							pkSelect.add(map);
							holder1.name.setChecked(true);
							checkStates.set(pos, true);
						} else {
							// remove uses map equality, so it takes out the first equal map in
							// pkSelect.
							pkSelect.remove(map);
							holder1.name.setChecked(false);
							checkStates.set(pos, false);
						}
					}
				});

			}
			return view;
		}

		/**
		 * Must be called once for each row appended to listMap to keep indexes aligned.
		 */
		public void addCheckState(final boolean isChecked) {
			checkStates.add(isChecked);
		}

		class ViewHolder {
			CheckBox name;
		}
	}

	/**
	 * Runs one pull refresh: the background thread waits for the page, then onPostExecute redraws
	 * the rows and ends the indicator.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, String>>> {
		@Override
		protected List<Map<String, String>> doInBackground(Void... params) {
			// The request is started on the main thread through the handler, because getProducts
			// touches views and starts HTTP work that reports back to this activity.
			// 等数据加载完成后由handler唤醒
			try {
				// Parks this background thread until the handler handles GET_DATA_SUCCESS or
				// GET_DATA_NULL and calls notify on the same monitor; a load that fails, finds no
				// network or is not sent ends in GET_DATA_NULL. GET_DATA is posted while holding
				// the monitor, so the notify cannot come before the wait.
				synchronized (mThread) {
					mHandler.sendEmptyMessage(GET_DATA);
					mThread.wait();
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Returns the shared listMap itself, which the handler has already extended.
			return listMap;
		}

		@Override
		protected void onPostExecute(List<Map<String, String>> result) {
			myadapter.notifyDataSetChanged();
			lv_listview.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Switches from the cached history list to the pull list and shows the progress bar before a
	 * new load.
	 */
	private void historyToProduct() {
		ll_progressbar.setVisibility(View.VISIBLE);
		tv_product_name.setText("产品");
		lv_history_listview.setVisibility(View.GONE);
		lv_listview.setVisibility(View.VISIBLE);
	}
}
