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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorletix.insurance.R;
import com.lorletix.insurance.action.Action;
import com.lorletix.insurance.base.AbsActivity;
import com.lorletix.insurance.bean.ProductSortBean;
import com.lorletix.insurance.constant.Constants;
import com.lorletix.insurance.net.HttpTaskResult;
import com.lorletix.insurance.utils.NetworkUtil;
import com.lorletix.insurance.utils.SalesUtil;
import com.lorletix.insurance.utils.ToastUtil;
import com.lorletix.insurance.view.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// 商品分类列表
public class ClassificationActivity extends AbsActivity implements View.OnClickListener{
	
	private static final int GET_DATA_SUCCESS = 100;
	private static final int GET_DATA_NULL = 101;
	private static final int GET_DATA = 102;
	
	private Button btn_back ;
	
	private LinearLayout ll_classify;
	private PullToRefreshListView lv_listview;
	private ContentAdapter adapter;
	
	private List<Map<String, String>> listClassifys = new ArrayList<Map<String, String>>();
	private int page = 1;
	private int deletePosition;
	private boolean flag = true;
	private String salesId;
	private String companyId;
	
	// 下拉刷新时等待数据返回
	private Thread mThread = new Thread();
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
		    super.handleMessage(msg);
			switch (msg.what) {
			case GET_DATA_SUCCESS:
				// flag is true only for the first load after initDataList. That load just closes
				// the header; every load, first or not, also wakes a waiting GetDataTask.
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
			case GET_DATA:
				// Uses the current page counter, so a pull fetches the next page of the same list
				// as the first load and appends it rather than reloading page 1.
				getSalesClassify(page, 10);
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.compareproducts_classification);
		
		initViews();
		initDataList();
		initListeners();
	}
	
	// 得到分类信息
		private void getSalesClassify(int page, int perPage)
		{	
			// With no salesId, this falls back to the company-wide list. With an empty companyId,
			// or offline, no request is sent at all, and GET_DATA_NULL ends a waiting pull.
			if(NetworkUtil.checkNet(this))
			{
				if(salesId != null && !"".equals(salesId))
				{
					if(companyId != null && !"".equals(companyId))
					{
						try {
							Action classify = new Action(getHttpTaskHandler(), "classify");
							JSONObject params = new JSONObject();
							params.put("salesID", salesId);
							params.put("companyID", companyId);
							params.put("nowPage", page);
							params.put("perPage", perPage);
							
							classify.select("t=actionSelect_SelectProductSort&a=getProductSortList", params);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					else
					{
						mHandler.sendEmptyMessage(GET_DATA_NULL);
					}
				}
				else
				{
					this.getClassifys(page, perPage);
				}
			}
			else
			{
					ToastUtil.toastshow(this, "无网络");
					mHandler.sendEmptyMessage(GET_DATA_NULL);
			}
		}
		
		private void getClassifys(int page, int perPage)
		{
			if(companyId != null && !"".equals(companyId))
			{
				ProductSortBean psb = new ProductSortBean(getHttpTaskHandler(), "classify");
				// companyId must be a decimal integer string, or parseInt throws
				// NumberFormatException.
				psb.getLists(Integer.parseInt(companyId), page, perPage);
			}
			else
			{
				mHandler.sendEmptyMessage(GET_DATA_NULL);
			}
		}
		
		@Override
		protected void initViews() 
		{
			salesId = SalesUtil.getSalesId(this);
			companyId = getIntent().getStringExtra("companyId");
			//头部LAYOUT
			View view = findViewById(R.id.txt_title);
			showView(view, getString(R.string.IndustryData_RadioGroup_Classification), 2);
			btn_back = (Button) findViewById(R.id.btn_head_return);
			
			ll_classify = (LinearLayout) findViewById(R.id.ll_compareproducts_classification_classify);
			lv_listview = (PullToRefreshListView) findViewById(R.id.lv_compareproducts_classification_listview);
			
		}

		private void initListeners()
		{
			btn_back.setOnClickListener(this);
			ll_classify.setOnClickListener(this);
			
			lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position 0 is the pull-to-refresh header, so data rows start at 1 and map to
					// listClassifys index position-1.
					if(position != 0)
					{
						Map<String, String> map = listClassifys.get(position-1);
						if(map.get("PS_ID").toString() != null && !map.get("PS_ID").toString().equals(""))
						{
							Intent intent = new Intent(ClassificationActivity.this,ProductActivity.class);
							intent.putExtra("ps_ID", map.get("PS_ID").toString());
							intent.putExtra("ps_Name", map.get("PS_Name").toString());
							intent.putExtra("ps_From", map.get("PS_From").toString());
							intent.putExtra("companyId", companyId);
							
							startActivity(intent);
						}
					}
				}
			});
			//下拉刷新
				lv_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(ClassificationActivity.this,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						// Clearing flag here leaves closing the header to the GetDataTask started on
						// the next line, which the next GET_DATA_SUCCESS or GET_DATA_NULL releases.
						flag = false;
						new GetDataTask().execute();
					}
				});
		}

		/**
		 * Resets paging and the first-load flag before refetching, so results are not appended
		 * after stale rows.
		 */
		private void initDataList()
		{
			if(listClassifys != null)
				listClassifys.clear();
			
			page = 1;
			flag = true;
			
			// Clearing listClassifys here also empties the shared adapter, because getCount reads
			// the list directly.
			adapter = new ContentAdapter();
			lv_listview.setAdapter(adapter);
			
			getSalesClassify(page, 10);
		}

		@Override
		public void onClick(View v) {
		
			switch (v.getId()) {
			case R.id.btn_head_return:
				finish();
				break;
			case R.id.ll_compareproducts_classification_classify:
				Intent intent = new Intent(ClassificationActivity.this,AddClassificationActivity.class);
				intent.putExtra("companyId", companyId);
				// Request code 999 pairs with result 9999 in onActivityResult, which triggers a
				// full reload.
				startActivityForResult(intent, 999);
				break;
			default:
				break;
			}
			
		}
		
		
		private void showDialog(final String ps_ID,final String type)
		{
			// The tapped row, kept by itself for the reply, since another tap or a reload may come
			// before it.
			final Map<String, String> row = listClassifys.get(deletePosition);
			// show() is called before setContentView, so findViewById below finds the buttons of
			// the inflated custom layout.
			final AlertDialog dialog = new AlertDialog.Builder(
					ClassificationActivity.this)
			.create(); // 创建
			dialog.show(); // 显示
			View view = LayoutInflater.from(ClassificationActivity.this).inflate(
					R.layout.title_dialog_layout, null);
			dialog.setContentView(view);
			Button ok = (Button) dialog
					.findViewById(R.id.btn_title_dialog_ok);
			Button cancel = (Button) dialog
					.findViewById(R.id.btn_title_dialog_cancel);
			TextView title = (TextView) dialog
					.findViewById(R.id.tv_title_dialog_title);
			TextView message = (TextView) dialog.findViewById(R.id.tv_title_dialog_message);
			title.setText("提示");
			message.setText("确定删除吗？");
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// The dialog only confirms. The row itself is removed later, when the server
					// reports a result greater than 0.
					deleteRow = row;
					deleteProductSort(ps_ID,type);
					
					dialog.dismiss();
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		
		private void deleteProductSort(String productSortID,String type)
		{
			JSONObject params = new JSONObject();
			try {
				params.put("salesID", salesId);
				
				// type must be non-null. "sy" gives the prefix "sy-" and every other value gives
				// "sa-", so id 5 of type "sy" is sent as "sy-5".
				if(type.equals("sy"))
					params.put("sortID","sy-"+productSortID);
				else 
					params.put("sortID","sa-"+productSortID);
				Action action = new Action(getHttpTaskHandler(deleteRow), "deleteProductSort");
				action.action(Constants.SALES_DELETE_PRODUCTSORT, params);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent intent) {
			//添加分类后刷新
			if(requestCode == 999 && resultCode == 9999)
			{
				this.initDataList();
			}
			// 888 is the login request from the delete icon. The sales id is read again so the
			// next delete can proceed.
			if(requestCode == 888 && resultCode == 8888)
			{
				salesId = SalesUtil.getSalesId(this);
			}
			super.onActivityResult(requestCode, resultCode, intent);
		}
		
		@Override
		public void OnHttpTaskSuccess(HttpTaskResult result) {
			if("classify".equals(result.type))
			{
				List<Map<String, String>> lists = result.getResultDatas();
				
				if(lists.size() > 0)
				{
					for (int i = 0; i < lists.size(); i++) {
						listClassifys.add(lists.get(i));
					}
					// page advances only when rows arrived. For example, page 1 returning 10 rows
					// makes the next request ask for page 2, while an empty reply leaves page
					// unchanged.
					page++;
					adapter.notifyDataSetChanged();
				}
				else
				{
					// An empty page closes the header here, and GET_DATA_SUCCESS is still sent
					// below, so a waiting refresh task is released either way.
					mHandler.sendEmptyMessage(GET_DATA_NULL);
				}
				mHandler.sendEmptyMessage(GET_DATA_SUCCESS);
			}
			else if("deleteProductSort".equals(result.type))
			{
				String response = result.response;
				if(response != null && !response.equals(""))
				{
					try {
						JSONObject jsonObject = new JSONObject(response);
						JSONObject item = jsonObject.getJSONObject("c");
						if(item != null && !item.equals(""))
						{
							int results = item.getInt("result");
							// A result greater than 0 means the delete succeeded, and any other
							// value shows the failure toast.
							if(results > 0)
							{
								ToastUtil.toastshow(this,"删除成功");
								// Removal is by the confirmed row rather than by its position, so a
								// reload or another tap between the click and the reply removes no
								// other row.
								listClassifys.remove(deleteRow);
								
								adapter.notifyDataSetChanged();
								deleteRow = null;
							}
							else
								ToastUtil.toastshow(this,"删除失败");
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else
				{
					ToastUtil.toastshow(this,"返回数据失败");
				}
			}
		}
		
		@Override
		public void OnHttpTaskfailed(HttpTaskResult result) {
			super.OnHttpTaskfailed(result);
			// A failed request also ends a waiting pull-to-refresh.
			mHandler.sendEmptyMessage(GET_DATA_NULL);
		}
		
		class ContentAdapter extends BaseAdapter
		{
			@Override
			public int getCount() {
				return listClassifys != null ? listClassifys.size() : 0;
			}
			
			@Override
			public Object getItem(int position) {
				return listClassifys != null ? listClassifys.get(position) : null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				if(convertView == null)
				{
					convertView = LayoutInflater.from(ClassificationActivity.this).inflate(R.layout.listview_item,null);
					holder = new ViewHolder();
					holder.iv_delete = (ImageView) convertView.findViewById(R.id.iv_listview_item_delete);
					holder.tv_title = (TextView) convertView.findViewById(R.id.tv_listview_item_title);
					// The delete icon is made visible once, when the row is inflated, and recycled
					// rows keep that visibility.
					holder.iv_delete.setVisibility(View.VISIBLE);
					convertView.setTag(holder);
				}
				else
				{
					holder = (ViewHolder) convertView.getTag();
				}
				
				// This guard matters when the list was cleared while rows are still being laid
				// out.
				if(listClassifys.size() > 0)
				{
					final Map<String, String> map = listClassifys.get(position);
					holder.tv_title.setText(map.get("PS_Name").toString());
					
					// The listener is reattached on every bind because rows are recycled. position
					// and map must match the row currently shown.
					holder.iv_delete.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if(NetworkUtil.checkNet(ClassificationActivity.this))
							{
								if(salesId != null && !"".equals(salesId))
								{
									// Remembered so the confirm dialog knows which row it deletes.
									deletePosition = position;
									
									String tpye = map.get("PS_From");
									
									showDialog(map.get("PS_ID").toString(),tpye);
								}
								else
								{
									Intent intent = new Intent(ClassificationActivity.this,LoginActivity.class);
									startActivityForResult(intent, 888);
								}
							}
							else
							{
								ToastUtil.toastshow(ClassificationActivity.this,"无网络");
							}
						}
					});
				}
				return convertView;
			}
			
			class ViewHolder
			{
				ImageView iv_delete;
				TextView tv_title;
			}
		}
		

		/**
		 * Pull-to-refresh worker. It asks the UI handler to load the next page, then blocks on the
		 * mThread monitor until the handler sees GET_DATA_SUCCESS or GET_DATA_NULL and calls
		 * notify. Only after that does onPostExecute refresh the adapter and close the refresh
		 * header.
		 */
		private class GetDataTask extends
				AsyncTask<Void, Void, List<Map<String, String>>> {
			

			@Override
			protected List<Map<String, String>> doInBackground(Void... params) {
				// The request is posted to the main-thread handler so the load starts there, not
				// on this background thread. It is posted while holding the monitor, so the
				// handler cannot notify before the wait.
				try {
					synchronized (mThread) {
						mHandler.sendEmptyMessage(GET_DATA);
						// This blocks until the "classify" reply, or a load that ends with none,
						// notifies. The wait happens outside the UI thread, so the handler can
						// still run.
						mThread.wait(); // 等待
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return listClassifys;
			}

			@Override
			protected void onPostExecute(List<Map<String, String>> result) {
				adapter.notifyDataSetChanged();
				// Call onRefreshComplete when the list has been refreshed.
				lv_listview.onRefreshComplete();

				super.onPostExecute(result);
			}
		}
}
