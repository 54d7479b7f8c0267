/*
 * Abstract list adapter backed by a single Page whose item list supplies the row count and the
 * items. Subclasses still write getView, using the inflater built once from the context. setPage
 * replaces the whole page, while appendPage adds another page's items into the current page's
 * list, so a page must already be set. Neither calls notifyDataSetChanged; that is left to the
 * caller.
 */
package com.android.basesupport.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

public abstract class SimplePageListAdapter<T> extends BaseAdapter {

    private LayoutInflater mInflater;
    private Page<T> mPage;
    protected Context mContext;

    public SimplePageListAdapter(Context context, Page<T> page) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mPage = page;
    }

    public Page<T> getPage() {
        return mPage;
    }

    /** 设置分页的 page 数据 */
    public void setPage(Page<T> page) {
        this.mPage = page;
    }

    public void appendPage(Page<T> page) {
        // The new items are added to the list the current page holds, so that page object itself
        // changes and the appended page is left as it was.
        mPage.getItems().addAll(page.getItems());
    }

    protected final LayoutInflater getInflater() {
        return mInflater;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        // A null page reports zero rows.
        return mPage == null ? 0 : mPage.getItems().size();
    }

    @Override
    public Object getItem(int position) {
        return mPage.getItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a row's id shifts when items are inserted ahead of
        // it.
        return position;
    }
}
