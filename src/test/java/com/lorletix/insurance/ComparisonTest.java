/*
 * Robolectric tests cover the comparison screen (ProductsContrastActivity) and the share screen
 * (ProductSaveWXActivity): the comparison table, swapping and removing products, favourites, text,
 * voice and photo notes, editing and deleting notes, and sharing through the WeChat SDK. Two
 * @Before methods run before each test. One mounts external storage and clears
 * WXAPIFactory.lastReq. The other wraps TaskManager.executor so that every task counts itself in
 * and out of running. settle waits until that count is zero and the main looper is idle, which
 * means every request has been answered and its reply handled on the main thread. @After puts the
 * wrapped executor back. Results are checked on screen, in started intents, in tb_record and
 * tb_favorite rows, and in media fetched back from the test server.
 */
package com.lorletix.insurance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorletix.insurance.cache.ListCache;
import com.lorletix.insurance.constant.Constants;
import com.lorletix.insurance.net.TaskManager;
import com.lorletix.insurance.utils.http.HttpFileUpTool;
import com.lorletix.insurance.view.compare.ProductSaveWXActivity;
import com.lorletix.insurance.view.compare.ProductSelectActivity;
import com.lorletix.insurance.view.compare.ProductsContrastActivity;
import com.lorletix.insurance.view.login.LoginActivity;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The comparison screen, its notes, favourite and shares, and its share screen. */
public class ComparisonTest extends AppTestBase {
	/**
	 * Product IDs map onto these names six at a time. IDs 1–6 use index 0, IDs 7–12 use index 1,
	 * and so on up to ID 30.
	 */
	private static final String[] COMPANIES = { "中国人寿", "中国平安", "友邦保险", "太平洋保险", "信诚人寿" };

	@Before
	public void mountStorage() {
		// One external storage for the whole run, as on a device, so Constants.SD_PHAT stays valid.
		ShadowEnvironment.setExternalStorageDirectory(new File(Constants.SD_PHAT).getParentFile().getParentFile().toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Clearing lastReq means the share assertions read only a request sent during this test.
		WXAPIFactory.lastReq = null;
	}

	/** Requests handed to the app's pool whose run, reply message included, has not ended. */
	private static final AtomicInteger running = new AtomicInteger();
	/**
	 * Holds the executor as it was before wrapping, so the wrapper can delegate to it and
	 * restorePool can put it back.
	 */
	private static Executor pool;

	@Before
	public void countRequests() {
		// The singleton is obtained before its static executor is read. The wrapper then delegates
		// to the pool that instance uses.
		TaskManager.getInstance();
		pool = TaskManager.executor;
		// The count rises when a task is submitted, not when it starts. A task that is queued but
		// not yet running still keeps settle waiting. The decrement sits in finally, so a task
		// that throws still counts itself out.
		TaskManager.executor = r -> {
			running.incrementAndGet();
			pool.execute(() -> {
				try {
					r.run();
				} finally {
					running.decrementAndGet();
				}
			});
		};
	}

	@After
	public void restorePool() {
		// executor is static and persists between tests. Without this restore, the next @Before
		// would wrap a wrapper and delegate through it.
		TaskManager.executor = pool;
	}

	/**
	 * For ID 8: (8-1)/6 = 1 picks the second name, (7 % 6) + 1 = 2 gives product number 2, and the
	 * company is "2". For ID 13: 12/6 = 2 and 12 % 6 + 1 = 1, giving the third name's product 1.
	 */
	private static HashMap<String, String> product(int id) {
		HashMap<String, String> m = new HashMap<>();
		m.put("P_ID", "" + id);
		m.put("P_Name", COMPANIES[(id - 1) / 6] + "产品" + ((id - 1) % 6 + 1));
		m.put("P_CompanyID", "" + ((id - 1) / 6 + 1));
		m.put("p_From", "sy");
		return m;
	}

	/**
	 * HashMap is Serializable, so the maps travel as extras under the same keys the hub uses.
	 */
	private static Intent pair(int a, int b) {
		return new Intent(RuntimeEnvironment.getApplication(), ProductsContrastActivity.class)
				.putExtra("product1", product(a)).putExtra("product2", product(b));
	}

	/** Opens the comparison as the hub does and waits for its requests. */
	private static ProductsContrastActivity open(int a, int b) {
		ProductsContrastActivity act = start(ProductsContrastActivity.class, pair(a, b));
		settle();
		return act;
	}

	/** Waits until every request sent has been answered and its reply handled. */
	private static void settle() {
		// A zero count alone is not enough, because a reply's handling may still be queued on the
		// main looper. Both conditions must hold at once.
		waitUntil(() -> running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
	}

	private static void tapInPopup(int id) {
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick());
	}

	private static void tapInDialog(int id) {
		assertTrue(ShadowDialog.getLatestDialog().findViewById(id).performClick());
	}

	/** Waits until the screen starts the share screen, passing over the screens it started before. */
	private static Intent shareScreen(Activity a) {
		// A one-element array lets the lambda hand the found intent out.
		Intent[] found = new Intent[1];
		waitUntil(() -> {
			// Each poll drains every started intent and keeps the last one for the share screen.
			// Screens started earlier are skipped.
			for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null;) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(ProductSaveWXActivity.class.getName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Adds a note on the pair sy-1_sy-8 on the server; returns its record ID. */
	private static int addRecord(String sid, String kind, String content) throws Exception {
		// Posts straight to the server API for the pair "sy-1_sy-8". Opening the pair 1 and 8 then
		// lists the note. recordTime "5" is what shows as 5'' in the list.
		String reply = post("t=sales_SalesAPI&a=addRecord", "{\"salesID\":\"" + sid + "\",\"contentType\":\"" + kind
				+ "\",\"productIDsStr\":\"sy-1_sy-8\",\"type\":\"PK\",\"content\":\"" + content + "\",\"recordTime\":\"5\"}");
		// The new record's ID is read from c.result in the reply.
		return new JSONObject(reply).getJSONObject("c").getInt("result");
	}

	private static Map<String, String> record(String sid) {
		// Returns only the first note row for the salesperson, so tests that use it add a single
		// note.
		return rows("select R_ContentType, R_IsUpload, RC_Content from tb_record where R_SalesID=?", sid).get(0);
	}

	private static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Encodes a blank RGB image. Only its width and height matter to the checks.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** The size of an uploaded picture, "width x height". */
	private static String size(byte[] picture) throws Exception {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture));
		return image.getWidth() + "x" + image.getHeight();
	}

	private static byte[] media(String sid, String name) throws Exception {
		// The media path splits the sales ID after its third character and parses both parts as
		// integers. A sid of "123456" gives /123/456/, and a leading "00" is dropped. The sid must
		// be numeric and at least four characters long.
		return new URL("http://localhost:" + SERVER.port() + "/salesRecord/" + Integer.parseInt(sid.substring(0, 3)) + "/"
				+ Integer.parseInt(sid.substring(3)) + "/" + name).openStream().readAllBytes();
	}

	@Test
	public void comparesTwoProductsSideBySide() throws Exception {
		ProductsContrastActivity a = open(1, 8);
		assertEquals("中国人寿产品1", text(a, R.id.tv_compareproducts_product_compare_product1));
		assertEquals("中国平安产品2", text(a, R.id.tv_compareproducts_product_compare_product2));
		assertTrue(texts(a.findViewById(R.id.lv_compare_listview)).containsAll(List.of("基本信息", "投保性别", "仅限女性", "仅限男性", "10年", "20年")));
		// The comparison saves itself as a recent pair with the ID form sourceID_sourceID.
		assertEquals("sy1_sy8", ListCache.getCache("PKproduct").getJSONObject(0).getString("ID"));
		View guide = a.findViewById(R.id.comPKImageView);
		assertEquals(View.VISIBLE, guide.getVisibility());
		guide.performClick();
		assertEquals(View.GONE, guide.getVisibility());

		// Opened offline, the comparison shows the no-network toast.
		offline();
		start(ProductsContrastActivity.class, pair(1, 8));
		waitForToast("无网络");
	}

	@Test
	public void hidesAndShowsIdenticalRows() {
		// Products 1 and 2 come from the same company and share a payment-method row. That row is
		// hidden while differing rows such as gender stay visible.
		ProductsContrastActivity a = open(1, 2);
		View table = a.findViewById(R.id.lv_compare_listview);
		assertTrue(texts(table).containsAll(List.of("缴费方式", "年交5年")));
		click(a, R.id.btn_head_save);
		assertEquals("显示相同项", text(a, R.id.btn_head_save));
		assertFalse(texts(table).contains("缴费方式"));
		assertTrue(texts(table).containsAll(List.of("投保性别", "仅限女性", "仅限男性")));
		click(a, R.id.btn_head_save);
		assertEquals("隐藏相同项", text(a, R.id.btn_head_save));
		assertTrue(texts(table).contains("缴费方式"));
	}

	@Test
	public void replacesAndRemovesAProduct() {
		ProductsContrastActivity a = open(1, 8);
		click(a, R.id.ll_compareproducts_product_compare_one_logo);
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ProductSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
		// Tapping the first logo asks for a replacement with request code 111 and Mark 1, so the
		// whole pair comes back.
		assertEquals(111, pick.requestCode);
		assertEquals(1, pick.intent.getIntExtra("Mark", -1));
		// The reply replaces both products, and the table reloads for the new pair once settle
		// returns.
		shadowOf(a).receiveResult(pick.intent, 0, new Intent().putExtra("product1", product(13)).putExtra("product2", product(20)));
		settle();
		assertEquals("友邦保险产品1", text(a, R.id.tv_compareproducts_product_compare_product1));
		assertEquals("太平洋保险产品2", text(a, R.id.tv_compareproducts_product_compare_product2));
		assertTrue(texts(a.findViewById(R.id.lv_compare_listview)).containsAll(List.of("趸交15年", "年交20年")));

		// Deleting the second product hides its logo and shows the add slot.
		click(a, R.id.iv_compareproducts_product_too_delete);
		assertEquals(View.GONE, a.findViewById(R.id.ll_compareproducts_product_compare_too_logo).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_compareproducts_too_add).getVisibility());
		click(a, R.id.image_add_too_product);
		pick = shadowOf(a).getNextStartedActivityForResult();
		// Adding from that slot uses Mark 0 and passes the remaining product 13 as the fixed one.
		assertEquals(0, pick.intent.getIntExtra("Mark", -1));
		assertEquals("13", ((Map<?, ?>) pick.intent.getSerializableExtra("product")).get("P_ID"));
	}

	@Test
	public void collectsThePairAfterTheLoginGate() throws Exception {
		// When not logged in, collecting first opens the login screen with request code 888.
		ProductsContrastActivity a = open(1, 8);
		click(a, R.id.tv_compareproducts_product_compare_collect);
		IntentForResult gate = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), gate.intent.getComponent().getClassName());
		assertEquals(888, gate.requestCode);
		String sid = login();
		// A login reply with code 8888 resumes the collect, which saves the favourite and then
		// opens the share screen. shareScreen is used here only to wait for that.
		shadowOf(a).receiveResult(gate.intent, 8888, null);
		shareScreen(a);
		assertEquals("已收藏", text(a, R.id.tv_compareproducts_product_compare_collect));
		// The favourite's type is "PK", as notes have it and the favourites screen reads it.
		assertEquals(List.of(Map.of("F_Type", "PK", "F_ProductIDsStr", "sy-1_sy-8")),
				rows("select F_Type, F_ProductIDsStr from tb_favorite where F_SalesID=?", sid));

		// With one product removed, collecting is refused with a toast.
		click(a, R.id.iv_compareproducts_product_too_delete);
		click(a, R.id.tv_compareproducts_product_compare_collect);
		waitForToast("无对比产品不能收藏哦");
	}

	@Test
	public void labelReturnsToCollectForAPairNotCollected() throws Exception {
		// When already logged in, collecting goes straight to the server with no login gate.
		String sid = login();
		ProductsContrastActivity a = open(1, 8);
		click(a, R.id.tv_compareproducts_product_compare_collect);
		settle();
		assertEquals("已收藏", text(a, R.id.tv_compareproducts_product_compare_collect));
		click(a, R.id.ll_compareproducts_product_compare_too_logo);
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		// Replacing the second product gives a pair that has not been collected, so the label goes
		// back to "collect". A second collect then adds a separate row.
		shadowOf(a).receiveResult(pick.intent, 0, new Intent().putExtra("product1", product(1)).putExtra("product2", product(9)));
		settle();
		assertEquals("收藏", text(a, R.id.tv_compareproducts_product_compare_collect));
		click(a, R.id.tv_compareproducts_product_compare_collect);
		settle();
		assertEquals(List.of(Map.of("F_ProductIDsStr", "sy-1_sy-8"), Map.of("F_ProductIDsStr", "sy-1_sy-9")),
				rows("select F_ProductIDsStr from tb_favorite where F_SalesID=? order by F_ID", sid));
	}

	@Test
	public void savesATextNote() throws Exception {
		String sid = login();
		ProductsContrastActivity a = open(1, 8);
		click(a, R.id.btn_save_show_wx);
		// An empty note box is refused with a toast before anything is sent.
		waitForToast("内容不能为空");
		type(a, R.id.edit_product_Record, "客户更看重保障期限");
		click(a, R.id.btn_save_show_wx);
		assertEquals("客户更看重保障期限", shareScreen(a).getStringExtra("content"));
		// A text note is stored with content type "C" and the upload flag "1". The share screen
		// receives the text under "content".
		assertEquals(Map.of("R_ContentType", "C", "R_IsUpload", "1", "RC_Content", "客户更看重保障期限"), record(sid));
	}

	@Test
	public void recordsAndUploadsAVoiceNote() throws Exception {
		String sid = login();
		// With storage removed, starting to record shows a toast, and no new dialog replaces the
		// loading one.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ProductsContrastActivity noCard = open(1, 8);
		click(noCard, R.id.image_Recording);
		Dialog loading = ShadowDialog.getLatestDialog();
		click(noCard, R.id.click_Recording);
		assertEquals("sd卡不存在", toast());
		assertSame(loading, ShadowDialog.getLatestDialog());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ProductsContrastActivity a = open(1, 8);
		click(a, R.id.image_Recording);
		File notes = new File(Constants.SD_PHAT);
		notes.mkdirs();
		// Listing the folder before recording lets the test find the one new .wma file afterwards.
		List<String> before = List.of(notes.list());
		click(a, R.id.click_Recording);
		assertEquals("正在录音中...", text(a, R.id.click_Recording));
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.chronometer).isShown());
		// The back key does not close the dialog while it records
		ShadowDialog.getLatestDialog().onBackPressed();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The recorder is a shadow and writes nothing: put the sound into the new file it was given.
		String name = notes.list((dir, n) -> n.endsWith(".wma") && !before.contains(n))[0];
		byte[] sound = "录音内容".getBytes(StandardCharsets.UTF_8);
		Files.write(new File(notes, name).toPath(), sound);
		// Confirming the dialog ends the recording and uploads the file, then opens the share
		// screen.
		tapInDialog(R.id.btn_title_dialog_ok);
		shareScreen(a);
		assertEquals(Map.of("R_ContentType", "M", "R_IsUpload", "1", "RC_Content", name), record(sid));
		// The server copy must match the bytes written into the file, byte for byte.
		assertArrayEquals(sound, media(sid, name));
	}

	@Test
	public void takesAndUploadsAPhotoNote() throws Exception {
		ProductsContrastActivity a = open(1, 8);
		click(a, R.id.image_Camera);
		IntentForResult gate = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), gate.intent.getComponent().getClassName());
		// Without a login, the camera button opens the login screen with request code 666. The
		// 8888 reply that follows returns to the screen.
		assertEquals(666, gate.requestCode);
		String sid = login();
		shadowOf(a).receiveResult(gate.intent, 8888, null);

		click(a, R.id.image_Camera);
		tapInPopup(R.id.tv_show_dialog_camera);
		IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera intent carries the file path it expects the photo at. The test writes an 8×6
		// image there before returning RESULT_OK.
		File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(photo.toPath(), png(8, 6));
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		shareScreen(a);
		assertEquals(Map.of("R_ContentType", "PIC", "R_IsUpload", "1", "RC_Content", photo.getName()), record(sid));
		// The note keeps the photo at half its width and height.
		assertEquals("4x3", size(media(sid, photo.getName())));
	}

	@Test
	public void sendsAPhotoPickedFromTheGallery() throws Exception {
		String sid = login();
		ProductsContrastActivity a = open(1, 8);
		click(a, R.id.image_Camera);
		tapInPopup(R.id.tv_show_dialog_picture);
		IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// The content URI is served by the shadow resolver from an in-memory image. The uploaded
		// note keeps its 5×3 size, unlike a camera photo.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(a.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png(5, 3)));
		shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		shareScreen(a);
		Map<String, String> note = record(sid);
		assertEquals("PIC", note.get("R_ContentType"));
		assertEquals("1", note.get("R_IsUpload"));
		assertEquals("5x3", size(media(sid, note.get("RC_Content"))));
	}

	@Test
	public void listsNotesAndFetchesUploadedPictures() throws Exception {
		String sid = login();
		// Three notes are created on the server: one text, one voice and one picture. The voice
		// note's file is never uploaded, and the picture's is.
		addRecord(sid, "C", "保障全面");
		addRecord(sid, "M", "20240101_010101.wma");
		File upload = File.createTempFile("note", ".jpeg");
		Files.write(upload.toPath(), png(2, 2));
		String picture = "20240101_020202.jpeg";
		// The picture is uploaded against the record ID returned by addRecord. It can then be
		// fetched, while the voice note's file cannot.
		HttpFileUpTool.post(Map.of("t", "sales_SalesAPI", "a", "uploadMedia", "p",
				"{\"salesID\":\"" + sid + "\",\"recordID\":\"" + addRecord(sid, "PIC", picture) + "\"}"), Map.of(picture, upload));
		ProductsContrastActivity a = open(1, 8);
		ListView notes = a.findViewById(R.id.lv_compareproducts_product_compare_listview);
		assertEquals(3, notes.getAdapter().getCount());
		List<String> shown = new ArrayList<>();
		View voice = null;
		// getView is called with a null convertView for each row. The voice row is the one whose
		// player layout is visible.
		for (int i = 0; i < 3; i++) {
			View row = notes.getAdapter().getView(i, null, notes);
			shown.addAll(texts(row));
			voice = row.findViewById(R.id.relative_record).getVisibility() == View.VISIBLE ? row : voice;
		}
		assertTrue(shown.containsAll(List.of("保障全面", "5''")));
		// Waits until the screen has downloaded the picture to local storage at full length.
		waitUntil(() -> new File(Constants.SD_PHAT + picture).length() == upload.length());
		// Playing a voice note whose file was never uploaded shows a toast instead of downloading.
		voice.findViewById(R.id.iv_mycollect_list_item_title).performClick();
		waitForToast("录音文件未上传服务器,无法下载!");
		// The list reuses the voice note's row for the text note: it shows the text, not the player
		int text = 0;
		while (!"C".equals(((Map<?, ?>) notes.getAdapter().getItem(text)).get("R_ContentType"))) {
			text++;
		}
		// The voice row is passed back as convertView for the text note. The adapter must switch
		// visibility, not keep the player showing.
		View reused = notes.getAdapter().getView(text, voice, notes);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.tv_product_detail_record_item_title).getVisibility());
		assertEquals(View.GONE, reused.findViewById(R.id.relative_record).getVisibility());
	}

	@Test
	public void editsAndDeletesANote() throws Exception {
		String sid = login();
		int id = addRecord(sid, "C", "保障全面");
		addRecord(sid, "PIC", "20240101_030303.jpeg");
		ProductsContrastActivity a = open(1, 8);
		ListView notes = a.findViewById(R.id.lv_compareproducts_product_compare_listview);
		// Picture notes refuse editing with a toast. Only text notes open the edit dialog.
		longPress(notes, "20240101_030303.jpeg");
		tapInPopup(R.id.btn_show_edit);
		waitForToast("图片不可编辑");

		longPress(notes, "保障全面");
		tapInPopup(R.id.btn_show_edit);
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_title_dialog_message)).setText("保障更全面");
		// Confirming the edit saves the new text to the server, then opens the share screen.
		tapInDialog(R.id.btn_title_dialog_ok);
		shareScreen(a);
		assertEquals("保障更全面", rows("select RC_Content from tb_record where R_ID=?", id).get(0).get("RC_Content"));

		// settle lets the edit's requests finish, so the delete below does not overlap them.
		settle();
		longPress(notes, "保障更全面");
		tapInPopup(R.id.btn_show_delete);
		assertEquals("确定删除吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title_dialog_message)).getText().toString());
		tapInDialog(R.id.btn_title_dialog_ok);
		// The picture long-pressed before the reply stays, with its local copy
		longPress(notes, "20240101_030303.jpeg");
		waitForToast("删除成功");
		assertEquals(1, notes.getAdapter().getCount());
		assertEquals("20240101_030303.jpeg", ((Map<?, ?>) notes.getAdapter().getItem(0)).get("RC_Content"));
		// Deletion marks the row R_IsDelete "Y" instead of removing it.
		assertEquals("Y", rows("select R_IsDelete from tb_record where R_ID=?", id).get(0).get("R_IsDelete"));
	}

	/**
	 * Calls the long-click listener directly with a null view, using the row index as both
	 * position and ID. It throws when no note has that content.
	 */
	private static void longPress(ListView notes, String content) {
		for (int i = 0; i < notes.getAdapter().getCount(); i++) {
			if (content.equals(((Map<?, ?>) notes.getAdapter().getItem(i)).get("RC_Content"))) {
				notes.getOnItemLongClickListener().onItemLongClick(notes, null, i, i);
				return;
			}
		}
		throw new AssertionError("no note " + content);
	}

	@Test
	public void sharesTheComparisonToWeChat() {
		// Without WeChat installed, sharing shows a toast and sends no request.
		ProductsContrastActivity a = open(1, 8);
		click(a, R.id.ll_compareproducts_product_compare_share);
		tapInPopup(R.id.btn_show_wx);
		assertEquals("未安装微信", toast());

		installWeChat();
		a = open(1, 8);
		click(a, R.id.ll_compareproducts_product_compare_share);
		tapInPopup(R.id.btn_show_wx);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		// The shared link is built from each product's source and ID, in the form sy1-sy8. The
		// title is the two names joined by "pk".
		assertEquals("http://share.example/product/pk/sy1-sy8/", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("中国人寿产品1pk中国平安产品2", req.message.title);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertTrue(req.message.thumbData.length > 0);
		// With one slot empty there is nothing to share
		a = start(ProductsContrastActivity.class, new Intent(app(), ProductsContrastActivity.class).putExtra("product1", product(1))
				.putExtra("product2", new HashMap<String, String>()));
		click(a, R.id.ll_compareproducts_product_compare_share);
		waitForToast("无对比产品不能分享哦");
	}

	@Test
	public void shareScreenSendsTheNoteToWeChat() {
		installWeChat();
		// The share screen reads the source under "p1_form" and "p2_form", a different spelling
		// from the comparison extras.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductSaveWXActivity.class)
				.putExtra("p1_id", "1").putExtra("p2_id", "8").putExtra("p1_name", "中国人寿产品1").putExtra("p2_name", "中国平安产品2")
				.putExtra("p1_company", "1").putExtra("p2_company", "2").putExtra("p1_form", "sy").putExtra("p2_form", "sy")
				.putExtra("type", "pk").putExtra("content", "保障全面");
		ProductSaveWXActivity s = start(ProductSaveWXActivity.class, intent);
		click(s, R.id.btn_show_wx);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals("http://mbx.sharehost.example/product/pk/sy1-sy8/", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("中国人寿产品1pk中国平安产品2", req.message.title);
		assertEquals("保障全面", req.message.description);
		// The second button sends to the timeline. There the description is the title followed by
		// the note in brackets, instead of the note alone.
		click(s, R.id.btn_show_fd);
		req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("中国人寿产品1pk中国平安产品2[保障全面]", req.message.description);

		// Each response code is fed to onResp, and each must raise its own toast. An auth-denied
		// code counts as a failed send.
		String[] toasts = { "发送成功", "取消", "发送失败" };
		int[] codes = { BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED };
		for (int i = 0; i < codes.length; i++) {
			BaseResp resp = new BaseResp();
			resp.errCode = codes[i];
			s.onResp(resp);
			assertEquals(toasts[i], toast());
		}
	}
}
