/*
 * Drives the support library's activity base class, async tasks, loader, HTML image spans and
 * widgets through Robolectric. A Host activity records its lifecycle hooks and gives each test a
 * FrameLayout root. A local server makes PNGs of any requested width, so image loading does real
 * HTTP. Task blocks on a latch until the test releases it, and Loader returns or throws the values
 * it was built with. Background results are awaited with waitUntil, which polls and idles the main
 * looper so results posted from worker threads reach the UI.
 */
package com.android.basesupport;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.basesupport.async.SimpleAsyncTask;
import com.android.basesupport.content.SimpleLoader;
import com.android.basesupport.dialog.SimpleDialogFragment;
import com.android.basesupport.exception.NullDataException;
import com.android.basesupport.exception.SysException;
import com.android.basesupport.helper.HtmlTextHelper;
import com.android.basesupport.html.ClickableImageSpan;
import com.android.basesupport.view.adapter.Page;
import com.android.basesupport.view.adapter.SimplePageListAdapter;
import com.android.basesupport.widget.DropShadowFrameLayout;
import com.android.basesupport.widget.GuideFragment;
import com.android.basesupport.widget.TabSwitcher;
import com.android.basesupport.widget.UIApp;
import com.android.basesupport.widget.header.HeaderFragment;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The library's screens, tasks and widgets, used as the app uses them. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	/** Serves /img/<width>.png, a PNG that wide and 40 high. */
	private static final int PORT = serveImages();

	/**
	 * Records each hook's name in call order, and the before entry also notes whether getLoading()
	 * already returns non-null at that point.
	 */
	public static class Host extends BaseActivity {
		final List<String> hooks = new ArrayList<String>();
		FrameLayout root;

		@Override
		protected void onBeforeCreate(Bundle b) {
			hooks.add("before:" + (getLoading() != null));
		}

		@Override
		protected void onBaseCreate(Bundle b) {
			hooks.add("base");
		}

		@Override
		protected void initViews() {
			root = new FrameLayout(this);
			// A fixed ID lets add() place fragments into this root.
			root.setId(1);
			setContentView(root);
			hooks.add("views");
		}

		@Override
		protected void setFieldValues() {
			hooks.add("fields");
		}

		@Override
		protected void onAfterCreate(Bundle b) {
			hooks.add("after");
		}
	}

	static class Task extends SimpleAsyncTask<Void, Void, String> {
		final CountDownLatch gate = new CountDownLatch(1);
		final List<String> shown;
		final String result;

		Task(Host host, List<String> shown, String result) {
			super(host, true);
			this.shown = shown;
			this.result = result;
		}

		@Override
		protected String onLoad(Void... v) throws Exception {
			// Blocks the worker thread until the test counts the gate down, so the dialog can be
			// checked mid-load.
			gate.await();
			if (result == null) {
				// A null result ends in an exception whose message the library shows as a toast.
				throw new Exception("加载失败");
			}
			return result;
		}

		@Override
		protected void onUI(String r) {
			shown.add(r);
		}
	}

	static class Loader extends SimpleLoader<String> {
		final Iterator<Object> results;

		Loader(Host host, View data, Object... results) {
			super(host, data);
			this.results = Arrays.asList(results).iterator();
		}

		@Override
		protected String loadData() throws Exception {
			// Each load takes the next value, and an Exception value is thrown instead of
			// returned.
			Object r = results.next();
			if (r instanceof Exception) {
				throw (Exception) r;
			}
			return (String) r;
		}
	}

	private static int serveImages() {
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
			s.createContext("/img/", x -> {
				// Drops the five-character /img/ prefix, so /img/40.png gives width 40; every
				// image is 40 pixels high.
				String name = x.getRequestURI().getPath().substring(5);
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(new BufferedImage(Integer.parseInt(name.replace(".png", "")), 40, BufferedImage.TYPE_INT_RGB), "png", png);
				x.sendResponseHeaders(200, png.size());
				x.getResponseBody().write(png.toByteArray());
				x.close();
			});
			s.start();
			return s.getAddress().getPort();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Host host() {
		// setup() runs the activity through create, start and resume, so all hooks have run.
		return Robolectric.buildActivity(Host.class).setup().get();
	}

	private static void idle() {
		// Runs main-looper work that is due within the next 100 ms of Robolectric's clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static void waitUntil(BooleanSupplier condition) {
		// Polls every 20 ms for up to 15 s of real time, idling the main looper between checks so
		// worker results get delivered.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			idle();
		}
	}

	private static FragmentManager add(Host a, Fragment f) {
		FragmentManager fm = a.getSupportFragmentManager();
		fm.beginTransaction().add(a.root.getId(), f).commit();
		// Runs the commit at once so the fragment's view exists when add returns.
		fm.executePendingTransactions();
		return fm;
	}

	@Test
	public void baseActivityRunsItsHooksInOrderAndExitFinishesEveryScreen() {
		Host a = host();
		Host b = host();
		// before:true shows getLoading() is already non-null before onBaseCreate runs.
		assertEquals(Arrays.asList("before:true", "base", "views", "fields", "after"), a.hooks);
		// UIApp.getInstance returns the running Application.
		assertSame(RuntimeEnvironment.getApplication(), UIApp.getInstance());
		// The neutral button of b's exit dialog finishes a as well, so every open Host closes.
		b.showExitDialog();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(a.isFinishing() && b.isFinishing());
	}

	@Test
	public void asyncTasksLoadInBackgroundUnderOneProgressDialog() {
		Host a = host();
		List<String> shown = new ArrayList<String>();
		Task first = new Task(a, shown, "产品列表");
		Task failing = new Task(a, shown, null);
		// Both tasks run at once under the same dialog, which stays up until the last one ends.
		first.executeParallelly();
		failing.executeParallelly();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		first.gate.countDown();
		waitUntil(() -> shown.size() == 1);
		assertEquals("产品列表", shown.get(0));
		// One finished task does not close the dialog while the other still runs.
		assertTrue(dialog.isShowing());
		failing.gate.countDown();
		waitUntil(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dialog.isShowing());
		// The failing task's result never reaches onUI.
		assertEquals(1, shown.size());
	}

	@Test
	public void asyncTaskHandsAnErrorWithoutAMessageToOnHandleErrorAndACancelledOneTakesDownItsDialog() {
		List<String> shown = new ArrayList<String>();
		new Task(host(), shown, "产品列表") {
			@Override
			protected String onLoad(Void... v) throws Exception {
				// An IOException with no message goes to onHandleError rather than to a toast.
				throw new IOException();
			}

			@Override
			protected void onHandleError(String errorMsg) {
				shown.add("error");
			}
		}.executeParallelly();
		waitUntil(() -> !shown.isEmpty());
		assertEquals(Arrays.asList("error"), shown);
		Task task = new Task(host(), shown, "产品列表");
		task.executeParallelly();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		// A task cancelled while loading still dismisses its dialog once its background work ends.
		task.cancel(false);
		task.gate.countDown();
		waitUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void loaderShowsLoadingErrorWithRetryEmptyAndData() {
		Host a = host();
		TextView data = new TextView(a);
		a.root.addView(data);
		// Loads in order: an error, an empty result, then data twice.
		Loader loader = new Loader(a, data, new SysException("网络错误"), new NullDataException("暂无数据"), "3个产品", "4个产品");
		List<String> delivered = new ArrayList<String>();
		loader.registerListener(0, (l, d) -> delivered.add(d));
		loader.startLoading();
		// The loading view shows at once, before the worker returns.
		assertTrue(a.findViewById(R.id.loader_loading).isShown());
		waitUntil(() -> a.findViewById(R.id.loader_error).isShown());
		assertEquals("网络错误", ((TextView) a.findViewById(R.id.loader_tv_errormsg)).getText().toString());
		assertFalse(data.isShown());
		// Retry starts the second load, which throws NullDataException and shows the empty view
		// with its message.
		assertTrue(a.findViewById(R.id.loader_btn_retry).performClick());
		waitUntil(() -> a.findViewById(R.id.loader_empty).isShown());
		assertEquals("暂无数据", ((TextView) a.findViewById(R.id.loader_tv_empty)).getText().toString());
		loader.startLoading();
		waitUntil(data::isShown);
		// Once data shows, the whole state container is hidden.
		assertFalse(a.findViewById(R.id.loader_state).isShown());
		// Listeners get null for the error and empty loads and the value only for the successful
		// one.
		assertEquals(Arrays.asList(null, null, "3个产品"), delivered);
		// onContentChanged starts another load, which yields the fourth value.
		loader.onContentChanged();
		waitUntil(() -> delivered.contains("4个产品"));
	}

	@Test
	public void htmlTextLoadsItsImagesAndOpensWideOnesInALightboxThatOutlivesARecreate() {
		ActivityController<Host> screen = Robolectric.buildActivity(Host.class).setup();
		Host a = screen.get();
		TextView text = new TextView(a);
		a.root.addView(text);
		String img = "<img src=\"http://localhost:" + PORT + "/img/";
		// Two images, 40 and 2000 pixels wide, come from the local image server.
		Spanned html = HtmlTextHelper.setHtmlTextAndImageLightBox(text, "<p>条款" + img + "40.png\">说明" + img + "2000.png\"></p>", a);
		ImageSpan[] images = html.getSpans(0, html.length(), ImageSpan.class);
		// Spans get their drawables asynchronously, and the sizes confirm that both downloads
		// landed.
		waitUntil(() -> images[0].getDrawable().getIntrinsicWidth() == 40 && images[1].getDrawable().getIntrinsicWidth() == 2000);
		ClickableImageSpan[] taps = html.getSpans(0, html.length(), ClickableImageSpan.class);
		FragmentManager fm = a.getSupportFragmentManager();
		taps[0].onClick(text);
		idle();
		// Tapping the 40-pixel image opens no lightbox, while the 2000-pixel one does.
		assertNull(fm.findFragmentByTag("ImgLightBoxFragment"));
		taps[1].onClick(text);
		BooleanSupplier shown = () -> {
			// Reads through screen.get() so the check follows the new activity after recreate.
			Fragment box = screen.get().getSupportFragmentManager().findFragmentByTag("ImgLightBoxFragment");
			return box != null && box.getView() != null
					&& ((ImageView) box.getView().findViewById(R.id.iv_image_span_lightbox)).getDrawable().getIntrinsicWidth() == 2000;
		};
		waitUntil(shown);
		// The lightbox must be restored with the same image on the recreated screen.
		screen.recreate();
		waitUntil(shown);
	}

	@Test
	public void tabSwitcherShowsItsItemsAndMovesTheSelection() {
		Host a = host();
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.arrayId, "@array/companyName")
				.addAttribute(R.attr.fontColor, "#ff336699").build();
		TabSwitcher tabs = new TabSwitcher(a, attrs) {
			{
				// onFinishInflate is called in the initializer, as inflation from XML would call
				// it.
				onFinishInflate();
			}
		};
		List<Integer> picked = new ArrayList<Integer>();
		tabs.setOnItemClickListener((v, pos) -> picked.add(pos));
		a.root.addView(tabs, new FrameLayout.LayoutParams(300, 60));
		idle();
		// Child 1 holds one TextView per entry of the companyName array, which the test expects to
		// be six.
		LinearLayout items = (LinearLayout) tabs.getChildAt(1);
		assertEquals(6, items.getChildCount());
		assertEquals("中国平安", ((TextView) items.getChildAt(1)).getText().toString());
		items.getChildAt(0).performClick();
		items.getChildAt(2).performClick();
		items.getChildAt(2).performClick();
		items.getChildAt(0).performClick();
		// Child 0 starts selected, and clicking the current selection again reports nothing, so
		// the four clicks yield [2, 0].
		assertEquals(Arrays.asList(2, 0), picked);
		tabs.setLayoutParams(new FrameLayout.LayoutParams(400, 60));
		idle();
		// A relayout at a new width does not add children.
		assertEquals(2, tabs.getChildCount());
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void tabSwitcherTakesItsFontSizeInSp() {
		Host a = host();
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.arrayId, "@array/companyName")
				.addAttribute(R.attr.fontColor, "#ff336699").addAttribute(R.attr.fontSize, "14sp").build();
		TabSwitcher tabs = new TabSwitcher(a, attrs) {
			{
				onFinishInflate();
			}
		};
		a.root.addView(tabs, new FrameLayout.LayoutParams(300, 60));
		idle();
		// xxhdpi has a scaled density of 3 at the default font scale, so 14sp becomes 42 px.
		assertEquals(42, ((TextView) ((LinearLayout) tabs.getChildAt(1)).getChildAt(0)).getTextSize(), 0);
	}

	@Test
	public void tabSwitcherLaysOutWithoutAFontColorAndWhenBuiltInCode() {
		Host a = host();
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.arrayId, "@array/companyName").build();
		TabSwitcher tabs = new TabSwitcher(a, attrs) {
			{
				onFinishInflate();
			}
		};
		a.root.addView(tabs, new FrameLayout.LayoutParams(300, 60));
		TabSwitcher empty = new TabSwitcher(a);
		a.root.addView(empty, new FrameLayout.LayoutParams(300, 60));
		idle();
		assertEquals(6, ((LinearLayout) tabs.getChildAt(1)).getChildCount());
		// Built in code without attributes, the switcher creates no children.
		assertEquals(0, empty.getChildCount());
	}

	@Test
	public void dropShadowFrameLayoutDrawsItsShadowAlongTheChosenEdgeUntilCleared() {
		Host a = host();
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.dropShadowRight, "true")
				.addAttribute(R.attr.dropShadowRightSrc, "@drawable/share_logo").build();
		DropShadowFrameLayout frame = new DropShadowFrameLayout(a, attrs);
		a.root.addView(frame, new FrameLayout.LayoutParams(200, 100));
		idle();
		int width = BitmapFactory.decodeResource(a.getResources(), R.drawable.share_logo).getWidth();
		Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		frame.draw(new Canvas(bitmap));
		// Robolectric's shadow bitmap describes draw calls as text, which the checks search.
		String drawn = shadowOf(bitmap).getDescription();
		// The shadow sits on the right edge: for a logo w pixels wide, it is drawn at (200 - w, 0)
		// and stretched to the frame's 100-pixel height.
		assertTrue(drawn, drawn.contains("share_logo at (" + (200 - width) + ",0) with height=100 and width=" + width));
		frame.clearShadow();
		// clearShadow invalidates the view, and the next draw leaves the logo out.
		assertTrue(frame.isDirty());
		bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		frame.draw(new Canvas(bitmap));
		assertFalse(shadowOf(bitmap).getDescription().contains("share_logo"));
	}

	@Test
	public void guideFragmentPagesItsImagesAndExitsFromTheLastOneAlsoAfterARecreate() {
		ActivityController<Host> screen = Robolectric.buildActivity(Host.class).setup();
		Host a = screen.get();
		GuideFragment guide = new GuideFragment();
		FragmentManager fm = add(a, guide);
		List<String> exits = new ArrayList<String>();
		// Three pages, and the callback should fire only from the last one.
		guide.init(() -> exits.add("exit"), R.drawable.bg_ala_logo, R.drawable.bg_cpic_logo, R.drawable.applogo);
		idle();
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>".
		String page = "android:switcher:" + R.id.guide_pager + ":";
		// A single ACTION_DOWN at (5, 5) is the touch each page receives.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
		fm.findFragmentByTag(page + 0).getView().findViewById(R.id.iv_guide_element).dispatchTouchEvent(down);
		// A touch on the first page does not exit.
		assertTrue(exits.isEmpty());
		((ViewPager) a.findViewById(R.id.guide_pager)).setCurrentItem(2, false);
		idle();
		// After jumping to the last page, index 2, the same touch calls the exit callback.
		fm.findFragmentByTag(page + 2).getView().findViewById(R.id.iv_guide_element).dispatchTouchEvent(down);
		assertEquals(Arrays.asList("exit"), exits);
		screen.recreate();
		// After recreate, the restored fragment is found by its container ID and given a new
		// callback, which the last page must call instead of the old one.
		fm = screen.get().getSupportFragmentManager();
		((GuideFragment) fm.findFragmentById(a.root.getId())).init(() -> exits.add("exit again"), R.drawable.bg_ala_logo, R.drawable.bg_cpic_logo, R.drawable.applogo);
		idle();
		fm.findFragmentByTag(page + 2).getView().findViewById(R.id.iv_guide_element).dispatchTouchEvent(down);
		assertEquals(Arrays.asList("exit", "exit again"), exits);
	}

	@Test
	public void headerAndDialogFragmentsShowTheirPartsAndReportShowAndDismiss() {
		Host a = host();
		HeaderFragment header = new HeaderFragment();
		FragmentManager fm = add(a, header);
		TextView title = new TextView(a);
		header.getCenterRoot().addView(title);
		// getCenterRoot is the area_header_center view, so added views land there.
		assertSame(a.findViewById(R.id.area_header_center), title.getParent());
		SimpleDialogFragment dialog = new SimpleDialogFragment();
		List<String> events = new ArrayList<String>();
		dialog.registerOnShowListener(d -> events.add("show"));
		dialog.registerOnDismissListener(d -> events.add("dismiss"));
		dialog.show(fm, "dialog");
		fm.executePendingTransactions();
		assertTrue(dialog.getDialog().isShowing());
		dialog.dismiss();
		idle();
		// The show and dismiss listeners fire once each, in that order.
		assertEquals(Arrays.asList("show", "dismiss"), events);
	}

	@Test
	public void pageListAdapterShowsAPageAndAppendsTheNext() {
		Host a = host();
		Page<String> first = new Page<String>();
		first.getItems().addAll(Arrays.asList("产品1", "产品2"));
		Page<String> next = new Page<String>();
		next.getItems().add("产品3");
		SimplePageListAdapter<String> adapter = new SimplePageListAdapter<String>(a, first) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				TextView row = new TextView(getContext());
				row.setText((String) getItem(position));
				return row;
			}
		};
		ListView list = new ListView(a);
		a.root.addView(list);
		list.setAdapter(adapter);
		// The second page's items follow the first page's, and the explicit notify makes the
		// ListView lay out again.
		adapter.appendPage(next);
		adapter.notifyDataSetChanged();
		idle();
		assertEquals(3, list.getChildCount());
		// Row 2 is the appended item, so positions run across both pages.
		assertEquals("产品3", ((TextView) list.getChildAt(2)).getText().toString());
	}
}
