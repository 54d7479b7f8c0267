/*
 * Drives the start-up screens in Robolectric: Welcome registering the device and handing over, the
 * introduction pager, MainActivity's tabs, back key, company dialog, share popup and the Compare
 * tab's counters. Each test sets device or user state first (a fresh IMEI, a stored company, a
 * login or offline mode), starts an activity and then runs the main looper so posted work and
 * broadcasts take effect. The started activity is read through the shadow's next started intent,
 * and the server's tables are checked with rows(...).
 */
package com.lorletix.insurance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lorletix.insurance.base.MainActivity;
import com.lorletix.insurance.net.TaskManager;
import com.lorletix.insurance.utils.UserInfoUtil;
import com.lorletix.insurance.view.compare.ProductPKcacheActivity;
import com.lorletix.insurance.view.me.CollectionActivity;
import com.lorletix.insurance.view.me.RecordActivity;
import com.lorletix.insurance.view.welcome.IntroductionActivity;
import com.lorletix.insurance.view.welcome.Welcome;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up, the introduction, the main tabs, the company pick and the Compare tab. */
public class StartTest extends AppTestBase {

	/** Gives the device a fresh IMEI and returns it. */
	private static String imei() {
		// nanoTime makes each IMEI new, so the s_device lookups match only this test's
		// registration.
		String imei = "86" + System.nanoTime();
		// The app reads the IMEI from the shadowed TelephonyManager, so setting it here decides
		// what Welcome registers.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
		return imei;
	}

	private static String next(Activity a) {
		// Throws if the activity started nothing.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static void tab(MainActivity main, int id) {
		main.findViewById(id).performClick();
		// Idling the main looper lets the tab's click handling and screen swap finish before the
		// caller looks up views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static PopupWindow share(MainActivity main) {
		// The head save button opens the share popup; it must be showing before the caller uses
		// its buttons.
		click(main, R.id.btn_head_save);
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	@Test
	public void firstLaunchRegistersDeviceThenOpensIntroduction() {
		// The registration reply reaches Welcome's handler without an error
		List<Throwable> errors = new CopyOnWriteArrayList<>();
		AtomicInteger done = new AtomicInteger();
		TaskManager.getInstance();
		Executor pool = TaskManager.executor;
		// Each task still runs on the saved pool, but a throwable is recorded instead of lost on a
		// worker thread, and the counter rises even after a failure, so the wait below ends.
		TaskManager.executor = r -> pool.execute(() -> {
			try {
				r.run();
			} catch (Throwable t) {
				errors.add(t);
			}
			done.incrementAndGet();
		});
		String imei = imei();
		Welcome welcome;
		try {
			welcome = start(Welcome.class);
			waitUntil(() -> done.get() > 0);
		} finally {
			TaskManager.executor = pool;
		}
		assertEquals(List.of(), errors);
		// Exactly one device row for this IMEI means the registration reached the server once.
		assertEquals(1, rows("select * from s_device where D_Imei=?", imei).size());
		// Welcome hands over after one second, so the looper is advanced that far before reading
		// the started activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(IntroductionActivity.class.getName(), next(welcome));
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void introductionEndsInMainAndIsNotShownAgain() {
		IntroductionActivity intro = start(IntroductionActivity.class);
		ViewPager pager = intro.findViewById(R.id.guidePages);
		// Four guide pages; the go button stays hidden until the last page, index 3.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(View.GONE, intro.findViewById(R.id.iv_open_go).getVisibility());
		pager.setCurrentItem(3);
		assertEquals(View.VISIBLE, intro.findViewById(R.id.iv_open_go).getVisibility());
		click(intro, R.id.iv_open_go);
		assertEquals(MainActivity.class.getName(), next(intro));
		// A second launch goes straight to MainActivity, so finishing the introduction is
		// remembered.
		Welcome welcome = start(Welcome.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(MainActivity.class.getName(), next(welcome));
	}

	@Test
	public void tabsSwapTheirScreens() {
		// A stored company keeps the company dialog from opening over the tabs.
		setCompany("1");
		// Resetting the stub's flag lets the last assert show that starting MainActivity
		// initialises push.
		JPushInterface.inited = false;
		MainActivity main = start(MainActivity.class);
		// Each pair is a tab button and a view that only that tab's screen contains.
		int[][] tabs = { { R.id.CheckProducts_nav, R.id.et_checkproducts_fragment_search },
				{ R.id.IndustryData_nav, R.id.rg_industrydata_fragment_button }, { R.id.MySelf_nav, R.id.myself_btn_login },
				{ R.id.CompareProducts_nav, R.id.btn_pk_fragment_start } };
		assertNotNull(main.findViewById(R.id.btn_pk_fragment_start));
		for (int[] tab : tabs) {
			tab(main, tab[0]);
			assertNotNull(main.findViewById(tab[1]));
			// The frame holds exactly one child after each switch, so the old screen is replaced,
			// not stacked.
			assertEquals(1, ((ViewGroup) main.findViewById(R.id.main_frame_layout)).getChildCount());
		}
		assertTrue(JPushInterface.inited);
	}

	@Test
	public void backTwiceExits() {
		setCompany("1");
		MainActivity main = start(MainActivity.class);
		// The first back is consumed, shows the toast and broadcasts the popup-closing action
		// without finishing.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次返退出程序", toast());
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		assertEquals("com.close.main.popwindow.action", sent.get(sent.size() - 1).getAction());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void leavingCompareTabTwiceKeepsBackClosingSharePopup() {
		// Coming back to the Compare tab registers its popup-closing receiver again
		setCompany("1");
		MainActivity main = start(MainActivity.class);
		for (int i = 0; i < 2; i++) {
			tab(main, R.id.CheckProducts_nav);
			tab(main, R.id.CompareProducts_nav);
		}
		// The popup is opened only after leaving and returning twice, so it depends on the
		// receiver registered on the last return.
		PopupWindow popup = share(main);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The close broadcast is delivered only when the looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(popup.isShowing());
	}

	@Test
	public void firstRunPicksCompany() {
		String imei = imei();
		MainActivity main = start(MainActivity.class);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView companies = dialog.findViewById(R.id.lvCompanyList);
		// The dialog lists six companies; choosing one closes it, stores its id 2, sets the push
		// alias and shows the main image.
		assertEquals(6, companies.getCount());
		shadowOf(companies).populateItems();
		shadowOf(companies).clickFirstItemContainingText("中国平安");
		assertFalse(dialog.isShowing());
		assertEquals("2", UserInfoUtil.getUserInfo(main).getCompanyID());
		assertEquals("2", JPushInterface.alias);
		assertEquals(View.VISIBLE, main.findViewById(R.id.mainImageView).getVisibility());
		// The device's company is saved on the server asynchronously, so the test polls for the
		// row.
		waitUntil(() -> rows("select * from s_device where D_Imei=? and D_CompanyID=2", imei).size() == 1);
		// offline the choice is still kept on the device
		setCompany("");
		offline();
		start(MainActivity.class);
		ListView again = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lvCompanyList);
		shadowOf(again).populateItems();
		shadowOf(again).clickFirstItemContainingText("中国人寿");
		// Read through the first activity's context, the new choice 1 is still stored on the
		// device while offline.
		assertEquals("1", UserInfoUtil.getUserInfo(main).getCompanyID());
	}

	@Test
	public void shareTheApp() {
		setCompany("1");
		// Cleared so the next assert shows that no request was sent without WeChat installed.
		WXAPIFactory.lastReq = null;
		share(start(MainActivity.class)).getContentView().findViewById(R.id.btn_show_wx).performClick();
		assertEquals("未安装微信", toast());
		assertNull(WXAPIFactory.lastReq);
		installWeChat();
		share(start(MainActivity.class)).getContentView().findViewById(R.id.btn_show_wx).performClick();
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals("http://app-share.example/download", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("保险PK", req.message.title);
		// The app shares to a chat session, not the timeline, with a thumbnail attached.
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertNotNull(req.message.thumbData);
	}

	@Test
	public void favouriteAndNoteCountsOpenTheirLists() throws Exception {
		// login returns the sales id that the seeded favourite and two notes belong to.
		String sid = login();
		post("t=sales_SalesAPI&a=addFavorite", "{\"salesID\":" + sid + ",\"productIDsStr\":\"sy-1_sy-2\",\"type\":\"PK\"}");
		for (int i = 0; i < 2; i++) {
			post("t=sales_SalesAPI&a=addRecord", "{\"salesID\":" + sid
					+ ",\"contentType\":\"C\",\"productIDsStr\":\"sy-1_sy-2\",\"type\":\"PK\",\"content\":\"备注" + i + "\"}");
		}
		MainActivity main = start(MainActivity.class);
		TextView favourites = main.findViewById(R.id.tv_pk_fragment_mycollect_number);
		TextView notes = main.findViewById(R.id.tv_pk_fragment_myrecord_number);
		// Both counts arrive asynchronously; once the notes show 2 the favourite count is checked.
		waitUntil(() -> "2".equals(notes.getText().toString()));
		assertEquals("1", favourites.getText().toString());
		click(main, R.id.ll_pk_fragment_mycollect);
		assertEquals(CollectionActivity.class.getName(), next(main));
		click(main, R.id.ll_pk_fragment_myrecord);
		assertEquals(RecordActivity.class.getName(), next(main));
		offline();
		start(MainActivity.class);
		// Offline, starting MainActivity is expected to show the no-network toast.
		waitForToast("无网络");
	}

	@Test
	public void startButtonOpensHubAndCountersNeedLogin() {
		setCompany("1");
		MainActivity main = start(MainActivity.class);
		// Without a login the favourites row is hidden, while the start button still opens
		// ProductPKcacheActivity.
		assertEquals(View.GONE, main.findViewById(R.id.ll_pk_fragment_mycollect).getVisibility());
		click(main, R.id.btn_pk_fragment_start);
		assertEquals(ProductPKcacheActivity.class.getName(), next(main));
	}
}
