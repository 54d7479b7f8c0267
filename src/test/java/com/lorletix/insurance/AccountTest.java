/*
 * Drives the account screens end to end in Robolectric against the server set up in AppTestBase.
 * It covers the inline login on the main screen's me tab, the standalone login screen,
 * registration with its agreement box and verification code, the agreement page, the
 * forgotten-password code and the password change. Each test makes its own accounts with
 * newAccount or login and reads the server's tables through rows to check what the screens caused.
 * Screens are chained by hand: the intent one activity started is taken from its shadow and used
 * to start the next, and results are handed back with receiveResult.
 */
package com.lorletix.insurance;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lorletix.insurance.base.MainActivity;
import com.lorletix.insurance.utils.UserInfoUtil;
import com.lorletix.insurance.view.login.ForgotPasswordActivity;
import com.lorletix.insurance.view.login.LoginActivity;
import com.lorletix.insurance.view.login.RegistrationActivity;
import com.lorletix.insurance.view.me.RegisterContentActivity;
import com.lorletix.insurance.view.me.UpdatePasswordActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in, registering, the agreement and passwords. */
public class AccountTest extends AppTestBase {

	/** A mobile number no account uses yet. */
	private static String freshPhone() {
		// The 139 prefix keeps these numbers apart from newAccount's, which start with 138. The
		// last eight digits of nanoTime, zero padded, fill the rest: a nanoTime ending in 12345678
		// gives 13912345678.
		return "139" + String.format("%08d", System.nanoTime() % 100000000);
	}

	@Test
	public void logInInlineInMeTab() throws Exception {
		String phone = newAccount("secret");
		// The stored company is set to 3 so that the final alias check can pass only if logging in
		// replaced it with the account's own company.
		setCompany("3");
		// Cleared so that the alias asserted at the end can only come from this login.
		JPushInterface.alias = null;
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.MySelf_nav).performClick();
		// Lets the tab switch run before the login button inside it is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		click(main, R.id.myself_btn_login);
		// Empty fields are rejected first. Each later step waits for a different text because
		// waitForToast only looks at the latest toast.
		waitForToast("帐号和密码不能为空");
		type(main, R.id.edit_login_phone, freshPhone());
		type(main, R.id.edit_login_password, "secret");
		click(main, R.id.myself_btn_login);
		waitForToast("帐号不存在");
		type(main, R.id.edit_login_phone, phone);
		type(main, R.id.edit_login_password, "wrong");
		click(main, R.id.myself_btn_login);
		waitForToast("密码错误");
		type(main, R.id.edit_login_password, "secret");
		click(main, R.id.myself_btn_login);
		waitUntil(() -> main.findViewById(R.id.relative_login_Success).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, main.findViewById(R.id.relative_login).getVisibility());
		assertEquals(phone, ((TextView) main.findViewById(R.id.tvPhone)).getText().toString());
		// The server's id for the account must be the one the app stored for the logged-in user.
		String sid = rows("select S_ID from s_sales where S_Account=?", phone).get(0).get("S_ID");
		assertEquals(sid, UserInfoUtil.getUserInfo(main).getSalesID());
		// the account's company (1 at registration) becomes the push alias
		assertEquals("1", JPushInterface.alias);
	}

	@Test
	public void logInWhenNeededReturns8888() throws Exception {
		String phone = newAccount("pw9");
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.edit_login_phone, phone);
		type(login, R.id.edit_login_password, "pw9");
		click(login, R.id.myself_btn_login);
		waitUntil(login::isFinishing);
		// 8888 is the result this login screen returns to its caller. CategoriesTest hands the
		// same code back after login().
		assertEquals(8888, shadowOf(login).getResultCode());
		assertEquals(phone, UserInfoUtil.getUserInfo(login).getAccount());
		// the password is not kept on the device
		assertFalse(login.getSharedPreferences("userInfo", Context.MODE_PRIVATE).contains("password"));
	}

	@Test
	public void registerFromLogin() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.myself_btn_Registration);
		// The registration screen is started with the exact intent the login screen asked for, so
		// that receiveResult below matches that pending request.
		Intent asked = shadowOf(login).getNextStartedActivityForResult().intent;
		RegistrationActivity reg = start(RegistrationActivity.class, asked);
		click(reg, R.id.myself_registration);
		waitForToast("手机和密码不能空");
		// A seven-digit number fails the number check.
		type(reg, R.id.edit_regis_phonenumber, "1380013");
		type(reg, R.id.edit_regis_password, "pw1");
		click(reg, R.id.myself_registration);
		waitForToast("手机号码不正确");
		// The agreement box starts checked, so this click clears it and the second click sets it
		// again.
		type(reg, R.id.edit_regis_phonenumber, newAccount("other"));
		reg.findViewById(R.id.cbAgree).performClick();
		click(reg, R.id.myself_registration);
		waitForToast("您未同意协议");
		reg.findViewById(R.id.cbAgree).performClick();
		click(reg, R.id.myself_registration);
		// The number already has an account, and that is reported even though no code was entered.
		waitForToast("注册失败,该帐号已注册！");
		String phone = freshPhone();
		type(reg, R.id.edit_regis_phonenumber, phone);
		click(reg, R.id.myself_getCode);
		waitForToast("已成功发送验证码到您手机上");
		// Without the code sent to the phone there is no account
		click(reg, R.id.myself_registration);
		// The code field is still empty at this point.
		waitForToast("注册失败,验证码不正确");
		assertTrue(rows("select S_ID from s_sales where S_Account=?", phone).isEmpty());
		// The code the server stored for this number is typed in, read straight from its table.
		type(reg, R.id.myself_reg_code, rows("select VC_Code from s_code where VC_Mobile=?", phone).get(0).get("VC_Code"));
		click(reg, R.id.myself_registration);
		waitUntil(reg::isFinishing);
		// Registration ends with result 200 and hasRegister "2", and it has already stored the new
		// user as logged in.
		assertEquals(200, shadowOf(reg).getResultCode());
		assertEquals("2", shadowOf(reg).getResultIntent().getStringExtra("hasRegister"));
		String sid = rows("select S_ID from s_sales where S_Account=?", phone).get(0).get("S_ID");
		assertEquals(sid, UserInfoUtil.getUserInfo(reg).getSalesID());
		// Handing that result to the login screen makes it finish with 8888, as a direct login
		// would.
		shadowOf(login).receiveResult(asked, 200, shadowOf(reg).getResultIntent());
		assertEquals(8888, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
	}

	@Test
	public void askingForCodeToastsSent() {
		// The code request's reply toasts that the code was sent
		RegistrationActivity reg = start(RegistrationActivity.class);
		String phone = freshPhone();
		type(reg, R.id.edit_regis_phonenumber, phone);
		click(reg, R.id.myself_getCode);
		waitForToast("已成功发送验证码到您手机上");
		// Exactly one code row exists for the fresh number.
		assertEquals(1, rows("select * from s_code where VC_Mobile=?", phone).size());
	}

	@Test
	public void readTheAgreement() {
		RegistrationActivity reg = start(RegistrationActivity.class);
		click(reg, R.id.tv);
		// The agreement screen is started from the intent that the tap on the tv view produced.
		RegisterContentActivity agreement = start(RegisterContentActivity.class, shadowOf(reg).getNextStartedActivity());
		View title = agreement.findViewById(R.id.txt_title);
		assertEquals("用户注册协议", ((TextView) title.findViewById(R.id.txt_head_content)).getText().toString());
		// The whole agreement string must sit in one visible TextView somewhere in the window.
		assertTrue(shows(agreement.getWindow().getDecorView(), agreement.getString(R.string.registercontent)));
		click(agreement, R.id.btn_head_return);
		assertTrue(agreement.isFinishing());
	}

	/**
	 * Searches depth first for a TextView whose text equals text exactly. A match returns only its
	 * own visibility, without checking its parents. A hidden match yields false there, so the
	 * search goes on to later siblings.
	 */
	private static boolean shows(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v.getVisibility() == View.VISIBLE;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void forgotPassword() throws Exception {
		ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class);
		click(forgot, R.id.btn_myself_forgot_password_send);
		waitForToast("手机号码不能为空");
		// Ten digits starting with 2 fail the number check.
		type(forgot, R.id.et_myself_forgot_password, "2380013800");
		click(forgot, R.id.btn_myself_forgot_password_send);
		waitForToast("手机号码不正确");
		String phone = newAccount("lost");
		type(forgot, R.id.et_myself_forgot_password, phone);
		click(forgot, R.id.btn_myself_forgot_password_send);
		waitForToast("发送成功");
		// newAccount already asked for a code for this number, yet after this second request only
		// one row is counted.
		assertEquals(1, rows("select * from s_code where VC_Mobile=?", phone).size());
	}

	@Test
	public void changePassword() throws Exception {
		String sid = login();
		// login() stored the new account as the current user, so its number is read back from
		// there.
		String phone = UserInfoUtil.getUserInfo(app()).getAccount();
		UpdatePasswordActivity update = start(UpdatePasswordActivity.class,
				new Intent(app(), UpdatePasswordActivity.class).putExtra("SalesID", sid));
		type(update, R.id.etPassword, "bad");
		type(update, R.id.etNewPassword, "pw456");
		click(update, R.id.btn_head_save);
		// With a wrong current password the change is refused and the screen stays open.
		waitForToast("修改失败");
		type(update, R.id.etPassword, "pw123");
		click(update, R.id.btn_head_save);
		waitForToast("修改成功");
		assertTrue(update.isFinishing());
		// A direct server login with the new password must return this account's salesID, which
		// shows that the server changed the password.
		String reply = post("t=sales_SalesAPI&a=login", "{\"account\":\"" + phone + "\",\"password\":\"pw456\"}");
		assertTrue(reply, reply.contains("\"salesID\":" + sid));
	}
}
