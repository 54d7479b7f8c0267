/*
 * Base for the Robolectric tests here. It starts one ApiServer on a port the system picks and
 * gives the app that address through the insurance.server system property before any test runs.
 * Subclasses can post requests straight to the server, register accounts, read the server's
 * database with rows, and build activities that they drive with typed text and clicks. Background
 * replies reach the UI only when the main looper runs, so waitUntil, waitForToast and login keep
 * running it until the expected state shows.
 */
package com.lorletix.insurance;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorletix.insurance.utils.User;
import com.lorletix.insurance.utils.UserInfoUtil;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lorletix.insurance.view.login.LoginActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app in Robolectric against the replacement server, started once on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Port 0 lets the system choose a free port, and port() reports the one taken.
	 */
	protected static final ApiServer SERVER = ApiServer.start(0);
	/**
	 * The seed is nanoTime reduced below 100000, so different runs start from different numbers.
	 * Each newAccount call takes the next value.
	 */
	private static final AtomicInteger ACCOUNTS = new AtomicInteger((int) (System.nanoTime() % 100000));

	static {
		// Static initialisers run in source order, so SERVER already exists here and its port is
		// known.
		System.setProperty("insurance.server", "http://localhost:" + SERVER.port());
	}

	/** Posts t=..&a=.. with p as the app does and returns the reply body. */
	protected static String post(String ta, String p) throws Exception {
		// This is the same endpoint path the app posts to.
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + SERVER.port() + "/app/").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			// The body is not URL-encoded. For example, ta "t=sales_SalesAPI&a=login" and p
			// {"account":"1"} are sent as t=sales_SalesAPI&a=login&p={"account":"1"}&key=0.
			out.write((ta + "&p=" + p + "&key=0").getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			// Reads the whole reply before decoding it as UTF-8. An HTTP error status makes
			// getInputStream throw instead of returning a body.
			in.transferTo(b);
			return b.toString("UTF-8");
		}
	}

	/** Registers a new account on the server and returns its mobile number. */
	protected static String newAccount(String password) throws Exception {
		// A counter value of 12345 gives 13800012345: eleven digits in all.
		String phone = "138" + String.format("%08d", ACCOUNTS.incrementAndGet());
		post("t=sales_SalesAPI&a=sendVerifyCode", "{\"mobile\":\"" + phone + "\"}");
		// The code is read from the server's table rather than from a phone and then passed to
		// register. Every account made here joins company 1.
		String code = rows("select VC_Code from s_code where VC_Mobile=?", phone).get(0).get("VC_Code");
		post("t=sales_SalesAPI&a=register", "{\"account\":\"" + phone + "\",\"password\":\"" + password + "\",\"companyID\":1,\"code\":\"" + code + "\"}");
		return phone;
	}

	protected static List<Map<String, String>> rows(String sql, Object... args) {
		// Each row maps column names to string values.
		return SERVER.query(sql, args);
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start, resume and visible, so its views are
		// laid out and can take clicks.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** Runs the main looper while background requests finish, until the condition holds. */
	protected static void waitUntil(BooleanSupplier condition) {
		// The wait fails with "timed out" once 15 seconds have passed.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idles first, so callbacks posted by finished background work run before the
			// condition is checked. A condition that is already true returns without sleeping.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// The pause gives background threads time to finish before the next idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void setCompany(String id) {
		// A fresh User with only the company id set is stored as the current user.
		User user = new User();
		user.setCompanyID(id);
		UserInfoUtil.setUserInfo(app(), user);
	}

	/** The texts of all TextViews under root (list rows laid out first). */
	protected static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		if (root instanceof ListView) {
			// A ListView's adapter rows are not its children until they are populated, so they are
			// laid out before the recursion reads them.
			shadowOf((ListView) root).populateItems();
		}
		if (root instanceof TextView) {
			out.add(((TextView) root).getText().toString());
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				// Children are visited depth first, so texts come out in layout order.
				out.addAll(texts(((ViewGroup) root).getChildAt(i)));
			}
		}
		return out;
	}

	protected static void offline() {
		// With no active network the app shows its no-network toast, as browseCategories checks.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Installs WeChat on the device, so that shares reach the WeChat stand-in. */
	protected static void installWeChat() {
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		shadowOf(app().getPackageManager()).installPackage(wx);
		// Reset so that a later check of lastReq cannot see a value left by an earlier test.
		WXAPIFactory.lastReq = null;
	}

	/** Presses OK in the app's latest confirm dialog (title_dialog_layout). */
	protected static void confirm() {
		// A dialog must already be showing. Only the most recently created one is pressed.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_title_dialog_ok).performClick();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void waitForToast(String text) {
		// Only the latest toast is compared, so an earlier toast with the same text satisfies this
		// at once.
		waitUntil(() -> text.equals(toast()));
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		// performClick returns true only when a click listener ran, so a view without one fails
		// here.
		assertTrue(v.performClick());
	}

	/** Logs a new account in through the app's login screen; returns its sales id. */
	protected static String login() throws Exception {
		// pw123 is the password that changePassword types as the current one.
		String phone = newAccount("pw123");
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.edit_login_phone, phone);
		type(login, R.id.edit_login_password, "pw123");
		click(login, R.id.myself_btn_login);
		waitUntil(login::isFinishing);
		// The id is read back from the user info that the login stored.
		return UserInfoUtil.getUserInfo(login).getSalesID();
	}

	/** Pulls a list down past its header, as a finger would. */
	protected static void pull(View list) {
		// All five events share one down time and event time. x stays at 50 while y goes 10, 60,
		// 70 and 900, a drag of 890 pixels downward, before the finger lifts at 900.
		long t = SystemClock.uptimeMillis();
		int[][] moves = { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 60 }, { MotionEvent.ACTION_MOVE, 70 },
				{ MotionEvent.ACTION_MOVE, 900 }, { MotionEvent.ACTION_UP, 900 } };
		for (int[] m : moves) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 50, m[1], 0));
		}
	}

	/** Gives the device a connected network again after offline(). */
	protected static void online() {
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}
}
