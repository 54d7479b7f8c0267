/*
 * Holds a page number and a page size, both fixed at construction, and writes them into a Params
 * object under keys the caller picks.
 */
package com.android.basesupport.view.adapter;

import com.android.basesupport.connect.Params;

/** 用来描述分页相关信息的类 */
public class PageInfo {

    private int mPageIndex;
    private int mPageSize;

    /**
     * @param pageIndex 当前页号
     * @param pageSize 每页页面大小
     */
    public PageInfo(int pageIndex, int pageSize) {
        mPageIndex = pageIndex;
        mPageSize = pageSize;
    }

    /** 将分页信息添加到 params */
    public void attach(Params params, String pageIndexKey, String pageSizeKey) {
        // Both values go in as ints with no range check, so a zero or negative index or size is
        // passed on unchanged.
        params.put(pageIndexKey, mPageIndex);
        params.put(pageSizeKey, mPageSize);
    }
}
