/*
 * Drives the Industry tab and the article screen: industryTab opens MainActivity on that tab, row
 * finds a bound list row by its title text, and article starts IndustryDateActivity straight from
 * an intent. The tests switch categories and check which rows and which title show, then open an
 * article from a row and read its text. They also share an article twice, first before
 * installWeChat and then after it, and check the request left in WXAPIFactory.lastReq. In every
 * test that goes offline, the offline check comes after the online ones.
 */
package com.lorletix.insurance;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorletix.insurance.base.MainActivity;
import com.lorletix.insurance.view.kownlegde.IndustryDateActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Industry tab: browsing, reading and sharing articles. */
public class IndustryTest extends AppTestBase {

	/** Opens the Industry tab of a fresh MainActivity (company already picked). */
	private static MainActivity industryTab() {
		// setCompany runs before start, so MainActivity is created with company 1 already chosen.
		setCompany("1");
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.IndustryData_nav).performClick();
		// Idling the main looper runs the work the tab click posted, before the caller looks up
		// the tab's views.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** The list row showing text, once the list has bound it; null while it has not. */
	private static View row(MainActivity main, String text) {
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.industry_listview)).getRefreshableView();
		// populateItems has the shadow lay out child views from the adapter; without it
		// getChildCount can stay at zero.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = list.getChildAt(i).findViewById(R.id.txt_industry_content);
			// Rows without the title view are skipped. Null while nothing matches is what the
			// waitUntil conditions treat as not yet.
			if (name != null && text.equals(name.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static IndustryDateActivity article(String id, String name) {
		Intent intent = new Intent(app(), IndustryDateActivity.class);
		// The extras use the same keys a list row click sends; readAnArticle checks K_ID on such
		// an intent.
		intent.putExtra("K_Name", name).putExtra("K_ID", id).putExtra("K_Photo", "");
		return start(IndustryDateActivity.class, intent);
	}

	/**
	 * Switching category must replace the rows, not add to them, so the earlier category's row has
	 * to be gone.
	 */
	@Test
	public void browseKnowledgeByType() {
		MainActivity main = industryTab();
		TextView title = main.findViewById(R.id.tv_industrydata_fragment_title);
		// Both rows of the default category must be bound before the title is read.
		waitUntil(() -> row(main, "理财型保险的收益怎么看") != null && row(main, "分红险与万能险的区别") != null);
		assertEquals("投资理财", title.getText().toString());
		// After the rb_medicare click, a row of the first category must be absent, which is why
		// row returns null instead of throwing.
		main.findViewById(R.id.rb_medicare).performClick();
		waitUntil(() -> row(main, "百万医疗险怎么选") != null);
		assertNull(row(main, "理财型保险的收益怎么看"));
		assertEquals("医疗保障", title.getText().toString());
		// the thumbnail is K_Photo, the server's 16x16 picture
		waitUntil(() -> ((ImageView) row(main, "重疾险的等待期").findViewById(R.id.image_industry_picture))
				.getDrawable().getIntrinsicWidth() == 16);
		// With the network off, a freshly opened tab hides its pull-to-refresh list.
		offline();
		assertEquals(View.GONE, industryTab().findViewById(R.id.industry_listview).getVisibility());
	}

	@Test
	public void readAnArticle() {
		MainActivity main = industryTab();
		main.findViewById(R.id.rb_claimsdata).performClick();
		waitUntil(() -> row(main, "常见拒赔原因") != null);
		row(main, "常见拒赔原因").performClick();
		// getNextStartedActivity pops the intent the row click queued. It is then passed to start,
		// so the article opens with the extras the app itself sent.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals("8", next.getStringExtra("K_ID"));
		IndustryDateActivity article = start(IndustryDateActivity.class, next);
		TextView content = article.findViewById(R.id.tvContent);
		waitUntil(() -> content.getText().toString().contains("未如实告知是拒赔的主要原因。"));
		assertEquals("常见拒赔原因", ((TextView) article.findViewById(R.id.tvTitle)).getText().toString());
		// The content must hold the article's sentence but no raw paragraph tag.
		assertFalse(content.getText().toString().contains("<p>"));
	}

	/** Taps the header's share button, then the popup's WeChat button. */
	private static void share(IndustryDateActivity article) {
		click(article, R.id.btn_head_save);
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.btn_show_wx).performClick();
	}

	@Test
	public void shareAnArticle() {
		// Clearing lastReq first means a non-null value later can only come from this test's
		// share.
		WXAPIFactory.lastReq = null;
		share(article("3", "百万医疗险怎么选"));
		assertEquals("未安装微信", toast());
		assertNull(WXAPIFactory.lastReq);
		// A new article screen is started after installWeChat, and its content is awaited before
		// sharing, so the share runs on a loaded article.
		installWeChat();
		IndustryDateActivity article = article("3", "百万医疗险怎么选");
		TextView content = article.findViewById(R.id.tvContent);
		waitUntil(() -> content.getText().length() > 0);
		share(article);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		// For article id 3 the page URL ends in /knowledge/3/; the description starts with the
		// article name, the scene is the chat session, and a thumbnail is attached.
		assertEquals("http://share.example/knowledge/3/", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertTrue(req.message.description.startsWith("百万医疗险怎么选"));
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertTrue(req.message.thumbData.length > 0);
	}
}
