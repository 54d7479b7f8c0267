/*
 * Sign-in screen that sends an account and password to the sales login endpoint. On success it
 * stores the returned profile and closes with result code 8888. onClick routes taps to login, to
 * registration with request code 1, to the forgot-password screen, or to a feedback screen from
 * FeedbackAgent. login checks the fields, shows the progress dialog and fires an Action tagged
 * "login". OnHttpTaskSuccess parses the reply, dismisses the dialog and builds the saved User.
 */
package com.lorletix.insurance.view.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;
import com.lorletix.insurance.R;
import com.lorletix.insurance.action.Action;
import com.lorletix.insurance.base.AbsActivity;
import com.lorletix.insurance.constant.Constants;
import com.lorletix.insurance.net.HttpTaskResult;
import com.lorletix.insurance.utils.CompanyUtil;
import com.lorletix.insurance.utils.NetworkUtil;
import com.lorletix.insurance.utils.ToastUtil;
import com.lorletix.insurance.utils.User;
import com.lorletix.insurance.utils.UserInfoUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AbsActivity implements View.OnClickListener {

	private Button btn_registration, login;
	private TextView myself_txt_forgotpassword;
	private Intent intent;
	private RelativeLayout myself_Feedback1;
	private ProgressDialog mProgressDialog;
	private EditText etPhone,etPassword;
	/**
	 * Both are set in login and read again in OnHttpTaskSuccess, so they hold the values of the
	 * most recent submit.
	 */
	private String phone,password;
	private Button btn_back;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentView(R.layout.login_activity);
		initViews();
	}
	/**
	 * Besides the title and back button, this binds the two input fields, so it must run before
	 * login reads them.
	 */
	private void sethead(){
		View view = findViewById(R.id.txt_title);
		showView(view, getString(R.string.MySelf), 2);
		
		btn_back = (Button) findViewById(R.id.btn_head_return);
		btn_back.setOnClickListener(this);
		
		etPhone = (EditText) findViewById(R.id.edit_login_phone);
		etPassword = (EditText) findViewById(R.id.edit_login_password);
	}

	@Override
	protected void initViews() {
		sethead();
		
		btn_registration = (Button) findViewById(R.id.myself_btn_Registration);
		login = (Button) findViewById(R.id.myself_btn_login);
		myself_txt_forgotpassword = (TextView) findViewById(R.id.myself_txt_forgotpassword);
		myself_Feedback1 = (RelativeLayout) findViewById(R.id.myself_Feedback1);
		
		mProgressDialog = new ProgressDialog(this);

		btn_registration.setOnClickListener(this);
		login.setOnClickListener(this);
		myself_txt_forgotpassword.setOnClickListener(this);
		myself_Feedback1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myself_btn_login:
			login();
			break;
		case R.id.myself_btn_Registration:
			intent = new Intent(this, RegistrationActivity.class);
			// Request code 1 is what onActivityResult checks to recognise the registration result.
			startActivityForResult(intent, 1);
			break;
		case R.id.myself_txt_forgotpassword:
			intent = new Intent(this, ForgotPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.myself_Feedback1:
			feedBack();
			break;
		case R.id.btn_head_return:
			finish();
			break;
		default:
			break;
		}
	}

	private void feedBack() {
		FeedbackAgent agent = new FeedbackAgent(this);
		agent.sync();
		agent.startFeedbackActivity();
	}

	/**
	 * An empty account or password stops here with a toast. The dialog is shown only when a
	 * request is actually sent, and OnHttpTaskSuccess is where it gets dismissed. With no network,
	 * only a toast is shown.
	 */
	private void login() {
		phone = etPhone.getText().toString().trim();
		password = etPassword.getText().toString().trim();
		if ("".equals(phone) || "".equals(password)) {
			ToastUtil.toastshow(LoginActivity.this, "帐号和密码不能为空");
		
			return;
		}

		try {
			if (NetworkUtil.checkNet(LoginActivity.this)) {
				mProgressDialog.setMessage("正在给力登录中...");
				mProgressDialog.show();
				JSONObject json = new JSONObject();
				json.put("account", phone);
				json.put("password", password);
				new Action(getHttpTaskHandler(), "login").action(
						Constants.SALES_LOGIN, json);
			} else {
				ToastUtil.toastshow(LoginActivity.this, "网络异常！");
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RegistrationActivity finishes with result 200 and hasRegister "2". In that case this
		// screen passes 8888 to its own caller, the same code a normal login gives, and closes
		// too.
		if (requestCode == 1 && resultCode == 200 && data != null) {
			if (data.getStringExtra("hasRegister").equals("2")) {
				setResult(8888);
				finish();
			}
		}
	}

	@Override
	public void OnHttpTaskSuccess(HttpTaskResult result) {
		String re = result.response;
		if (re != null && !"".equals(re)) {
			// A reply whose tag is not "login" skips all parsing, and the dialog is left as it is.
			boolean isLogin = "login".equals(result.type);
			try {
				if (isLogin) {
					JSONObject json = new JSONObject(re);
					if (json != null) {
						JSONObject c = json.getJSONObject("c");
						if (c != null) {
							JSONObject results = c.getJSONObject("result");
							// salesID decides the outcome. A positive value means success, and -2,
							// -3 and -1 each show their own toast. Any other value, such as 0 or
							// -4, shows no message and leaves the dialog up.
							int salesID = Integer.valueOf(results
									.getString("salesID"));
							if (salesID > 0) {
							mProgressDialog.dismiss();
								// The profile sits at c.data[0].data[0]. In org.json, getJSONArray
								// and getJSONObject throw instead of returning null, so a missing
								// or empty level ends in the catch below.
								JSONArray data = c.getJSONArray("data");
								if (data != null && !data.equals("")) {
									JSONObject jsonObject = data
											.getJSONObject(0);
									if (jsonObject != null
											&& !jsonObject.equals("")) {
										JSONArray data1 = jsonObject
												.getJSONArray("data");
										if (data1 != null && !data1.equals("")) {
											JSONObject userInfo = data1
													.getJSONObject(0);
											if (userInfo != null
													&& !userInfo.equals("")) {
												String S_ID = userInfo
														.getString("S_ID");
												
												String S_Account = userInfo
														.getString("S_Account");
												String S_Name = userInfo
														.getString("S_Name");
												String S_Photo = userInfo
														.getString("S_Photo");
												
												String S_CompanyID = userInfo
														.getString("S_CompanyID");
												
												// S_CompanyID is stored in the User as a string and
												// is also parsed to an int, used only to look up the
												// company name through CompanyUtil.
												int CompanyID = Integer
														.valueOf(userInfo
																.getString("S_CompanyID"));
												String S_LastUpdateTime = userInfo
														.getString("S_LastUpdateTime");
												String S_Imei = userInfo
														.getString("S_Imei");
												// The saved User combines fields from the reply with
												// the password typed on this screen.
												User u = new User();
												u.setImei(S_Imei);
												u.setPassword(password);
												u.setAccount(S_Account);
												u.setSalesID(S_ID);
												u.setNiceName(S_Name);
												u.setPhoto(S_Photo);
												
												u.setCompanyID(S_CompanyID);
												u.setCompanyName(CompanyUtil
														.getCompanyName(
																LoginActivity.this,
																CompanyID));
												u.setLastupdatetime(S_LastUpdateTime);
												UserInfoUtil.setUserInfo(
														LoginActivity.this, u);
												// 8888 is the result code the caller receives after
												// a successful login.
												setResult(8888);
												finish();
												mProgressDialog.dismiss();
											}
										}
									}

								}
							} else if (salesID == -2) {
							mProgressDialog.dismiss();
								ToastUtil.toastshow(LoginActivity.this, "帐号不存在");
							} else if (salesID == -3) {
							mProgressDialog.dismiss();
								ToastUtil.toastshow(LoginActivity.this, "密码错误");
							} else if (salesID == -1) {
							mProgressDialog.dismiss();
								ToastUtil.toastshow(LoginActivity.this, "登录失败，未知错误");

							}
						} else{
							mProgressDialog.dismiss();
							ToastUtil.toastshow(LoginActivity.this, "登录失败，未知错误");
						}

					}
				}
			} catch (JSONException e) {
				mProgressDialog.dismiss();
				ToastUtil.toastshow(LoginActivity.this, "登录失败，未知错误");
				e.printStackTrace();
			}
		} else {
			// A null or empty response body also dismisses the dialog and shows the failure toast.
			mProgressDialog.dismiss();
			ToastUtil.toastshow(LoginActivity.this, "登录失败，未知错误");
		}

	}
}
