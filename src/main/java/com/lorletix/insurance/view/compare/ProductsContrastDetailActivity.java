/*
 * Screen for one product, taken from a serializable map in the intent. It shows the name and
 * company logo, caches a summary, and loads details over the network into a row list. Collect and
 * save-record send requests tagged collectProduct and recordcontent, and OnHttpTaskSuccess tells
 * the replies apart by these tags. With no stored sales ID, either action opens login with request
 * code 888 or 777 and resumes in onActivityResult.
 */
package com.lorletix.insurance.view.compare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletix.insurance.R;
import com.lorletix.insurance.action.Action;
import com.lorletix.insurance.base.AbsActivity;
import com.lorletix.insurance.bean.ProductBean;
import com.lorletix.insurance.bean.ProductShow;
import com.lorletix.insurance.cache.ListCache;
import com.lorletix.insurance.constant.Constants;
import com.lorletix.insurance.net.HttpTaskResult;
import com.lorletix.insurance.utils.LinearLayoutForListView;
import com.lorletix.insurance.utils.NetworkUtil;
import com.lorletix.insurance.utils.SalesUtil;
import com.lorletix.insurance.utils.SetCompanyImage;
import com.lorletix.insurance.utils.ToastUtil;
import com.lorletix.insurance.view.adapter.ProductDetailContent1Adapter;
import com.lorletix.insurance.view.login.LoginActivity;
import com.lorletix.insurance.view.me.CollectionActivity;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个产品详情：收藏、文字记录、分享、修改
 */
public class ProductsContrastDetailActivity extends AbsActivity implements OnClickListener {
	private TextView tv_title; // 产品名称
	private TextView tv_collect; // 收藏
	private EditText edit_Record_content; // 手写内容
	private LinearLayout ll_progressbar;
	private LinearLayoutForListView lv_content_listview; // 详情列表

	private String salesId;
	/**
	 * Filled from the product map in setFieldValues; p_ID must parse as an int for the detail
	 * request.
	 */
	private String p_ID, p_Name, p_company, p_From;
	/**
	 * Text of the last record sent, kept so the success reply can pass it on after the edit box
	 * was cleared.
	 */
	private String record_content;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentView(R.layout.product_detail_layout);
	}

	@Override
	protected void initViews() {
		showView(findViewById(R.id.txt_title), getString(R.string.product), 2);
		tv_title = (TextView) findViewById(R.id.tv_compareproducts_detail_title);
		tv_collect = (TextView) findViewById(R.id.tv_compareproducts_detail_collect);
		edit_Record_content = (EditText) findViewById(R.id.edit_product_Record);
		ll_progressbar = (LinearLayout) findViewById(R.id.ll_progressbar);
		lv_content_listview = (LinearLayoutForListView) findViewById(R.id.lv_content_listview);
		tv_collect.setOnClickListener(this);
		findViewById(R.id.ll_compareproducts_detail_save).setOnClickListener(this);
		findViewById(R.id.ll_compareproducts_detail_share).setOnClickListener(this);
		findViewById(R.id.ll_compareproducts_detail_content_update).setOnClickListener(this);
	}

	@Override
	protected void setFieldValues() {
		salesId = SalesUtil.getSalesId(this);
		// The extra must be a map under "product"; a missing extra throws, and a missing key
		// leaves its field null.
		Map<String, String> map = (Map<String, String>) getIntent().getExtras().getSerializable("product");
		p_ID = map.get("P_ID");
		p_Name = map.get("P_Name");
		p_company = map.get("P_CompanyID");
		p_From = map.get("p_From"); // 产品来源标识，缺省为 "sy"
		// An empty or missing source becomes "sy", so the id string sent later reads, for example,
		// "sy-12" for product 12.
		if (p_From == null || "".equals(p_From)) {
			p_From = "sy";
		}
		tv_title.setText(p_Name);
		SetCompanyImage.setCompanyImage(p_company, (ImageView) findViewById(R.id.detail_pro_ImageView));
		// Runs before the network check, so the product is cached even offline.
		setCacheProduct();
		if (NetworkUtil.checkNet(this)) {
			// The reply arrives in OnHttpTaskSuccess tagged "productInfo"; a non-numeric P_ID
			// throws NumberFormatException here.
			new ProductBean(getHttpTaskHandler(), "productInfo").getProductInfo(Integer.parseInt(p_ID));
		} else {
			ll_progressbar.setVisibility(View.GONE);
			ToastUtil.toastshow(this, "无网络");
		}
	}

	// 浏览过的产品，产品页先显示
	private void setCacheProduct() {
		try {
			JSONObject jb = new JSONObject();
			jb.put("ID", p_ID);
			jb.put("pname", p_Name);
			jb.put("pfrom", p_From);
			jb.put("pcompany", p_company);
			// The JSON uses the keys ID, pname, pfrom and pcompany, which readers of the
			// cacheproduct entry must match.
			ListCache.setCache("cacheproduct", jb);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void OnHttpTaskSuccess(HttpTaskResult result) {
		if ("productInfo".equals(result.type)) { // 产品详情
			ll_progressbar.setVisibility(View.GONE);
			List<Map<String, String>> list = result.getResultDatas();
			if (list.size() > 0) {
				try {
					// The first row's PD_Detail holds JSON text, and its "normal" group feeds the
					// row list. A parse failure leaves the list as it was.
					Map show = ProductShow.getProductShow(this, new JSONObject(list.get(0).get("PD_Detail")));
					lv_content_listview.setAdapter(new ProductDetailContent1Adapter(this, (List) show.get("normal")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if ("collectProduct".equals(result.type)) { // 收藏
			// A positive action count means success. A successful collect then shows the collected
			// label and opens the share screen with no text.
			if (result.getActionResultDatas() > 0) {
				tv_collect.setText(getString(R.string.compareproducts_Collectioned));
				ToSaveWXActivity("");
			} else {
				ToastUtil.toastshow(this, "收藏失败");
			}
		} else if ("recordcontent".equals(result.type)) { // 保存记录
			if (result.getActionResultDatas() > 0) {
				// Passes the saved text to the share screen, since the edit box was already
				// cleared when the request was sent.
				ToSaveWXActivity(record_content);
			} else {
				ToastUtil.toastshow(this, "添加失败");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_compareproducts_detail_collect: // 收藏
			if (salesId == null || salesId.equals("")) {
				startActivityForResult(new Intent(this, LoginActivity.class), 888);
			} else if ("收藏".equals(tv_collect.getText().toString())) {
				collectProduct();
			} else {
				startActivity(new Intent(this, CollectionActivity.class));
			}
			break;
		case R.id.ll_compareproducts_detail_save: // 保存记录
			saveRecord();
			break;
		case R.id.ll_compareproducts_detail_share: // 分享
			ToSaveWXActivity("");
			break;
		case R.id.ll_compareproducts_detail_content_update: // 修改产品
			// Request code 999 lets onActivityResult close this screen when the product is deleted
			// there.
			Intent intent = new Intent(this, ProductUpdateActivity.class);
			intent.putExtra("p_ID", p_ID);
			intent.putExtra("p_Name", p_Name);
			startActivityForResult(intent, 999);
			break;
		case R.id.btn_head_return:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case 777: // 登录后保存记录
			// The sales ID is read again, since login may have stored one. A cancelled login
			// leaves it empty, and nothing is sent.
			salesId = SalesUtil.getSalesId(this);
			if (salesId != null && !salesId.equals("")) {
				saveRecord();
			}
			break;
		case 888: // 登录后收藏
			salesId = SalesUtil.getSalesId(this);
			if (salesId != null && !salesId.equals("")) {
				collectProduct();
			}
			break;
		case 999: // 产品已删除
			// Only result code 9999 with hasDelete 1 closes the screen; any other return keeps it
			// open.
			if (resultCode == 9999 && intent != null && intent.getIntExtra("hasDelete", 0) == 1) {
				finish();
			}
			break;
		}
		// super still runs for every request code, so the base class sees the result too.
		super.onActivityResult(requestCode, resultCode, intent);
	}

	private void collectProduct() {
		if (NetworkUtil.checkNet(this)) {
			try {
				JSONObject params = new JSONObject();
				params.put("salesID", salesId);
				params.put("productIDsStr", p_From + "-" + p_ID);
				params.put("type", "p");
				new Action(getHttpTaskHandler(), "collectProduct").action(Constants.SALES_ADD_FAVORITE, params);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.toastshow(this, "无网络");
		}
	}

	private void saveRecord() {
		String content = edit_Record_content.getText().toString();
		// Checks run in order: empty text, then network, then login. So an empty note never opens
		// the login screen.
		if ("".equals(content)) {
			ToastUtil.toastshow(this, "内容不能为空");
		} else if (!NetworkUtil.checkNet(this)) {
			ToastUtil.toastshow(this, "无网络");
		} else if (salesId == null || "".equals(salesId)) {
			startActivityForResult(new Intent(this, LoginActivity.class), 777);
		} else {
			try {
				JSONObject json = new JSONObject();
				json.put("salesID", salesId);
				json.put("contentType", "C");
				json.put("productIDsStr", p_From + "-" + p_ID);
				json.put("type", "p");
				json.put("content", content);
				new Action(getHttpTaskHandler(), "recordcontent").action(Constants.SALES_ADD_RECORD, json);
				// The box is cleared when the request is sent, not on reply; record_content keeps
				// the text for OnHttpTaskSuccess.
				edit_Record_content.setText("");
				record_content = content;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens the share screen with the product's fields under p1_ keys and type "p". content is
	 * empty for collect and share, and holds the note text after a saved record.
	 */
	private void ToSaveWXActivity(String content) {
		Intent intent = new Intent(this, ProductSaveWXActivity.class);
		intent.putExtra("p1_id", p_ID);
		intent.putExtra("p1_name", p_Name);
		intent.putExtra("p1_company", p_company);
		intent.putExtra("p1_form", p_From);
		intent.putExtra("type", "p");
		intent.putExtra("content", content);
		startActivity(intent);
	}
}
