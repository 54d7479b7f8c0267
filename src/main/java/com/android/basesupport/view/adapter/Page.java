package com.android.basesupport.view.adapter;

import java.util.ArrayList;
import java.util.List;

/** 一页数据 */
public class Page<T> {

	/** Mutable, since SimplePageListAdapter appends the next page's items to it. */
	private List<T> mItems = new ArrayList<T>();

	/**
	 * Returns the live list, not a copy, so changes show in the page.
	 */
	public List<T> getItems() {
		return mItems;
	}
}
