/*
 * Holds the child views of one collection list row; the adapter caches it in the row's tag.
 */
package com.lorletix.insurance.view.wedget;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 收藏列表的ViewHolder
 */
class ViewHolder {
    ImageView iv_image1, iv_image2, iv_pk;
    TextView tv_name1, tv_name2, title, tv_time;
    LinearLayout linearproduct2;
}
