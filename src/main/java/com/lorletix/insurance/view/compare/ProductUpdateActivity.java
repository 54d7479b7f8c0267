/*
 * Shows a product's details in editable fields and lets a sales user delete the product. The
 * product's id and name come from the intent; when the network is up, the id is used to request
 * details through ProductBean, and OnHttpTaskSuccess fills the fields when the reply tagged
 * productInfo arrives. Deleting asks for confirmation, needs a sales id from SalesUtil, and sends
 * the request through Action. A reply tagged deleteProduct with a positive result returns result
 * code 9999 with hasDelete set to 1 and closes the screen, and without a sales id the login screen
 * is opened instead.
 */
package com.lorletix.insurance.view.compare;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**修改产品详图页面*/
public class ProductUpdateActivity extends AbsActivity implements OnClickListener{
	private Button btn_back,btn_save;
	private EditText et_name,et_people,et_information1,et_information2,et_information3;
	private LinearLayout ll_delete,ll_initialization;
	private String p_ID,p_Name,salesId;
	/**
	 * Replaced by the detail reply's records.
	 */
	private List<Map<String,String>> listProductInfo = new ArrayList<Map<String,String>>();

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentView(R.layout.compareproducts_product_update);
		getIntentData();
		// salesId is read once here and refreshed only when onActivityResult sees a successful
		// return from login.
		salesId = SalesUtil.getSalesId(this);
	}
	/**获取传递过来的数据*/
	private void getIntentData(){
		p_ID = getIntent().getStringExtra("p_ID");
		p_Name = getIntent().getStringExtra("p_Name");
		if (NetworkUtil.checkNet(this)) {
			// p_ID must be a decimal integer string, because Integer.parseInt throws
			// NumberFormatException otherwise; a missing or empty id skips the request.
			if(p_ID != null && !p_ID.equals("")){
				getProductInfo(Integer.parseInt(p_ID));
			}
		} else {
			ToastUtil.toastshow(this, "无网络");
		}
	}
	/**获取产品详情*/
	private void getProductInfo(int p_ID){
		// The tag productInfo is how OnHttpTaskSuccess recognises this reply.
		ProductBean pb = new ProductBean(getHttpTaskHandler(),"productInfo");
		pb.getProductInfo(p_ID);
	}
	
	@Override
	protected void initViews() {
		View view = findViewById(R.id.txt_title);
		showView(view, getString(R.string.compareproducts_product_update), 0);
		
		btn_back = (Button) findViewById(R.id.btn_head_return);
		btn_save = (Button) findViewById(R.id.btn_head_save);
		
		et_name = (EditText) findViewById(R.id.et_compareproducts_product_update_name);
		et_people = (EditText) findViewById(R.id.et_compareproducts_product_update_people);
		
		et_information1 = (EditText) findViewById(R.id.et_compareproducts_product_update_information1);
		et_information2 = (EditText) findViewById(R.id.et_compareproducts_product_update_information2);
		et_information3 = (EditText) findViewById(R.id.et_compareproducts_product_update_information3);
		
		ll_delete = (LinearLayout) findViewById(R.id.ll_compareproducts_product_update_delete_product);
		ll_initialization = (LinearLayout) findViewById(R.id.ll_compareproducts_product_update_initialization);
		
		btn_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		ll_delete.setOnClickListener(this);
		ll_initialization.setOnClickListener(this);
		// The name field is filled from the intent right away and again when the details arrive.
		et_name.setText(p_Name);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_head_return:
			finish();
			break;
		case R.id.btn_head_save:
			Toast.makeText(this, "点击了保存按钮", Toast.LENGTH_SHORT).show();;
			break;
		case R.id.ll_compareproducts_product_update_delete_product:
			// The network is checked before the dialog opens and again in deleteProduct when the
			// user confirms.
			if (NetworkUtil.checkNet(this)) {
				showDialog();
			}else{
				ToastUtil.toastshow(this, "无网络");
			}
			break;
		case R.id.ll_compareproducts_product_update_initialization:
			// Resetting clears every field and reloads the details from the server, so the fields
			// go back to what the server returns.
			et_name.setText("");
			et_people.setText("");
			et_information1.setText("");
			et_information2.setText("");
			et_information3.setText("");
			if(p_ID != null && !p_ID.equals("")){
				getProductInfo(Integer.parseInt(p_ID));
			}
		default:
			break;
		}
	}
	
	/**删除产品提示框*/
	private void showDialog(){
		// The dialog is shown before its content is replaced with the custom layout, and the
		// buttons and texts are looked up on the dialog only after that, so they come from
		// title_dialog_layout.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		View view = LayoutInflater.from(this).inflate(R.layout.title_dialog_layout, null);
		dialog.setContentView(view);
		
		Button btn_ok = (Button) dialog.findViewById(R.id.btn_title_dialog_ok);
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_title_dialog_cancel);
		TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title_dialog_title);
		TextView tv_message = (TextView) dialog.findViewById(R.id.tv_title_dialog_message);
		
		tv_title.setText("提示");
		tv_message.setText("确定删除吗？");
		
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteProduct();
				dialog.dismiss();
			}
		});
		
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	/**删除产品*/
	private void deleteProduct(){
		if (NetworkUtil.checkNet(this)) {
			// Without a sales id the login screen is opened with request code 888; the delete is
			// not retried after login, so the user has to confirm again.
			if(salesId != null && !salesId.equals("")){
				if(p_ID != null && !p_ID.equals("")){
					JSONObject json = new JSONObject();
					try {
						json.put("salesID", salesId);
						json.put("productID", p_ID);
						new Action(getHttpTaskHandler(), "deleteProduct").action(Constants.SALES_DELETE_PRODUCT, json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else{
				Intent intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 888);
			}
		} else {
			ToastUtil.toastshow(this, "无网络");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 8888 for request 888 refreshes salesId.
		if(requestCode == 888 && resultCode == 8888){
			salesId = SalesUtil.getSalesId(this);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void OnHttpTaskSuccess(HttpTaskResult result) {
		if("productInfo".equals(result.type)){
			// Only the first record is used: P_City fills the people field and P_CompanyID fills
			// all three information fields.
			listProductInfo = result.getResultDatas();
			if(listProductInfo.size() > 0){
				Map<String,String> map = listProductInfo.get(0);
				et_name.setText(p_Name);
				et_people.setText(map.get("P_City"));
				et_information1.setText(map.get("P_CompanyID"));
				et_information2.setText(map.get("P_CompanyID"));
				et_information3.setText(map.get("P_CompanyID"));
			}
		}
		if("deleteProduct".equals(result.type)){
			String response = result.response;
			if(response != null && !response.equals("")){
				try {
					JSONObject json = new JSONObject(response);
					// The reply must be a JSON object whose c object holds an integer result and a
					// userKey string; a missing key throws JSONException, which is caught, so no
					// toast is shown.
					JSONObject c = json.getJSONObject("c");
					if(c != null && !c.equals("")){
						int num = c.getInt("result");
						String userKey = c.getString("userKey");
						// A positive result counts as success, and the caller then receives result
						// code 9999 with hasDelete set to 1.
						if(num > 0){ //删除成功
							ToastUtil.toastshow(this, "删除成功");
							Intent intent = new Intent();
							intent.putExtra("hasDelete", 1);
							setResult(9999,intent);
							finish();
						}else{
							ToastUtil.toastshow(this, "删除失败");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				ToastUtil.toastshow(this, "返回数据失败");
			}
		}
	}
}
