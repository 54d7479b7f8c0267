/*
 * Shows the signed-in salesperson's saved records in a pull-to-refresh list and lets them play,
 * view, open, share to WeChat, edit or delete each one. Records may be audio ("M"), pictures
 * ("PIC") or other content, each tied to one product or to a pair compared as "PK". Rows are
 * fetched ten per page through SalesBean into listDetails, which ContentAdapter reads directly. A
 * long press copies the row's fields into the activity's p1_/p2_/c1_/wx fields via getMapData, and
 * the popup buttons then act on those fields. Pull-to-refresh starts a GetDataTask that blocks on
 * mThread until mHandler reports that the fetch ended.
 */
package com.lorletix.insurance.view.me;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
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
import android.view.View.OnFocusChangeListener;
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
import android.widget.RelativeLayout;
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
import com.lorletix.insurance.utils.LoadRecords;
import com.lorletix.insurance.utils.NetworkUtil;
import com.lorletix.insurance.utils.PhotoUtil;
import com.lorletix.insurance.utils.SalesUtil;
import com.lorletix.insurance.utils.SetCompanyImage;
import com.lorletix.insurance.utils.ToastUtil;
import com.lorletix.insurance.utils.UtilTime;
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

/**
 * 录音/收藏页面
 *
 */
public class RecordActivity extends AbsActivity implements OnClickListener,IWXAPIEventHandler{
	
	//listview
	private PullToRefreshListView listview_myself_record;
	//适配器
	private ContentAdapter adapter;
	
	/**
	 * Sales ID read once in initDatas; every list, edit and delete request depends on it.
	 */
	private String saleID;
	/**
	 * Next page to request. It resets to 1 on a full reload and goes up only when a page returns
	 * at least one row.
	 */
	private int page = 1;
	/**
	 * True while the first load started by initDataList is pending. A pull-to-refresh clears it so
	 * that GetDataTask, not the handler, ends the refresh indicator.
	 */
	private boolean flag = true;
	/**
	 * Message codes handled by mHandler. GET_DATA asks it to fetch the next page on the main
	 * thread.
	 */
	private static final int GET_DATA_SUCCESS = 100;
	private static final int GET_DATA_NULL = 101;
	private static final int GET_DATA = 102;
	//弹出框
	private PopupWindow popupWindow;
	private Button btn_shwo_wx,btn_shwo_fd,btn_show_detele,btn_show_edit;
	//下拉刷新
	private Thread mThread = new Thread();
	
	/**
	 * Rows in display order, each a flat map of server fields such as R_ID, R_Type, RC_Content and
	 * "<productId>-name". The adapter and every click handler index into this same list.
	 */
	private List<Map<String, String>> listDetails = new ArrayList<Map<String,String>>(); // 记录类别
	
	private String p1_ID;
	private String p2_ID;
	private String p1_number;
	private String p2_number;
	private String p1_Name;
	private String p2_Name;
	private String wx1_ID;
	private String wx2_ID;
	private String salea1_ID;
	private String c1_ID;
	private String c2_ID;
	private String s1_User;
	private String s2_User;
	private String url;
	private int c1_id;
	private int c2_id;
	/**
	 * R_Type of the row last passed to getMapData. "PK" selects the two-product paths in sharing
	 * and opening.
	 */
	private String Pk;
	private String recordID;
	private String update_content;
	private String content;
	//微信api
	private IWXAPI api;
	private Bitmap bmp;
	private Intent intent;
	private String contentType;//区分是否是录音文件
	
	private MediaPlayer player;
	private boolean isplayer = false;//判断录音播放是否播放完  默认为false
	private String path;
	private LoadRecords loadrecor = null;
	private String removeID;
	/**
	 * Position saved at long press; later edit and delete replies use it to find the row in
	 * listDetails.
	 */
	private int pressedPosition;
	private LinearLayout ll_progressbar;
	/**
	 * Set false before opening a picture so that returning from it does not reload the list, and
	 * set true again on a row tap.
	 */
	private boolean isRefresh = true;
	
	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentView(R.layout.myself_recorde);
		initViews();
		initDatas();
		initListeners();
	}
	private void initDatas() {
		// Handing the launching intent to the WeChat API routes its callbacks to onReq and onResp,
		// which do nothing here.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		// 将应用的appId注册到微信
		api.handleIntent(getIntent(), this);
		api.registerApp("YOUR_WX_APP_ID");
		
		saleID = SalesUtil.getSalesId(this);
		loadrecor = new LoadRecords(this);
	}
	@Override
	public void onResume() {
		// Every resume reloads from page 1 unless a picture tap cleared isRefresh.
		if(isRefresh)
		{
			initDataList();
		}
		super.onResume();
	}
	
	//录音收藏list列表展示数据
	private void getRecords(int page,int pagesizes){
		// The request reply arrives later in OnHttpTaskSuccess tagged "recodlist", or in
		// OnHttpTaskfailed.
		if(NetworkUtil.checkNet(RecordActivity.this)){
			// saleID is passed through Integer.parseInt, so it must be numeric. With no sales ID
			// nothing is requested and the progress bar stays as it is; GET_DATA_NULL ends the
			// refresh.
			if(saleID!=null&&!saleID.equals("")){
				// Integer.parseInt throws NumberFormatException for a non-numeric saleID.
				SalesBean sb = new SalesBean(getHttpTaskHandler(), Integer.parseInt(saleID), "recodlist"); 
				sb.getRecordList(page,pagesizes);
			}else{
				mHandler.sendEmptyMessage(GET_DATA_NULL);
			}
		}else{
			// With no network the indicator is ended here and again by GET_DATA_NULL, which also
			// wakes any waiting GetDataTask.
			if(ll_progressbar.getVisibility()==View.VISIBLE)
			{
				ll_progressbar.setVisibility(View.GONE);
			}
			listview_myself_record.onRefreshComplete();
			ToastUtil.toastshow(this,"无网络");
			mHandler.sendEmptyMessage(GET_DATA_NULL);
		}
	}
	
	//初始化控件
	@Override
	protected void initViews() {
		ll_progressbar = (LinearLayout) findViewById(R.id.ll_progressbar);
		View v=findViewById(R.id.txt_title);
		showView(v, this.getString(R.string.Myself_Record), 2);
		listview_myself_record = (PullToRefreshListView) findViewById(R.id.listview_myself_record);
	}
	//给控件添加监听事件
	private void initListeners() {
		listview_myself_record.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Label such as a short date and time, shown as the last-updated text in the pull
				// header.
				String label = DateUtils.formatDateTime(RecordActivity.this, System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The refresh does not reset page, so a pull requests the page after the last one
				// loaded and appends it. For example, after a first load of 10 rows, page is 2 and
				// the pull fetches page 2.
				flag = false;
				new GetDataTask().execute();
			}
		});
		
	}
	
	//拉取数据 接收服务返回的数据
	private void initDataList() {
		// A full reload: earlier pages are dropped, page goes back to 1 and flag to true, so the
		// next GET_DATA_SUCCESS also ends the refresh indicator.
		if(listDetails!=null){
			listDetails.clear();
		}
		page = 1;
		flag = true;
		
		// A fresh adapter per reload, bound to the just-cleared listDetails, so the list empties
		// at once before the first page arrives.
		adapter = new ContentAdapter(this);
		listview_myself_record.setAdapter(adapter);
		getRecords(page,10);
	}

	
	//获取录音收藏list列表数据
	public void getMapData(int position){
		// Only an empty list is guarded; a position past the end makes get throw
		// IndexOutOfBoundsException.
		if(listDetails.size()>0){
			Map<String, String> map = listDetails.get(position);
			if(map!=null){
				Pk = map.get("R_Type");
				content= map.get("RC_Content");//这里是录音文件名
				recordID = map.get("R_ID");//录音文件id
				contentType = map.get("R_ContentType");
				String productIdsStr = map.get("R_ProdctIDsStr");//产品id
				p1_ID = map.get("P_1");
				salea1_ID = map.get("P_SalesID");
				// Throws NullPointerException if the row has no R_Type.
				if(Pk.equals("PK")){
					p2_ID = map.get("P_2");
					// P_1 and P_2 must hold a dash, like "ab-12": split gives s1_User "ab" and
					// p1_number "12", so wx1_ID is "ab12". Without a dash, p_id[1] throws.
					String[] p_id = p1_ID.split("-");
					s1_User = p_id[0];
					p1_number = p_id[1];
					wx1_ID = s1_User+p1_number;
					p_id = p2_ID.split("-");
					s2_User = p_id[0];
					p2_number = p_id[1];
					wx2_ID = s2_User+p2_number;
					// R_ProdctIDsStr holds two IDs joined by "_", like "5_7", which give the keys
					// "5-name", "7-name", "5-companyID" and "7-companyID".
					final String[] temp = productIdsStr.split("_");
					p1_Name = map.get(temp[0]+"-name");
					p2_Name = map.get(temp[1]+"-name");
					c1_ID = map.get(temp[0]+"-companyID");
					c2_ID = map.get(temp[1]+"-companyID");
				}else{
					// A single-product row uses R_ProdctIDsStr whole as the key prefix, such as
					// "5-name".
					String[] p_id = p1_ID.split("-");
					String user = p_id[0];
					String number = p_id[1];
					wx1_ID = user+number;
					p1_Name = map.get(productIdsStr+"-name");
					c1_ID = map.get(productIdsStr+"-companyID");
					p1_ID = map.get("P_1");
				}
			}
		}
		
	}
	
	//onClick事件	
	public void onClick(View v) {
		// Handles the popup buttons set up in showPopupWindow and the header return button. Each
		// popup action works on the fields filled by getMapData at the long press.
		switch (v.getId()) {
		case R.id.btn_show_wx:
			onwxshow(1);
			break;
		case R.id.btn_show_fd:
			onwxshow(2);
			break;
		case R.id.btn_show_delete:
			showDialog("detele");
			popupWindow.dismiss();
			break;
		case R.id.btn_show_edit:
			// contentType is R_ContentType: "M" is an audio record and "PIC" a picture. Only other
			// kinds open the edit dialog.
			if(contentType.equals("M")){
				ToastUtil.toastshow(getApplicationContext(), "录音不可编辑");
			}else if(contentType.equals("PIC")){
				ToastUtil.toastshow(getApplicationContext(), "图片不可编辑");
			}else{
				// The dialog is shown first and its window content is then replaced by a second
				// inflated copy of the layout. The listeners below are wired on that second copy,
				// the one on screen.
				final AlertDialog dialog = new AlertDialog.Builder(RecordActivity.this).create();
				dialog.setView(getLayoutInflater().inflate(R.layout.title_dialog_layout, null));
				dialog.show();
				LayoutInflater inflater = (LayoutInflater) getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.title_dialog_layout, null);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				dialog.getWindow().setContentView(view);
				TextView title = (TextView)view.findViewById(R.id.tv_title_dialog_title);
				title.setText("记录修改");
				final EditText edit = (EditText) view.findViewById(R.id.et_title_dialog_message);
				edit.setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.tv_title_dialog_message)).setVisibility(View.GONE);
				edit.setText(content);
				// Places the cursor at the end of the current text, so editing starts after it.
				edit.setSelection(content.length());
				edit.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(hasFocus){
							dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
						}
					}
				});
				final Button ok = (Button) view.findViewById(R.id.btn_title_dialog_ok);
				Button cancel = (Button) view.findViewById(R.id.btn_title_dialog_cancel);
				ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String content = edit.getText().toString();//当前修改后的内容 update_content
						update_content = content;
						onEdit(content);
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
			// Reached for every content type, so the popup closes even when editing is refused.
			popupWindow.dismiss();
			break;
		case R.id.popup_show_cancle:
			popupWindow.dismiss();
			break;
		case R.id.btn_head_return:
			finish();
			break;
		default:
			break;
		}
	}

	
	
	//修改页面
	public void onEdit(String content){
		// With a null saleID nothing is sent and no message is shown.
		if(NetworkUtil.checkNet(this)){
			if(saleID!=null){
				JSONObject edit = new JSONObject();
				try {
					edit.put("salesID", saleID);
					edit.put("recordID", recordID);
					edit.put("content", content);
					// The reply comes to OnHttpTaskSuccess tagged "edit", where update_content is
					// written into the row.
					new Action(getHttpTaskHandler(), "edit").action(Constants.SALES_EDIT_RECORD,edit);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else{
			ToastUtil.toastshow(RecordActivity.this, "无网络");
		}
	}
	
	//调用自定义dialog
	private void showDialog(final String isPrompt){
		// show() comes before setContentView, so the custom layout replaces the alert's own
		// content rather than being overridden when it is created.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		View view = LayoutInflater.from(this).inflate(R.layout.title_dialog_layout, null);
		dialog.setContentView(view);
		final Button ok = (Button) dialog.findViewById(R.id.btn_title_dialog_ok);
		Button cancel = (Button) dialog.findViewById(R.id.btn_title_dialog_cancel);
		TextView title,message;
		title = (TextView) dialog.findViewById(R.id.tv_title_dialog_title);
		message = (TextView) dialog.findViewById(R.id.tv_title_dialog_message);
		title.setText("提示");
		// Only the "detele" key sets a message and wires OK to onDelete; any other key gives a
		// dialog whose OK just closes it.
		if(isPrompt.equals("detele")){
			message.setText("确定删除吗？");
		}
			ok.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if(isPrompt.equals("detele")){
						onDelete();
					}
					dialog.dismiss();
				}
			});
			
			cancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		
	}
	
	
	//删除页面
	public void onDelete(){
		if(NetworkUtil.checkNet(this)){
			if(saleID!=null){
				JSONObject params = new JSONObject();
				try {
					params.put("salesID",saleID);
					params.put("recordID",removeID);
					// removeID, the R_ID saved at long press, picks the record to delete. The
					// pressed row map goes along with the handler, and the reply is tagged
					// "deteleID".
					new Action(getHttpTaskHandler(listDetails.get(pressedPosition)), "deteleID").action(Constants.SALES_DELETE_RECODE, params);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else{
			ToastUtil.toastshow(RecordActivity.this, "无网络");
		}
	}
	
	
	
	//弹窗
	public void showPopupWindow() { 
		LinearLayout linear = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.popup_click_show, null);
		Button bt_clear = (Button) linear.findViewById(R.id.popup_show_cancle);
		bt_clear.setOnClickListener(this);
		
		btn_shwo_wx = (Button) linear.findViewById(R.id.btn_show_wx);
		btn_shwo_wx.setOnClickListener(this);
		
		btn_shwo_fd = (Button) linear.findViewById(R.id.btn_show_fd);
		btn_shwo_fd.setOnClickListener(this);
		
		btn_show_detele = (Button) linear.findViewById(R.id.btn_show_delete);
		btn_show_detele.setOnClickListener(this);
		
		btn_show_edit = (Button) linear.findViewById(R.id.btn_show_edit);
		btn_show_edit.setOnClickListener(this);
		
		// The PopupWindow is built once with the first inflated layout and then reused. Later
		// calls only show it again across the bottom of the list.
		if(popupWindow == null){
			popupWindow = new PopupWindow(this);
	        popupWindow.setBackgroundDrawable(new BitmapDrawable());
	        popupWindow.setTouchable(true);
	        popupWindow.setOutsideTouchable(true);
	        popupWindow.setContentView(linear); // 设置popup窗口的内容
	        popupWindow.setWidth(LayoutParams.MATCH_PARENT);
	        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			//设置popupWindow动画
			popupWindow.setAnimationStyle(R.style.popuStyle);
		}
        //设置popupWindow显示的位置
        popupWindow.showAtLocation(listview_myself_record, Gravity.BOTTOM, 0, 0);
        // Applies any changed size or position to the popup that is already showing.
        popupWindow.update();
	}
	@Override
	public void onReq(BaseReq req) {}
	@Override
	public void onResp(BaseResp resp) {}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// A new intent delivered to this running activity also goes through the WeChat API, as in
		// initDatas.
		api.handleIntent(intent, this);
	}
	
	//点击按钮获取分享方式
	//type :2  朋友圈     1 好友
	public void onwxshow(int Send) {
		// A missing or empty company ID, or the text "null", falls back to 1. Any other non-numeric
		// value makes parseInt throw. The ID pair picks the share thumbnail below.
		if(c1_ID!=null && !"".equals(c1_ID) && !"null".equals(c1_ID)){
			// Company IDs pick the thumbnail. For example, c1_id 2 with c2_id 3 selects
			// pk_ping_ala.
			c1_id = Integer.parseInt(c1_ID);
		}else{
			c1_id = 1;
		}
		if(c2_ID!=null && !"".equals(c2_ID) && !"null".equals(c2_ID)){
			c2_id = Integer.parseInt(c2_ID);
		}else{
			c2_id = 1;
		}
		// A PK share links both products, as ".../pk/ab12-cd34/". A single-product share links
		// only wx1_ID and picks a logo from c1_id alone.
		if(Pk.equals("PK")){
			url = "http://share.example/product/pk/"+wx1_ID+"-"+wx2_ID+"/";
			// Only c1_id 1 to 4 matches a case; any other value leaves bmp as it was. Within each
			// case, a c2_id outside 1 to 3 falls to the last image.
			switch (c1_id) {
			case 1:
				if(c2_id == 1){
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.pk_life_life);	
				}else if(c2_id == 2){
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.pk_life_ping);	
				}else if(c2_id == 3){
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.pk_life_ala);	
				}else{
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
				}else{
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
				}else{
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
				}else{
					bmp = BitmapFactory.decodeResource(getResources(), R.drawable.pk_cpic_cpic);
				}
				break;
			}
		}else {
			// Any c1_id other than 1, 2 or 3 falls to the last logo.
			url = "http://share.example/product/"+wx1_ID+"/";
			if(c1_id == 1){
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bg_life_logo);	
			}else if(c1_id == 2){
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bg_ping_logo);
			}else if(c1_id == 3){
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bg_ala_logo);
			}else{
				bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bg_cpic_logo);
			}
			
		}
		// Sharing goes ahead only when SystemUtil reports true; otherwise a toast appears.
		boolean result = new SystemUtil(this).isInstallWx("com.lorletix.insurance");
		//没有安装，则不进行操作
		if(result){
			switch (Send) {
			case 1:
				//好友
				if(Pk.equals("PK")){
					// For a PK share the title joins both names with "PK" between them, so "A" and
					// "B" give "APKB". Content is the row's RC_Content.
					new WXUtil(this, api).uploadUrlPic(url, bmp, Send,content, p1_Name+"PK"+p2_Name);
				}else{
					new WXUtil(this, api).uploadUrlPic(url, bmp, Send,content, p1_Name);
				}
				break;
			case 2:
				//朋友圈
				if(Pk.equals("PK")){
					new WXUtil(this, api).uploadUrlPic(url, bmp, Send,content, p1_Name+"PK"+p2_Name);
				}else{
					new WXUtil(this, api).uploadUrlPic(url, bmp, Send,content, p1_Name);
				}
				break;
			}
		}else{
			Toast.makeText(RecordActivity.this, "未安装微信", Toast.LENGTH_SHORT).show();
		}
	}
	
	// 拉到数据后的回调
	@Override
	public void OnHttpTaskSuccess(HttpTaskResult result) {
		// The type string matches the tag given to the request's SalesBean or Action, which
		// decides the branch.
		if("recodlist".equals(result.type)) {
			//服务返回数据，隐藏progress
			ll_progressbar.setVisibility(View.GONE);
			List<Map<String, String>> lists = result.getResultDatas();
			// Rows append to listDetails, so with the page counter they build one growing list
			// across pages.
			if(lists.size() > 0){
				for (int i = 0; i < lists.size(); i++) {
					listDetails.add(lists.get(i));
					
				}
				// Page advances only after a non-empty reply, so an empty page is asked for again
				// on the next pull.
				page ++;
				adapter.notifyDataSetChanged();
			}else{
				mHandler.sendEmptyMessage(GET_DATA_NULL);
			}
			// Sent in both cases, so an empty reply sends GET_DATA_NULL and then GET_DATA_SUCCESS.
			mHandler.sendEmptyMessage(GET_DATA_SUCCESS);
			
		}else if("deteleID".equals(result.type)){
			String response = result.response;
			if(response!=null&&!response.equals("")){
				try {
					result.getResultDatas();
					// The delete reply is read as JSON; object "c" must hold an int "result", and
					// a value above 0 counts as success. A missing key throws JSONException, which
					// is only printed.
					JSONObject jsonobject = new JSONObject(response);
					JSONObject jsonResultObject = jsonobject.getJSONObject("c");
					if(jsonResultObject!=null&&!jsonResultObject.equals("")){
						int results = jsonResultObject.getInt("result");
						if(results>0){
							ToastUtil.toastshow(RecordActivity.this, "删除成功");
							// deleteRow is the row whose R_ID this delete sent, so the row removed
							// locally is the one deleted on the server. The cached file under
							// Constants.SD_PHAT named by the record content is deleted with it.
							listDetails.remove(deleteRow);
							adapter.notifyDataSetChanged();
							String path = Constants.SD_PHAT+ deleteRow.get("RC_Content"); 
							File file = new File(path);
							file.delete();
							
						}else{
							ToastUtil.toastshow(RecordActivity.this, "删除失败");
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				ToastUtil.toastshow(RecordActivity.this, "返回数据失败");
			}
		}else if("edit".equals(result.type)){
			// A value above 0 counts as a successful edit.
			int i = result.getActionResultDatas();
			if(i>0){
				ToastUtil.toastshow(RecordActivity.this, "修改成功");
				// pressedPosition is the position saved on the long press that opened the popup. The
				// row map is patched in place with the text sent to the server, so no reload is needed.
				Map<String, String> map = listDetails.get(pressedPosition);
				map.put("RC_Content", update_content);
				adapter.notifyDataSetChanged();
			}else{
				ToastUtil.toastshow(RecordActivity.this, "修改失败");
			}
		}
	}

	//handler异步操作
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, so list and view updates here are allowed, and getRecords
			// started by GET_DATA runs there too.
			super.handleMessage(msg);
			switch (msg.what) {
			// flag is true only for the first load started by initDataList. That load also ends
			// the refresh indicator and clears flag. Every success, and GET_DATA_NULL when a fetch
			// ends empty or unanswered, wakes a GetDataTask thread waiting on mThread.
			case GET_DATA_SUCCESS:
				if(flag){
					flag = false;
					listview_myself_record.onRefreshComplete();
				}
				synchronized (mThread) {
					
					mThread.notify();
				}
				break;
			case GET_DATA_NULL:
				listview_myself_record.onRefreshComplete();
				synchronized (mThread) {
					mThread.notify();
				}
				break;
			// Sent by GetDataTask from its background thread so the fetch starts on the main
			// thread. The refresh cycle is GET_DATA, then getRecords, then OnHttpTaskSuccess or
			// OnHttpTaskfailed, then GET_DATA_SUCCESS or GET_DATA_NULL, which notifies mThread.
			case GET_DATA:
				getRecords(page,10);
				break;
			}
		}
	};	
	
	//list列表适配器
	class ContentAdapter extends BaseAdapter{
		/**
		 * Adapter over the activity's listDetails with no data of its own. cp1_ID, cp2_ID and
		 * bitmap hold values from the most recent getView call.
		 */
		private Context context;
		private String cp1_ID;
		private String cp2_ID;
		private Bitmap bitmap;
		
		//构造方法传入上下文
     	public ContentAdapter(Context c) {
			this.context = c;
		}
		@Override
		public int getCount() {
			// Same as listDetails.size(), which is never negative.
			return listDetails.size()>0?listDetails.size():0;
		}
		
		@Override
		public Object getItem(int position) {
			return listDetails.size()>0?listDetails.get(position):null;
		}
		
		@Override
		public long getItemId(int position) {
			// The ID is the row map's hashCode, so it follows the map's current contents.
			return listDetails.get(position).hashCode();
		}
		
		//加载录音文件
		private void loadFile(String title,String loadType){
			// The file is named by RC_Content under Constants.SD_PHAT. A download starts only with
			// a network, a missing local file and R_IsUpload equal to 1. A non-numeric or null
			// R_IsUpload makes parseInt throw.
			if(NetworkUtil.checkNet(RecordActivity.this)){
				path = Constants.SD_PHAT+ title; // 获取录音文件
				File file = new File(path);
				if(!file.exists()){//判断文件是否存在
					if(Integer.parseInt(loadType)==1){
						loadrecor.downLoad(title);
						adapter.notifyDataSetChanged();
					}
				}
			}else{
				ToastUtil.toastshow(RecordActivity.this, "无网络");
			}
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row and a fresh ViewHolder; convertView is not used.
			final ViewHolder holder = new ViewHolder();
			View view = LayoutInflater.from(context).inflate(R.layout.myrecord_list_item,null);
			//录音图片和pk图片
			holder.iv_pk = (ImageView) view.findViewById(R.id.iv_mycollect_list_item_pk);
			//列表左边图片控件
			holder.iv_image1 = (ImageView) view.findViewById(R.id.iv_mycollect_list_item_product1_image);
			//列表右边图片控件
			holder.iv_image2 = (ImageView) view.findViewById(R.id.iv_mycollect_list_item_product2_image);
			//左边产品名称
			holder.tv_name1 = (TextView) view.findViewById(R.id.tv_mycollect_list_item_product1_name);
			//列表右边产品名称
			holder.tv_name2 = (TextView) view.findViewById(R.id.tv_mycollect_list_item_product2_name);
			//列表标题
			holder.title = (TextView) view.findViewById(R.id.tv_mycollect_list_item_title);
			//list列表右边区域控件
			holder.linearproduct2 = (LinearLayout) view.findViewById(R.id.ll_mycollect_list_item_product2);
			//列表时间
			holder.tv_time = (TextView) view.findViewById(R.id.tv_mycollect_list_item_time);
			//整个录音的区域
			holder.linear_show_record = (LinearLayout) view.findViewById(R.id.linearlayout_show_record);
			//录音图片
			holder.iv_record = (ImageView) view.findViewById(R.id.iv_mycollect_list_item_title);
			//录音时间
			holder.tv_record_time = (TextView) view.findViewById(R.id.tv_title_record_time);
			//录音内容
			holder.tv_record_content = (TextView) view.findViewById(R.id.tv_mycollect_item_title);
			//录音加载（显示）图片
			holder.btn_recordLoad = (ImageView) view.findViewById(R.id.btn_recordload);
			//录音区域
			holder.rl_record = (RelativeLayout)view.findViewById(R.id.rl_mycollect_list_item_record);
			//图片展示控件
			holder.iv_picture = (ImageView) view.findViewById(R.id.iv_mycollect_list_item_picture);
			view.setTag(holder);
			
			
			// Every row shows title and time. R_Type picks one or two product panes, and
			// R_ContentType picks the audio area, the picture, or the plain title.
			if(listDetails.size() > 0){
				Map<String, String> map = listDetails.get(position);
				final String title = map.get("RC_Content");
				holder.title.setText(title);
				String time = map.get("R_LastUpdateTime");
				String newTime = UtilTime.getStandardDate(time);
				holder.tv_time.setText(newTime);
				String type = map.get("R_Type");
				String productIdsStr = map.get("R_ProdctIDsStr");//产品id
				String record_time = map.get("R_RecordTime");
				String Contenttype = map.get("R_ContentType");
				final String loadType = map.get("R_IsUpload");
				// Throws NullPointerException if R_Type or R_ContentType is missing from the row.
				if(type.equals("PK")){
					if(Contenttype.equals("M")){
						holder.title.setVisibility(View.GONE);
						holder.linear_show_record.setVisibility(View.VISIBLE);
						holder.tv_record_time.setText(record_time+"''");
						loadFile(title,loadType);
					}else if(Contenttype.equals("PIC")){
						holder.title.setVisibility(View.GONE);
						holder.linear_show_record.setVisibility(View.VISIBLE);
						holder.rl_record.setVisibility(View.GONE);
						holder.iv_picture.setVisibility(View.VISIBLE);
						bitmap = PhotoUtil.getRecordBitmap(title);
						if(bitmap!=null){
							holder.iv_picture.setImageBitmap(bitmap);
						}
						loadFile(title,loadType);
					}
					holder.linearproduct2.setVisibility(View.VISIBLE);
					holder.iv_pk.setVisibility(View.VISIBLE);
					// Like getMapData, this expects two IDs joined by "_"; a string with no "_"
					// makes temp[1] throw.
					final String[] temp = productIdsStr.split("_");
					String iv1_name = map.get(temp[0]+"-name");
					String iv2_name = map.get(temp[1]+"-name");
					holder.tv_name1.setText(iv1_name);
					holder.tv_name2.setText(iv2_name);
					cp1_ID = map.get(temp[0]+"-companyID");
					cp2_ID = map.get(temp[1]+"-companyID");
					
					// A null, empty or "null" company ID leaves the image view unchanged.
					if(cp1_ID!=null&&!cp1_ID.equals("")&&!cp1_ID.equals("null")){
						SetCompanyImage.setCompanyImage(cp1_ID, holder.iv_image1);
					}
					if(cp2_ID!=null&&!cp2_ID.equals("") && !cp2_ID.equals("null")){
						SetCompanyImage.setCompanyImage(cp2_ID, holder.iv_image2);
					}
					
				}else{
					if(Contenttype.equals("M")){
						holder.title.setVisibility(View.GONE);
						holder.linear_show_record.setVisibility(View.VISIBLE);
						holder.tv_record_time.setText(record_time+"''");
						loadFile(title,loadType);
					}else if(Contenttype.equals("PIC")){
						holder.title.setVisibility(View.GONE);
						holder.linear_show_record.setVisibility(View.VISIBLE);
						holder.rl_record.setVisibility(View.GONE);
						holder.iv_picture.setVisibility(View.VISIBLE);
						bitmap = PhotoUtil.getRecordBitmap(title);
						if(bitmap!=null){
							holder.iv_picture.setImageBitmap(bitmap);
						}
						loadFile(title,loadType);
					}
					holder.linearproduct2.setVisibility(View.GONE);
					holder.iv_pk.setVisibility(View.GONE);
					final String iv1_name = map.get(productIdsStr+"-name");
					holder.tv_name1.setText(iv1_name);
					final String picture1 = map.get(productIdsStr+"-companyID");
					if(picture1!=null&&!picture1.equals("") && !picture1.equals("null")){
						SetCompanyImage.setCompanyImage(picture1, holder.iv_image1);
					}
				}
				// The picture tap is wired only if the adapter's bitmap field is non-null at this
				// point.
				if(bitmap!=null){
					holder.iv_picture.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Clearing isRefresh keeps onResume from reloading the list when the
							// picture screen closes.
							isRefresh = false;
							loadFile(title,loadType);
							Intent intent = new Intent(RecordActivity.this, RecordPictureShowActivity.class);
							intent.putExtra("image", title);
							startActivity(intent);
						}
					});
				}
				holder.iv_record.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// isplayer toggles one shared player. A tap while playing stops and releases
						// it, and a tap when idle creates a fresh MediaPlayer for this row's file
						// under Constants.SD_PHAT.
						if(isplayer==false){
							// A tap when idle creates a new MediaPlayer each time.
							player = new MediaPlayer();
							path = Constants.SD_PHAT+ title; // 获取录音文件
							File file = new File(path);
							if(!file.exists()){//判断文件是否存在
								ToastUtil.toastshow(RecordActivity.this, "录音文件不存在");
							}else{
								try {
									player.setDataSource(path);
									// prepare() is synchronous, so the file is read before
									// start(). Any exception is only printed, and isplayer still
									// becomes true below.
									player.prepare();
									player.start();
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (SecurityException e) {
									e.printStackTrace();
								} catch (IllegalStateException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								//更改播放状态
								if(Integer.parseInt(loadType)==1){
									holder.tv_record_content.setText("点击停止录音");
								}
								isplayer = true;
								//播放录音完成时的监听事件
								player.setOnCompletionListener(new OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										// The player releases itself when playback ends, so the
										// next tap starts again from the idle branch.
										mp.release();
										holder.tv_record_content.setText("点击播放录音");
										isplayer = false;//播放完成时，修改播放状态
									}
								});
							}
						}else{
							// Stops whichever player was started last, even if it belongs to
							// another row.
							player.stop();
							player.release();
							holder.tv_record_content.setText("点击播放录音");
							isplayer = false;
						}
					}
				});
				
				//长按事件
				view.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// The long press fills the activity fields and saves removeID and
						// pressedPosition before showing the popup, so the popup buttons act on
						// this row.
						if(position>=0){
							getMapData(position);
							removeID = listDetails.get(position).get("R_ID");
							pressedPosition = position;
							showPopupWindow();
						}
						return true;
					}
				});
				
				//点击事件
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Setting isRefresh makes the list reload when the opened screen closes.
						if(position>=0){
							isRefresh = true;
							getMapData(position);
							// A PK row opens the comparison screen with two maps holding P_ID,
							// P_Name, P_CompanyID and p_From. p_From is the part of P_1 or P_2
							// before the dash.
							if(Pk.equals("PK")){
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
								Intent intent = new Intent(RecordActivity.this, ProductsContrastActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("product1", (Serializable) map1);
								bundle.putSerializable("product2", (Serializable) map2);
								intent.putExtras(bundle);
								startActivity(intent);
							}else{
								// The product ID drops its first three characters, so "abc123"
								// becomes "123". p_From becomes "sa" when P_SalesID holds a real
								// value and "sy" otherwise.
								intent = new Intent(RecordActivity.this, ProductsContrastDetailActivity.class);
								//去掉产品ID的前三个字符
								p1_ID = p1_ID.substring(3, p1_ID.length());		
								String p_From;
								if(salea1_ID!=null&&!salea1_ID.equals("null")&&!salea1_ID.equals("")){
									p_From="sa";
								}else{
									p_From="sy";
								}
								Map<String, String> map = new HashMap<String, String>();
								map.put("P_ID", p1_ID);
								map.put("P_Name", p1_Name);
								map.put("P_CompanyID", c1_ID);
								map.put("p_From", p_From);
								Bundle bundle = new Bundle();
								bundle.putSerializable("product", (Serializable) map);
								bundle.putString("ps_ID", "");
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}
					}
				});
			}
			return view;
		}
		
	}
	/**
	 * Holds one row's views; getView fills it and sets it as the view's tag.
	 */
	class ViewHolder{
		ImageView btn_recordLoad,iv_pk,iv_image1,iv_image2,iv_record,iv_picture;
		TextView tv_name1,title,tv_name2,tv_time,tv_record_time,tv_record_content;
		LinearLayout linearproduct2,linear_show_record;
		RelativeLayout rl_record;
	}
	//下拉刷新
	private class GetDataTask extends AsyncTask<Void, Void, List<Map<String, String>>>{
		/**
		 * Runs off the main thread, so it only asks mHandler to fetch and then blocks until the
		 * handler notifies mThread. mThread is never started and serves only as the lock.
		 */
		@Override
		protected List<Map<String, String>> doInBackground(Void... params) {
			try {
				// wait and notify must both be inside a synchronized block on the same mThread
				// object, or they throw IllegalMonitorStateException. GET_DATA is sent while
				// holding it, so the handler cannot notify before this waits.
				synchronized (mThread) {
					mHandler.sendEmptyMessage(GET_DATA);
					mThread.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return listDetails;
		}
		@Override
		protected void onPostExecute(List<Map<String, String>> result) {
			// By now listDetails holds any new rows, so the list is redrawn and the pull indicator
			// ended on the main thread.
			adapter.notifyDataSetChanged();
			listview_myself_record.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	/**
	 * Ends a pending refresh and wakes any blocked GetDataTask.
	 */
	@Override
	public void OnHttpTaskfailed(HttpTaskResult result) {
		super.OnHttpTaskfailed(result);
		// A failed request has no reply, so the refresh is ended here.
		mHandler.sendEmptyMessage(GET_DATA_NULL);
	}
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes an open popup and consumes the key; otherwise it falls through to the
			// default handling.
			if(popupWindow != null && popupWindow.isShowing()){
				popupWindow.dismiss();
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}
	protected void onDestroy() {
		if(loadrecor!=null){
			loadrecor = null;
		}
		// Releases the last created player when the activity is destroyed.
		if(player!=null){
			player.release();
		}
		super.onDestroy();
	}
}
