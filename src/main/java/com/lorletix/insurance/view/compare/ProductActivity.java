/*
 * Shows a pull-to-refresh list of the products in one category, whose ID, name, source and company
 * come in through the intent, and loads ten rows per page. The user can open a product, add one,
 * or delete one after confirming. getSalesProducts asks the shop endpoint when a sales ID is
 * stored, and otherwise hands off to getProducts for the central library; replies reach
 * OnHttpTaskSuccess, sorted by the type strings "products" and "deleteProduct". listProduct, page
 * and flag are shared by the HTTP callbacks, the adapter and mHandler. A pull starts a GetDataTask
 * whose worker waits on mThread until mHandler handles GET_DATA_SUCCESS or GET_DATA_NULL.
 */
package com.lorletix.insurance.view.compare;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorletix.insurance.R;
import com.lorletix.insurance.action.Action;
import com.lorletix.insurance.base.AbsActivity;
import com.lorletix.insurance.bean.ProductBean;
import com.lorletix.insurance.constant.Constants;
import com.lorletix.insurance.net.HttpTaskResult;
import com.lorletix.insurance.utils.NetworkUtil;
import com.lorletix.insurance.utils.SalesUtil;
import com.lorletix.insurance.utils.ToastUtil;
import com.lorletix.insurance.view.login.LoginActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductActivity extends AbsActivity implements OnClickListener {
	private Button btn_back;
	private RelativeLayout rl_add_product;
	private TextView tv_sort;
	private PullToRefreshListView lv_listview;
	private ContentAdapter adapter;
	/**
	 * Rows from every loaded page, appended in arrival order; the adapter, the item click and the
	 * delete dialog all index straight into it.
	 */
	private List<Map<String, String>> listProduct = new ArrayList<Map<String, String>>();
	/**
	 * Message codes for mHandler: GET_DATA asks it to fetch the next page on the main thread, and
	 * the other two end a load.
	 */
	private static final int GET_DATA_SUCCESS = 100;
	private static final int GET_DATA_NULL = 101;
	private static final int GET_DATA = 102;
	/**
	 * Next page to request, starting at 1; it rises only after a "products" reply with at least
	 * one row, so an empty page is asked for again on the next pull.
	 */
	private int page = 1;
	private String ps_ID;
	private String ps_Name;
	private String salesId;
	private String companyId;
	private String ps_From;
	/**
	 * Set to false by a pull before its task starts, so GET_DATA_SUCCESS then leaves closing the
	 * spinner to onPostExecute.
	 */
	private boolean flag = true;
	/**
	 * Never started; it serves only as the monitor object shared by GetDataTask's wait and
	 * mHandler's notify.
	 */
	private Thread mThread = new Thread();
	private int deletePosition;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentView(R.layout.compareproducts_product);
		// initViews must come before initDatas, which writes tv_sort, and initDatas before
		// initDataList, whose first fetch reads ps_ID, ps_From, companyId and salesId.
		initViews();
		initDatas();
		initDataList();
		initListeners();
	}

	/**
	 * 初始化数据
	 */
	private void initDatas() {
		ps_ID = getIntent().getStringExtra("ps_ID");
		ps_Name = getIntent().getStringExtra("ps_Name");
		ps_From = getIntent().getStringExtra("ps_From");
		companyId = getIntent().getStringExtra("companyId");
		salesId = SalesUtil.getSalesId(ProductActivity.this);
		tv_sort.setText("分类：" + ps_Name);

	}

	/**
	 * 获取店铺及中心库产品数据
	 * @param page
	 * @param count
	 */
	private void getSalesProducts(int page, int count) {
		String ps = null;
		// Any source other than "sy" gets "sa-", and the prefix is joined to the category ID:
		// ps_From "sa" with ps_ID "12" sends sortIDStr "sa-12".
		if (ps_From.toString().equals("sy")) {
			ps = "sy-";
		} else {
			ps = "sa-";
		}
		if (NetworkUtil.checkNet(ProductActivity.this)) {
			// With no stored sales ID the shop request is skipped and the central library is
			// queried instead.
			if (salesId != null && !"".equals(salesId)) {
				if (ps_ID != null && !ps_ID.equals("")) {
					try {
						// The "products" type makes the reply land in the list-append branch of
						// OnHttpTaskSuccess.
						Action action = new Action(getHttpTaskHandler(),
								"products");
						JSONObject json = new JSONObject();
						json.put("salesID", salesId);
						json.put("companyID", companyId);
						json.put("sortIDStr", ps + ps_ID);
						json.put("nowPage", page);
						json.put("perPage", count);
						action.select("t=actionSelect_SelectProduct&a=getProductList", json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					mHandler.sendEmptyMessage(GET_DATA_NULL);
				}
			} else {
				getProducts(page, count);
			}
		} else {
			ToastUtil.toastshow(ProductActivity.this, "无网络");
			mHandler.sendEmptyMessage(GET_DATA_NULL);
		}
	}

	/**
	 * 从中心库根据分类ID获取产品列表
	 * @param page
	 * @param count
	 */
	private void getProducts(int page, int count) {
		if (companyId != null && !"".equals(companyId)) {
			if (ps_ID != null && !ps_ID.equals("")) {
				ProductBean pb = new ProductBean(getHttpTaskHandler(),"products");
				// companyId must be a decimal integer string here, or Integer.parseInt throws
				// NumberFormatException; the reply uses the same "products" type as the shop
				// request.
				pb.getLists(Integer.parseInt(companyId), ps_ID, page, count);
			} else {
				mHandler.sendEmptyMessage(GET_DATA_NULL);
			}
		} else {
			mHandler.sendEmptyMessage(GET_DATA_NULL);
		}
	}

	@Override
	protected void initViews() {
		View view = findViewById(R.id.txt_title);
		showView(view, getString(R.string.product), 2);
		btn_back = (Button) findViewById(R.id.btn_head_return);
		rl_add_product = (RelativeLayout) findViewById(R.id.rl_compareproducts_product_add);
		tv_sort = (TextView) findViewById(R.id.tv_compareproducts_product_sort);
		lv_listview = (PullToRefreshListView) findViewById(R.id.lv_compareproducts_product_listview);
	}

	private void initListeners() {
		btn_back.setOnClickListener(this);
		rl_add_product.setOnClickListener(this);
		lv_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (position != 0) {
					// The list has a header row at position 0, so adapter index = position - 1, and
					// position 0 is ignored.
					final Map<String, String> map = listProduct.get(position - 1);
					// A non-empty P_SalesID other than the text "null" marks a shop row ("sa"),
					// otherwise a central-library row ("sy"); the same test is in getView. The key
					// is written into the row map itself, so it stays in listProduct.
					if (map.get("P_SalesID") != null && !map.get("P_SalesID").equals("null") && !map.get("P_SalesID").equals("")) {
						map.put("p_From", "sa");
					} else {
						map.put("p_From", "sy");
					}
					Intent intent = new Intent(ProductActivity.this,ProductsContrastDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("product", (Serializable) map);
					bundle.putString("ps_ID", ps_ID);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		lv_listview.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(ProductActivity.this,System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Clearing flag here keeps the first-load shortcut in mHandler from closing this
				// pull's spinner early.
				flag = false;
				new GetDataTask().execute();
			}
		});
	}

	private void initDataList() {
		if (listProduct != null) {
			listProduct.clear();
		}
		// Resets paging and swaps in a fresh adapter; this also runs when AddNewProductActivity
		// returns 8888, so the whole list reloads from page 1.
		page = 1;
		flag = true;
		adapter = new ContentAdapter(R.layout.listview_item);
		lv_listview.setAdapter(adapter);
		// Page size 10, the same size mHandler asks for on each pull.
		getSalesProducts(page, 10);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_compareproducts_product_add:
			Intent intent = new Intent(ProductActivity.this,AddNewProductActivity.class);
			intent.putExtra("ps_ID", ps_ID);
			intent.putExtra("ps_From", ps_From);
			intent.putExtra("companyId", companyId);
			// Request code 888 is matched in onActivityResult, where result 8888 reloads the list.
			startActivityForResult(intent, 888);
			break;
		case R.id.btn_head_return:
			finish();
			break;
		}
	}

	private void showDialog(final String p_ID, final String p_From) {
		// The tapped row, kept by itself for the reply, since another tap or a reload may come
		// before it.
		final Map<String, String> row = listProduct.get(deletePosition);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		View view = LayoutInflater.from(this).inflate(R.layout.title_dialog_layout, null);
		dialog.setContentView(view);
		Button ok = (Button) dialog.findViewById(R.id.btn_title_dialog_ok);
		Button cancel = (Button) dialog.findViewById(R.id.btn_title_dialog_cancel);
		TextView title = (TextView) dialog.findViewById(R.id.tv_title_dialog_title);
		TextView message = (TextView) dialog.findViewById(R.id.tv_title_dialog_message);
		title.setText("提示");
		message.setText("确定删除吗？");
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row is handed over only on confirm, so cancelling leaves deleteRow as it
				// was.
				deleteRow = row;
				deleteProduct(p_ID, p_From);
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 删除产品
	 * @param productID
	 * @param p_From
	 */
	private void deleteProduct(String productID, String p_From) {
		if (NetworkUtil.checkNet(ProductActivity.this)) {
			if (salesId != null && !"".equals(salesId)) {
				JSONObject params = new JSONObject();
				try {
					params.put("salesID", salesId);
					// The ID is sent with its source prefix: source "sa" and ID "57" give "sa-57".
					params.put("productID", p_From + "-" + productID);
					new Action(getHttpTaskHandler(deleteRow), "deleteProduct").action(Constants.SALES_DELETE_PRODUCT, params);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Intent intent = new Intent(ProductActivity.this,LoginActivity.class);
				// Request code 999; on result 8888 onActivityResult re-reads the sales ID, and the
				// user must tap delete again.
				startActivityForResult(intent, 999);
			}
		} else {
			ToastUtil.toastshow(ProductActivity.this, "无网络");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 888 && resultCode == 8888) {
			initDataList();
		}
		if (requestCode == 999 && resultCode == 8888) {
			// Only the sales ID is refreshed; the list stays as loaded.
			salesId = SalesUtil.getSalesId(ProductActivity.this);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void OnHttpTaskSuccess(HttpTaskResult result) {
		if ("products".equals(result.type)) {
			List<Map<String, String>> lists = result.getResultDatas();
			// New rows are appended after the existing ones, so each successful page extends the
			// list instead of replacing it.
			if (lists.size() > 0) {
				for (int i = 0; i < lists.size(); i++) {
					listProduct.add(lists.get(i));
				}
				page++;
				adapter.notifyDataSetChanged();
			} else {
				// An empty page sends GET_DATA_NULL here and GET_DATA_SUCCESS just below, so the
				// handler runs both branches for it.
				mHandler.sendEmptyMessage(GET_DATA_NULL);
			}
			mHandler.sendEmptyMessage(GET_DATA_SUCCESS);
		} else if ("deleteProduct".equals(result.type)) {
			String response = result.response;
			if (response != null && !response.equals("")) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// The reply must hold an object "c" with an integer "result"; above zero means
					// deleted. A missing key throws JSONException, which ends in the failure
					// toast.
					JSONObject item = jsonObject.getJSONObject("c");
					if (item != null && !item.equals("")) {
						int results = item.getInt("result");
						if (results > 0) {
							ToastUtil.toastshow(ProductActivity.this, "删除成功");
							// deleteRow is the row confirmed for this delete, so a reload or
							// another tap before the reply removes no other row.
							listProduct.remove(deleteRow);
							adapter.notifyDataSetChanged();
							deleteRow = null;
						} else {
							ToastUtil.toastshow(ProductActivity.this, "删除失败");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.toastshow(ProductActivity.this, "返回数据失败");
				}
			} else {
				ToastUtil.toastshow(ProductActivity.this, "返回数据失败");
			}
		}
	}

	@Override
	public void OnHttpTaskfailed(HttpTaskResult result) {
		super.OnHttpTaskfailed(result);
		// A failed request also ends a waiting pull-to-refresh.
		mHandler.sendEmptyMessage(GET_DATA_NULL);
	}

	class ContentAdapter extends BaseAdapter {
		private int layoutId;

		public ContentAdapter(int layoutId) {
			this.layoutId = layoutId;
		}

		@Override
		public int getCount() {
			// Both arms yield the list size, so an empty list gives a count of zero.
			return listProduct.size() > 0 ? listProduct.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null only when the list is empty; otherwise position must be within the
			// list.
			return listProduct.size() > 0 ? listProduct.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			// Views are inflated once and recycled with their ViewHolder; the delete icon is shown
			// and the plain icon hidden at inflation, since every row uses the same setup.
			if (view == null) {
				view = LayoutInflater.from(ProductActivity.this).inflate(layoutId, null);
				holder = new ViewHolder();
				holder.iv_delete = (ImageView) view.findViewById(R.id.iv_listview_item_delete);
				holder.tv_title = (TextView) view.findViewById(R.id.tv_listview_item_title);
				holder.iv_icon = (ImageView) view.findViewById(R.id.iv_listview_item_icon);
				holder.iv_delete.setVisibility(View.VISIBLE);
				holder.iv_icon.setVisibility(View.GONE);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			if (listProduct.size() > 0) {
				final Map<String, String> map = listProduct.get(position);
				// Each row must carry P_Name and P_ID, since toString is called on both.
				holder.tv_title.setText(map.get("P_Name").toString());
				String p_From;
				if (map.get("P_SalesID") != null && !map.get("P_SalesID").equals("null") && !map.get("P_SalesID").equals("")) {
					p_From = "sa";
				} else {
					p_From = "sy";
				}
				// The listener is set again on every bind, because a recycled view would otherwise
				// keep the earlier row's position and map.
				holder.iv_delete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (NetworkUtil.checkNet(ProductActivity.this)) {
							if (salesId != null) {
								// The row index is stored on the activity so the confirm dialog
								// knows which row it deletes.
								deletePosition = position;
								showDialog(map.get("P_ID").toString(), p_From);
							} else {
								Intent intent = new Intent(ProductActivity.this, LoginActivity.class);
								startActivityForResult(intent, 999);
							}
						} else {
							ToastUtil.toastshow(ProductActivity.this, "无网络");
						}
					}
				});
			}
			return view;
		}
	}

	class ViewHolder {
		ImageView iv_delete;
		TextView tv_title;
		ImageView iv_icon;
	}

	private class GetDataTask extends
			AsyncTask<Void, Void, List<Map<String, String>>> {
		@Override
		protected List<Map<String, String>> doInBackground(Void... params) {
			// The fetch is posted to the main-thread handler, not called here, because
			// getSalesProducts shows toasts and starts the request from the UI thread. It is
			// posted while holding the monitor, so the handler cannot notify before wait().
			try {
				// The pull-to-refresh worker thread blocks here until the handler's
				// GET_DATA_SUCCESS or GET_DATA_NULL branch calls notify on the same monitor; a
				// fetch that fails, finds no network or is not sent ends in GET_DATA_NULL.
				synchronized (mThread) {
					mHandler.sendEmptyMessage(GET_DATA);
					mThread.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Returns listProduct itself; onPostExecute only refreshes the adapter and closes the
			// spinner.
			return listProduct;
		}

		@Override
		protected void onPostExecute(List<Map<String, String>> result) {
			// Runs on the main thread after the wait ends, so the rows appended by the reply are
			// shown and the pull indicator closes.
			adapter.notifyDataSetChanged();
			lv_listview.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_DATA_SUCCESS:
				// flag is true only for the first load started by initDataList, so the spinner is
				// closed directly. Every load, first or not, also notifies a blocked worker, which
				// closes the spinner in onPostExecute.
				if (flag) {
					flag = false;
					lv_listview.onRefreshComplete();
				}
				synchronized (mThread) {
					mThread.notify();
				}
				break;
			case GET_DATA_NULL:
				// Closes the spinner whatever flag holds, then frees a worker if one is waiting.
				lv_listview.onRefreshComplete();
				synchronized (mThread) {
					mThread.notify();
				}
				break;
			case GET_DATA:
				// Uses the current page, so a pull appends the following page instead of reloading
				// page 1; with page 3 it requests rows 21 to 30.
				getSalesProducts(page, 10);
				break;
			default:
				break;
			}
		}
	};
}
