/*
 * Runs the "me" tab, showing either a login form or a panel for the stored user, chosen from
 * whatever `UserInfoUtil` holds. `login()` sends the typed account and password as JSON through
 * `Action` under the type "login". The reply comes back in `OnHttpTaskSuccess`, which reads a
 * status code and the user record, switches panels, sets a push alias and saves a `User` that
 * later `setUser` calls read. The avatar is first taken from a per-account cache; `loadImage` then
 * downloads a fresh copy on a worker thread and hands it to `mHandler`, which reapplies it on the
 * handler's thread.
 */
package com.lorletix.insurance.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.umeng.fb.FeedbackAgent;
import com.lorletix.insurance.R;
import com.lorletix.insurance.action.Action;
import com.lorletix.insurance.base.AbsFragment;
import com.lorletix.insurance.constant.Constants;
import com.lorletix.insurance.net.HttpTaskResult;
import com.lorletix.insurance.utils.CompanyUtil;
import com.lorletix.insurance.utils.KeyBordUtil;
import com.lorletix.insurance.utils.NetworkUtil;
import com.lorletix.insurance.utils.PhotoUtil;
import com.lorletix.insurance.utils.ToastUtil;
import com.lorletix.insurance.utils.User;
import com.lorletix.insurance.utils.UserInfoUtil;
import com.lorletix.insurance.view.login.ForgotPasswordActivity;
import com.lorletix.insurance.view.login.RegistrationActivity;
import com.lorletix.insurance.view.me.CollectionActivity;
import com.lorletix.insurance.view.me.PersonInformationActivity;
import com.lorletix.insurance.view.me.RecordActivity;
import com.lorletix.insurance.view.me.SettingActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySelfFragment extends AbsFragment implements View.OnClickListener {
	private Button btn_return;
	private Button btn_save;
	private TextView txt_head_content;
	private Button btn_login;
	private Button btn_registration;
	private View rootView;
	private LinearLayout myself_Information;
	private RelativeLayout myself_Feedback1;
	private LinearLayout myself_Setting;
	private LinearLayout myself_Feedback;
	private TextView myself_txt_forgotpassword;
	/**
	 * Reused by every navigation branch in onClick; each branch overwrites it before starting an
	 * activity.
	 */
	private Intent intent;
	private LinearLayout myself_Collection;
	private LinearLayout myself_Record;
	private LinearLayout relative_login;
	private RelativeLayout relative_login_Success;
	/**
	 * Created in setViewUp, shown by login() while the request runs, and dismissed in the result
	 * branches of OnHttpTaskSuccess.
	 */
	private ProgressDialog mProgressDialog;
	private EditText etPhone;
	private EditText etPassword;
	/**
	 * Kept from login() so OnHttpTaskSuccess can show the typed phone and store the password in
	 * the saved User.
	 */
	private String phone;
	private String password;
	private TextView tvNiceName;
	private TextView tvPhone;
	private ImageView ivPhoto;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// All fields are looked up here before the view is returned, so onResume and the click
		// handlers can assume they are set.
		rootView = inflater.inflate(R.layout.myself_fragment, null);
		setViewUp();
		return rootView;
	}
	/**
	 * Counts as logged in only when both account and salesID are non-empty; any other case,
	 * including a thrown exception or no stored user, shows the login form instead.
	 */
	private void setUser() {
		User u=UserInfoUtil.getUserInfo(getActivity());

		if (u != null) {
			/*判断是否已经登陆，如果登陆则显示用户信息*/
			try {
				String account = u.getAccount();
				String salesID = u.getSalesID();
				String photo=u.getPhoto();
				if (account != null && !"".equals(account) && salesID != null
						&& !"".equals(salesID)) {
					try {
						// The nickname view is only updated when a non-empty nickname exists;
						// otherwise it keeps its earlier text.
						if(u.getNiceName()!=null&&!"".equals(u.getNiceName())){
							tvNiceName.setText(u.getNiceName());
						}
					} catch (Exception e) {
						e.printStackTrace();
						tvNiceName.setText(account);
					}
					setSalePhoto(account,photo);
					tvPhone.setText(account);
					relative_login.setVisibility(View.GONE);
					relative_login_Success.setVisibility(View.VISIBLE);
				} else {
					relative_login.setVisibility(View.VISIBLE);
					relative_login_Success.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				relative_login.setVisibility(View.VISIBLE);
				relative_login_Success.setVisibility(View.GONE);
			}
		} else {
			relative_login.setVisibility(View.VISIBLE);
			relative_login_Success.setVisibility(View.GONE);
		}
		
	}
	/**
	 * Looks up the cached bitmap by account; when none is found or decoding runs out of memory,
	 * the app logo is shown instead. Nothing changes when the account is null or empty.
	 */
	private void setSalePhoto(String acc,String photo){
		if(acc!=null&&!"".equals(acc)){
			try {
				Bitmap bt=PhotoUtil.getSaleBitmap(acc);
				if(bt!=null){
					ivPhoto.setImageBitmap(bt);
				}else{
					ivPhoto.setImageResource(R.drawable.applogo);
				} 
			} catch (OutOfMemoryError e) {
				ivPhoto.setImageResource(R.drawable.applogo);
			}
			
		}
	}
	
	@Override
	public void onResume() {

		super.onResume();
		// Re-reading the stored user on every resume keeps the panel in step with any change made
		// while another screen was on top.
		setUser();

	}

	/**
	 * Hides the return and save buttons of the shared header and also binds the login input and
	 * user-name views used later.
	 */
	private void sethead() {
		btn_return = (Button) rootView.findViewById(R.id.btn_head_return);
		btn_save = (Button) rootView.findViewById(R.id.btn_head_save);
		txt_head_content = (TextView) rootView.findViewById(R.id.txt_head_content);
		btn_return.setVisibility(View.GONE);
		btn_save.setVisibility(View.GONE);
		txt_head_content.setText(getString(R.string.MySelf));
		tvPhone = (TextView) rootView.findViewById(R.id.tvPhone);// 登陆后操作，显示用户名
		tvNiceName = (TextView) rootView.findViewById(R.id.tvNiceName);// 显示用户昵称
		etPhone = (EditText) rootView.findViewById(R.id.edit_login_phone);
		etPassword = (EditText) rootView.findViewById(R.id.edit_login_password);

	}

	/**
	 * Must run after rootView is inflated; it binds every clickable row and button and routes all
	 * of them to this fragment's onClick.
	 */
	private void setViewUp() {
		sethead();
		myself_Information = (LinearLayout) rootView
				.findViewById(R.id.myself_Information);// 个人资料
		myself_Setting = (LinearLayout) rootView
				.findViewById(R.id.myself_Setting);// 设置

		myself_Feedback = (LinearLayout) rootView
				.findViewById(R.id.myself_Feedback);// 用户反馈
		myself_Feedback1 = (RelativeLayout) rootView
				.findViewById(R.id.myself_Feedback1);// 用户反馈

		btn_registration = (Button) rootView
				.findViewById(R.id.myself_btn_Registration);// 注册
		btn_login = (Button) rootView.findViewById(R.id.myself_btn_login);// 登录
		relative_login = (LinearLayout) rootView
				.findViewById(R.id.relative_login);// 用户登录布局显示与隐藏
		relative_login_Success = (RelativeLayout) rootView
				.findViewById(R.id.relative_login_Success);// 用户登录成功布局显示与隐藏

		myself_txt_forgotpassword = (TextView) rootView
				.findViewById(R.id.myself_txt_forgotpassword);// 忘记密码
		myself_Collection = (LinearLayout) rootView
				.findViewById(R.id.myself_Collection);// 我的收藏
		myself_Record = (LinearLayout) rootView.findViewById(R.id.myself_Record);// 浏览记录
		ivPhoto=(ImageView) rootView.findViewById(R.id.ivPhoto);
		mProgressDialog = new ProgressDialog(getActivity());
		myself_Information.setOnClickListener(this);
		myself_Setting.setOnClickListener(this);
		myself_Feedback.setOnClickListener(this);
		myself_Feedback1.setOnClickListener(this);

		btn_registration.setOnClickListener(this);
		btn_login.setOnClickListener(this);

		myself_txt_forgotpassword.setOnClickListener(this);
		myself_Collection.setOnClickListener(this);
		myself_Record.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Both feedback views lead to the same feedBack() call.
		switch (v.getId()) {
		case R.id.myself_btn_login:// 登陆
			login();
			break;
		case R.id.myself_btn_Registration:// 注册
			intent = new Intent(getActivity(),
					RegistrationActivity.class);
			// Request code 1 is the value onActivityResult checks, together with result code 200,
			// to refresh the logged-in panel.
			startActivityForResult(intent, 1);
			break;

		case R.id.myself_txt_forgotpassword:// 忘记密码
			intent = new Intent(getActivity(),
					ForgotPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.myself_Feedback1:
			feedBack();
			break;
		case R.id.myself_Information:// 个人资料
			intent = new Intent(getActivity(),
					PersonInformationActivity.class);
			startActivity(intent);
			break;
		case R.id.myself_Collection:// 我的收藏
			intent = new Intent(getActivity(),
					CollectionActivity.class);
			startActivity(intent);
			break;
		case R.id.myself_Record:// 浏览记录
			intent = new Intent(getActivity(), RecordActivity.class);
			startActivity(intent);
			break;

		case R.id.myself_Setting:// 设置
			intent = new Intent(getActivity(),
					SettingActivity.class);
			startActivity(intent);
			break;

		case R.id.myself_Feedback:// 用户反馈
			feedBack();
			break;

		}

	}

	/**
	 * Syncs with the Umeng feedback service and then opens its feedback screen.
	 */
	private void feedBack() {
		// 用户反馈
		FeedbackAgent agent = new FeedbackAgent(getActivity());
		agent.sync();
		agent.startFeedbackActivity();
	}

	/**
	 * Trims both inputs, rejects empty ones with a toast, checks the network, and only then sends
	 * the request; the reply is handled asynchronously in OnHttpTaskSuccess.
	 */
	private void login() {
		// 判断输入不为空是否合法，给出提示
		phone = etPhone.getText().toString().trim();
		password = etPassword.getText().toString().trim();

		if (("".equals(phone)) || ("".equals(password))) {
			ToastUtil.toastshow(getActivity(), "帐号和密码不能为空");
		} else {

			try {
				boolean netstate = NetworkUtil.checkNet(getActivity());
				if (netstate) {
					mProgressDialog.setMessage("正在给力登录中...");
					mProgressDialog.show();
					JSONObject json = new JSONObject();
					json.put("account", phone);
					json.put("password", password);
					// The "login" type tag is what OnHttpTaskSuccess compares against result.type
					// to pick this reply.
					new Action(getHttpTaskHandler(), "login").action(
							Constants.SALES_LOGIN, json);
				} else {
					ToastUtil.toastshow(getActivity(),
							"网络异常！");
				}
			} catch (Exception e) {

			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Reads the user that registration stored; the nickname falls back to the account when
			// it is empty.
			if (requestCode == 1 && resultCode == 200) {
				User u=UserInfoUtil.getUserInfo(getActivity());
				if (u != null) {
					tvPhone.setText(u.getAccount());
					String niceName = u.getNiceName();
					if (niceName == null || "".equals(niceName)) {
						tvNiceName.setText(u.getAccount());
					} else {
						tvNiceName.setText(niceName);
					}
					relative_login_Success.setVisibility(View.VISIBLE);
					relative_login.setVisibility(View.GONE);
				} else {
					ToastUtil.toastshow(getActivity(), "注册成功，但登录异常!");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.toastshow(getActivity(), "注册成功，但登录异常!");
		}
	}
	/**
	 * Runs only when both account and photo name are non-empty. It downloads IMAGE_URL plus the
	 * photo name, caches the bitmap under the account, then posts what=1 with both strings so the
	 * view is set on the handler's thread rather than the worker thread.
	 */
	private  void loadImage(final String S_Account,final String S_Photo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(S_Account!=null&&!S_Account.equals("")&&S_Photo!=null&&!S_Photo.equals("")){
					Bitmap bitmap=PhotoUtil.loadImageFromUrl(Constants.IMAGE_URL+S_Photo);
					PhotoUtil.saveBitmap(bitmap,S_Account);
					Message msg=new Message();
					Bundle bundle=new Bundle();
					bundle.putString("photo", S_Photo);
					bundle.putString("phone", S_Account);
					msg.what=1;
					msg.obj=bundle;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * builds the fragment; message 1 re-runs setSalePhoto with the freshly cached bitmap.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bundle bundle=(Bundle) msg.obj;
				String phone=bundle.getString("phone");
				String photo=bundle.getString("photo");
				setSalePhoto(phone,photo);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	@Override
	public void OnHttpTaskSuccess(HttpTaskResult result) {
		String response = result.response;
		if (response != null && !"".equals(response)) {
			if ("login".equals(result.type)) {
				try {
					JSONObject json = new JSONObject(response);
					if (json != null) {
						JSONObject c = json.getJSONObject("c");
						if (c != null) {
							JSONObject results = c.getJSONObject("result");
							int salesID = Integer.valueOf(results
									.getString("salesID"));
							if (salesID > 0) {
								String S_Account = null;// 销售顾问帐号
								String S_Name = null;// 销售顾问用户名
								String S_Photo = null;// 销售顾问头像
								String S_CompanyID = null;// 所属公司
								String S_LastUpdateTime = null;// 最后更新时间
								String S_Imei = null;
								String S_ID = null;// 销售顾问ID
								// The panel switch, dialog dismissal, keyboard close and input
								// clearing all happen before the user record is parsed, so they
								// take effect even if the record is missing.
								relative_login.setVisibility(View.GONE);
								relative_login_Success
										.setVisibility(View.VISIBLE);
								mProgressDialog.dismiss();

								// 键盘收回
								KeyBordUtil.closeKeyBord(getActivity(),
										rootView);
								etPhone.getText().clear();
								etPassword.getText().clear();

								// The user record sits at c.data[0].data[0]; getJSONArray and
								// getJSONObject throw JSONException when a level is absent, which
								// lands in the catch below.
								JSONArray data1 = c.getJSONArray("data");
								if (data1 != null && !data1.equals("")) {
									JSONObject jsonObject = data1
											.getJSONObject(0);
									if (jsonObject != null
											&& !jsonObject.equals("")) {
										JSONArray data2 = jsonObject
												.getJSONArray("data");
										if (data2 != null
												&& !data2.equals("")) {
											JSONObject userInfo = data2
													.getJSONObject(0);
											if (userInfo != null
													&& !userInfo.equals("")) {
												S_ID = userInfo
														.getString("S_ID");
												S_Account = userInfo
														.getString("S_Account");
												S_Name = userInfo
														.getString("S_Name");
												S_Photo = userInfo
														.getString("S_Photo");
												S_CompanyID = userInfo.getString("S_CompanyID");
												// The company ID is parsed as an int both for the
												// push alias and for looking up the company name.
												int CompanyID = Integer
														.valueOf(userInfo.getString("S_CompanyID"));
												// The company ID becomes the push alias as text, for
												// example 12 becomes "12", and null is passed for
												// the tags.
												JPushInterface.setAliasAndTags(getActivity(), 
														CompanyID+"", null);
												S_LastUpdateTime = userInfo
														.getString("S_LastUpdateTime");
												S_Imei = userInfo
														.getString("S_Imei");

												try {
													// Shows the phone number as typed in the form, not
													// the S_Account returned by the server.
													tvPhone.setText(phone); 
													tvNiceName.setText(S_Name);
													// Shows any cached avatar at once, then starts
													// loadImage to fetch the current one and reapply it
													// when the download finishes.
													setSalePhoto(S_Account,S_Photo);
													loadImage(S_Account,S_Photo);
												} catch (Exception e) {
													tvNiceName.setText(phone);
												}
												// This saved User is what setUser later reads;
												// account and salesID must be non-empty there for
												// the logged-in panel to appear.
												User u = new User();
												u.setImei(S_Imei);
												u.setPassword(password);
												u.setAccount(S_Account);
												u.setSalesID(S_ID);
												u.setNiceName(S_Name);
												u.setPhoto(S_Photo);
												u.setCompanyID(S_CompanyID);
												u.setCompanyName(CompanyUtil
														.getCompanyName(getActivity(), CompanyID));
												u.setLastupdatetime(S_LastUpdateTime);
												UserInfoUtil.setUserInfo(
														getActivity(), u);
											}
										}
									}
								}
							} else if (salesID == -2) {

								mProgressDialog.dismiss();
								ToastUtil.toastshow(getActivity(), "帐号不存在");
							} else if (salesID == -3) {

								mProgressDialog.dismiss();
								ToastUtil.toastshow(getActivity(), "密码错误");
							} else if (salesID == -1) {
								mProgressDialog.dismiss();
								ToastUtil.toastshow(getActivity(),
										"登录失败，未知错误");
							}
						} else {
							mProgressDialog.dismiss();
							ToastUtil.toastshow(getActivity(),
									"登录失败，未知错误");
						}
					}
				} catch (JSONException e) {

					mProgressDialog.dismiss();
					ToastUtil.toastshow(getActivity(), "登录失败，未知错误");
					e.printStackTrace();
				}
			}

		} else {

			// An empty or null response is treated the same as an unknown login failure.
			mProgressDialog.dismiss();
			ToastUtil.toastshow(getActivity(), "登录失败，未知错误");
		}

	}

}
