/*
 * Screen that takes a phone number and asks the server to start a password reset for it. initViews
 * wires the back and send buttons to onClick, and the send button runs sendPhone, which posts the
 * number through Action under the tag "sendPhone". The reply comes back in OnHttpTaskSuccess,
 * which acts only on that same tag and shows a toast chosen by the c.result value.
 */
package com.lorletix.insurance.view.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorletix.insurance.R;
import com.lorletix.insurance.action.Action;
import com.lorletix.insurance.base.AbsActivity;
import com.lorletix.insurance.constant.Constants;
import com.lorletix.insurance.net.HttpTaskResult;
import com.lorletix.insurance.utils.RegExpValidator;
import com.lorletix.insurance.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AbsActivity implements View.OnClickListener {

	private Button btn_back;
	private Button btn_send;
	private EditText et_phone;
	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentView(R.layout.myself_forgot_passwrod);
		initViews();
	}

	@Override
	protected void initViews() {
		View v = findViewById(R.id.txt_title);
		showView(v, getString(R.string.Myself_ForgotPassword_head_title), 2);
		
		btn_back = (Button) findViewById(R.id.btn_head_return);
		et_phone = (EditText) findViewById(R.id.et_myself_forgot_password);
		btn_send = (Button) findViewById(R.id.btn_myself_forgot_password_send);
		
		btn_back.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_myself_forgot_password_send:
			sendPhone();
			break;
		case R.id.btn_head_return:
			finish();
		default:
			break;
		}
	}
    
	/**
	 * Only a non-empty number that passes both RegExpValidator checks is sent, and the body holds
	 * just the mobile key. Anything else shows a toast and makes no request.
	 */
	private void sendPhone(){
		try {
			String phone = et_phone.getText().toString().trim();
			if(phone == null || "".equals(phone)){
				ToastUtil.toastshow(this, "手机号码不能为空");
			}else if (RegExpValidator.IsHandset(phone) && RegExpValidator.IsNumber(phone)) {
				JSONObject params = new JSONObject();
				params.put("mobile", phone);
				new Action(getHttpTaskHandler(), "sendPhone")
						.action(Constants.SALES_FORGET_PASSWORD, params);
			}else {
				ToastUtil.toastshow(this, "手机号码不正确");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void OnHttpTaskSuccess(HttpTaskResult result) {
		// The tag has to match the string given to Action in sendPhone; replies with any other tag
		// are ignored.
		if ("sendPhone".equals(result.type)) {
			String response = result.response;
			if (response != null && !response.equals("")) {
				try {
					JSONObject json = new JSONObject(response);
					JSONObject item = json.getJSONObject("c");
					if (item != null && !item.equals("")) {
						int results = item.getInt("result");
						item.getString("userKey");
						// Any positive c.result counts as sent, and zero or a negative value shows
						// the failure toast. A missing c, result or userKey key throws
						// JSONException, which is only logged, so no toast appears.
						if (results > 0) {
							ToastUtil.toastshow(this, "发送成功");
						} else {
							ToastUtil.toastshow(this, "发送失败");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				// An empty or null reply body is treated as a failed send.
				ToastUtil.toastshow(this, "发送失败");
			}
		}
		
	}
}
