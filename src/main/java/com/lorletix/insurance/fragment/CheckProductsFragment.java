/*
 * Shows a product list for a chosen company and category, or for a search keyword, and opens a
 * product's detail screen on tap. On start it either shows rows read from a list cache or loads
 * page one from the server, through an Action when a sales ID is stored and through a ProductBean
 * otherwise. Replies reach OnHttpTaskSuccess, which appends rows to the shared listMap that both
 * list adapters read. Pull-to-refresh loads the next page: a GetDataTask waits on the mThread
 * monitor while mHandler starts the request on the UI thread, and mHandler notifies the task when
 * the reply arrives. Company and category are picked from one reused popup, and a picked category
 * becomes the sort filter for later requests.
 */
package com.lorletix.insurance.fragment;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorletix.insurance.R;
import com.lorletix.insurance.action.Action;
import com.lorletix.insurance.base.AbsFragment;
import com.lorletix.insurance.base.ProdcutlistsortAdater;
import com.lorletix.insurance.base.WheelViewAdapter;
import com.lorletix.insurance.bean.ProductBean;
import com.lorletix.insurance.bean.ProductSortBean;
import com.lorletix.insurance.cache.ListCache;
import com.lorletix.insurance.constant.Constants;
import com.lorletix.insurance.net.HttpTaskResult;
import com.lorletix.insurance.utils.CompanyInfo;
import com.lorletix.insurance.utils.CompanyUtil;
import com.lorletix.insurance.utils.ImeiUtil;
import com.lorletix.insurance.utils.NetworkUtil;
import com.lorletix.insurance.utils.SalesUtil;
import com.lorletix.insurance.utils.ToastUtil;
import com.lorletix.insurance.utils.User;
import com.lorletix.insurance.utils.UserInfoUtil;
import com.lorletix.insurance.view.adapter.CompanyAdapter;
import com.lorletix.insurance.view.compare.ClassificationActivity;
import com.lorletix.insurance.view.compare.ProductsContrastDetailActivity;
import com.lorletix.insurance.view.compare.SearchActivity;
import com.lorletix.insurance.view.login.LoginActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckProductsFragment extends AbsFragment implements
		View.OnClickListener {
	private TextView txt_city,tv_product_name;
	private LinearLayout ll_progressbar;
	private ListView lv_history_listview;
	private PullToRefreshListView lv_listview;
	/**
	 * Scratch map for one cached row in jsonData; a new instance is made for each row before it is
	 * added to listMap.
	 */
	private HashMap<String, String> productMap;
	/**
	 * Rows of the current list, each a map of string fields such as P_ID and P_Name. Both list
	 * adapters read it directly, so it is changed in place and followed by notifyDataSetChanged
	 * rather than replaced.
	 */
	private List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();
	private Intent intent;
	private TextView tv_classification, tv_company, tv_category;
	/**
	 * Message codes for mHandler: GET_DATA starts a page request, while GET_DATA_SUCCESS and
	 * GET_DATA_NULL end one and release a waiting GetDataTask.
	 */
	private final static int GET_DATA_SUCCESS = 100, GET_DATA_NULL = 101,
			GET_DATA = 102;

	private View rootView;
	// 查询产品相关
	private EditText et_search;
	// 产品列表适配器
	private ProductContentAdapter myadapter;
	/**
	 * Created lazily by cpShowPopUppDown and set to null after a company pick, so the next
	 * showPopup builds a fresh window and list.
	 */
	private PopupWindow cpPopupWindow;
	private ListView cp_list;
	private ProdcutlistsortAdater pdls;
	private ImageView ivsearch, ckPromptedload;
	private Button btn_search;
	private RelativeLayout rl_search,relative_sort;

	/**
	 * companyId is the stored or dialog-picked company. cpID is the company used in requests;
	 * getData copies it from companyId, and a popup pick replaces it.
	 */
	private String salesID, companyId, name, cpID, companyName;
	/**
	 * Company rows with C_ID and C_CompanyName for the company popup, loaded in getData.
	 */
	private List<Map<String, String>> company = new ArrayList<Map<String, String>>();
	/**
	 * Categories for the category popup, rebuilt on each productSort reply.
	 */
	private List<Map<String, String>> sort = new ArrayList<Map<String, String>>();
	private String sortId = null;
	private CompanyInfo companyInfo;

	/**
	 * Next page to request. It starts at 1 and grows by one after each non-empty product reply: if
	 * the first load and one pull both return rows, the second pull asks for page 3.
	 */
	private int page = 1;

	// true第一次请求，false合并数据，刷新
	public static boolean isFirst = false;
	/**
	 * True while a load started by initDataList is pending, so the first GET_DATA_SUCCESS
	 * completes the header itself; onRefresh clears it before starting a GetDataTask.
	 */
	private boolean flag = true;

	/**
	 * Never started in this class; it serves only as the monitor on which GetDataTask waits and
	 * mHandler notifies.
	 */
	private Thread mThread = new Thread();
	// 公司选择框
	private ListView lvCompanyList;
	/**
	 * Preferences_sort_ID holds the chosen category's PS_ID, and Preferences_sort_sales_ID holds
	 * the same ID with its source prefix; both are empty when no category is chosen.
	 */
	private String Preferences_sort_ID, Preferences_sort_sales_ID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Views must exist before initdatas, whose company dialog can load data into them, and
		// before initListeners, which attaches to the lists.
		rootView = inflater.inflate(R.layout.checkproducts_fragment, null);
		initViews();
		initdatas();
		initListeners();
		return rootView;
	}

	/**
	 * Without a stored company ID, the user is asked to pick one. The choice then triggers
	 * getData.
	 */
	private void initdatas() {
		salesID = SalesUtil.getSalesId(getActivity());
		companyId = SalesUtil.getCompanyId(getActivity());
		companyInfo = new CompanyInfo(getActivity());
		// A stored company ID must be numeric, since it is parsed to look up the name. Data is not
		// loaded here but by onResume while isFirst is true.
		if(companyId!=null&&!companyId.equals("")){
			companyName = CompanyUtil.getCompanyName(getActivity(),
					Integer.valueOf(companyId));
		}else{
			showDialogs();
		}
		
	}

	public void getData() {
		try {
			// Without a company nothing is requested, but the company names are still loaded below
			// for the popup.
			if (companyId != null && !"".equals(companyId)) {
				cpID = companyId;
				jsonData();

			}
		} catch (Exception e) {
			e.printStackTrace();	
		}
		company = companyInfo.getCompanyNames();
	}

	private void jsonData() {
		// A cached array is shown in the plain history list instead of requesting from the server,
		// with each cached row appended to listMap.
		JSONArray ja = ListCache.getCache("cacheproduct");
		if (ja != null) {

			try {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject json = ja.getJSONObject(i);
					String oid = json.getString("ID");
					String oname = json.getString("pname");
					String ofrom = json.getString("pfrom");
					String oCompanyID = json
							.getString("pcompany");
					productMap = new HashMap<String, String>();
					productMap.put("P_ID", oid);
					productMap.put("P_Name", oname);
					productMap.put("p_From", ofrom);
					productMap.put("P_CompanyID", oCompanyID);
					listMap.add(productMap);
				}
				lv_history_listview.setVisibility(View.VISIBLE);
				lv_listview.setVisibility(View.GONE);
				myadapter = new ProductContentAdapter();
				lv_history_listview.setAdapter(myadapter);
				ll_progressbar.setVisibility(View.GONE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			historyToProduct();
			// A company whose name matches this literal gets the unselected placeholder label,
			// which the category click treats as no company chosen.
			if (companyName.equals("其他")) {
				tv_company.setText("请选择公司");
			} else {
				tv_company.setText(companyName);
			}
			initDataList(1);
		}

	}

	/**
	 * Selects the request kind for getProducts: 1 lists by company and category, and 2 searches by
	 * the keyword in name.
	 */
	private int tag = 1;

	/**
	 * Each request is tagged product, so its reply reaches OnHttpTaskSuccess. With a sales ID the
	 * Action call carries the prefixed sort ID; without one, ProductBean gets the bare sort ID and
	 * a numeric company ID.
	 */
	private void getProducts(int page, int perpage) {
		if (NetworkUtil.checkNet(getActivity())) {
			if (tag == 1) {
				if (cpID != null && !cpID.equals("")) {
					if (salesID != null && !salesID.equals("")) {
						try {
							Action action = new Action(getHttpTaskHandler(),
									"product");
							JSONObject json = new JSONObject();
							json.put("salesID", salesID);
							json.put("companyID", cpID);
							json.put("sortIDStr", Preferences_sort_sales_ID);
							json.put("cityCode", "");
							json.put("nowPage", page);
							json.put("perPage", perpage);
							action.select(
									"t=actionSelect_SelectProduct&a=getProductList",
									json);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						ProductBean pb = new ProductBean(getHttpTaskHandler(),
								"product");
						pb.getLists(Integer.parseInt(cpID),
								Preferences_sort_ID, page, perpage);
					}
				} else {
					// No reply will come, so GET_DATA_NULL ends the refresh and frees a waiting
					// GetDataTask.
					mHandler.sendEmptyMessage(GET_DATA_NULL);
				}
			} else if (tag == 2) {
				if (salesID != null && !salesID.equals("")) {
					try {
						Action action = new Action(getHttpTaskHandler(),
								"product");
						JSONObject json = new JSONObject();
						json.put("salesID", salesID);
						json.put("name", name);
						json.put("nowPage", page);
						json.put("perPage", perpage);
						action.select(
								"t=actionSelect_SelectProduct&a=getProductList",
								json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ProductBean pb = new ProductBean(getHttpTaskHandler(),
							"product");
					pb.getCompProductsByKey(name, page, perpage);
				}
			}
		} else {
			// Offline, the reload image replaces the list, and GET_DATA_NULL still releases any
			// waiting GetDataTask.
			if (ll_progressbar.getVisibility() == View.VISIBLE) {
				ll_progressbar.setVisibility(View.GONE);
			}
			ckPromptedload.setImageResource(R.drawable.bg_reloading_network);
			ckPromptedload.setVisibility(View.VISIBLE);
			lv_listview.setVisibility(View.GONE);
			mHandler.sendEmptyMessage(GET_DATA_NULL);
		}
	}

	@Override
	public void onResume() {
		// Filters are reset and data reloaded only while isFirst is true. The handlers for search,
		// product detail and category editing clear it before leaving, so returning from those
		// screens does not reload.
		if (isFirst) {
			Preferences_sort_sales_ID = "";
			Preferences_sort_ID = "";
			getData();
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		listMap.clear();
		super.onDestroy();
	}

	private void getSalesClassifys() {
		if (NetworkUtil.checkNet(getActivity())) {
			if(salesID!=null&&!salesID.equals("")){
				try {
					Action action = new Action(getHttpTaskHandler(),
							"productSort");
					JSONObject json = new JSONObject();
					json.put("salesID", salesID);
					json.put("companyID", cpID);
					json.put("nowPage", 1);
					json.put("perPage", 10);
					action.select(
							"t=actionSelect_SelectProductSort&a=getProductSortList",
							json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				// Without a sales ID, categories come from ProductSortBean, up to 30 from page 1,
				// and the reply uses the same productSort type.
				getClassifys();
				
			}
		}
	}

	private void getClassifys() {
		if (cpID != null && !"".equals(cpID)) {
			ProductSortBean psb = new ProductSortBean(getHttpTaskHandler(),
					"productSort");
			psb.getLists(Integer.parseInt(cpID), 1, 30);
		}
	}

	private void initViews() {
		ll_progressbar = (LinearLayout) rootView
				.findViewById(R.id.ll_progressbar);
		lv_listview = (PullToRefreshListView) rootView
				.findViewById(R.id.lv_checkproducts_fragment_listview);
		lv_history_listview = (ListView) rootView
				.findViewById(R.id.lv_checkproducts_fragment_history_listview);
		txt_city = (TextView) rootView.findViewById(R.id.txt_city);
		tv_classification = (TextView) rootView
				.findViewById(R.id.tv_compareproducts_fragment_classification);
		tv_company = (TextView) rootView
				.findViewById(R.id.tv_checkproducts_fragment_company);
		tv_category = (TextView) rootView
				.findViewById(R.id.tv_checkproducts_fragment_category);
		btn_search = (Button) rootView.findViewById(R.id.btn_search);
		rl_search = (RelativeLayout) rootView.findViewById(R.id.Search_Box);
		et_search = (EditText) rootView
				.findViewById(R.id.et_checkproducts_fragment_search);
		ivsearch = (ImageView) rootView
				.findViewById(R.id.iv_checkproducts_fragment_search);
		ckPromptedload = (ImageView) rootView
				.findViewById(R.id.check_img_Promptedload);
		tv_product_name=(TextView)rootView.findViewById(R.id.tv_product_name);
		relative_sort=(RelativeLayout)rootView.findViewById(R.id.relative_sort);
		// This fragment's onClick handles every one of these views by its ID.
		txt_city.setOnClickListener(this);
		tv_company.setOnClickListener(this);
		tv_category.setOnClickListener(this);
		ivsearch.setOnClickListener(this);
		ckPromptedload.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		tv_classification.setOnClickListener(this);
	}
	private void initListeners() {
		lv_history_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				isFirst=false;
				// The history list has no header row, so position indexes listMap directly.
				Map<String, String> map = listMap.get(position);
				String p_From;
				// p_From becomes sa when the row has a real P_SalesID (not empty and not the text
				// null), and sy otherwise. It is written into the row map itself before the map
				// goes to the detail screen.
				if (map.get("P_SalesID") != null
						&& !String.valueOf(map.get("P_SalesID")).equals("")
						&& !String.valueOf(map.get("P_SalesID")).equals("null")) {
					p_From = "sa";
				} else {
					p_From = "sy";
				}
				map.put("p_From", p_From);
				Intent intent = new Intent(getActivity(),
						ProductsContrastDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("product", (Serializable) map);
				bundle.putString("ps_ID", Preferences_sort_ID);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Position 0 is treated as the pull-to-refresh header, so data rows map to listMap
				// index position-1: tapping position 3 opens entry 2.
				if( position !=0){
					isFirst=false;
					Map<String, String> map = listMap.get(position-1);
					String p_From;
					if (map.get("P_SalesID") != null
							&& !String.valueOf(map.get("P_SalesID")).equals("")
							&& !String.valueOf(map.get("P_SalesID")).equals("null")) {
						p_From = "sa";
					} else {
						p_From = "sy";
					}
					map.put("p_From", p_From);
					Intent intent = new Intent(getActivity(),
							ProductsContrastDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("product", (Serializable) map);
					bundle.putString("ps_ID", Preferences_sort_ID);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		
		lv_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Setting flag false before starting the task leaves the header to the task, which
				// completes it once GET_DATA_SUCCESS or GET_DATA_NULL wakes it.
				flag = false;
				new GetDataTask().execute();
			}
		});

	}

	/**
	 * Pull-to-refresh loader. The background thread asks the UI handler to fetch the next page,
	 * then blocks on the mThread monitor until the handler sees GET_DATA_SUCCESS or GET_DATA_NULL
	 * and calls notify. The list it returns is the shared listMap, already extended by
	 * OnHttpTaskSuccess.
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, List<Map<String, String>>> {
		@Override
		protected List<Map<String, String>> doInBackground(Void... params) {
			// The request must be started on the UI thread, because getProducts touches views and
			// the HTTP handler. It is sent while holding the monitor, so the handler cannot notify
			// before the wait below, which pauses this thread until the page has arrived.
			try {
				synchronized (mThread) {
					mHandler.sendEmptyMessage(GET_DATA);
					mThread.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Returned even if the wait was interrupted; onPostExecute ignores the value and only
			// refreshes the adapter.
			return listMap;
		}

		@Override
		protected void onPostExecute(List<Map<String, String>> result) {
			// Runs on the UI thread after the page has been appended, so the adapter sees the new
			// rows.
			myadapter.notifyDataSetChanged();
			lv_listview.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	private void initDataList(int label) {
		// Resets paging before the first request: rows are cleared, page goes back to 1, and flag
		// is set because no GetDataTask is waiting for this load.
		tag = label;
		if (listMap != null) {
			listMap.clear();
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
		case R.id.btn_search: {
			isFirst=false;
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			// SearchActivity's reply is handled in onActivityResult by the result code 6666, not
			// by this request code.
			startActivityForResult(intent, 666);
			break;
		}
		case R.id.iv_checkproducts_fragment_search:
			// A keyword search drops the company and category filters and their labels before
			// loading with tag 2.
			tv_company.setText("请选择公司");
			tv_category.setText("请选择分类");
			Preferences_sort_ID = "";
			Preferences_sort_sales_ID = "";
			historyToProduct();
			if (!et_search.getText().toString().equals("")) {
				name = et_search.getText().toString();
				initDataList(2);
			} else {
				ToastUtil.toastshow(getActivity(), "请输入要查询的关键字");
			}
			break;
		// The reload image shown without a network loads the list again.
		case R.id.check_img_Promptedload:
			ckPromptedload.setVisibility(View.GONE);
			historyToProduct();
			// Retries with the same request kind as the load that failed.
			initDataList(tag);
			break;
		case R.id.tv_checkproducts_fragment_company:
			showPopup(tv_company, 1);
			break;
		case R.id.tv_checkproducts_fragment_category:
			// Without a chosen company, the company popup opens instead of the category one.
			if (tv_company.getText().toString().equals("请选择公司")) {
				showPopup(tv_company, 1);
			} else {
				// Categories are requested first. The popup shows at once, and its list is filled
				// when the productSort reply arrives.
				getSalesClassifys();
				showPopup(tv_category, 2);
			}
			break;
		// 选择分类
		case R.id.tv_compareproducts_fragment_classification:
			// Editing categories needs a sales ID. Otherwise login starts with request code 100,
			// and onActivityResult opens the editor if a sales ID exists afterwards.
			if (salesID != null && !"".equals(salesID)) {
				editClassProduct();
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(intent, 100);
			}
			break;
		}
	}

	private void editClassProduct() {
		isFirst=false;
		intent = new Intent(getActivity(), ClassificationActivity.class);
		intent.putExtra("companyId", cpID);
		startActivity(intent);
	}

	private void showPopup(TextView tv, int type) {
		// A new layout is inflated on each call, but cpShowPopUppDown uses it only when it creates
		// a new window.
		LinearLayout popLayout = (LinearLayout) LayoutInflater.from(
				getActivity()).inflate(R.layout.check_popup_listview, null);
		cpShowPopUppDown(popLayout, tv, type);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cases are chosen by result code: RESULT_OK sets the city label from the returned
		// intent's action, and 6666 runs a keyword search with the name extra.
		switch (resultCode) {
		case Activity.RESULT_OK:
			String city = data.getAction();
			txt_city.setText(city);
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
		}
		
		// The login request is matched by request code, apart from the result-code switch above.
		if(requestCode==100){
			salesID = SalesUtil.getSalesId(getActivity());
			if (salesID != null&&!salesID.equals("")) {
				editClassProduct();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void OnHttpTaskSuccess(HttpTaskResult result) {
		// Product pages are appended and page advances. An empty page sends GET_DATA_NULL and then
		// GET_DATA_SUCCESS, so the header is completed and the waiting task is released either
		// way.
		if ("product".equals(result.type)) {
			ll_progressbar.setVisibility(View.GONE);
			List<Map<String, String>> lists = result.getResultDatas();
			if (lists.size() > 0) {
				for (int i = 0; i < lists.size(); i++) {
					listMap.add(lists.get(i));
				}
				page++;
				myadapter.notifyDataSetChanged();
			} else {
				mHandler.sendEmptyMessage(GET_DATA_NULL);
			}
			mHandler.sendEmptyMessage(GET_DATA_SUCCESS);
		} else if ("productSort".equals(result.type)) {
			if (sort != null) {
				sort.clear();
			}
			if (result.getResultDatas().size() > 0) {
				List<Map<String, String>> lists = result.getResultDatas();
				for (int i = 0; i < lists.size(); i++) {
					// Only categories with a numeric productNum above zero are kept: a productNum
					// of 0 or an empty one is dropped, and 3 is kept.
					String num = lists.get(i).get("productNum");
					if (num != null && !num.equals("")) {
						int nums = Integer.parseInt(num);
						if (nums > 0) {
							sort.add(lists.get(i));
						}
					}
				}
				// The adapter goes on cp_list, which belongs to the most recently created popup
				// window.
				pdls = new ProdcutlistsortAdater(getActivity(), sort);
				cp_list.setAdapter(pdls);
				pdls.notifyDataSetChanged();
			}

		}
	}

	public void cpShowPopUppDown(View popUp, View v, final int type) {
		// The window and its list are built once per window instance; later calls reuse them and
		// only swap the adapter and click handler.
		if (cpPopupWindow == null) {
			cpPopupWindow = new PopupWindow(getActivity());
			cpPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			cp_list = (ListView) popUp.findViewById(R.id.popup_list);
			cpPopupWindow.setTouchable(true);
			cpPopupWindow.setOutsideTouchable(true);
			cpPopupWindow.setContentView(popUp);
			cpPopupWindow.setFocusable(true);
			cpPopupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
			cpPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		}
		cpPopupWindow.showAsDropDown(v);
		// Type 1 is the company list; any other type is the category list.
		if (type == 1) {
			WheelViewAdapter wva = new WheelViewAdapter(getActivity(), company);
			cp_list.setAdapter(wva);
			// Opening the company list clears the chosen category, since categories depend on the
			// company.
			tv_category.setText("请选择分类");
			Preferences_sort_ID = "";
			Preferences_sort_sales_ID = "";

			cp_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					if (company != null && !"".equals(company)) {
						historyToProduct();
						Map<String, String> map = company.get(position);
						String name = map.get("C_CompanyName");
						String cId = map.get("C_ID");
						tv_company.setText(name);
						// The pick becomes cpID, its categories are requested and page one is
						// loaded, then the window is dropped. Because the category label was reset
						// on opening, the category popup then opens in a new window, whose list
						// receives the productSort reply.
						cpID = cId;
						getSalesClassifys();
						initDataList(1);
						cpPopupWindow.dismiss();
						cpPopupWindow = null;
						if (tv_category.getText().toString()
								.equals("请选择分类")) {
							showPopup(tv_category, 2);
						}
					}

				}
			});
		} else {
			cp_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					if (sort != null && !"".equals(sort)) {
						ll_progressbar.setVisibility(View.VISIBLE);
						Map<String, String> map = sort.get(position);
						String name = map.get("PS_Name");
						// The sort ID is stored bare and with a source prefix: PS_ID 12 with
						// PS_From sy gives sy-12, and any other source gives sa-12.
						sortId = map.get("PS_ID");
						Preferences_sort_ID = sortId;
						String ps_From = map.get("PS_From");
						if (ps_From.toString().equals("sy")) {
							Preferences_sort_sales_ID = "sy-"
									+ Preferences_sort_ID;
						} else {
							Preferences_sort_sales_ID = "sa-"
									+ Preferences_sort_ID;
						}
						tv_category.setText(name);
						initDataList(1);
						// The window is only dismissed, not nulled, so the next popup reuses it.
						cpPopupWindow.dismiss();
					}

				}
			});
		}

	}

	private void historyToProduct() {
		// Switches from the cached history list to the live product list, showing the progress bar
		// until a product reply hides it.
		ll_progressbar.setVisibility(View.VISIBLE);
		relative_sort.setVisibility(View.VISIBLE);
		tv_product_name.setText("产品");
		lv_history_listview.setVisibility(View.GONE);
		lv_listview.setVisibility(View.VISIBLE);
	}

	/**
	 * Routes network results back to the pull-to-refresh state. flag true means the load came from
	 * initDataList, so the header is simply completed. Every fetch's end, with rows or none, also
	 * notifies, so a GetDataTask parked in wait() is released.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_DATA_SUCCESS:
				if (flag) {
					flag = false;
					lv_listview.onRefreshComplete();
				}
				synchronized (mThread) {
					mThread.notify();
				}
				break;
			case GET_DATA_NULL:
				// Completes the refresh header every time, whether or not the load came from
				// initDataList.
				lv_listview.onRefreshComplete();
				synchronized (mThread) {
					mThread.notify();
				}
				break;
			case GET_DATA:
				// Runs on the UI thread on behalf of GetDataTask, requesting the current page.
				getProducts(page, 10);
				break;
			}
		}
	};

	private void showDialogs() {
		AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
		// Content is set after show(), so the dialog's own layout setup does not replace it.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.company_select);
		lvCompanyList = (ListView) window.findViewById(R.id.lvCompanyList);
		CompanyAdapter ca = new CompanyAdapter(getActivity());
		lvCompanyList.setAdapter(ca);
		lvCompanyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, String> map = (Map<String, String>) parent
						.getItemAtPosition(position);
				// The pick is saved to the stored user info and used as the push alias, and it is
				// registered with the device IMEI when online. The filters are then reset, and
				// getData loads that company's products.
				if (map != null) {
					try {
						companyId = map.get("C_ID");
						companyName = map.get("C_CompanyName");
						User user = UserInfoUtil.getUserInfo(getActivity());
						user.setCompanyID((map.get("C_ID")));
						JPushInterface.setAliasAndTags(getActivity(),
								map.get("C_ID"), null);
						user.setCompanyName(map.get("C_CompanyName"));
						UserInfoUtil.setUserInfo(getActivity(), user);
						if (NetworkUtil.checkNet(getActivity())) {
							JSONObject json = new JSONObject();
							json.put("imei", ImeiUtil.getImei(getActivity()));
							json.put("companyID", companyId);
							Action action = new Action(getHttpTaskHandler(), "");
							action.action(Constants.IMEI_COMPANY_REGISTER,
									json);
						}
						Preferences_sort_sales_ID = "";
						Preferences_sort_ID = "";
						getData();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				dlg.dismiss();
			}
		});
	}

	class ProductContentAdapter extends BaseAdapter {
		public int getCount() {
			// The adapter reads listMap live, so its count follows appends and clears once
			// notifyDataSetChanged is called.
			return listMap.size() > 0 ? listMap.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return listMap.size() > 0 ? listMap.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Row views are recycled through the ViewHolder tag, and only the name text is filled.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.listview_item, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.iv_listview_item_icon);
				holder.name = (TextView) convertView
						.findViewById(R.id.tv_listview_item_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (listMap.size() > 0) {
				String name = listMap.get(position).get("P_Name");
				holder.name.setText(name);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView image;
			TextView name;
		}
	}
}
