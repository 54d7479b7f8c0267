/*
 * Sign-up screen where the user first asks for an SMS verification code for a phone number. The
 * user then submits the number, password and that code, together with a company ID and the device
 * IMEI. onClick sends getCode requests tagged "getCode" and register requests tagged "register"
 * through Action, and OnHttpTaskSuccess dispatches on that tag. A successful registration saves
 * the account into the stored User and finishes with result 200 and the extra hasRegister "2",
 * which LoginActivity checks.
 */
package com.lorletix.insurance.view.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lorletix.insurance.R;
import com.lorletix.insurance.action.Action;
import com.lorletix.insurance.base.AbsActivity;
import com.lorletix.insurance.constant.Constants;
import com.lorletix.insurance.cache.SalesCache;
import com.lorletix.insurance.net.HttpTaskResult;
import com.lorletix.insurance.utils.ImeiUtil;
import com.lorletix.insurance.utils.NetworkUtil;
import com.lorletix.insurance.utils.RegExpValidator;
import com.lorletix.insurance.utils.ToastUtil;
import com.lorletix.insurance.utils.User;
import com.lorletix.insurance.utils.UserInfoUtil;
import com.lorletix.insurance.view.me.RegisterContentActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends AbsActivity implements
		View.OnClickListener {
	private Button btnRegister, btnGetCode;
	private EditText etPhone, etPassword, etCode;
	/**
	 * Both are set when the register button is tapped and read back in OnHttpTaskSuccess to store
	 * them in the User.
	 */
	private String phone, password;
	private ProgressDialog mDialog;
	private CheckBox cbAgree;
	private TextView tv;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentView(R.layout.myself_registration);
		initViews();
	}

	@Override
	protected void initViews() {
		mDialog = new ProgressDialog(this);
		mDialog.setMessage("正在给力注册...");
		View v = findViewById(R.id.txt_title);
		showView(v, getString(R.string.Myself_Registration_head_title), 3);
		btnRegister = (Button) findViewById(R.id.myself_registration);
		btnGetCode = (Button) findViewById(R.id.myself_getCode);

		etPhone = (EditText) findViewById(R.id.edit_regis_phonenumber);
		etPassword = (EditText) findViewById(R.id.edit_regis_password);
		etCode = (EditText) findViewById(R.id.myself_reg_code);

		cbAgree = (CheckBox) findViewById(R.id.cbAgree);
		tv = (TextView) findViewById(R.id.tv);
		tv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				startActivity(new Intent(RegistrationActivity.this,
						RegisterContentActivity.class));

			}
		});

		btnRegister.setOnClickListener(this);
		btnGetCode.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myself_getCode:
			getCode();
			break;
		case R.id.myself_registration:
			// The checks run in order: both fields filled, phone passing both validator checks,
			// then the agreement box ticked. The first failure shows a toast and returns with no
			// request. The code field itself is not checked.
			phone = etPhone.getText().toString().trim();
			password = etPassword.getText().toString().trim();
			if ("".equals(phone) || "".equals(password)) {
				ToastUtil.toastshow(this, "手机和密码不能空");
				return;
			}

			if (!RegExpValidator.IsHandset(phone)
					|| !RegExpValidator.IsNumber(phone)) {
				ToastUtil.toastshow(this, "手机号码不正确");
				return;
			}

			if (!cbAgree.isChecked()) {
				ToastUtil.toastshow(this, "您未同意协议");
				return;
			}

			if (NetworkUtil.checkNet(RegistrationActivity.this)) {
				try {
					mDialog.show();
					JSONObject json = new JSONObject();
					User u = UserInfoUtil.getUserInfo(RegistrationActivity.this);
					json.put("account", phone);
					json.put("password", password);
					json.put("code", etCode.getText().toString().trim());
					// The stored User's company ID is sent as a string when it is set. Otherwise
					// the integer 1 is sent.
					if (u.getCompanyID() != null
							&& !"".equals(u.getCompanyID())) {
						json.put("companyID", u.getCompanyID());
					} else {
						json.put("companyID", 1);
					}
					json.put("imei", ImeiUtil.getImei(RegistrationActivity.this));
					new Action(getHttpTaskHandler(), "register").action(
							Constants.SALES_REGISTER, json);
				} catch (Exception e) {
				}

			} else {
				ToastUtil.toastshow(RegistrationActivity.this, "网络异常!");
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Applies the same phone checks as registration, but needs no password. The body holds only
	 * the mobile key.
	 */
	private void getCode() {
		JSONObject params = new JSONObject();
		try {
			String phone = etPhone.getText().toString().trim();
			if ("".equals(phone)) {
				ToastUtil.toastshow(this, "还没输入电话号码,无法获取验证码");
			} else if (RegExpValidator.IsHandset(phone)
					&& RegExpValidator.IsNumber(phone)) {
				params.put("mobile", phone);
				new Action(getHttpTaskHandler(), "getCode").action(
						Constants.SALES_SEND_VERIFYCODE, params);
			} else {
				ToastUtil.toastshow(this, "手机号码不正确");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void OnHttpTaskSuccess(HttpTaskResult result) {
		if ("register".equals(result.type)) {
			String re = result.response;
			if (re != null && !"".equals(re)) {
				try {
					JSONObject json = new JSONObject(re);
					JSONObject c = json.getJSONObject("c");
					if (c != null) {
						// Here c.result is read directly as an int, and a positive value is the
						// new sales ID.
						int salesID = c.getInt("result");
						// The dialog is dismissed once c parses and before the branches, so every
						// coded outcome clears it. Values other than those listed show no toast.
						mDialog.dismiss();
						if (salesID > 0) {
							// The stored User is updated in place, so fields such as the company
							// ID are kept. Only the account, sales ID and password from this
							// screen are added.
							User u = UserInfoUtil.getUserInfo(this);
							u.setAccount(phone);
							u.setSalesID(salesID + "");
							u.setPassword(password);
							UserInfoUtil.setUserInfo(this, u);
							Intent intent = new Intent();
							intent.putExtra("hasRegister", "2");
							setResult(200, intent);
							finish();
						} else if (salesID == -10) {
							ToastUtil.toastshow(this, "注册失败,该帐号已注册！");
						} else if (salesID == -2) {
							ToastUtil.toastshow(this, "注册失败,验证码不正确");
						} else if (salesID == -1) {
							ToastUtil.toastshow(this, "注册失败,系统错误");
						}
					} else {
						ToastUtil.toastshow(this, "注册失败,系统错误");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.toastshow(this, "注册失败,系统错误");
				}

			}
		} else if (("getCode").equals(result.type)) {
			// A getCode reply never touches the progress dialog, because getCode never shows it.
			String response = result.response;
			if (response != null && !response.equals("")) {
				try {
					JSONObject json = new JSONObject(response);
					JSONObject item = json.getJSONObject("c");
					if (item != null) {
						// result is read as a string and then parsed to an int.
						int resu = Integer.valueOf(item.getString("result"));
						// Any positive result caches the whole c object under the key "code", not
						// only the result value.
						if (resu > 0) {
							// keep the code for 30 minutes
							SalesCache.setCache("code", item,
									1800000);
							ToastUtil.toastshow(this, "已成功发送验证码到您手机上");
						} else {
							ToastUtil.toastshow(this, "发送失败");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.toastshow(this, "发送失败");
				}

			} else {
				// A null or empty response body is reported with the same failure toast as a
				// non-positive result.
				ToastUtil.toastshow(this, "发送失败");
			}
		}
	}
}
