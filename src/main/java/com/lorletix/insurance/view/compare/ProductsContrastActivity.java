/*
 * Shows two products side by side and lets a logged-in sales user attach text, voice and picture
 * records to that pair, collect the pair and share it. The product maps come from the launching
 * intent or from ProductSelectActivity (request 111), and each filled slot sends a product-info
 * request. OnHttpTaskSuccess tells every reply apart by its type string, parses the two PD_Detail
 * objects and sets the one and two flags; only when both are 1 does showComparison build pkShow
 * and fill the comparison list. The first render after a pair of detail replies also fetches the
 * record list and caches the pair. Record, edit, delete and collect calls go through Action, media
 * records are then uploaded through UploadFileUtil, and login requests 666, 777 and 888 resume the
 * interrupted action in onActivityResult.
 */
package com.lorletix.insurance.view.compare;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lorletix.insurance.R;
import com.lorletix.insurance.action.Action;
import com.lorletix.insurance.base.AbsActivity;
import com.lorletix.insurance.bean.ProductBean;
import com.lorletix.insurance.bean.ProductShow;
import com.lorletix.insurance.cache.ListCache;
import com.lorletix.insurance.constant.Constants;
import com.lorletix.insurance.net.HttpTaskResult;
import com.lorletix.insurance.utils.FileUitl;
import com.lorletix.insurance.utils.LinearLayoutForListView;
import com.lorletix.insurance.utils.NetworkUtil;
import com.lorletix.insurance.utils.PhotoUtil;
import com.lorletix.insurance.utils.RecordFormatUtil;
import com.lorletix.insurance.utils.SDUtil;
import com.lorletix.insurance.utils.SalesUtil;
import com.lorletix.insurance.utils.SetCompanyImage;
import com.lorletix.insurance.utils.SharedPreUtil;
import com.lorletix.insurance.utils.ToastUtil;
import com.lorletix.insurance.utils.UploadFileUtil;
import com.lorletix.insurance.utils.UtilListViewHeight;
import com.lorletix.insurance.utils.UtilTime;
import com.lorletix.insurance.view.adapter.ProductCompareAdapter1;
import com.lorletix.insurance.view.adapter.RecordAdapter;
import com.lorletix.insurance.view.login.LoginActivity;
import com.lorletix.insurance.view.me.CollectionActivity;
import com.lorletix.insurance.view.wedget.SystemUtil;
import com.lorletix.insurance.view.wedget.WXUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing OnClickListener lets one onClick switch serve the activity's own views and the
 * buttons inside its popups and dialogs; IWXAPIEventHandler lets api.handleIntent deliver
 * callbacks, which onReq and onResp ignore.
 */
public class ProductsContrastActivity extends AbsActivity implements
		OnClickListener, IWXAPIEventHandler {
	private ImageView iv_compareproducts_product_one_delete;
	private ImageView iv_compareproducts_product_too_delete;
	private LinearLayout ll_compareproducts_product_compare_one_logo;
	private LinearLayout ll_compareproducts_product_compare_too_logo;
	private Button btn_save;
	private ImageView iv_company_image1;
	private ImageView iv_company_image2;
	private TextView tv_product1;
	private TextView tv_product2;
	private LinearLayout ll_compareproducts_one_add;
	private LinearLayout ll_compareproducts_too_add;
	private ImageView image_add_one_product;
	private ImageView image_add_too_product;

	private ImageView image_Recording; // 录音显示
	private ImageView image_Handwriting; // 手写显示
	private ImageView image_Camera;
	private Button click_Recording; // 录音
	private EditText edit_Record_content; // 手写内容
	private ImageView image_pk; // pk图片

	private ListView lv_myrecord; // 操作记录显示
	private TextView tv_collect; // 收藏
	private LinearLayout ll_share;
	private TextView tv_title; // 中间标题显示
	private Button btn_hide_item; // 显示隐藏相同项
	private TextView tv_tips_content; // 操作记录点击记录显示内容

	/**
	 * Created only when a record-list reply holds rows, so it stays null until then; the clear in
	 * the recodlist branch calls notifyDataSetChanged only when listRecords was already non-empty,
	 * which implies an adapter exists.
	 */
	private RecordAdapter adapter; // 操作记录适配器
	private PopupWindow ppCamera;
	private PopupWindow ppDetail;

	/**
	 * Null or "" means not logged in; it is read again from SalesUtil whenever a login screen
	 * returns in onActivityResult.
	 */
	private String salesId; // 登陆ＩＤ
	private ProductBean product1Bean;
	private ProductBean product2Bean;

	/**
	 * The IDs and sources of both slots feed every request key: with p1_From "sy", p1_ID "12",
	 * p2_From "sy" and p2_ID "34", productIDsStr becomes "sy-12_sy-34".
	 */
	private String p1_ID;
	private String p1_Name;
	private String p1_company;
	private String p2_ID;
	private String p2_Name;
	private String p2_company;
	/**
	 * A blank or missing source is replaced by "sy" wherever these are read, so the request keys
	 * never contain "null".
	 */
	private String p1_From; // 产品一来源标识
	private String p2_From; // 产品二来源标识

	private String isFavorite;

	/**
	 * The file of the recording in progress; the cancel button of the recording dialog deletes it.
	 */
	private File filePath;
	/**
	 * Non-null only from onRecording until onstop releases it.
	 */
	private MediaRecorder mr;
	private long starttime;
	/**
	 * Recording length from UtilTime.getEndSecondTime, sent as recordTime with a voice record.
	 */
	private String timedifference;
	/**
	 * File name of the latest recording; sent as the voice record's content and cleared right
	 * after the request is sent.
	 */
	private String recordName;

	private boolean sdExist = false;

	/**
	 * recordID, contentType and content are filled by a long press on a record row and read later
	 * by the edit, delete and share buttons of the popup.
	 */
	private String recordID; // 操作记录ID
	private String contentType; // 记录内容类型
	private String content; // 选中记录的内容
	/**
	 * Content of the last record sent; after a successful reply it is either uploaded as a file
	 * name or handed to ProductSaveWXActivity.
	 */
	private String record_content;
	/**
	 * 0 after a text record, 1 after a voice or picture record; the recordcontent reply uploads
	 * the file first only when this is 1.
	 */
	private int type; // 操作记录添加状态
	/**
	 * True shows the "normal" list of pkShow, false the "format" list; kept across rebuilds so a
	 * new comparison keeps the chosen mode.
	 */
	private boolean showSame = true;
	private LinearLayoutForListView lv_compare_listview; // 对比项列表
	/**
	 * Replaced as a whole by each record-list reply; its indexes match the rows of lv_myrecord,
	 * which the long-press handler relies on.
	 */
	private List<Map<String, String>> listRecords = new ArrayList<Map<String, String>>();

	/**
	 * Shared by the camera, the gallery and the crop intent, so onActivityResult tells them apart
	 * only by whether the result carries a data Uri.
	 */
	private static final int RESULT_REQUEST_CODE = 120;

	private LinearLayout ll_progressbar;

	private String url;
	/**
	 * Picture file name chosen in showCameraDialog; onPicture clears it once the record request is
	 * sent.
	 */
	private String imageName;

	/**
	 * The salesRecord directory from FileUitl.getSDCardDir; the camera writes there and getImage
	 * reads from there.
	 */
	private File file;

	private ProductCompareAdapter1 compareAdapter1;
	/**
	 * Holds the "normal" and "format" row lists built by ProductShow.getProductPKShow; show reads
	 * one of them.
	 */
	private Map pkShow;
	private List listMap;

	private int deletePosition;

	/**
	 * product1 and product2 hold the detail reply rows; compare_product1 and compare_product2 hold
	 * the selected product maps, where an empty map means that slot is empty and blocks share,
	 * collect, save and the hide toggle.
	 */
	private List<Map<String, String>> product1 = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> product2 = new ArrayList<Map<String, String>>();
	private Map<String, String> compare_product1 = new HashMap<String, String>();
	private Map<String, String> compare_product2 = new HashMap<String, String>();

	/**
	 * Set to 1 when the matching detail reply has a non-empty first row; both must be 1 for
	 * showComparison to redraw, and startIntent and every non-product reply reset them to 0.
	 */
	private int one = 0;
	private int two = 0;
	private JSONObject jsonObjectone = null;
	private JSONObject jsonObjecttwo = null;

	/**
	 * True after a detail reply so the next render fetches the records and caches the pair once;
	 * show clears it.
	 */
	private boolean setCache = true;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentView(R.layout.compareproducts_product_compare);
		// mHandler is a field initialised before this method runs, so the uploader can already
		// post its 99 and 88 messages to it.
		uploadFileUtil = new UploadFileUtil(this, mHandler);
		this.imageName = "";
		type = 0;
		// initViews must run before initdatas, which sets the visibility of the views it looks up.
		initViews();
		initdatas();
		iniitListeners();
		initWeixin();
	}

	private void initWeixin() {
		// Creates the API object, hands it the launching intent so any callback reaches onReq or
		// onResp, then registers the app id.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.handleIntent(getIntent(), this);
		api.registerApp("YOUR_WX_APP_ID");
		SystemUtil systemUtil = new SystemUtil(this);
		// result holds what SystemUtil.isInstallWx returns; onwxshow shares only when it is true.
		result = systemUtil.isInstallWx("com.lorletix.insurance");
	}

	private void initdatas() {
		salesId = SalesUtil.getSalesId(this);
		// The second argument tags each reply, so OnHttpTaskSuccess can tell the two detail
		// replies apart as "productInfo1" and "productInfo2".
		product1Bean = new ProductBean(getHttpTaskHandler(), "productInfo1");
		product2Bean = new ProductBean(getHttpTaskHandler(), "productInfo2");
		// 判断intent 传过来数据有调用比对接口还是只显示一个产品，还是怎么状态都没有。
		compare_product1 = (Map<String, String>) getIntent().getExtras()
				.getSerializable("product1");
		// The launching intent must carry both extras, empty maps included, since size() is called
		// on each map below.
		compare_product2 = (Map<String, String>) getIntent().getExtras()
				.getSerializable("product2");
		// A filled map shows the product and requests its details; an empty one shows the add
		// button instead and hides the progress bar.
		if (compare_product1.size() > 0) {
			getIntentProduct1(compare_product1);
		} else {
			ll_compareproducts_product_compare_one_logo.setVisibility(View.GONE);
			iv_compareproducts_product_one_delete.setVisibility(View.GONE);
			ll_compareproducts_one_add.setVisibility(View.VISIBLE);
			ll_progressbar.setVisibility(View.GONE);
		}
		if (compare_product2.size() > 0) {
			getIntentProduct2(compare_product2);
		} else {
			ll_compareproducts_product_compare_too_logo
					.setVisibility(View.GONE);
			iv_compareproducts_product_too_delete.setVisibility(View.GONE);
			ll_compareproducts_too_add.setVisibility(View.VISIBLE);
			ll_progressbar.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the filled layout for slot one, copies P_Name, P_CompanyID, P_ID and p_From into the
	 * fields, sets the company logo only when a company ID is present, and then requests the
	 * details.
	 */
	private void getIntentProduct1(Map<String, String> map) {
		ll_compareproducts_product_compare_one_logo.setVisibility(View.VISIBLE);
		iv_compareproducts_product_one_delete.setVisibility(View.VISIBLE);
		ll_compareproducts_one_add.setVisibility(View.GONE);

		p1_Name = map.get("P_Name");
		p1_company = map.get("P_CompanyID");
		p1_ID = map.get("P_ID");
		p1_From = map.get("p_From"); // 产品一来源标识，缺省为 "sy"
		if (p1_From == null || "".equals(p1_From)) {
			p1_From = "sy";
		}
		tv_product1.setText(p1_Name);
		if (p1_company != null && !p1_company.equals("")) {
			SetCompanyImage.setCompanyImage(p1_company, iv_company_image1);
		}
		getProduct1();
	}

	/**
	 * Does for slot two what getIntentProduct1 does for slot one, reading the same map keys.
	 */
	private void getIntentProduct2(Map<String, String> map) {
		ll_compareproducts_product_compare_too_logo.setVisibility(View.VISIBLE);
		iv_compareproducts_product_too_delete.setVisibility(View.VISIBLE);
		ll_compareproducts_too_add.setVisibility(View.GONE);

		p2_ID = map.get("P_ID");
		p2_Name = map.get("P_Name");
		p2_company = map.get("P_CompanyID");
		p2_From = map.get("p_From"); // 产品二来源标识，缺省为 "sy"
		if (p2_From == null || "".equals(p2_From)) {
			p2_From = "sy";
		}
		tv_product2.setText(p2_Name);
		SetCompanyImage.setCompanyImage(p2_company, iv_company_image2);
		getProduct2();
	}

	/**
	 * Sends a request only with network and a non-blank ID; the reply arrives in OnHttpTaskSuccess
	 * as "productInfo1". Integer.parseInt throws NumberFormatException for an ID that is not a
	 * whole number.
	 */
	private void getProduct1() {
		if (NetworkUtil.checkNet(this)) {
			if (p1_ID != null && !p1_ID.equals("")) {
				product1Bean.getProductInfo(Integer.parseInt(p1_ID));
			}
		} else {
			ToastUtil.toastshow(this, "无网络");
		}
	}

	/**
	 * Stores the current pair under "PKproduct". The ID joins source and ID without hyphens,
	 * unlike productIDsStr: "sy", "12", "sy", "34" give "sy12_sy34".
	 */
	private void setCachePKData() {
		JSONObject jb = new JSONObject();
		if (p1_From == null || "".equals(p1_From)) {
			p1_From = "sy";
		}
		if (p2_From == null || "".equals(p2_From)) {
			p2_From = "sy";
		}
		String p1_p2_ID = p1_From + p1_ID + "_" + p2_From + p2_ID;
		try {
			jb.put("ID", p1_p2_ID);
			jb.put("p1_ID", p1_ID);
			jb.put("p1_Name", p1_Name);
			jb.put("p1_From", p1_From);
			jb.put("p1_company", p1_company);

			jb.put("p2_ID", p2_ID);
			jb.put("p2_Name", p2_Name);
			jb.put("p2_company", p2_company);
			jb.put("p2_From", p2_From);
			ListCache.setCache("PKproduct", jb);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void getProduct2() {
		if (NetworkUtil.checkNet(this)) {
			if (p2_ID != null && !p2_ID.equals("")) {
				product2Bean.getProductInfo(Integer.parseInt(p2_ID));
			}
		} else {
			ToastUtil.toastshow(this, "无网络");
		}
	}

	@Override
	protected void initViews() {
		ll_progressbar = (LinearLayout) findViewById(R.id.ll_progressbar);
		lv_compare_listview = (LinearLayoutForListView) findViewById(R.id.lv_compare_listview);
		// Checked once here; only showCameraDialog reads the storage state again, so the recording
		// button relies on this value.
		sdExist = android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在

		// Wires the title bar first, which turns its save button into the hide-same-items toggle.
		onChangeView();

		tv_product1 = (TextView) findViewById(R.id.tv_compareproducts_product_compare_product1); // 产品一
		tv_product2 = (TextView) findViewById(R.id.tv_compareproducts_product_compare_product2); // 产品二
		iv_company_image1 = (ImageView) findViewById(R.id.iv_compareproducts_product_compare_product1); // 产品一公司图片
		iv_company_image2 = (ImageView) findViewById(R.id.iv_compareproducts_product_compare_product2); // 产品二公司图片
		iv_compareproducts_product_one_delete = (ImageView) findViewById(R.id.iv_compareproducts_product_one_delete); // 产品一删除
		iv_compareproducts_product_too_delete = (ImageView) findViewById(R.id.iv_compareproducts_product_too_delete); // 产品二删除
		ll_compareproducts_product_compare_one_logo = (LinearLayout) findViewById(R.id.ll_compareproducts_product_compare_one_logo); // 产品一布局
		ll_compareproducts_product_compare_too_logo = (LinearLayout) findViewById(R.id.ll_compareproducts_product_compare_too_logo); // 产品2布局
		btn_save = (Button) findViewById(R.id.btn_save_show_wx); // 保存

		ll_compareproducts_one_add = (LinearLayout) findViewById(R.id.ll_compareproducts_one_add);
		ll_compareproducts_too_add = (LinearLayout) findViewById(R.id.ll_compareproducts_too_add);
		image_add_one_product = (ImageView) findViewById(R.id.image_add_one_product);
		image_add_too_product = (ImageView) findViewById(R.id.image_add_too_product);

		image_Recording = (ImageView) findViewById(R.id.image_Recording);
		image_Handwriting = (ImageView) findViewById(R.id.image_Handwriting);
		image_Camera = (ImageView) findViewById(R.id.image_Camera);
		click_Recording = (Button) findViewById(R.id.click_Recording);
		edit_Record_content = (EditText) findViewById(R.id.edit_product_Record);
		image_pk = (ImageView) findViewById(R.id.iv_compareproducts_product_compare_pk);
		// 操作记录列表
		lv_myrecord = (ListView) findViewById(R.id.lv_compareproducts_product_compare_listview);
		// A transparent selector, so pressing a record row shows no highlight.
		lv_myrecord.setSelector(new ColorDrawable(0));
		tv_collect = (TextView) findViewById(R.id.tv_compareproducts_product_compare_collect);
		ll_share = (LinearLayout) findViewById(R.id.ll_compareproducts_product_compare_share);
		tv_tips_content = (TextView) findViewById(R.id.tv_tips_content);

		// 判断是否是第一次加载
		int i = SharedPreUtil.getFirst(this, "comPKImageView");
		// getFirst returns 0 until setFirst has stored the key, so the guide overlay appears only
		// on the first visit and a tap on it hides it.
		if (i == 0) {
			final ImageView mainIv = (ImageView) findViewById(R.id.comPKImageView);
			mainIv.setVisibility(View.VISIBLE);
			SharedPreUtil.setFirst(this, "comPKImageView");
			mainIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mainIv.setVisibility(View.GONE);
				}
			});
		}
	}

	private void iniitListeners() {
		tv_collect.setOnClickListener(this);
		ll_share.setOnClickListener(this);
		iv_compareproducts_product_one_delete.setOnClickListener(this);
		iv_compareproducts_product_too_delete.setOnClickListener(this);
		ll_compareproducts_product_compare_one_logo.setOnClickListener(this);
		ll_compareproducts_product_compare_too_logo.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		image_Recording.setOnClickListener(this);
		image_Handwriting.setOnClickListener(this);
		image_Camera.setOnClickListener(this);
		click_Recording.setOnClickListener(this);
		image_add_one_product.setOnClickListener(this);
		image_add_too_product.setOnClickListener(this);
		image_pk.setOnClickListener(this);
		edit_Record_content.setOnClickListener(this);

		// The long press copies the row's type, content and ID into fields read by the popup
		// buttons; content also becomes the share text in onwxshow. Returning true consumes the
		// press so no click follows.
		lv_myrecord
				.setOnItemLongClickListener(new OnItemLongClickListener() { // 长点击记录

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View itemView, int position, long id) {
						String type = listRecords.get(position).get(
								"R_ContentType");
						content = listRecords.get(position).get("RC_Content");
						recordID = listRecords.get(position).get("R_ID");
						contentType = type;
						deletePosition = position;
						showPopupWindows(2);
						return true;
					}
				});
	}

	/**
	 * Sends the new text for recordID and keeps it in record_content, which the "edit" reply
	 * passes to ProductSaveWXActivity. With a null salesId nothing is sent and nothing is shown.
	 */
	private void onEdit(String content) {
		if (NetworkUtil.checkNet(this)) {
			if (salesId != null) {
				JSONObject edit = new JSONObject();
				try {
					edit.put("salesID", salesId);
					edit.put("recordID", recordID);
					edit.put("content", content);
					Action action = new Action(getHttpTaskHandler(), "edit");
					String url = Constants.SALES_EDIT_RECORD;
					action.action(url, edit);
					record_content = content;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			ToastUtil.toastshow(this, "无网络");
		}
	}

	/**
	 * The title bar comes from an included layout; onClick tells the hide and show states apart by
	 * comparing the button label with the hide_same_item string.
	 */
	private void onChangeView() {
		View v = findViewById(R.id.txt_title);
		tv_title = (TextView) v.findViewById(R.id.txt_head_content);
		btn_hide_item = (Button) v.findViewById(R.id.btn_head_save);
		tv_title.setText(getString(R.string.CompareProducts));
		btn_hide_item.setText(getString(R.string.hide_same_item));
		btn_hide_item.setOnClickListener(this);
	}

	/**
	 * Sends the delete for the record chosen by long press; the reply arrives as "deteleID", where
	 * the row is removed only when the server result is positive.
	 */
	private void onDelete() {
		if (NetworkUtil.checkNet(this)) {
			if (salesId != null) {
				JSONObject params = new JSONObject();
				try {
					params.put("salesID", salesId);
					params.put("recordID", recordID);
					Action action = new Action(getHttpTaskHandler(listRecords.get(deletePosition)), "deteleID");
					String url = Constants.SALES_DELETE_RECODE;
					action.action(url, params);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			ToastUtil.toastshow(this, "无网络");
		}
	}

	@SuppressWarnings("deprecation")
	private void showDialog(String isPrompt) {
		// show() comes before setContentView because an AlertDialog installs its own layout when
		// first shown, which would replace a view set earlier.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		final View view = LayoutInflater.from(this).inflate(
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
		message.setText("确定删除吗？");
		// OK sends the delete and closes the dialog; nothing changes in the list until the server
		// replies.
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onDelete();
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

	@Override
	public void onClick(View v) {
		// Popup and dialog IDs such as btn_show_wx or tv_show_dialog_camera reach this switch only
		// while those windows are open, since their listeners are set when the windows are built.
		switch (v.getId()) {
		case R.id.ll_compareproducts_product_compare_one_logo: // 产品一
			// Each tap on either slot opens ProductSelectActivity for the whole pair; its result
			// replaces both products in onActivityResult.
			startIntent(111);
			break;
		case R.id.image_add_one_product: // 产品一加
			startIntent(111);
			break;
		case R.id.iv_compareproducts_product_one_delete: // 删除产品一
			// Clearing the map empties the slot for the guards below and for startIntent; the
			// comparison table already drawn is left as it is.
			compare_product1.clear();
			ll_compareproducts_product_compare_one_logo
					.setVisibility(View.GONE);
			iv_compareproducts_product_one_delete.setVisibility(View.GONE);
			ll_compareproducts_one_add.setVisibility(View.VISIBLE);
			break;
		case R.id.ll_compareproducts_product_compare_too_logo: // 产品二
			startIntent(111);
			break;
		case R.id.image_add_too_product: // 产品二加
			startIntent(111);
			break;
		case R.id.iv_compareproducts_product_too_delete: // 删除产品二
			compare_product2.clear();
			ll_compareproducts_product_compare_too_logo.setVisibility(View.GONE);
			iv_compareproducts_product_too_delete.setVisibility(View.GONE);
			ll_compareproducts_too_add.setVisibility(View.VISIBLE);
			break;
		case R.id.ll_compareproducts_product_compare_share: // 分享
			// Sharing needs both products, as collecting does; the link is built from both IDs.
			if (compare_product1 == null || compare_product1.size() <= 0
					|| compare_product2 == null || compare_product2.size() <= 0) {
				ToastUtil.toastshow(this, "无对比产品不能分享哦");
				return;
			}
			showPopupWindows(1);
			break;
		case R.id.tv_compareproducts_product_compare_collect: // 收藏
			if (compare_product1 == null || compare_product1.size() <= 0
					|| compare_product2 == null || compare_product2.size() <= 0) {
				ToastUtil.toastshow(this, "无对比产品不能收藏哦");
				return;
			}
			if (salesId == null || salesId.equals("")) {
				Intent in = new Intent(this, LoginActivity.class);
				startActivityForResult(in, 888);
				return;
			}
			// The label reads 收藏 only when the pair is not collected, so any other label opens the
			// collection screen instead of collecting again.
			if ("收藏".equals(tv_collect.getText().toString())) {
				collectProduct(p1_ID, p2_ID);
			} else {
				startActivity(new Intent(this, CollectionActivity.class));
			}
			break;
		case R.id.image_Recording: // 录音
			// Switches the input area to recording mode: the record button replaces the text box
			// and the handwriting icon replaces the recording icon.
			tv_tips_content.setVisibility(View.GONE);
			image_Recording.setVisibility(View.GONE);
			image_Handwriting.setVisibility(View.VISIBLE);
			edit_Record_content.setVisibility(View.GONE);
			click_Recording.setVisibility(View.VISIBLE);
			click_Recording.setText("点击开始录音");
			break;
		case R.id.image_Handwriting: // 手写
			image_Recording.setVisibility(View.VISIBLE);
			image_Handwriting.setVisibility(View.GONE);
			edit_Record_content.setVisibility(View.VISIBLE);
			click_Recording.setVisibility(View.GONE);
			break;
		case R.id.image_Camera: // 拍照
			// Taking a picture needs a login; the 666 result only reads the sales ID again, so the
			// user taps the camera again afterwards.
			if (salesId == null || "".equals(salesId)) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 666);
			} else {
				showCameraDialog();
			}
			break;
		case R.id.edit_product_Record:
			tv_tips_content.setVisibility(View.VISIBLE);
			break;
		case R.id.click_Recording: // 开始录音
			try {
				if (salesId == null || "".equals(salesId)) {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivityForResult(intent, 666);
				} else {
					// onRecording starts the recorder only when an SD card was found in initViews.
					onRecording();
					// Opens the timer dialog whose OK or cancel ends the recording; with no SD card
					// nothing is recorded and no dialog opens.
					if (sdExist) {
						click_Recording.setText("正在录音中...");
						showDialog();
					}
					// The second call wins, so the tips end hidden while recording.
					tv_tips_content.setVisibility(View.VISIBLE);
					tv_tips_content.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_save_show_wx: // 保存
			if (compare_product1 == null || compare_product1.size() <= 0
					|| compare_product2 == null || compare_product2.size() <= 0) {
				ToastUtil.toastshow(this, "无对比产品不能添加记录哦");
				return;
			}
			// Saving applies only to the text box; in recording mode the button does nothing.
			if (edit_Record_content.getVisibility() == View.VISIBLE) {
				saveRecord();
			}
			break;
		case R.id.btn_show_wx:
			// Send 1 and 2 choose the two share layouts built in onwxshow.
			onwxshow(1);
			break;
		case R.id.btn_show_fd:
			onwxshow(2);
			break;
		case R.id.btn_show_delete:
			// Deletion first asks for confirmation; the action popup closes at once.
			showDialog("detele");
			ppDetail.dismiss();
			break;
		case R.id.btn_show_edit:
			// contentType holds the long-pressed record's R_ContentType; only text records can be
			// edited.
			if (contentType.equals("M")) {
				ToastUtil.toastshow(getApplicationContext(), "录音不可编辑");
			} else if (contentType.equals("PIC")) {
				ToastUtil.toastshow(getApplicationContext(), "图片不可编辑");
			} else {
				final AlertDialog dialog = new AlertDialog.Builder(this)
						.create();
				// The dialog is first given one inflated layout, then a second inflated copy
				// replaces the window content; the listeners below are bound on that second copy,
				// which is the one on screen.
				dialog.setView(getLayoutInflater().inflate(
						R.layout.title_dialog_layout, null));
				dialog.show();
				final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.title_dialog_layout,
						null);
				// A transparent window background lets the dialog layout draw its own background.
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
				dialog.getWindow().setContentView(view);
				TextView title = (TextView) view
						.findViewById(R.id.tv_title_dialog_title);
				title.setText("记录修改");
				final EditText edit = (EditText) view
						.findViewById(R.id.et_title_dialog_message);
				edit.setVisibility(View.VISIBLE);
				TextView message = (TextView) view
						.findViewById(R.id.tv_title_dialog_message);
				message.setVisibility(View.GONE);
				edit.setText(content);
				// Places the cursor after the existing text so typing appends to it.
				edit.setSelection(content.length());
				edit.setOnFocusChangeListener(new OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							// Shows the soft keyboard once the edit field takes focus.
							dialog.getWindow().setSoftInputMode(
									LayoutParams.SOFT_INPUT_STATE_VISIBLE);
						}
					}
				});
				Button ok = (Button) view.findViewById(R.id.btn_title_dialog_ok);
				Button cancel = (Button) view
						.findViewById(R.id.btn_title_dialog_cancel);

				ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String content = edit.getText().toString();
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
			// The action popup closes in every branch, including when editing is refused.
			ppDetail.dismiss();
			break;
		case R.id.popup_show_cancle:
			ppDetail.dismiss();
			break;
		case R.id.tv_show_dialog_camera: // 拍照
			Intent intentFromCapture = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			if (SDUtil.isExistSD()) {
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(file, imageName)));
			}
			startActivityForResult(intentFromCapture, RESULT_REQUEST_CODE);
			ppCamera.dismiss();
			break;
		case R.id.tv_show_dialog_picture: // 图片
			Intent intentFromGallery = new Intent();
			// The gallery returns the chosen picture as a Uri in the result intent.
			intentFromGallery.setType("image/*");
			intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intentFromGallery, RESULT_REQUEST_CODE);
			ppCamera.dismiss();
			break;
		case R.id.tv_show_dialog_cancel: // 取消
			ppCamera.dismiss();
			break;
		case R.id.btn_head_return:
			finish();
			break;
		case R.id.btn_head_save:
			if (compare_product1 == null || compare_product1.size() <= 0
					|| compare_product2 == null || compare_product2.size() <= 0) {
				return;
			}
			// Both detail JSON objects must have parsed, or pkShow has no lists to toggle.
			if(jsonObjectone == null || jsonObjecttwo == null){
				return;
			}
			// The label shows the action the next tap will take, so the hide label means rows are
			// shown now and the tap switches to the "format" list.
			if (btn_hide_item.getText()
					.toString()
					.equals(getResources().getString(
							R.string.hide_same_item))) {
				btn_hide_item.setText(getResources().getString(
						R.string.show_same_item));
				showSame = false;
				show(showSame);
			} else {
				btn_hide_item.setText(getResources().getString(
						R.string.hide_same_item));
				showSame = true;
				show(showSame);
			}
			break;
		default:
			break;
		}
	}

	private void showCameraDialog() {
		// Reads the storage state again, since the card may have been mounted or removed since
		// initViews.
		sdExist = android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		String address = "salesRecord";
		file = FileUitl.getSDCardDir(address);
		// Without an SD card imageName keeps its earlier value.
		if (sdExist) {
			imageName = DateFormat.format("yyyyMMdd_hhmmss",
					Calendar.getInstance(Locale.CHINA)) + ".jpeg";
		}
		LinearLayout linearlayout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.show_dialog_layout, null);
		TextView tv_camera = (TextView) linearlayout
				.findViewById(R.id.tv_show_dialog_camera);
		tv_camera.setOnClickListener(this);
		TextView tv_picture = (TextView) linearlayout
				.findViewById(R.id.tv_show_dialog_picture);
		tv_picture.setOnClickListener(this);
		TextView tv_cancel = (TextView) linearlayout
				.findViewById(R.id.tv_show_dialog_cancel);
		tv_cancel.setOnClickListener(this);

		// The popup is built once and reused, so only the first inflated layout is ever shown; its
		// listeners are all this activity, so the clicks land in onClick either way.
		if (ppCamera == null) {
			ppCamera = new PopupWindow(this);
			ppCamera.setBackgroundDrawable(new BitmapDrawable());
			ppCamera.setTouchable(true);
			ppCamera.setOutsideTouchable(true);
			ppCamera.setContentView(linearlayout);
			ppCamera.setWidth(LayoutParams.FILL_PARENT);
			ppCamera.setHeight(LayoutParams.WRAP_CONTENT);
			ppCamera.setAnimationStyle(R.style.popuStyle);
		}
		// The anchor view only supplies the window token; Gravity.BOTTOM puts the popup at the
		// bottom of the screen.
		ppCamera.showAtLocation(image_Camera, Gravity.BOTTOM, 0, 0);
		ppCamera.update();
	}

	private void showPopupWindows(int type) {
		LinearLayout linearlayout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.popup_click_show, null);
		Button bt_clear = (Button) linearlayout
				.findViewById(R.id.popup_show_cancle);
		bt_clear.setOnClickListener(this);
		Button btn_shwo_wx = (Button) linearlayout
				.findViewById(R.id.btn_show_wx);
		btn_shwo_wx.setOnClickListener(this);
		Button btn_shwo_fd = (Button) linearlayout.findViewById(R.id.btn_show_fd);
		btn_shwo_fd.setOnClickListener(this);
		Button btn_show_detele = (Button) linearlayout
				.findViewById(R.id.btn_show_delete);
		btn_show_detele.setOnClickListener(this);
		Button btn_show_edit = (Button) linearlayout.findViewById(R.id.btn_show_edit);
		btn_show_edit.setOnClickListener(this);
		// Type 1 is the share button's popup with only the share actions; type 2 comes from a long
		// press and adds delete and edit for that record.
		if (type == 1) {
			btn_show_detele.setVisibility(View.GONE);
			btn_show_edit.setVisibility(View.GONE);
		} else if (type == 2) {
			btn_show_detele.setVisibility(View.VISIBLE);
			btn_show_edit.setVisibility(View.VISIBLE);
		}
		// Setting it to null makes the check below always build a new window, so each popup shows
		// the layout just inflated with its buttons configured for this type.
		ppDetail = null;
		if (ppDetail == null) {
			ppDetail = new PopupWindow(this);
			ppDetail.setBackgroundDrawable(new BitmapDrawable());
			ppDetail.setTouchable(true);
			ppDetail.setOutsideTouchable(true);
			ppDetail.setContentView(linearlayout);
			ppDetail.setWidth(LayoutParams.FILL_PARENT);
			ppDetail.setHeight(LayoutParams.WRAP_CONTENT);
			ppDetail.setAnimationStyle(R.style.popuStyle);
		}
		ppDetail.showAtLocation(ll_share, Gravity.BOTTOM, 0, 0);
		ppDetail.update();
	}

	private IWXAPI api;
	private boolean result; // 是否已安装微信
	/**
	 * Keeps the last chosen comparison image; a company pair outside 1 to 5 leaves the previous
	 * bitmap, or null, in place.
	 */
	private Bitmap bmp;

	/**
	 * A blank company ID counts as 1. The product IDs go through Integer.parseInt, which throws
	 * NumberFormatException when one is missing or not a number.
	 */
	private void onwxshow(int Send) {
		int c1_ID;
		int c2_ID;
		if (p1_company != null && !p1_company.equals("")) {
			c1_ID = Integer.parseInt(p1_company);
		} else {
			c1_ID = 1;
		}
		if (p2_company != null && !p2_company.equals("")) {
			c2_ID = Integer.parseInt(p2_company);
		} else {
			c2_ID = 1;
		}
		// parseInt drops leading zeros, so sources "sy" and "sy" with IDs "012" and "34" give the
		// path segment sy12-sy34.
		url = "http://share.example/product/pk/" + p1_From
				+ Integer.parseInt(p1_ID) + "-" + p2_From
				+ Integer.parseInt(p2_ID) + "/";
		// c1_ID picks the row and c2_ID the column of a 5 by 5 table of drawables: c1_ID 2 and
		// c2_ID 3 decode pk_ping_ala.
		switch (c1_ID) {
		case 1:
			if (c2_ID == 1) {
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.pk_life_life);
			} else if (c2_ID == 2) {
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.pk_life_ping);
			} else if (c2_ID == 3) {
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.pk_life_ala);
			} else if (c2_ID == 4) {
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.pk_life_cpic);
			} else if (c2_ID == 5) {
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.pk_life_xc);
			}
			break;
		case 2:
			if (c2_ID == 1) {
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.pk_ping_life);
			} else if (c2_ID == 2) {
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.pk_ping_ping);
			} else if (c2_ID == 3) {
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.pk_ping_ala);
			} else if (c2_ID == 4) {
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.pk_ping_cpic);
			} else if (c2_ID == 5) {
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.pk_ping_xc);
			}
			break;
		case 3:
			if (c2_ID == 1) {
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.pk_ala_life);
			} else if (c2_ID == 2) {
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.pk_ala_ping);
			} else if (c2_ID == 3) {
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.pk_ala_ala);
			} else if (c2_ID == 4) {
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.pk_ala_cpic);
			} else if (c2_ID == 5) {
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.pk_ala_xc);
			}
			break;
		case 4:
			if (c2_ID == 1) {
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.pk_cpic_life);
			} else if (c2_ID == 2) {
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.pk_cpic_ping);
			} else if (c2_ID == 3) {
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.pk_cpic_ala);
			} else if (c2_ID == 4) {
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.pk_cpic_cpic);
			} else if (c2_ID == 5) {
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.pk_cpic_xc);
			}
			break;
		case 5:
			if (c2_ID == 1) {
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.pk_xc_life);
			} else if (c2_ID == 2) {
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.pk_xc_ping);
			} else if (c2_ID == 3) {
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.pk_xc_ala);
			} else if (c2_ID == 4) {
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.pk_xc_cpic);
			} else if (c2_ID == 5) {
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.pk_xc_xc);
			}
			break;
		default:
			break;
		}

		// Null names and content are replaced by "" because string concatenation would otherwise
		// insert the text "null".
		if (result) {
			if (p1_Name == null) {
				p1_Name = "";
			}
			if (p2_Name == null) {
				p2_Name = "";
			}
			if (content == null) {
				content = "";
			}
			// Send 1 uses "name1pkname2" as title and the record content as description; Send 2
			// leaves the title empty and puts everything in the description, so names "A" and "B"
			// with content "note" give "ApkB[note]".
			switch (Send) {
			case 1:
				WXUtil wxUtil = new WXUtil(this, api);
				wxUtil.uploadUrlPic(url, bmp, Send, p1_Name + "pk"
						+ p2_Name, content);
				break;
			case 2:
				wxUtil = new WXUtil(this, api);
				wxUtil.uploadUrlPic(url, bmp, Send, "", p1_Name + "pk"
						+ p2_Name + "[" + content + "]");
				break;
			default:
				break;
			}
		} else {
			Toast.makeText(this, "未安装微信", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Callbacks from the API are received but not acted on.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
	}

	/**
	 * setIntent makes later getIntent calls return the new intent before the API reads it.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/**
	 * A blank text box only shows a toast; otherwise addRecord sends the text.
	 */
	private void saveRecord() {
		String recordContent = edit_Record_content.getText().toString();
		try {
			if (recordContent != null && !"".equals(recordContent)) {
				addRecord(recordContent);
			} else {
				ToastUtil.toastshow(this, "内容不能为空");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a text record ("C") for the pair and sets type to 0, so a successful reply opens the
	 * save screen directly without an upload. Without a login it opens login with 777, and
	 * onActivityResult then calls saveRecord again.
	 */
	private void addRecord(String content) {
		if (NetworkUtil.checkNet(this)) {
			if (salesId != null && !"".equals(salesId)) {
				tv_tips_content.setVisibility(View.GONE);
				try {
					JSONObject json = new JSONObject();
					json.put("salesID", salesId);
					json.put("contentType", "C");
					json.put("productIDsStr", p1_From + "-" + p1_ID + "_"
							+ p2_From + "-" + p2_ID);
					json.put("type", "PK");
					json.put("content", content);
					Action action = new Action(getHttpTaskHandler(),
							"recordcontent");
					String url = Constants.SALES_ADD_RECORD;
					action.action(url, json);
					// The text box is cleared only once a request is sent, so the 777 retry still
					// finds the text.
					edit_Record_content.setText("");
					record_content = content;
					type = 0;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 777);
			}
		} else {
			ToastUtil.toastshow(this, "无网络");
		}

	}

	/**
	 * Sends a voice record ("M") whose content is the file name and whose recordTime is the
	 * measured length; type 1 makes the reply upload that file. Without a login nothing is sent.
	 */
	private void onRecord(String titleName) {
		if (NetworkUtil.checkNet(this)) {
			if (salesId != null && !"".equals(salesId)) {
				try {
					JSONObject json = new JSONObject();
					json.put("salesID", salesId);
					json.put("contentType", "M");
					json.put("productIDsStr", p1_From + "-" + p1_ID + "_"
							+ p2_From + "-" + p2_ID);
					json.put("type", "PK");
					json.put("recordTime", timedifference);
					json.put("content", titleName);
					Action action = new Action(getHttpTaskHandler(),
							"recordcontent");
					String url = Constants.SALES_ADD_RECORD;
					action.action(url, json);
					recordName = "";
					// record_content keeps the file name after recordName is cleared; the upload
					// and the save screen read it from there.
					record_content = titleName;
					type = 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			ToastUtil.toastshow(this, "无网络");
		}
	}

	/**
	 * Passes the pair and the record content to ProductSaveWXActivity; the source keys are spelled
	 * p1_form and p2_form as that screen receives them.
	 */
	private void ToSaveWXActivity(String titleName) {
		Intent intent = new Intent(this, ProductSaveWXActivity.class);
		intent.putExtra("p1_id", p1_ID);
		intent.putExtra("p2_id", p2_ID);
		intent.putExtra("p1_name", p1_Name);
		intent.putExtra("p2_name", p2_Name);
		intent.putExtra("p1_company", p1_company);
		intent.putExtra("p2_company", p2_company);
		intent.putExtra("p1_form", p1_From);
		intent.putExtra("p2_form", p2_From);
		intent.putExtra("type", "pk");
		intent.putExtra("content", titleName);
		this.startActivity(intent);
	}

	// 跳转页面
	private void startIntent(int requestCode) {
		// Resetting the flags makes the table wait for both new detail replies instead of drawing
		// with one old and one new product.
		one = 0;
		two = 0;
		Intent intent = new Intent(this, ProductSelectActivity.class);
		Bundle bundle = new Bundle();
		int product1 = compare_product1.size();
		int product2 = compare_product2.size();
		// Mark tells the selection screen what is filled: 2 with both slots empty, 1 with both
		// maps as product1 and product2, 0 with the single filled map as product.
		if (product1 == 0 && product2 == 0) {
			bundle.putInt("Mark", 2);
		}
		if (product1 > 0 && product2 > 0) {
			bundle.putInt("Mark", 1);
			bundle.putSerializable("product1", (Serializable) compare_product1);
			bundle.putSerializable("product2", (Serializable) compare_product2);
		}
		if (product1 == 0 && product2 > 0) {
			bundle.putInt("Mark", 0);
			bundle.putSerializable("product", (Serializable) compare_product2);
		}
		if (product2 == 0 && product1 > 0) {
			bundle.putInt("Mark", 0);
			bundle.putSerializable("product", (Serializable) compare_product1);
		}
		intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * The parameters are the pair's IDs; the source fields still come from this activity. The
	 * reply arrives as "collectPKProduct", and a missing ID sends nothing.
	 */
	private void collectProduct(String p1_ID, String p2_ID) {
		if (NetworkUtil.checkNet(this)) {
			if (salesId == null || salesId.equals("")) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 888);
			} else {
				if (p1_ID != null && !p1_ID.equals("") && p2_ID != null
						&& !p2_ID.equals("")) {
					JSONObject params = new JSONObject();
					try {
						params.put("salesID", salesId);
						params.put("productIDsStr", p1_From + "-" + p1_ID + "_"
								+ p2_From + "-" + p2_ID);
						params.put("type", "PK");

						Action action = new Action(getHttpTaskHandler(),
								"collectPKProduct");
						String url = Constants.SALES_ADD_FAVORITE;
						action.action(url, params);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			ToastUtil.toastshow(this, "无网络");
		}
	}

	private void onRecording() {
		String address = "salesRecord";
		// This local file is the same salesRecord directory as the field of that name in
		// showCameraDialog.
		File file = FileUitl.getSDCardDir(address);
		if (sdExist) {
			recordName = DateFormat.format("yyyyMMdd_hhmmss",
					Calendar.getInstance(Locale.CHINA)) + ".wma";
			filePath = new File(file + "/" + recordName);
			mr = new MediaRecorder();
			// MediaRecorder needs the source, then the output format, then the encoder and output
			// file, all before prepare and start; another order throws IllegalStateException.
			mr.setAudioSource(MediaRecorder.AudioSource.MIC); // 设置录音的声音来源
			mr.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT); // 设置录音的格式
			mr.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			mr.setOutputFile(filePath.getAbsolutePath());
			Log.i("info", filePath.getAbsolutePath());
			// When a file with this name already exists nothing is prepared or started, and onstop
			// then only releases the recorder.
			if (!filePath.exists()) {
				try {
					filePath.createNewFile();
					mr.prepare();
					// The start time is taken just before start, so the length measured in onstop
					// covers only the actual recording.
					starttime = UtilTime.getSecondTime();
					mr.start();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			Toast.makeText(this, "sd卡不存在", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * stop throws IllegalStateException if the recorder never started, and RuntimeException if it
	 * is stopped before it has recorded anything; the recorder is then released all the same.
	 */
	private void onstop() {
		try {
			if (mr != null) {
				mr.stop();
				long endtime = UtilTime.getSecondTime();
				// The end time is taken right after stop; both are second timestamps turned into
				// the recordTime string.
				timedifference = UtilTime.getEndSecondTime(starttime, endtime);
				mr.release();
				mr = null;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			mr.release();
			mr = null;
		}
	}

	// 操作记录列表
	private void getRecordList() {
		// The reply arrives as "recodlist"; without a login nothing is requested and the list
		// stays as it is.
		if (NetworkUtil.checkNet(this)) {
			if (salesId != null && !salesId.equals("")) {
				try {
					Action ac = new Action(
							ProductsContrastActivity.this
									.getHttpTaskHandler(), "recodlist");
					JSONObject json = new JSONObject();
					json.put("salesID", salesId);
					json.put("productIDsStr", p1_From + "-" + p1_ID + "_"
							+ p2_From + "-" + p2_ID);
					ac.action(Constants.GET_RECORDS_LIST, json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			ToastUtil.toastshow(this, "无网络");
		}
	}

	@SuppressWarnings("deprecation")
	private void showDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		final View view = LayoutInflater.from(this).inflate(
				R.layout.record_dialog, null);
		dialog.setContentView(view);
		// Stops an outside tap or the back key from closing the dialog while the recorder is
		// running, so only OK or cancel, which stop it, close the dialog.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		Button ok = (Button) dialog.findViewById(R.id.btn_title_dialog_ok);
		Button cancel = (Button) dialog
				.findViewById(R.id.btn_title_dialog_cancel);
		final Chronometer timer = (Chronometer) dialog
				.findViewById(R.id.chronometer);
		// The chronometer only shows elapsed time on screen; the length that is sent comes from
		// UtilTime in onstop.
		timer.start();
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_tips_content.setVisibility(View.GONE);
				onstop();
				timer.stop();
				// onstop runs first so timedifference is set before the voice record is sent.
				onRecord(recordName);
				click_Recording.setText("点击开始录音");
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onstop();
				timer.stop();
				// Cancel removes the partly recorded file.
				filePath.delete();
				click_Recording.setText("点击开始录音");
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		// 777 comes from addRecord: after a successful login the text is saved again.
		case 777:
			salesId = SalesUtil.getSalesId(this);
			if (salesId != null && !salesId.equals("")) {
				saveRecord();
			}

			break;
		// 666 only reads the sales ID again; the user repeats the camera or recording tap.
		case 666:
			salesId = SalesUtil.getSalesId(this);
			break;
		// After login the collect request is sent for the current pair.
		case 888: // 收藏
			salesId = SalesUtil.getSalesId(this);
			if (salesId != null && !salesId.equals("")) {
				collectProduct(p1_ID, p2_ID);
			}
			break;
		case 111:
			// A null intent, such as after backing out of the selection screen, keeps the current
			// pair.
			if (intent != null) {
				compare_product1 = (Map<String, String>) intent.getExtras()
						.getSerializable("product1");
				compare_product2 = (Map<String, String>) intent.getExtras()
						.getSerializable("product2");
				// Both calls send detail requests; the progress bar stays visible until the first
				// reply arrives, since OnHttpTaskSuccess hides it on every reply.
				getIntentProduct1(compare_product1);
				getIntentProduct2(compare_product2);
				ll_progressbar.setVisibility(View.VISIBLE);
				p1_ID = compare_product1.get("P_ID");
				p1_From = compare_product1.get("p_From");
				if (p1_From == null || "".equals(p1_From)) {
					p1_From = "sy";
				}
				p2_ID = compare_product2.get("P_ID");
				p2_From = compare_product2.get("p_From");
				if (p2_From == null || "".equals(p2_From)) {
					p2_From = "sy";
				}
			}
			break;
		// Camera and gallery both return here: the camera writes the file at file/imageName, a
		// gallery pick returns the picture's Uri in the intent.
		case RESULT_REQUEST_CODE:
			if (SDUtil.isExistSD()) {
				if (intent != null && intent.getData() != null) {
					try {
						// A gallery pick is decoded from its Uri and saved under imageName before
						// the picture record is sent.
						Bitmap photo = BitmapFactory.decodeStream(getContentResolver().openInputStream(intent.getData()));
						if (photo != null) {
							PhotoUtil.saveRecordBitmap(photo, imageName);
							onPicture(imageName);
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					// No data Uri means the camera wrote its output file, which getImage reads.
					getImage();
				}
			}
			break;
		}
		// super runs for every request code, including those not handled above.
		super.onActivityResult(requestCode, resultCode, intent);
	}

	// 裁剪图片
	public void startPhotoZoom(Uri uri) {
		// Asks a crop activity for a 1:1 crop scaled to 320 by 320 and returned as a bitmap in the
		// "data" extra; the result comes back under RESULT_REQUEST_CODE.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);// 是否将数据保留在Bitmap中返回
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	// 将进行剪裁后的图片保存到sd及服务器
	private void getImageToView(Intent data) {
		// Reads the cropped bitmap from the "data" extra, saves it under imageName and sends the
		// picture record; a result without extras does nothing.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			PhotoUtil.saveRecordBitmap(photo, imageName);
			Drawable drawable = new BitmapDrawable(photo);
			System.out.println("Information----drawable=" + drawable);
			onPicture(imageName);
		}
	}

	private void getImage() {
		Options options = new Options();
		// inSampleSize 2 halves each side, so a 3264 by 2448 photo decodes as 1632 by 1224, a
		// quarter of the pixels.
		options.inSampleSize = 2;
		Bitmap photo = BitmapFactory.decodeFile(file + "/" + imageName, options);
		// decodeFile returns null when the file is missing or unreadable, and then no record is
		// sent.
		if (photo != null) {
			PhotoUtil.saveRecordBitmap(photo, imageName);
			onPicture(imageName);
		}
	}

	private UploadFileUtil uploadFileUtil;
	/**
	 * Receives the uploader's messages: 99 opens ProductSaveWXActivity with record_content, 88
	 * shows the upload-failure toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 99:
				ToSaveWXActivity(record_content);
				break;
			case 88:
				ToastUtil.toastshow(ProductsContrastActivity.this, "上传失败");
				break;
			}
		}
	};

	/**
	 * Sends a picture record ("PIC") whose content is the file name; type 1 makes the reply upload
	 * that file, and imageName is cleared for the next picture. Without a login nothing is sent.
	 */
	@SuppressWarnings("static-access")
	private void onPicture(String titleName) {
		if (NetworkUtil.checkNet(this)) {
			if (salesId != null && !"".equals(salesId)) {
				try {
					JSONObject json = new JSONObject();
					json.put("salesID", salesId);
					json.put("contentType", "PIC");
					json.put("productIDsStr", p1_From + "-" + p1_ID + "_"
							+ p2_From + "-" + p2_ID);
					json.put("type", "PK");
					json.put("content", titleName);
					Action action = new Action(getHttpTaskHandler(),
							"recordcontent");
					String url = Constants.SALES_ADD_RECORD;
					action.action(url, json);
					imageName = "";
					record_content = titleName;
					type = 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			ToastUtil.toastshow(this, "无网络");
		}
	}

	@Override
	public void OnHttpTaskSuccess(HttpTaskResult result) {
		// Any reply, whatever its type, ends the loading state.
		ll_progressbar.setVisibility(View.GONE);
		if ("productInfo1".equals(result.type)) {// 获得对比产品1详情
			// setCache makes the next render fetch the records and store the pair once.
			setCache = true;
			if (product1.size() > 0) {
				product1.clear();
			}
			// The reply's list replaces the field, so the clear above only empties the old list
			// object.
			product1 = result.getResultDatas();
			if (product1.size() > 0) {
				Map<String, String> map = product1.get(0);
				if (map != null && map.size() > 0) {
					// When PD_Detail fails to parse, jsonObjectone keeps its earlier value while
					// one is still set to 1.
					one = 1;
					try {
						jsonObjectone = new JSONObject(map.get("PD_Detail"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} else if ("productInfo2".equals(result.type)) { // 获得对比产品2详情
			setCache = true;
			if (product2.size() > 0) {
				product2.clear();
			}
			product2 = result.getResultDatas();
			if (product2.size() > 0) {
				Map<String, String> map = product2.get(0);
				if (map != null && map.size() > 0) {
					two = 1;
					try {
						jsonObjecttwo = new JSONObject(map.get("PD_Detail"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} else if ("collectPKProduct".equals(result.type)) { // 是否收藏PK产品
			// Every non-product reply clears the load flags, so the showComparison call at the end
			// of this method does not rebuild the comparison.
			one = 0;
			two = 0;
			setCache = false;
			// A positive result means the pair was collected; the label switches and the save
			// screen opens with empty content.
			if ((result.getActionResultDatas() > 0)) {
				ToSaveWXActivity("");
				tv_collect.setText(getResources().getString(
						R.string.compareproducts_Collectioned));
			} else {
				ToastUtil.toastshow(this, "收藏失败");
			}
		} else if ("recordcontent".equals(result.type)) { // 保存记录成功
			one = 0;
			two = 0;
			setCache = false;
			// A positive value means the record was stored; for voice and picture records it is
			// passed to uploadFile with the file name before the list reloads.
			int i = result.getActionResultDatas();
			if (i > 0) {
				if (type == 1) {
					uploadFileUtil.uploadFile(record_content, i + "");
				} else {
					ToSaveWXActivity(record_content);
				}
				getRecordList();
			} else {
				ToastUtil.toastshow(this, "添加失败");
			}
		} else if ("edit".equals(result.type)) { // 修改记录
			one = 0;
			two = 0;
			setCache = false;
			int i = result.getActionResultDatas();
			if (i > 0) {
				getRecordList();
				ToSaveWXActivity(record_content);
			} else {
				ToastUtil.toastshow(this, "修改失败");
			}
		} else if ("recodlist".equals(result.type)) { // 获取操作记录列表
			one = 0;
			two = 0;
			setCache = false;
			// The old rows are cleared and the view refreshed before parsing, so a failed parse
			// leaves an empty list.
			if (listRecords != null && listRecords.size() > 0) {
				listRecords.clear();
				adapter.notifyDataSetChanged();
			}
			try {
				JSONObject result1 = new JSONObject(result.response);
				// The reply nests the record data as c.data[0].data; a missing level throws
				// JSONException and the rest of this branch is skipped.
				JSONObject c = result1.getJSONObject("c");
				JSONArray data = c.getJSONArray("data");
				JSONObject data0 = data.getJSONObject(0);
				JSONObject record = data0.getJSONObject("data");
				try {
					// A missing isFavorite counts as "0", not collected.
					isFavorite = record.getString("isFavorite"); // 收藏状态 0-未收藏 1-已收藏
				} catch (Exception e) {
					isFavorite = "0";
				}
				// Sets the label for both states: collected, or 收藏 so the tap collects.
				if ("1".equals(isFavorite)) {
					tv_collect.setText(getResources().getString(
							R.string.compareproducts_Collectioned));
				} else {
					tv_collect.setText(getResources().getString(
							R.string.compareproducts_Collection));
				}
				JSONArray object = record.getJSONArray("record");
				// When the new list is empty no adapter is set, so the rows cleared above stay
				// cleared.
				listRecords = RecordFormatUtil.getRecordList(object);
				if (listRecords != null && listRecords.size() > 0) {
					adapter = new RecordAdapter(this, listRecords);
					lv_myrecord.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					if (adapter != null) {
						// Sizes lv_myrecord from the adapter's rows so every record is laid out.
						UtilListViewHeight setListview = new UtilListViewHeight();
						setListview.setListViewHeight(adapter, lv_myrecord);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if ("deteleID".equals(result.type)) { // 删除操作记录
			// The delete reply is checked for a positive c.result before the row is removed.
			String response = result.response;
			if (response != null && !response.equals("")) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					JSONObject item = jsonObject.getJSONObject("c");
					if (item != null && !item.equals("")) {
						int result1 = item.getInt("result");
						if (result1 > 0) {
							ToastUtil.toastshow(this, "删除成功");
							// deleteRow is the row this delete was sent for, so another long press
							// or a reload before this reply removes no other row.
							listRecords.remove(deleteRow);
							adapter.notifyDataSetChanged();
							// Deletes the local copy named by RC_Content under Constants.SD_PHAT;
							// File.delete returns false without throwing when no such file exists.
							String path = Constants.SD_PHAT + deleteRow.get("RC_Content");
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

		}
		// Runs after every HTTP result, but showComparison only rebuilds the comparison when both
		// one and two are 1; every non-product response resets them to 0 first, so only a fresh
		// pair of product detail replies redraws the table.
		showComparison(jsonObjectone, jsonObjecttwo);
	}

	private void showComparison(JSONObject detail1, JSONObject detail2) {
		if (one == 1 && two == 1) {
			// pkShow is rebuilt from both detail objects each time both flags are 1, then drawn in
			// the current mode.
			pkShow = ProductShow.getProductPKShow(this, detail1, detail2);
			show(showSame);
		}
	}

	/**
	 * pkShow must already hold the "normal" and "format" lists from ProductShow.getProductPKShow;
	 * true shows every row, false shows the "format" list used when same items are hidden.
	 */
	private void show(boolean show) {
		// A new adapter is set on every call, so the list always matches the chosen pkShow list.
		if (show) {
			listMap = (List) pkShow.get("normal");
			compareAdapter1 = new ProductCompareAdapter1(
					this, listMap);
			lv_compare_listview.setAdapter(compareAdapter1);
		} else {
			listMap = (List) pkShow.get("format");
			compareAdapter1 = new ProductCompareAdapter1(
					this, listMap);
			lv_compare_listview.setAdapter(compareAdapter1);
		}
		if (setCache) {
			// getRecordList and setCachePKData use the pair's IDs, which are already set when a
			// detail reply triggers this.
			getRecordList();
			setCachePKData();
			// Cleared here so the record list reply, which also ends in showComparison, does not
			// fetch the list again and loop.
			setCache = false;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
		// Back closes an open action popup first, then an open camera popup, and returns true to
		// consume the key; only with neither shown does the default handling run.
		case KeyEvent.KEYCODE_BACK:
			if (ppDetail != null && ppDetail.isShowing()) {
				ppDetail.dismiss();
			} else if (ppCamera != null && ppCamera.isShowing()) {
				ppCamera.dismiss();
			} else {
				flag = super.onKeyUp(keyCode, event);
			}
			break;
		default:
			flag = super.onKeyUp(keyCode, event);
			break;
		}
		return flag;
	}
}
