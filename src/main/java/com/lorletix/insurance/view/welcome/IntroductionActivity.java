/*
 * Runs an introduction guide in which four pre-inflated layouts are paged by a ViewPager with one
 * dot per page. The enter button appears only on the last page; it stores the current versionCode
 * under "version_tag" and then opens MainActivity. initViews builds the pages and dots before
 * wiring the adapter, and showPage keeps the dots and the button in step with the selected page.
 */
package com.lorletix.insurance.view.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorletix.insurance.R;
import com.lorletix.insurance.base.BaseVActivity;
import com.lorletix.insurance.base.MainActivity;
import com.lorletix.insurance.utils.SharedPreUtil;

/**
 * 引导页：四页介绍，最后一页进入主界面
 */
public class IntroductionActivity extends BaseVActivity {
	/**
	 * Layouts in display order; the array's length sets the page count, the dot count and which
	 * index is last.
	 */
	private static final int[] PAGES = { R.layout.introduction_1_layout, R.layout.introduction_2_layout,
			R.layout.introduction_3_layout, R.layout.introduction_4_layout };
	private View[] pages = new View[PAGES.length];
	private ImageView[] dots = new ImageView[PAGES.length];
	private View iv_open_go;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentView(R.layout.introduction_layout);
	}

	@Override
	protected void initViews() {
		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.viewGroup);
		for (int i = 0; i < PAGES.length; i++) {
			// Each page is inflated once and reused by the adapter, so its View object also serves
			// as the pager's item key, which is why isViewFromObject can compare by identity.
			pages[i] = getLayoutInflater().inflate(PAGES[i], null);
			dots[i] = new ImageView(this);
			dots[i].setPadding(5, 0, 5, 0);
			// Each dot is added at 30 by 20 pixels, in the same order as the pages.
			viewGroup.addView(dots[i], 30, 20);
		}
		iv_open_go = findViewById(R.id.iv_open_go);
		iv_open_go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					SharedPreUtil.setInt(IntroductionActivity.this, "version_tag",
							getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
				} catch (Exception e) {
					e.printStackTrace();
				}
				startActivity(new Intent(IntroductionActivity.this, MainActivity.class));
				finish();
			}
		});
		ViewPager guidePages = (ViewPager) findViewById(R.id.guidePages);
		guidePages.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages[position]);
				return pages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		guidePages.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		// onPageSelected does not fire for the initial page, so the first state is applied here:
		// dot 0 lit and the button hidden.
		showPage(0);
	}

	// 圆点与进入按钮
	private void showPage(int position) {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setImageResource(i == position ? R.drawable.index_dot_on : R.drawable.index_dot);
		}
		// With four pages, the button shows only at position 3.
		iv_open_go.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
	}
}
