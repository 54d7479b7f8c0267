/*
 * Shows the signed-in salesperson's saved records in a pull-to-refresh list, loaded from the
 * server ten at a time, and lets the user open, share, edit or delete a record. getRecords starts
 * a request tagged "recodlist". OnHttpTaskSuccess appends the rows to listDetails, which
 * ContentAdapter reads directly, and advances page. Tapping or long-pressing a row first calls
 * getMapData, which copies that row into the selection fields; the popup actions, the WeChat share
 * and the edit and delete requests then read those fields, so getMapData must run before any of
 * them. Replies are routed by their type tag, and mHandler carries messages from background
 * threads back to the UI thread.
 */
package com.lorletix.insurance.view.me;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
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
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.lorletix.insurance.db.DBCache;
import com.lorletix.insurance.net.HttpTaskResult;
import com.lorletix.insurance.utils.LoadRecords;
import com.lorletix.insurance.utils.NetworkUtil;
import com.lorletix.insurance.utils.SalesUtil;
import com.lorletix.insurance.utils.SetCompanyImage;
import com.lorletix.insurance.utils.ToastUtil;
import com.lorletix.insurance.utils.UtilTime;
import com.lorletix.insurance.utils.http.HttpFileUpTool;
import com.lorletix.insurance.view.compare.ProductsContrastActivity;
import com.lorletix.insurance.view.compare.ProductsContrastDetailActivity;
import com.lorletix.insurance.view.wedget.SystemUtil;
import com.lorletix.insurance.view.wedget.WXUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordActivity1 extends AbsActivity implements OnClickListener,
		IWXAPIEventHandler {

	/**
	 * Spinner shown until the first list reply arrives; getRecords also hides it when there is no
	 * network.
	 */
	private LinearLayout ll_progressbar;
	/**
	 * Created and registered in initDatas, and given every launch or new intent through
	 * handleIntent.
	 */
	private IWXAPI api;
	private Button btn_shwo_wx, btn_shwo_fd, btn_show_detele, btn_show_edit;
	/**
	 * Server rows, each a map of string fields keyed by column name. Rows build up across pages
	 * until initDataList clears them, and the adapter reads this same list, so any change needs
	 * notifyDataSetChanged.
	 */
	private List<Map<String, String>> listDetails = new ArrayList<Map<String, String>>();
	private PullToRefreshListView listview_myself_record;
	private PopupWindow popupWindow;
	/**
	 * Selection state. getMapData fills these from the row last tapped or long-pressed; onClick,
	 * onwxshow, onEdit and onDelete read them. In the non-PK branch getMapData leaves the
	 * second-product fields with whatever an earlier PK selection set.
	 */
	private String url, Pk, content, recordID, contentType, removeID,
			p1_ID, p2_ID, p1_Name, p2_number, p1_number, p2_Name,
			salea1_ID, saleID, c1_ID, c2_ID, s1_User, s2_User,
			wx1_ID, wx2_ID;
	/**
	 * c1_id and c2_id are the numeric company ids that onwxshow derives; pressedPosition is the
	 * index of the long-pressed row, which onDelete reads.
	 */
	private int c1_id, c2_id, pressedPosition;
	private Bitmap bmp;
	private ContentAdapter adapter;
	/**
	 * Number of the next page to request. It starts at 1 and grows only when a reply holds at
	 * least one row, so after two non-empty pages it is 3.
	 */
	private int page = 1;
	private boolean flag = true;
	/**
	 * This thread is never started. It serves only as the shared monitor object for GetDataTask's
	 * wait and the handler's notify.
	 */
	private Thread mThread = new Thread();
	private Intent intent;
	private LoadRecords loadrecor = null;
	/**
	 * Message codes for mHandler. The literals 99 and 88 below are the upload results posted by
	 * uploadFile.
	 */
	private static final int GET_DATA_SUCCESS = 100;
	private static final int GET_DATA_NULL = 101;
	private static final int GET_DATA = 102;

	//音频播放
	private String path;
	/**
	 * A new player is created on each openFile call.
	 */
	private MediaPlayer player;

	/**
	 * Built on the UI thread, so messages posted from GetDataTask or the upload thread are handled
	 * there, where touching the views is allowed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// flag is true only for the first load from initDataList. That load also ends the
				// refresh spinner. A waiting GetDataTask is notified either way.
				case GET_DATA_SUCCESS:
					if (flag) {
						flag = false;
						listview_myself_record.onRefreshComplete();
					}
					// notify must run while holding the same monitor GetDataTask waits on. The
					// task sends GET_DATA while holding it, so it is waiting by now.
					synchronized (mThread) {
						mThread.notify();
					}
					break;
				// An empty page, or a fetch with no reply, ends the spinner and wakes a waiting
				// GetDataTask here. Note that OnHttpTaskSuccess still sends GET_DATA_SUCCESS
				// after an empty page.
				case GET_DATA_NULL:
					listview_myself_record.onRefreshComplete();
					synchronized (mThread) {
						mThread.notify();
					}
					break;
				// Posted by GetDataTask so that the request for the current page starts on the UI
				// thread.
				case GET_DATA:
					getRecords(page, 10);
					break;
				// The upload thread has already set R_IsUpload to "1" on the row. This redraws the
				// list and clears the cached record table so that stale rows are not read back.
				case 99:
					adapter.notifyDataSetChanged();
					ToastUtil.toastshow(RecordActivity1.this,"上传成功");
					DBCache.cleanListCache("mbx_sales", "tb_record");
					break;
				case 88:
					ToastUtil.toastshow(RecordActivity1.this, "上传失败");
					break;
			}
		}
	};

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		// initViews must run first, because initListeners attaches to the list view it finds.
		setContentView(R.layout.myself_recorde1);
		initViews();
		initDatas();
		initListeners();
	}

	// 初始化数据
	private void initDatas() {
		// The registration uses the same app id passed to the factory. The launch intent is handed
		// to handleIntent so that a WeChat callback arriving with it reaches onReq or onResp.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID",true);
		api.handleIntent(getIntent(), this);
		api.registerApp("YOUR_WX_APP_ID");
		// May be null or empty. In that case getRecords reports an empty result instead of making
		// a request.
		saleID = SalesUtil.getSalesId(this);
		loadrecor = new LoadRecords(this);
	}

	@Override
	public void onResume() {
		// Runs every time the activity returns to the foreground, so the list is reloaded from
		// page 1 and earlier pages are dropped.
		initDataList();
		super.onResume();
	}

	// 接口
	private void getRecords(int page, int pageSize) {
		if (NetworkUtil.checkNet(this)) {
			if(saleID!=null&&!saleID.equals("")){
				// saleID must be decimal integer text; Integer.parseInt throws a
				// NumberFormatException otherwise.
				SalesBean sb = new SalesBean(getHttpTaskHandler(), Integer.parseInt(saleID), "recodlist");
				sb.getRecordList(page, pageSize);
			}else{
				mHandler.sendEmptyMessage(GET_DATA_NULL);
			}
		}else{
			if(ll_progressbar.getVisibility() == View.VISIBLE){
				ll_progressbar.setVisibility(View.GONE);
			}
			listview_myself_record.onRefreshComplete();
			ToastUtil.toastshow(this, "无网络");
			// GET_DATA_NULL also wakes a GetDataTask that is waiting, so a pull-to-refresh made
			// offline does not hang.
			mHandler.sendEmptyMessage(GET_DATA_NULL);
		}
	}

	@Override
	protected void initViews() {
		ll_progressbar = (LinearLayout)findViewById(R.id.ll_progressbar);
		View v = findViewById(R.id.txt_title);
		showView(v, getString(R.string.Myself_Record), 2);
		listview_myself_record = (PullToRefreshListView) findViewById(R.id.listview_myself_record);
	}

	private void initListeners() {
		listview_myself_record.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the pull header with the current date and time in abbreviated form.
				String label = DateUtils.formatDateTime(RecordActivity1.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Clearing flag keeps the next GET_DATA_SUCCESS from being taken as the first
				// load; its notify releases GetDataTask.
				flag = false;
				// A fresh task is needed for each refresh, because an AsyncTask instance can run
				// only once.
				new GetDataTask().execute();
			}

		});
	}

	// 初始化服务数据列表
	private void initDataList() {
		// Resets paging to a first load: the rows are emptied, page goes back to 1, flag marks the
		// next success as the initial load, and a new adapter is attached before page 1 is
		// requested.
		if(listDetails!=null){
			listDetails.clear();
		}
		page = 1;
		flag = true;
		adapter = new ContentAdapter(this);
		listview_myself_record.setAdapter(adapter);
		getRecords(page, 10);
	}

	// 获取map数据
	public void getMapData(int position) {
		if (listDetails.size() > 0) {
			Map<String, String> map = listDetails.get(position);
			if (map != null) {
				Pk = map.get("RP_Type");
				content = map.get("RC_Content");
				recordID = map.get("RP_ID");
				contentType = map.get("R_ContentType");
				String productIdsStr = map.get("RP_ProdctIDsStr");
				p1_ID = map.get("P_1");
				salea1_ID = map.get("RP_SalesID");
				if (Pk.equals("PK")) {
					p2_ID = map.get("P_2");
					// P_1 and P_2 hold "user-number" text. For "ab-12", s1_User is "ab", p1_number
					// is "12", and wx1_ID becomes "ab12" with the dash dropped. Text without a
					// dash throws an ArrayIndexOutOfBoundsException.
					String[] p_id = p1_ID.split("-");
					s1_User = p_id[0];
					p1_number = p_id[1];
					wx1_ID = s1_User + p1_number;
					p_id = p2_ID.split("-");
					s2_User = p_id[0];
					p2_number = p_id[1];
					wx2_ID = s2_User + p2_number;
					// For PK rows, RP_ProdctIDsStr holds two ids joined by "_". Each id is the key
					// prefix for that product's name and company id, so "5_9" reads "5-name" and
					// "9-name".
					String[] temp = productIdsStr.split("_");
					p1_Name = map.get(temp[0] + "-name");
					p2_Name = map.get(temp[1] + "-name");
					c1_ID = map.get(temp[0] + "-companyID");
					c2_ID = map.get(temp[1] + "-companyID");
				} else {
					String[] p_id = p1_ID.split("-");
					String user=p_id[0];
					String number=p_id[1];
					wx1_ID = user+number;
					// For a single product, the whole RP_ProdctIDsStr value is the key prefix.
					p1_Name = map.get(productIdsStr + "-name");
					c1_ID = map.get(productIdsStr + "-companyID");
					p1_ID = map.get("P_1");
				}
			}
		}
	}

	// 打开文件
	private void openFile(String pathName,String isLoad) {
		try {
			player = new MediaPlayer();
			path = Constants.SD_PHAT + pathName;
			File file = new File(path);
			if (!file.exists()) {//判断是否存在，存在执行下一步，不存在提示下载
				if (Integer.parseInt(isLoad)==1) {
					// The file name goes in as the prompt key. Any value other than "detele" makes
					// showDialog ask about downloading, and on OK it passes that name to
					// loadrecor.downLoad.
					showDialog(pathName);
				}else{
					ToastUtil.toastshow(this, "录音文件未上传服务器,无法下载!");
				}
			}else {
				player.setDataSource(path);
				player.prepare();
				player.start();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_show_wx:
				onwxshow(1);
				break;
			case R.id.btn_show_fd:
				onwxshow(2);
				break;
			case R.id.btn_show_delete:
				// "detele" is the key that makes showDialog ask for delete confirmation.
				showDialog("detele");
				popupWindow.dismiss();
				break;
			case R.id.btn_show_edit:
				// contentType must be non-null. Recordings ("M") and pictures ("PIC") are refused;
				// every other type opens an edit dialog filled with the current content.
				if (contentType.equals("M")) {
					ToastUtil.toastshow(getApplicationContext(),"录音不可编辑");
				} else if(contentType.equals("PIC")){
					ToastUtil.toastshow(getApplicationContext(),"图片不可编辑");
				}else {
					final AlertDialog dialog = new AlertDialog.Builder(this)
							.create();
					// The dialog is shown with one inflated layout, and then its window content is
					// replaced by a second inflation. The fields and buttons wired below belong to
					// that second view, which is the one on screen.
					dialog.setView(getLayoutInflater().inflate(
							R.layout.title_dialog_layout, null));
					dialog.show();
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					final View view = inflater.inflate(
							R.layout.title_dialog_layout, null);
					// A transparent window background lets the layout's own background show.
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
					dialog.getWindow().setContentView(view);
					TextView title = (TextView) view
							.findViewById(R.id.tv_title_dialog_title);
					title.setText("记录修改");
					final EditText edit = (EditText) view
							.findViewById(R.id.et_title_dialog_message);
					edit.setVisibility(View.VISIBLE);
					final TextView message = (TextView) view
							.findViewById(R.id.tv_title_dialog_message);
					message.setVisibility(View.GONE);
					edit.setText(content);
					Button ok = (Button) view.findViewById(R.id.btn_title_dialog_ok);
					Button cancel = (Button) view.findViewById(R.id.btn_title_dialog_cancel);
					ok.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String content = edit.getText().toString();
							// The server's reply arrives in OnHttpTaskSuccess under the tag
							// "edit".
							onEdit(content);
							dialog.dismiss();
						}
					});
					cancel.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
				// Runs after every branch above, so the popup closes whether editing was refused
				// or started.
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

	/**
	 * Sends the new text for recordID to SALES_EDIT_RECORD, tagged "edit". listDetails is not
	 * changed here, so the row keeps its old content until the list reloads. With a null saleID,
	 * nothing is sent and nothing is shown.
	 */
	public void onEdit(String content){
		if (NetworkUtil.checkNet(this)) {
			if(saleID!=null){
				JSONObject edit = new JSONObject();
				try {
					edit.put("salesID", saleID);
					edit.put("recordID", recordID);
					edit.put("content", content);
					new Action(getHttpTaskHandler(), "edit").action(Constants.SALES_EDIT_RECORD, edit);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			ToastUtil.toastshow(this, "无网络");
		}
	}

	/**
	 * One dialog serves two prompts: isPrompt "detele" asks to confirm a delete, and any other
	 * value is taken as a recording file name to download.
	 */
	private void showDialog(final String isPrompt) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// Show comes before setContentView, because AlertDialog installs its default layout when
		// it is first shown; this order lets the custom layout replace it.
		dialog.show();
		View view = LayoutInflater.from(this).inflate(
				R.layout.title_dialog_layout, null);
		dialog.setContentView(view);
		Button ok = (Button) dialog.findViewById(R.id.btn_title_dialog_ok);
		Button cancel = (Button) dialog
				.findViewById(R.id.btn_title_dialog_cancel);
		TextView title = (TextView) dialog
				.findViewById(R.id.tv_title_dialog_title);
		TextView message = (TextView) dialog
				.findViewById(R.id.tv_title_dialog_message);
		title.setText("提示");
		if (isPrompt.equals("detele")) {
			message.setText("确定删除吗？");
		} else {
			message.setText("录音文件不存在，是否要下载");
		}

		ok.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPrompt.equals("detele")) {
					onDelete();
				} else {
					loadrecor.downLoad(isPrompt);
				}
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
	}

	/**
	 * Asks the server to delete removeID, tagged "deteleID". The long-pressed row's map is passed
	 * to getHttpTaskHandler with the request, so pressedPosition must still index that row.
	 * Without network, only a toast is shown.
	 */
	public void onDelete() {
		if (NetworkUtil.checkNet(this)) {
			if(saleID!=null){
				JSONObject params = new JSONObject();
				try {
					params.put("salesID", saleID);
					params.put("recordID", removeID);
					new Action(getHttpTaskHandler(listDetails.get(pressedPosition)), "deteleID").action(
							Constants.SALES_DELETE_RECODE, params);
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		} else {
			ToastUtil.toastshow(this, "无网络");

		}

	}

	/**
	 * Buttons are inflated and wired on every call, but only the view from the first call becomes
	 * the popup's content, because the PopupWindow is built once. Later calls point the btn_
	 * fields at buttons that are never shown.
	 */
	public void showPopupWindow() {
		LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.popup_click_show, null);
		Button bt_clear = (Button) view.findViewById(R.id.popup_show_cancle);
		bt_clear.setOnClickListener(this);
		btn_shwo_wx = (Button) view.findViewById(R.id.btn_show_wx);
		btn_shwo_wx.setOnClickListener(this);
		btn_shwo_fd = (Button) view.findViewById(R.id.btn_show_fd);
		btn_shwo_fd.setOnClickListener(this);
		btn_show_detele = (Button) view.findViewById(R.id.btn_show_delete);
		btn_show_detele.setOnClickListener(this);
		btn_show_edit = (Button) view.findViewById(R.id.btn_show_edit);
		btn_show_edit.setOnClickListener(this);
		if (popupWindow == null) {
			popupWindow = new PopupWindow(this);
			// A non-null background together with outside touchability lets a touch outside the
			// popup dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			// 设置弹框中的view
			popupWindow.setContentView(view);
			// 设置弹框的宽高
			popupWindow.setWidth(LayoutParams.MATCH_PARENT);
			popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			// 设置弹出窗体动画效果
			popupWindow.setAnimationStyle(R.style.popuStyle);
		}

		// 在列表底部弹出PopupWindow
		popupWindow.showAtLocation(listview_myself_record, Gravity.BOTTOM, 0, 0);
		popupWindow.update();
	}

	/**
	 * Reads the outer listDetails directly instead of keeping a copy; initDataList creates a new
	 * instance on every reload.
	 */
	class ContentAdapter extends BaseAdapter {
		private Context context;
		private String cp1_ID, cp2_ID;

		public ContentAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return listDetails.size() > 0 ? listDetails.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return listDetails.size() > 0 ? listDetails.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Ids come from the row map's hashCode, so they change whenever that map is edited in
			// place, for example when uploadFile sets R_IsUpload.
			return listDetails.get(position).hashCode();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.myrecord_list_item1, null);
				holder.iv_pk = (ImageView) convertView.findViewById(R.id.iv_mycollect_list_item_pk);
				holder.iv_image1 = (ImageView) convertView.findViewById(R.id.iv_mycollect_list_item_product1_image);
				holder.iv_image2 = (ImageView) convertView.findViewById(R.id.iv_mycollect_list_item_product2_image);
				holder.tv_name1 = (TextView) convertView.findViewById(R.id.tv_mycollect_list_item_product1_name);
				holder.tv_name2 = (TextView) convertView.findViewById(R.id.tv_mycollect_list_item_product2_name);
				holder.linearproduct2 = (LinearLayout) convertView.findViewById(R.id.ll_mycollect_list_item_product2);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_mycollect_list_item_time);
				holder.linearproduct1 = (LinearLayout) convertView.findViewById(R.id.ll_mycollect_list_item_product1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// For PK rows, views hidden by a reused single-product row are made visible again.
			if (listDetails.size() > 0) {
				Map<String, String> map = listDetails.get(position);
				String time = map.get("RP_LastUpdateTime");
				String newTime = UtilTime.getStandardDate(time);
				holder.tv_time.setText(newTime);
				final String type = map.get("RP_Type");
				String productIdsStr = map.get("RP_ProdctIDsStr");
				if (type.equals("PK")) {
					holder.linearproduct2.setVisibility(View.VISIBLE);
					holder.iv_pk.setVisibility(View.VISIBLE);
					String[] temp = productIdsStr.split("_");
					String iv1_name = map.get(temp[0] + "-name");
					String iv2_name = map.get(temp[1] + "-name");
					holder.tv_name1.setText(iv1_name);
					holder.tv_name2.setText(iv2_name);
					cp1_ID = map.get(temp[0] + "-companyID");
					cp2_ID = map.get(temp[1] + "-companyID");

					// A missing company id, or the text "null", skips setCompanyImage, so a reused
					// ImageView keeps the logo of the row it last showed.
					if (cp1_ID != null && !cp1_ID.equals("")
							&& !cp1_ID.equals("null")) {
						SetCompanyImage.setCompanyImage(cp1_ID, holder.iv_image1);
					}
					if (cp2_ID != null && !cp2_ID.equals("")
							&& !cp2_ID.equals("null")) {
						SetCompanyImage.setCompanyImage(cp2_ID, holder.iv_image2);
					}
				} else {
					holder.linearproduct2.setVisibility(View.GONE);
					holder.iv_pk.setVisibility(View.GONE);
					String iv1_name = map.get(productIdsStr + "-name");
					holder.tv_name1.setText(iv1_name);
					String picture1 = map.get(productIdsStr + "-companyID");
					if (picture1 != null && !picture1.equals("")
							&& !picture1.equals("null")) {
						SetCompanyImage.setCompanyImage(picture1,holder.iv_image1);
					}
				}
				// The listeners are attached again on each bind, so the position they capture
				// always matches the row now shown in this view.
				convertView.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// Long-press stores the row index in pressedPosition, so a successful delete
						// can remove that same index from listDetails.
						if (position >= 0) {
							getMapData(position);
							removeID = listDetails.get(position).get("RP_ID");
							pressedPosition = position;
							showPopupWindow();
						}
						return true;
					}
				});
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (position >= 0) {
							getMapData(position);
							// PK rows open the comparison screen with one map per product. The
							// numeric ids and source users come from the P_1 and P_2 splits.
							if (Pk.equals("PK")) {
								Map<String, String> map1 = new HashMap<String, String>();
								Map<String, String> map2 = new HashMap<String, String>();
								map1.put("P_ID", p1_number);
								map1.put("P_Name", p1_Name);
								map1.put("P_CompanyID", c1_ID);
								map1.put("p_From", s1_User);

								map2.put("P_ID", p2_number);
								map2.put("P_Name", p2_Name);
								map2.put("P_CompanyID", c2_ID);
								map2.put("p_From", s2_User);

								Intent intent = new Intent(RecordActivity1.this,
										ProductsContrastActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("product1",
										(Serializable) map1);
								bundle.putSerializable("product2",
										(Serializable) map2);
								intent.putExtras(bundle);
								startActivity(intent);

							} else {
								// Assigns the intent field rather than a local variable.
								intent = new Intent(RecordActivity1.this,
										ProductsContrastDetailActivity.class);
								// Drops the first three characters of P_1, so "ab-12" gives "12".
								// getMapData reloads p1_ID from the row before each click, so the
								// cut is never applied twice.
								p1_ID = p1_ID.substring(3, p1_ID.length());
								String p_From;
								// p_From is "sa" when the row has a sales id, and "sy" when that
								// id is missing, empty or the text "null".
								if (salea1_ID != null
										&& !salea1_ID.equals("null")
										&& !salea1_ID.equals("")) {
									p_From = "sa";
								} else {
									p_From = "sy";
								}
								Map<String, String> map = new HashMap<String, String>();
								map.put("P_ID", p1_ID);
								map.put("P_Name", p1_Name);
								map.put("P_CompanyID", c1_ID);
								map.put("p_From", p_From);
								Bundle bundle = new Bundle();
								bundle.putSerializable("product",
										(Serializable) map);
								bundle.putString("ps_ID", "");
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}
					}
				});
			}

			return convertView;
		}
	}

	class ViewHolder {
		ImageView iv_pk, iv_image1, iv_image2;
		TextView tv_name1, tv_name2, tv_time;
		LinearLayout linearproduct2,linearproduct1;
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newer intent instead of the launch
		// one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/**
	 * Send 1 and 2 are passed through to WXUtil as the share target. The thumbnail comes from the
	 * two company ids; a missing id or the text "null" counts as 1, and any other value besides
	 * 1–3 falls to the fourth image.
	 */
	public void onwxshow(int Send) {
		// A company id that is present but not numeric throws a NumberFormatException.
		if (c1_ID != null && !"".equals(c1_ID) && !"null".equals(c1_ID)) {
			c1_id = Integer.parseInt(c1_ID);
		} else {
			c1_id = 1;
		}
		if (c2_ID != null && !"".equals(c2_ID) && !"null".equals(c2_ID)) {
			c2_id = Integer.parseInt(c2_ID);
		} else {
			c2_id = 1;
		}
		// The PK link joins both share ids: wx ids "ab12" and "cd34" give ".../pk/ab12-cd34/". The
		// thumbnail comes from a 4 by 4 grid of company pairs. A c1_id outside 1 to 4 matches no
		// case and leaves bmp as it was.
		if (Pk.equals("PK")) {
			url = "http://share.example/product/pk/" + wx1_ID + "-" + wx2_ID + "/";
			switch (c1_id) {
				case 1:
					if (c2_id == 1) {
						bmp = BitmapFactory.decodeResource(getResources(),R.drawable.pk_life_life);
					} else if (c2_id == 2) {
						bmp = BitmapFactory.decodeResource(getResources(),R.drawable.pk_life_ping);
					} else if (c2_id == 3) {
						bmp = BitmapFactory.decodeResource(getResources(),R.drawable.pk_life_ala);
					} else {
						bmp = BitmapFactory.decodeResource(getResources(),R.drawable.pk_life_cpic);
					}
					break;
				case 2:
					if (c2_id == 1) {
						bmp = BitmapFactory.decodeResource(getResources(),R.drawable.pk_ping_life);
					} else if (c2_id == 2) {
						bmp = BitmapFactory.decodeResource(getResources(),R.drawable.pk_ping_ping);
					} else if (c2_id == 3) {
						bmp = BitmapFactory.decodeResource(getResources(),R.drawable.pk_ping_ala);
					} else {
						bmp = BitmapFactory.decodeResource(getResources(),R.drawable.pk_ping_cpic);
					}
					break;
				case 3:
					if (c2_id == 1) {
						bmp = BitmapFactory.decodeResource(getResources(),R.drawable.pk_ala_life);
					} else if (c2_id == 2) {
						bmp = BitmapFactory.decodeResource(getResources(),R.drawable.pk_ala_ping);
					} else if (c2_id == 3) {
						bmp = BitmapFactory.decodeResource(getResources(),R.drawable.pk_ala_ala);
					} else {
						bmp = BitmapFactory.decodeResource(getResources(),R.drawable.pk_ala_cpic);
					}
					break;
				case 4:
					if (c2_id == 1) {
						bmp = BitmapFactory.decodeResource(getResources(),R.drawable.pk_cpic_life);
					} else if (c2_id == 2) {
						bmp = BitmapFactory.decodeResource(getResources(),R.drawable.pk_cpic_ping);
					} else if (c2_id == 3) {
						bmp = BitmapFactory.decodeResource(getResources(),R.drawable.pk_cpic_ala);
					} else {
						bmp = BitmapFactory.decodeResource(getResources(),R.drawable.pk_cpic_cpic);
					}
					break;
			}
		} else {
			// A single product's link uses only wx1_ID, and its logo is chosen by c1_id alone.
			url = "http://share.example/product/" + wx1_ID + "/";
			if (c1_id == 1) {
				bmp = BitmapFactory.decodeResource(getResources(),R.drawable.bg_life_logo);
			} else if (c1_id == 2) {
				bmp = BitmapFactory.decodeResource(getResources(),R.drawable.bg_ping_logo);
			} else if (c1_id == 3) {
				bmp = BitmapFactory.decodeResource(getResources(),R.drawable.bg_ala_logo);
			} else {
				bmp = BitmapFactory.decodeResource(getResources(),R.drawable.bg_cpic_logo);
			}
		}
		// Sharing goes ahead only when this check passes; otherwise a toast is shown.
		boolean result = new SystemUtil(this).isInstallWx("com.lorletix.insurance");
		if (result) {
			// Both targets make the same WXUtil call and pass Send through. PK shares are titled
			// with both names around "PK". A Send value other than 1 or 2 shares nothing.
			switch (Send) {
				case 1:
					if (Pk.equals("PK")) {
						new WXUtil(this, api).uploadUrlPic(url, bmp, Send,content, p1_Name + "PK"+ p2_Name);
					} else {
						new WXUtil(this, api).uploadUrlPic(url, bmp, Send, content,p1_Name);
					}
					break;
				case 2:
					if (Pk.equals("PK")) {
						new WXUtil(this, api).uploadUrlPic(url, bmp, Send,
								content, p1_Name + "PK" + p2_Name);
					} else {
						new WXUtil(this, api).uploadUrlPic(url, bmp, Send,
								content, p1_Name);
					}
					break;
			}
		} else {
			Toast.makeText(this, "未安装微信", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void OnHttpTaskSuccess(HttpTaskResult result) {
		// Replies are routed by the type tag given when the request was made: "recodlist",
		// "deteleID" or "edit".
		if ("recodlist".equals(result.type)) {
			ll_progressbar.setVisibility(View.GONE);
			List<Map<String, String>> lists = (List<Map<String, String>>) result.getResultDatas();
			// Rows are appended to the end, so each page extends what is already shown. page
			// advances only when rows arrived, so an empty reply asks for the same page again next
			// time.
			if (lists.size() > 0) {
				for (int i = 0; i < lists.size(); i++) {
					listDetails.add(lists.get(i));
				}
				page++;
				adapter.notifyDataSetChanged();
			} else {
				mHandler.sendEmptyMessage(GET_DATA_NULL);
			}
			mHandler.sendEmptyMessage(GET_DATA_SUCCESS);
		} else if ("deteleID".equals(result.type)) {
			// A successful delete reply is JSON whose "c" object holds an integer "result", where
			// any value above 0 means success. A missing "c" or "result" throws JSONException,
			// which is logged.
			String response = result.response;
			if (response != null && !response.equals("")) {
				try {
					result.getResultDatas();
					JSONObject jsonresonse = new JSONObject(response);
					JSONObject item = jsonresonse.getJSONObject("c");
					if (item != null && !item.equals("")) {
						int results = item.getInt("result");
						String userKey = item.getString("userKey");
						if (results > 0) {
							ToastUtil.toastshow(this, "删除成功");
							// Removes the row this delete was sent for, and the local recording
							// named by its content.
							listDetails.remove(deleteRow);
							adapter.notifyDataSetChanged();
							// The local recording path is built the same way openFile builds it,
							// from Constants.SD_PHAT and the row's RC_Content.
							String path=Constants.SD_PHAT+deleteRow.get("RC_Content");
							File file = new File(path);
							file.delete();

						} else {
							ToastUtil.toastshow(this, "删除失败");
						}
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			} else {
				ToastUtil.toastshow(this, "返回数据失败");
			}
		} else if ("edit".equals(result.type)) {
			// Any value above 0 counts as success. The list is only redrawn, so it still shows the
			// old text until the next reload.
			int i = result.getActionResultDatas();
			if (i > 0) {
				ToastUtil.toastshow(this, "修改成功");
				popupWindow.dismiss();
				// Adds FLAG_ALT_FOCUSABLE_IM to the activity window, which changes how the window
				// interacts with the soft keyboard.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				adapter.notifyDataSetChanged();
			} else {
				ToastUtil.toastshow(this, "修改失败");
			}
		}
	}

	// 上传录音文件
	private void uploadFile(final String title,final String RecordID,final int position) {
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在上传...");
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String pathUrl = Constants.SD_PHAT + title;
				try {
					JSONObject json = new JSONObject();
					json.put("salesID", saleID);
					json.put("recordID",RecordID);
					String  paramsStrig= json.toString();
					Map<String,File > files = new HashMap<String,File>();
					files.put(title, new File(pathUrl));
					Map<String,String > params = new HashMap<String,String>();
					params.put("t", "sales_SalesAPI");
					params.put("a", "uploadMedia");
					params.put("p", paramsStrig);
					String response = HttpFileUpTool.post(params,files);
					if(response!=null&&!response.equals("")){
						try {
							JSONObject responseObj = new JSONObject(response);
							JSONObject item = responseObj.getJSONObject("c");
							int results = item.getInt("result");
							if (results>0) {
								// position must still index the same row when the reply arrives.
								// The map is changed in place, and message 99 redraws the list.
								Map<String,String> map=listDetails.get(position);
								map.put("R_IsUpload", "1");
								Message msg=new Message();
								msg.what=99;
								mHandler.sendMessage(msg);
								progressDialog.dismiss();
							}else {
								Message msg=new Message();
								msg.what=88;
								mHandler.sendMessage(msg);
								progressDialog.dismiss();
							}
						} catch (JSONException ex) {
							ex.printStackTrace();
							progressDialog.dismiss();
							ToastUtil.toastshow(RecordActivity1.this, "上传失败");
						}
					}else {
						Message msg=new Message();
						msg.what=88;
						mHandler.sendMessage(msg);
						progressDialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.toastshow(RecordActivity1.this, "上传失败");
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.toastshow(RecordActivity1.this, "上传失败");
					progressDialog.dismiss();
				}
			}
		}).start();
	}

	/**
	 * Asks before uploading, with a warning about a non-wifi connection. OK starts uploadFile with
	 * the same name, record id and row position.
	 */
	private void showToastDialog(final String titleName ,final String RecordID,final int position){
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		View view = LayoutInflater.from(this).inflate(
				R.layout.title_dialog_layout, null);
		dialog.setContentView(view);
		Button ok = (Button) dialog.findViewById(R.id.btn_title_dialog_ok);
		Button cancel = (Button) dialog
				.findViewById(R.id.btn_title_dialog_cancel);
		TextView title = (TextView) dialog
				.findViewById(R.id.tv_title_dialog_title);
		TextView message = (TextView) dialog
				.findViewById(R.id.tv_title_dialog_message);
		title.setText("提示");
		message.setText("当前网络处于非wifi状态，是否继续上传？");
		message.setTextSize(15);
		ok.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadFile(titleName, RecordID, position);
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
	}

	/**
	 * Pull-to-refresh loader. The background thread posts GET_DATA so the request starts on the UI
	 * thread, then blocks on mThread until the GET_DATA_SUCCESS or GET_DATA_NULL handler calls
	 * notify, which every way a fetch ends sends.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, String>>> {
		@Override
		protected List<Map<String, String>> doInBackground(Void... params) {
			try {
				// wait() needs the monitor of mThread. The same object is locked by the handler's
				// notify, and that is the only thing that releases this thread. The message has
				// to be sent before wait(), or the request would never be issued; it is sent
				// while holding the monitor, so the notify cannot come before the wait.
				synchronized (mThread) {
					mHandler.sendEmptyMessage(GET_DATA);
					// Returning from wait() needs the handler's notify; the notify that
					// GET_DATA_NULL and GET_DATA_SUCCESS both send lets it continue.
					mThread.wait();
				}
			} catch (InterruptedException e) {
				// If interrupted, the task stops waiting and finishes with the list as it stands.
				e.printStackTrace();
			}
			// Returns the shared list object itself. onPostExecute ignores it apart from
			// refreshing the adapter.
			return listDetails;
		}
		@Override
		protected void onPostExecute(List<Map<String, String>> result) {
			// Runs on the UI thread. It redraws the list and ends the refresh even if the handler
			// has already ended it.
			adapter.notifyDataSetChanged();
			listview_myself_record.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	@Override
	public void OnHttpTaskfailed(HttpTaskResult result) {
		// The base class's failure handling runs first.
		super.OnHttpTaskfailed(result);
		// A failed request has no reply, so the refresh is ended here.
		mHandler.sendEmptyMessage(GET_DATA_NULL);
	}
	/**
	 * Back closes an open popup and consumes the key. Otherwise, as for every other key, the base
	 * class decides.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result=true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					result=super.onKeyUp(keyCode,event);
				}
				break;
			default:
				result = super.onKeyUp(keyCode, event);
		}
		return result;
	}
}
