/*
 * Sizes a list view to show every row at once. It builds each row from the adapter, measures it
 * unconstrained, and sets the layout height to the sum plus the dividers between rows.
 */
package com.lorletix.insurance.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ScrollView 中的 ListView 按全部行设置高度
 */
public class UtilListViewHeight {

	public void setListViewHeight(ListAdapter adapter, ListView listView) {
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) uses unspecified specs, so each row reports its natural height. For
			// example, rows of 40 and 60 with a 2 pixel divider give 40+60+2 = 102.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
