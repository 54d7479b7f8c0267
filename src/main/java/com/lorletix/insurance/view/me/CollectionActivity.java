/*
 * Shows the signed-in user's saved products, where each row is either one product or a compared
 * pair, loaded in pages of 10. Each resume clears listMap and asks SalesBean for page 1, and
 * OnHttpTaskSuccess appends every non-empty page and advances page. A pull-to-refresh runs
 * GetDataTask, which has mHandler fetch the next page and waits on mThread until GET_DATA_SUCCESS
 * or GET_DATA_NULL arrives. A long press records the row, rebinds it to fill the shared product
 * fields, and opens a popup to share to WeChat or to delete. A tap opens the comparison or detail
 * screen.
 */
package com.lorletix.insurance.view.me;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lorletix.insurance.R;
import com.lorletix.insurance.action.Action;
import com.lorletix.insurance.base.AbsActivity;
import com.lorletix.insurance.bean.SalesBean;
import com.lorletix.insurance.constant.Constants;
import com.lorletix.insurance.net.HttpTaskResult;
import com.lorletix.insurance.utils.NetworkUtil;
import com.lorletix.insurance.utils.SalesUtil;
import com.lorletix.insurance.utils.SetCompanyImage;
import com.lorletix.insurance.utils.ToastUtil;
import com.lorletix.insurance.utils.UtilTime;
import com.lorletix.insurance.view.compare.ProductsContrastActivity;
import com.lorletix.insurance.view.compare.ProductsContrastDetailActivity;
import com.lorletix.insurance.view.wedget.SystemUtil;
import com.lorletix.insurance.view.wedget.WXUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionActivity extends AbsActivity implements IWXAPIEventHandler,OnClickListener{
	private Button btn_back,btn_shwo_wx,btn_shwo_fd,btn_show_cancel,btn_show_detele,btn_show_edit;
	private LinearLayout ll_progressbar;
	/**
	 * Rows in display order, one map per saved item. The adapter, the paging code and the delete
	 * reply all read or change this single list.
	 */
	private List<Map<String,String>> listMap = new ArrayList<Map<String,String>>();
	private PullToRefreshListView listview_myself_collection;
	private MyCollectAdapter adapter;
	private PopupWindow popupWindow;
	private String salesId;
	/**
	 * Number of the next page to request. It starts at 1 and advances only after a page that holds
	 * rows.
	 */
	private int page = 1;
	private boolean flag = true;
	/**
	 * Set by the long press and sent as favoriteID by deleteCollect.
	 */
	private String deleteCollectId;
	private String pk;
	private String productIdFrom1,productIdFrom2;
	private String companyId1,companyId2;
	private int c1_id,c2_id;
	private String[] productIds1,productIds2;
	private String productName1,productName2;
	private Bitmap bmp;
	private String content;
	private String url;
	private IWXAPI api;
	private int deletePosition;
	
	
	
	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentView(R.layout.myself_collection);
		initViews();
		//注册
		initWeixin();
		initListeners();
	}

	/**
	 * The same app id string goes to createWXAPI and registerApp. handleIntent passes any WeChat
	 * callback in the launching intent to onReq or onResp, and both are empty here.
	 */
	private void initWeixin() {
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID",true);
		api.handleIntent(getIntent(), this);
		api.registerApp("YOUR_WX_APP_ID");
	}
	@Override
	public void onResume() {
		// Runs before super.onResume, so every return to this screen, including the return from a
		// detail screen, reloads the list from page 1.
		initDataList();
		super.onResume();
	}
	
	/**
	 * Nothing is requested unless a sales id is stored. salesId must be numeric, or parseInt
	 * throws. When nothing is requested, GET_DATA_NULL ends the refresh and wakes a waiting
	 * GetDataTask; with no network the progress bar is cleared too, so the screen does not stay
	 * busy.
	 */
	private void getMyCollects(int page,int pageSize){
		if(NetworkUtil.checkNet(this)){
			if(salesId!=null && !salesId .equals("")){
				// The type "mycollects" is the one OnHttpTaskSuccess matches to append a page.
				SalesBean sb=new SalesBean( getHttpTaskHandler(), Integer.parseInt(salesId), "mycollects" ); 
				sb.getFavoriteList(page,pageSize); 
			}else {
				mHandler.sendEmptyMessage(GET_DATA_NULL);
			}
		}else {
			if(ll_progressbar.getVisibility()==View.VISIBLE){
				ll_progressbar.setVisibility(View.GONE);
			}
			listview_myself_collection.onRefreshComplete();
			ToastUtil.toastshow(this, "无网络");
			mHandler.sendEmptyMessage(GET_DATA_NULL);
		}
		
	}
	@Override
	protected void initViews() {
		// Read once when the screen is created. Every fetch and delete reuses this value.
		salesId = SalesUtil.getSalesId(this);
		ll_progressbar = (LinearLayout) findViewById(R.id.ll_progressbar);
		View v=findViewById(R.id.txt_title);
		showView(v, getString(R.string.Myself_Collection), 2);
		btn_back=(Button) v.findViewById(R.id.btn_head_return);
		btn_back.setOnClickListener(this);
		listview_myself_collection = (PullToRefreshListView) findViewById(R.id.listview_myself_collection);
	}
	private void initListeners(){
		listview_myself_collection.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						CollectionActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						label);
				// Keeps this fetch's GET_DATA_SUCCESS out of the first-load branch in mHandler.
				flag = false;
				// Because page has already advanced, a pull appends the next page and does not
				// reload the list.
				new GetDataTask().execute();
			}
		});
	}
	/**
	 * A new adapter is set each time, and flag is raised so the first reply ends the initial
	 * refresh. Page 1 is requested with a page size of 10.
	 */
	private void initDataList() {
		if(listMap!=null){
			listMap.clear();
		}
		page = 1;
		flag = true;
		adapter = new MyCollectAdapter(this);
		listview_myself_collection.setAdapter(adapter);
		getMyCollects(page,10);
	}



	/**
	 * Handles both the back button and the popup buttons. Sharing leaves the popup open, while
	 * delete and cancel close it.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_show_wx:
			onwxshow(1);
			break;
		case R.id.btn_show_fd:
			onwxshow(2);
			break;
		case R.id.btn_show_delete:
			showDialog();
			popupWindow.dismiss();
			break;
		case R.id.popup_show_cancle:
			popupWindow.dismiss();
			break;
		case R.id.btn_head_return:
			finish();
			break;
		}
	}



	private void showDialog() {
		final AlertDialog dialog=new  AlertDialog.Builder(this).create();
		// show() comes before the custom layout is installed, and the buttons are then looked up
		// in the dialog rather than in the activity.
		dialog.show();
		View view=LayoutInflater.from(this).inflate(R.layout.title_dialog_layout, null);
		dialog.setContentView(view);
		Button ok=(Button) dialog.findViewById(R.id.btn_title_dialog_ok);
		Button cancel=(Button) dialog.findViewById(R.id.btn_title_dialog_cancel);
		TextView title=(TextView) dialog.findViewById(R.id.tv_title_dialog_title);
		TextView message=(TextView) dialog.findViewById(R.id.tv_title_dialog_message);
		title.setText("提示");
		message.setText("确定删除吗？");
		ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteCollect();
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
	 * Only a null salesId skips the request, and no message is shown in that case. The map of the
	 * pressed row goes to the task handler along with the request.
	 */
	private void deleteCollect() {
		if(NetworkUtil.checkNet(this)){
			if(salesId!=null){
				JSONObject params = new JSONObject();
				try {
					params.put("salesID", salesId);
					params.put("favoriteID", deleteCollectId);
					new Action(getHttpTaskHandler(listMap.get(deletePosition)), "deletecollect").action(Constants.SALES_DELETE_FAVORITE, params);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else {
			ToastUtil.toastshow(this, "无网络");
		}
		
	}
	

	/**
	 * WeChat callbacks that handleIntent delivers end here and are ignored.
	 */
	@Override
	public void onReq(BaseReq req) {
	}
	@Override
	public void onResp(BaseResp resp) {
		
	}

	
	/**
	 * Reads listMap directly, so any change to that list shows only after notifyDataSetChanged.
	 */
	class MyCollectAdapter extends BaseAdapter{
		private Context  context;
		public MyCollectAdapter(Context context){
			this.context = context;
		}
		@Override
		public int getCount() {
			return listMap.size()>0?listMap.size():0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null on an empty list; otherwise position must be within range.
			return  listMap.size()>0?listMap.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row keeps its ViewHolder in the tag, so findViewById runs only for newly
			// inflated rows.
			if(convertView==null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.mycollect_list_item, null);
				holder.ll_product1 = (LinearLayout) convertView.findViewById(R.id.ll_mycollect_list_item_product1);
				holder.ll_product2 = (LinearLayout) convertView.findViewById(R.id.ll_mycollect_list_item_product2);
				holder.iv_pk = (ImageView) convertView.findViewById(R.id.iv_mycollect_list_item_pk);
				holder.iv_image1 = (ImageView) convertView.findViewById(R.id.iv_mycollect_list_item_product1_image);
				holder.iv_image2 = (ImageView) convertView.findViewById(R.id.iv_mycollect_list_item_product2_image);
				holder.tv_name1 = (TextView) convertView.findViewById(R.id.tv_mycollect_list_item_product1_name);
				holder.tv_name2 = (TextView) convertView.findViewById(R.id.tv_mycollect_list_item_product2_name);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_mycollect_list_item_time);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			if(listMap.size()>0){
				Map<String,String> map = listMap.get(position);
				
				// pk, companyId1/2, productIds1/2 and productName1/2 are activity fields that
				// every getView call overwrites. The long press binds its row again, so onwxshow
				// reads the pressed row.
				pk = map.get("F_Type");
				
				//判断是pk 还是单体
				if(pk.toString().equals("p")){
					holder.iv_pk.setVisibility(View.GONE);
					holder.ll_product2.setVisibility(View.GONE);
					// A single product's id has the form from-id. For example, "2-15" splits into
					// productIds1 {"2","15"}, and its extra fields are read under "2-15-companyID"
					// and "2-15-name".
					String productId = map.get("F_ProductIDsStr");
					productIdFrom1 = productId;
					productIds1 = productIdFrom1.split("-");
					companyId1 = map.get(productId+"-companyID");
					// A logo is set only for a company id that is present, non-empty and not the
					// text "null".
					if(!(companyId1==null) && !(companyId1.equals("")) && !(companyId1.equals("null"))){
						SetCompanyImage.setCompanyImage(companyId1, holder.iv_image1);
					}
					productName1 = map.get(productId+"-name").toString();
					holder.tv_name1.setText(productName1);
				}else {
					// Rows of the other types are pairs. Both views are made visible again because
					// a recycled single row may have hidden them.
					holder.iv_pk.setVisibility(View.VISIBLE);
					holder.ll_product2.setVisibility(View.VISIBLE);
					String productId = map.get("F_ProductIDsStr");
					// A pair id joins two single ids with "_". For example, "2-15_3-40" gives
					// productIdFrom1 "2-15" and productIdFrom2 "3-40". Fewer than two parts fail
					// at productIds[1].
					String[] productIds = productId.split("_");
					productIdFrom1 = productIds[0];
					productIdFrom2 = productIds[1];
					productIds1 = productIdFrom1.split("-");
					productIds2 = productIdFrom2.split("-");
					companyId1 = map.get(productIds[0]+"-companyID");
					companyId2 = map.get(productIds[1]+"-companyID");
					if(!(companyId1==null) && !(companyId1.equals("")) && !(companyId1.equals("null"))){
						SetCompanyImage.setCompanyImage(companyId1, holder.iv_image1);
					}
					if(!(companyId2==null) && !(companyId2.equals("")) && !(companyId2.equals("null"))){
						SetCompanyImage.setCompanyImage(companyId2, holder.iv_image2);
					}
					productName1 = map.get(productIds[0]+"-name").toString();
					productName2 = map.get(productIds[1]+"-name").toString();
					holder.tv_name1.setText(productName1);
					holder.tv_name2.setText(productName2);
					
				}
				String time = map.get("F_AddTime");
				// F_AddTime is shown in the form that UtilTime.getStandardDate returns.
				String date = UtilTime.getStandardDate(time);
				holder.tv_time.setText(date);
			
			// The listeners are replaced on every bind, so a recycled view always acts on the
			// position it shows now.
			convertView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Records which favorite to delete and where it sits. Returning true consumes
					// the press, so no click follows it.
					deleteCollectId = listMap.get(position).get("F_ID");
					deletePosition = position;
					getView(position, v, null);
					showPopupWindow();
					return true;
				}
			});
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Map<String,String> map = listMap.get(position);
					// Only F_Type "p" opens the single-product detail screen. Every other type is
					// treated as a pair.
					if(!(map.get("F_Type")).toString().equals("p")){
						Map<String,String> products1 = new HashMap<String,String>();
						Map<String,String> products2 = new HashMap<String,String>();
						String productId = map.get("F_ProductIDsStr");
						String[] productIds = productId.split("_");
						// Exactly two slots. With "2-15_3-40", productIdss becomes {"15","40"} and
						// productFroms becomes {"2","3"}, and a third "_" part would overflow.
						String[] productIdss = new String[2];
						String[] productFroms = new String[2];
						for (int i = 0; i < productIds.length; i++){
							String[] productId_s = productIds[i].split("-");
							productIdss[i] = productId_s[1];
							productFroms[i] = productId_s[0];
						}
						companyId1 = map.get(productIds[0]+"-companyID");
						companyId2 = map.get(productIds[1]+"-companyID");
						productName1 = map.get(productIds[0]+"-name").toString();
						productName2 = map.get(productIds[1]+"-name").toString();
						products1.put("P_ID", productIdss[0]);
						products1.put("P_Name", productName1);
						products1.put("P_CompanyID", companyId1);
						products1.put("p_From", productFroms[0]);
						products2.put("P_ID", productIdss[1]);
						products2.put("P_Name", productName2);
						products2.put("P_CompanyID", companyId2);
						products2.put("p_From", productFroms[1]);
						Intent intent = new Intent(CollectionActivity.this,ProductsContrastActivity.class);
						Bundle bundle = new Bundle();
						// The HashMaps go into the bundle as Serializable extras. The contrast
						// screen reads them under product1 and product2.
						bundle.putSerializable("product1", (Serializable)products1);
						bundle.putSerializable("product2", (Serializable)products2);
						intent.putExtras(bundle);
						startActivity(intent);
					}else {
						Map<String,String> p = new HashMap<String,String>();
						String productId = map.get("F_ProductIDsStr").toString();
						String[] pID = productId.split("-");
						String companyId = map.get(productId+"-companyID");
						String productName = map.get(productId+"-name").toString();
						p.put("P_ID", pID[1]);
						p.put("P_Name", productName);
						p.put("p_From",pID[0]);
						p.put("P_CompanyID", companyId);
						Intent intent = new Intent(CollectionActivity.this,ProductsContrastDetailActivity.class);
						Bundle b = new Bundle();
						b.putSerializable("product", (Serializable)p);
						// The detail screen gets an empty ps_ID along with the single product map.
						b.putString("ps_ID", "");
						intent.putExtras(b);
						startActivity(intent);
					}
				}
			});
		}
			return convertView;
		}
		
	}
	/**
	 * Holds the child views of one row so that rebinding a recycled row skips the lookups.
	 */
	class ViewHolder{
		LinearLayout ll_product1;
		LinearLayout ll_product2;
		ImageView iv_pk;
		ImageView iv_image1;
		ImageView iv_image2;
		TextView tv_name1;
		TextView tv_name2;
		TextView tv_time;
	}
	public void showPopupWindow() {
		View popview = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popup_click_show, null);
		Button bt_clear = (Button) popview.findViewById(R.id.popup_show_cancle);
		bt_clear.setOnClickListener(this);
		btn_shwo_wx = (Button) popview.findViewById(R.id.btn_show_wx);
		btn_shwo_wx.setOnClickListener(this);
		btn_shwo_fd = (Button) popview.findViewById(R.id.btn_show_fd);
		btn_shwo_fd.setOnClickListener(this);
		btn_show_detele = (Button) popview.findViewById(R.id.btn_show_delete);
		btn_show_detele.setOnClickListener(this);
		btn_show_edit = (Button) popview.findViewById(R.id.btn_show_edit);
		btn_show_edit.setVisibility(View.GONE);
		btn_show_cancel = (Button) popview.findViewById(R.id.popup_show_cancle);
		btn_show_cancel.setOnClickListener(this);
		// The window is built once and then reused. A background drawable is set so that touches
		// outside the window can dismiss it.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(this);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			
			popupWindow.setContentView(popview);
			popupWindow.setWidth(LayoutParams.FILL_PARENT);
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			popupWindow.setAnimationStyle(R.style.popuStyle);
		}
		// Shown at the bottom over the list, at full width and with content height.
		popupWindow.showAtLocation(listview_myself_collection, Gravity.BOTTOM, 0, 0);
		popupWindow.update();
	}
	
	
	/**
	 * Pull-to-refresh loader: the worker thread asks the main-thread handler to fetch the next
	 * page, then blocks on mThread until the handler reports that the fetch has ended. The
	 * result it returns is the shared listMap itself.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<Map<String,String>>> {
		@Override
		protected List<Map<String,String>> doInBackground(Void... params) {
			try {
				synchronized (mThread) {
					// Sent while holding the monitor, so the handler cannot notify before this
					// waits. GET_DATA_SUCCESS and GET_DATA_NULL both notify, so every way the
					// fetch ends wakes this thread.
					mHandler.sendEmptyMessage(GET_DATA);
					mThread.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Runs after mHandler's notify wakes the thread, or after an interrupt, which is only
			// printed.
			return listMap;
		}

		@Override
		protected void onPostExecute(List<Map<String,String>> result) {
			// Runs on the main thread: the rows appended while the thread waited are shown, and
			// the pull spinner stops.
			adapter.notifyDataSetChanged();
			listview_myself_collection.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Never started. It serves only as the monitor that GetDataTask waits on and mHandler
	 * notifies.
	 */
	private Thread mThread = new Thread();
	private static final int GET_DATA = 102;
	private static final int GET_DATA_SUCCESS = 100;
	private static final int GET_DATA_NULL = 101;

	/**
	 * All messages are handled on the thread that created the activity. GET_DATA starts a fetch of
	 * the current page. GET_DATA_SUCCESS ends the first load and releases a waiting GetDataTask.
	 * GET_DATA_NULL stops the refresh spinner and releases a waiting GetDataTask when a page comes
	 * back empty or no reply comes.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_DATA_SUCCESS:
				// flag is true only for the load started by initDataList. The first reply clears
				// it. A pull-to-refresh task may be waiting on mThread either way.
				if (flag) {
					flag = false;
					listview_myself_collection.onRefreshComplete();
				}
				synchronized (mThread) {
					mThread.notify();
				}
				break;
			case GET_DATA_NULL:
				listview_myself_collection.onRefreshComplete();
				synchronized (mThread) {
					mThread.notify();
				}
				break;
			case GET_DATA:
				getMyCollects(page,10);
				break;
			}
		}
	};

	/**
	 * setIntent makes getIntent return the newest intent, and the WeChat API sees callbacks that
	 * arrive while this activity is already running.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}
	/**
	 * Send 1 and 2 are passed straight to WXUtil. The two cases only differ by that value. A
	 * company id that is missing, empty or the text "null" falls back to 1. Any other non-numeric
	 * id makes parseInt throw.
	 */
	public void onwxshow(int Send) {
		// For example, companyId1 "3" with a missing companyId2 gives c1_id 3 and c2_id 1.
		if(companyId1!=null && !"".equals(companyId1) && !"null".equals(companyId1)){
			c1_id=Integer.parseInt(companyId1);
		}else {
			c1_id=1;
		}
		if(companyId2!=null && !"".equals(companyId2) && !"null".equals(companyId2)){
			c2_id=Integer.parseInt(companyId2);
		}else {
			c2_id=1;
		}
		// pk holds the F_Type of the pressed row, so only the exact value "PK" picks the pair
		// URL and image. Every other type is shared as a single product and needs productIds1 to
		// have two parts.
		if(pk.equals("PK")){
			url="http://mobile.example/product/pk/"+productIds1[0]+productIds1[1]+"-"+productIds2[0]+productIds2[1]+"/";
			// c1_id picks the case and c2_id picks the image in it: 1, 2 and 3 match directly, and
			// any other c2_id takes the fourth image. For example, c1_id 3 with c2_id 7 takes the
			// last image of case 3.
			switch (c1_id) {
			case 1:
				if(c2_id == 1){
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.pk_life_life);
				}else if(c2_id == 2){
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.pk_life_ping);
				}else if(c2_id == 3){
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.pk_life_ala);
				}else {
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.pk_life_cpic);
				}
				break;
			case 2:
				if(c2_id == 1){
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.pk_ping_life);
				}else if(c2_id == 2){
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.pk_ping_ping);
				}else if(c2_id == 3){
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.pk_ping_ala);
				}else {
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.pk_ping_cpic);
				}
				break;
			case 3:
				if(c2_id == 1){
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.pk_ala_life);
				}else if(c2_id == 2){
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.pk_ala_ping);
				}else if(c2_id == 3){
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.pk_ala_ala);
				}else {
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.pk_ala_cpic);
				}
				break;
			case 4:
				if(c2_id == 1){
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.pk_cpic_life);
				}else if(c2_id == 2){
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.pk_cpic_ping);
				}else if(c2_id == 3){
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.pk_cpic_ala);
				}else {
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.pk_cpic_cpic);
				}
				break;
			// A c1_id outside 1 to 4 leaves bmp unchanged, so the bitmap decoded for an earlier
			// share is reused, or it stays null if none was decoded.
			default:
				break;
			}
		}else {
			// The two id parts are joined with no separator. For example, "2-15" gives the path
			// segment 215, and a pair of "2-15" and "3-40" above gives pk/215-340.
			url="http://mobile.example/product/"+productIds1[0]+productIds1[1]+"/";
			if(c1_id == 1){
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bg_life_logo);
			}else if(c1_id ==2){
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bg_ping_logo);
			}else if(c1_id ==3){
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bg_ala_logo);
			}else {
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bg_cpic_logo);
			}
			
		}
		
		
		// Sent as the empty description of the shared link.
		content="";
		boolean result = new SystemUtil(this).isInstallWx("com.lorletix.insurance");
		if(result){
			// Any Send value other than 1 or 2 shares nothing and shows no message.
			switch(Send){
				case 1:
					if(pk.equals("PK")){
						// Pair titles join both names with "PK". For example, "A" and "B" give
						// "APKB".
						new WXUtil(this, api).uploadUrlPic(url, bmp, Send, content, productName1+"PK"+productName2);
					}else {
						new WXUtil(this, api).uploadUrlPic(url, bmp, Send, content, productName1);
					}
					break;
				case 2:
					if(pk.equals("PK")){
						new WXUtil(this, api).uploadUrlPic(url, bmp, Send, content, productName1+"PK"+productName2);
					}else {
						new WXUtil(this, api).uploadUrlPic(url, bmp, Send, content, productName1);
					}
					break;
			}
		}else {
			Toast.makeText(this, "未安装微信", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void OnHttpTaskSuccess(HttpTaskResult result) {
		// A page of 10 rows appended after page 1 raises page to 3 for the next pull. An empty
		// page leaves page as it is, so a later pull asks for the same page again.
		if ("mycollects".equals(result.type)) {
			ll_progressbar.setVisibility(View.GONE);
			List<Map<String,String>> lists=result.getResultDatas();
			if(lists.size()>0){
				for (int i = 0; i < lists.size(); i++) {
					listMap.add(lists.get(i));
				}
				page++ ;
				adapter.notifyDataSetChanged();
			}else {
				// An empty page sends GET_DATA_NULL and then GET_DATA_SUCCESS too. The first
				// message wakes any waiting task, and the second notify finds no waiter.
				mHandler.sendEmptyMessage(GET_DATA_NULL);
			}
			mHandler.sendEmptyMessage(GET_DATA_SUCCESS);
			
		}else if("deletecollect".equals(result.type)){
			String response = result.response;
			if(response!=null && !response.equals("")){
				result.getResultDatas();
				try {
					// The reply must carry a "c" object with an integer "result". If either is
					// missing, a JSONException is thrown and only printed, and no toast appears.
					JSONObject json = new JSONObject(response);
					JSONObject jsons = json.getJSONObject("c");
					if(jsons!=null && !(jsons.equals(""))){
						int results =  jsons.getInt("result");
						// Any result above 0 counts as deleted. Otherwise the row stays and a
						// failure toast is shown.
						if(results>0){
							ToastUtil.toastshow(this, "删除成功");
							// deleteRow is the row this delete was sent for, so another long press
							// or a reload before this reply removes no other row.
							listMap.remove(deleteRow);
							adapter.notifyDataSetChanged();
							
						}else {
							ToastUtil.toastshow(this, "删除失败");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else {
				ToastUtil.toastshow(this, "返回数据失败");	
			}
		}
	}
	
	@Override
	public void OnHttpTaskfailed(HttpTaskResult result) {
		// This also runs for a failed delete, which sends GET_DATA_NULL as well.
		super.OnHttpTaskfailed(result);
		// A failed request has no reply, so the refresh is ended here.
		mHandler.sendEmptyMessage(GET_DATA_NULL);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only the back key is checked. With the popup open it is consumed, so the first press
		// closes the popup and a second press reaches the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 当pop有打开的时候销毁
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
				return true;
			}
			break;
		}
		return super.onKeyUp(keyCode, event);
	}
}
