/*
 * Covers the Me tab's screens against the test backend: add posts favourites and notes straight to
 * the sales API, row finds a bound list row, and popup taps a button of the latest popup window.
 * Each list test logs in, seeds data and waits for rows. It then checks where click and long click
 * lead through the started intents, and edits or deletes through popup plus confirm. The result is
 * checked through the toast, the list and database rows read with rows(). Voice-note playback
 * tracks every MediaPlayer shadow as it is created. Feedback, personal information, settings and
 * note pictures are checked through view state, dialogs, counters and saved data.
 */
package com.lorletix.insurance;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorletix.insurance.base.MainActivity;
import com.lorletix.insurance.constant.Constants;
import com.lorletix.insurance.utils.PhotoUtil;
import com.lorletix.insurance.utils.UserInfoUtil;
import com.lorletix.insurance.view.compare.ProductsContrastActivity;
import com.lorletix.insurance.view.compare.ProductsContrastDetailActivity;
import com.lorletix.insurance.view.login.LoginActivity;
import com.lorletix.insurance.view.me.CollectionActivity;
import com.lorletix.insurance.view.me.PersonInformationActivity;
import com.lorletix.insurance.view.me.RecordActivity;
import com.lorletix.insurance.view.me.RecordPictureShowActivity;
import com.lorletix.insurance.view.me.SettingActivity;
import com.lorletix.insurance.view.me.UpdatePasswordActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.fb.FeedbackAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab's screens: feedback, favourites, notes, personal information, settings and note pictures. */
public class MeTest extends AppTestBase {

	private static void add(String what, String sid, String p) throws Exception {
		// sid is spliced in unquoted and p verbatim: with sid 5 and p being "type":"p", the body
		// is {"salesID":5,"type":"p"} posted under a=addFavorite.
		post("t=sales_SalesAPI&a=" + what, "{\"salesID\":" + sid + "," + p + "}");
	}

	/** The bound list row whose view nameId shows text; null while there is none. */
	private static View row(android.app.Activity a, int listId, int nameId, String text) {
		ListView list = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
		// Lays out the adapter's rows so getChildCount and getChildAt see them.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = list.getChildAt(i).findViewById(nameId);
			// The first matching child wins. Rows lacking the nameId view are skipped, and null
			// means no bound row shows the text yet.
			if (name != null && text.equals(name.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Clicks a button of the popup shown last. */
	private static void popup(int id) {
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		// Asserting isShowing makes a click on a popup that has already closed fail here, instead
		// of reaching a stale button.
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(id).performClick();
	}

	/** Pulls the list offline, where no request goes out, then online: both refreshes end. */
	private static void pullOfflineThenOnline(PullToRefreshListView list) {
		offline();
		pull(list);
		// The offline pull must also stop refreshing before the second pull is made.
		waitUntil(() -> !list.isRefreshing());
		// The network is restored before the second pull and stays on for the caller's next steps.
		online();
		pull(list);
		waitUntil(() -> !list.isRefreshing());
	}

	private static SendMessageToWX.Req shared() {
		// Null when nothing has been shared since lastReq was last set.
		return (SendMessageToWX.Req) WXAPIFactory.lastReq;
	}

	private static String url(SendMessageToWX.Req req) {
		return ((WXWebpageObject) req.message.mediaObject).webpageUrl;
	}

	@Test
	public void sendFeedback() {
		// The FeedbackAgent counters are static and carry counts from earlier tests, so only the
		// increase of three is checked.
		int synced = FeedbackAgent.syncCount, started = FeedbackAgent.startedCount;
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.MySelf_nav).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Three entry points in all (two on the tab, one on LoginActivity), each expected to add
		// one sync and one start.
		click(main, R.id.myself_Feedback);
		click(main, R.id.myself_Feedback1);
		click(start(LoginActivity.class), R.id.myself_Feedback1);
		assertEquals(synced + 3, FeedbackAgent.syncCount);
		assertEquals(started + 3, FeedbackAgent.startedCount);
	}

	@Test
	public void myFavourites() throws Exception {
		String sid = login();
		// A PK favourite pairing sy-1 with sy-7, and below a single-product favourite of sy-3 with
		// type p.
		add("addFavorite", sid, "\"productIDsStr\":\"sy-1_sy-7\",\"type\":\"PK\"");
		add("addFavorite", sid, "\"productIDsStr\":\"sy-3\",\"type\":\"p\"");
		CollectionActivity list = start(CollectionActivity.class);
		int name = R.id.tv_mycollect_list_item_product1_name;
		waitUntil(() -> row(list, R.id.listview_myself_collection, name, "中国人寿产品3") != null);
		// The PK row opens the comparison screen, whose product2 is P_ID 7, taken from sy-7.
		row(list, R.id.listview_myself_collection, name, "中国人寿产品1").performClick();
		Intent pk = shadowOf(list).getNextStartedActivity();
		assertEquals(ProductsContrastActivity.class.getName(), pk.getComponent().getClassName());
		assertEquals("7", ((Map<?, ?>) pk.getSerializableExtra("product2")).get("P_ID"));
		row(list, R.id.listview_myself_collection, name, "中国人寿产品3").performClick();
		Intent one = shadowOf(list).getNextStartedActivity();
		assertEquals(ProductsContrastDetailActivity.class.getName(), one.getComponent().getClassName());
		assertEquals("3", ((Map<?, ?>) one.getSerializableExtra("product")).get("P_ID"));
		// performLongClick returns true only when a long-click listener handled it.
		assertTrue(row(list, R.id.listview_myself_collection, name, "中国人寿产品3").performLongClick());
		popup(R.id.btn_show_delete);
		// The delete is confirmed, but the reply is awaited only after another row has been
		// long-pressed.
		confirm();
		// Another row long-pressed before the reply: the row deleted is the one removed
		assertTrue(row(list, R.id.listview_myself_collection, name, "中国人寿产品1").performLongClick());
		waitForToast("删除成功");
		assertNull(row(list, R.id.listview_myself_collection, name, "中国人寿产品3"));
		assertNotNull(row(list, R.id.listview_myself_collection, name, "中国人寿产品1"));
		// The favourite is marked deleted in the database with F_IsDelete Y, not removed.
		assertEquals("Y", rows("select F_IsDelete from tb_favorite where F_SalesID=? and F_Type='p'", sid).get(0).get("F_IsDelete"));
		pullOfflineThenOnline(list.findViewById(R.id.listview_myself_collection));
		// With the network off, a freshly started list reports no network by toast.
		offline();
		start(CollectionActivity.class);
		waitForToast("无网络");
	}

	@Test
	public void shareTheLongPressedFavourite() throws Exception {
		// The share names the pressed row, not the one bound last
		String sid = login();
		add("addFavorite", sid, "\"productIDsStr\":\"sy-1_sy-7\",\"type\":\"PK\"");
		add("addFavorite", sid, "\"productIDsStr\":\"sy-2_sy-8\",\"type\":\"PK\"");
		installWeChat();
		CollectionActivity list = start(CollectionActivity.class);
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.listview_myself_collection)).getRefreshableView();
		int name = R.id.tv_mycollect_list_item_product1_name;
		waitUntil(() -> row(list, R.id.listview_myself_collection, name, "中国人寿产品1") != null
				&& row(list, R.id.listview_myself_collection, name, "中国人寿产品2") != null);
		View first = null;
		// Takes the first laid-out child that has a product-name view. It may show either
		// favourite, so the expected description and ids below come from what it actually shows.
		for (int i = 0; first == null; i++) {
			first = lv.getChildAt(i).findViewById(name) == null ? null : lv.getChildAt(i);
		}
		String one = ((TextView) first.findViewById(name)).getText().toString();
		String two = ((TextView) first.findViewById(R.id.tv_mycollect_list_item_product2_name)).getText().toString();
		first.performLongClick();
		popup(R.id.btn_show_wx);
		assertEquals(one + "PK" + two, shared().message.description);
		// Product ids lose their hyphen in the URL: the pair sy-1_sy-7 becomes the path segment
		// sy1-sy7.
		String ids = one.equals("中国人寿产品1") ? "sy1-sy7" : "sy2-sy8";
		assertEquals("http://mobile.example/product/pk/" + ids + "/", url(shared()));
	}

	@Test
	public void myNotes() throws Exception {
		String sid = login();
		// contentType C marks text notes: one on a PK pair, one on the single product sy-3.
		add("addRecord", sid, "\"contentType\":\"C\",\"productIDsStr\":\"sy-1_sy-7\",\"type\":\"PK\",\"content\":\"对比备注\"");
		add("addRecord", sid, "\"contentType\":\"C\",\"productIDsStr\":\"sy-3\",\"type\":\"P\",\"content\":\"单品备注\"");
		installWeChat();
		RecordActivity list = start(RecordActivity.class);
		int title = R.id.tv_mycollect_list_item_title, lv = R.id.listview_myself_record;
		waitUntil(() -> row(list, lv, title, "对比备注") != null && row(list, lv, title, "单品备注") != null);
		row(list, lv, title, "对比备注").performClick();
		// The PK note opens the comparison with product1 P_ID 1.
		assertEquals("1", ((Map<?, ?>) shadowOf(list).getNextStartedActivity().getSerializableExtra("product1")).get("P_ID"));
		row(list, lv, title, "单品备注").performClick();
		Intent one = shadowOf(list).getNextStartedActivity();
		assertEquals(ProductsContrastDetailActivity.class.getName(), one.getComponent().getClassName());
		assertEquals("3", ((Map<?, ?>) one.getSerializableExtra("product")).get("P_ID"));
		row(list, lv, title, "对比备注").performLongClick();
		popup(R.id.btn_show_wx);
		// The PK note's share URL uses the product1/product2 pair and describes them as first name
		// PK second name.
		assertEquals("http://share.example/product/pk/sy1-sy7/", url(shared()));
		assertEquals("中国人寿产品1PK中国平安产品1", shared().message.description);
		row(list, lv, title, "对比备注").performLongClick();
		popup(R.id.btn_show_edit);
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_title_dialog_message)).setText("改过的备注");
		// Confirming the edit dialog sends the new text typed into its field.
		confirm();
		waitForToast("修改成功");
		assertNotNull(row(list, lv, title, "改过的备注"));
		// Exactly one content row for this seller holds the edited text.
		assertEquals(1, rows("select * from tb_record_content where RC_SalesID=? and RC_Content='改过的备注'", sid).size());
		row(list, lv, title, "单品备注").performLongClick();
		popup(R.id.btn_show_delete);
		confirm();
		// As with favourites, another row is long-pressed after the delete is confirmed and before
		// the reply arrives.
		row(list, lv, title, "改过的备注").performLongClick();
		waitForToast("删除成功");
		assertNull(row(list, lv, title, "单品备注"));
		assertNotNull(row(list, lv, title, "改过的备注"));
		// The single-product note is marked deleted with R_IsDelete Y, not removed.
		assertEquals("Y", rows("select R_IsDelete from s_record where R_SalesID=? and R_Type='P'", sid).get(0).get("R_IsDelete"));
		pullOfflineThenOnline(list.findViewById(lv));
		offline();
		start(RecordActivity.class);
		waitForToast("无网络");
	}

	@Test
	public void playsAVoiceNote() throws Exception {
		// A stopped recording's player is released, and so is one still playing when the page goes
		String sid = login();
		String name = "20240101_040404.wma";
		// contentType M marks a voice note: content is the file name and recordTime is 5.
		add("addRecord", sid, "\"contentType\":\"M\",\"productIDsStr\":\"sy-3\",\"type\":\"P\",\"content\":\"" + name + "\",\"recordTime\":\"5\"");
		File sound = new File(Constants.SD_PHAT, name);
		sound.getParentFile().mkdirs();
		// Three bytes are enough: addMediaInfo below gives this data source a 5000 ms duration and
		// zero preparation delay for the shadow player.
		Files.write(sound.toPath(), new byte[] { 1, 2, 3 });
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Each created player's shadow is appended in creation order, so index 0 is the first
		// playback and index 1 the second.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// An ActivityController is used so the test can later drive pause, stop and destroy
		// itself.
		ActivityController<RecordActivity> controller = Robolectric.buildActivity(RecordActivity.class).setup();
		int title = R.id.tv_mycollect_list_item_title, lv = R.id.listview_myself_record;
		waitUntil(() -> row(controller.get(), lv, title, name) != null);
		View play = row(controller.get(), lv, title, name).findViewById(R.id.iv_mycollect_list_item_title);
		play.performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// The second tap on the same button stops playback, and the player reaches END.
		play.performClick();
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		// A third tap starts a new player at index 1. Destroying the activity while it plays must
		// also end it.
		play.performClick();
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
	}

	@Test
	public void personalInformation() throws Exception {
		String sid = login();
		PersonInformationActivity info = start(PersonInformationActivity.class);
		assertEquals(UserInfoUtil.getUserInfo(app()).getAccount(), text(info, R.id.tvAcount));
		assertEquals("中国人寿", text(info, R.id.tvCompany));
		click(info, R.id.llNiceName);
		// The nickname dialog is taken as the latest AlertDialog, and its positive button submits.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.etNiceName)).setText("小王");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("修改成功");
		assertEquals("小王", text(info, R.id.tvNiceName));
		assertEquals("小王", UserInfoUtil.getUserInfo(app()).getNiceName());
		// The new nickname must reach three places: the shown view, UserInfoUtil and the s_sales
		// row.
		assertEquals("小王", rows("select S_Name from s_sales where S_ID=?", sid).get(0).get("S_Name"));
		click(info, R.id.llPhoto);
		// The photo row asks for a result with ACTION_GET_CONTENT; the test answers it with a file
		// URI.
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File picture = new File(app().getCacheDir(), "avatar.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A 20x20 PNG in the cache dir stands as the picked picture.
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(info).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		waitForToast("上传成功");
		// After upload the stored S_Photo path begins with /photo/.
		assertTrue(rows("select S_Photo from s_sales where S_ID=?", sid).get(0).get("S_Photo").startsWith("/photo/"));
		click(info, R.id.llPassword);
		Intent next = shadowOf(info).getNextStartedActivity();
		assertEquals(UpdatePasswordActivity.class.getName(), next.getComponent().getClassName());
		// The password screen receives the logged-in sales id.
		assertEquals(sid, next.getStringExtra("SalesID"));
	}

	@Test
	public void settingsAndLogOut() throws Exception {
		login();
		// Gives the first account a saved picture, which the second account's login further down
		// must not show.
		PhotoUtil.saveBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), UserInfoUtil.getUserInfo(app()).getAccount());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		main.findViewById(R.id.MySelf_nav).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.relative_login_Success).getVisibility());
		click(main, R.id.myself_Setting);
		// The settings screen is started from the intent MainActivity queued, so it gets the
		// extras the app set.
		SettingActivity settings = start(SettingActivity.class, shadowOf(main).getNextStartedActivity());
		click(settings, R.id.tvAbout);
		assertEquals("1.0", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txt_Versionnumber)).getText().toString());
		click(settings, R.id.tvCheckUpdate);
		waitForToast("已是最新版本");
		// The counter is read just before the tap, since it is static.
		int started = FeedbackAgent.startedCount;
		click(settings, R.id.tvFactBook);
		assertEquals(started + 1, FeedbackAgent.startedCount);
		click(settings, R.id.btnExit);
		assertTrue(settings.isFinishing());
		// Logging out empties the sales id but keeps company 1.
		assertEquals("", UserInfoUtil.getUserInfo(app()).getSalesID());
		assertEquals("1", UserInfoUtil.getUserInfo(app()).getCompanyID());
		// The tab's login views are checked after a pause and resume of the same MainActivity.
		controller.pause().resume();
		assertEquals(View.VISIBLE, main.findViewById(R.id.relative_login).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.relative_login_Success).getVisibility());
		// Another account, with no picture, logs in on the tab: it shows applogo, not the last account's picture
		String other = newAccount("pw123");
		type(main, R.id.edit_login_phone, other);
		type(main, R.id.edit_login_password, "pw123");
		click(main, R.id.myself_btn_login);
		waitUntil(() -> main.findViewById(R.id.relative_login_Success).getVisibility() == View.VISIBLE);
		// getCreatedFromResId shows which drawable resource the avatar came from.
		assertEquals(R.drawable.applogo, shadowOf(((ImageView) main.findViewById(R.id.ivPhoto)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void viewNotePicture() throws Exception {
		// The picture sits in Constants.SD_PHAT, and only its file name goes in the image extra.
		File picture = new File(Constants.SD_PHAT, "20240101_101010.jpeg");
		picture.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// Width 12 and height 9 differ, so the width check below tells them apart after
			// decoding.
			Bitmap.createBitmap(12, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		RecordPictureShowActivity show = start(RecordPictureShowActivity.class,
				new Intent(app(), RecordPictureShowActivity.class).putExtra("image", picture.getName()));
		ImageView image = show.findViewById(R.id.iv_record_picture_show_image);
		assertEquals(12, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		// Tapping the image finishes the screen.
		click(show, R.id.iv_record_picture_show_image);
		assertTrue(show.isFinishing());
	}
}
