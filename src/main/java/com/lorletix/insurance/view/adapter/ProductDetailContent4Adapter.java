/*
 * Fills a list with collapsible rows built from maps, where both the "title" and the "content"
 * strings are optional. Rows are inflated once and their views are kept in a ViewHolder tag that
 * recycled rows reuse. A missing title hides the title text, and a missing content hides the arrow
 * and removes the title bar's click handler. When content is present, it is drawn in red, and
 * tapping the title bar shows or hides it while swapping the arrow between up and down. Whether a
 * row is expanded is held only in the views, not in the data.
 */
package com.lorletix.insurance.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletix.insurance.R;

import java.util.List;
import java.util.Map;

public class ProductDetailContent4Adapter extends BaseAdapter {
    /**
     * May be null; getCount then reports 0 and getView leaves the row unbound.
     */
    private List<Map<String, Object>> contentLists;// 初始化内容
    private LayoutInflater inflater;// 声明LayoutInflater对象

    public ProductDetailContent4Adapter(Context mContext, List<Map<String, Object>> contentLists) {
        this.contentLists = contentLists;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return (contentLists != null) ? contentLists.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (contentLists != null) ? contentLists.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the map's hashCode, so equal maps share an id, and changing a map's
        // entries changes its id.
        return contentLists.get(position).hashCode();// 获取ID
    }

    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.product_detail_content4_item, null); // 加载项布局
            holder = new ViewHolder();// 创建一个Holder对象用来装载项布局里的组件
            holder.ll_title = (LinearLayout) view.findViewById(R.id.ll_content4_item_title);
            holder.tv_title = (TextView) view.findViewById(R.id.tv_content4_item_title);// 取得标题对象
            holder.image = (ImageView) view.findViewById(R.id.iv_content4_item_image);// 取得图片对象
            holder.tv_content = (TextView) view.findViewById(R.id.tv_content4_item_content);// 取内容对象
            // A new row starts collapsed, with its content text hidden.
            holder.tv_content.setVisibility(View.GONE);
            view.setTag(holder);// 装载
        } else {
            holder = (ViewHolder) view.getTag();// 列表重画时调用
        }
        if (contentLists != null) {
            final Map<String, Object> map = contentLists.get(position);// 取项对象，Map集合
            // A missing or empty "title" hides the title.
            if (map.get("title") == null || "".equals(map.get("title").toString())) {
                // The title is set visible again in the other branch, for recycled rows.
                holder.tv_title.setVisibility(View.GONE);
            } else {
                // This is set on every bind because a recycled row may have hidden its title for
                // an earlier item.
                holder.tv_title.setVisibility(View.VISIBLE);
                holder.tv_title.setText(map.get("title").toString());
            }
            if (map.get("content") == null || map.get("content").toString().equals("")) {
                // As with the title, the arrow is restored to visible for rows that have content,
                // and a recycled row drops the listener of its previous item.
                holder.image.setVisibility(View.GONE);
                holder.tv_content.setVisibility(View.GONE);
                holder.ll_title.setOnClickListener(null);
            } else {
                holder.image.setVisibility(View.VISIBLE);
                // The content colour is set on each bind rather than in the layout, so every row
                // with content shows it in red.
                holder.tv_content.setTextColor(Color.RED);
                holder.tv_content.setText(map.get("content").toString());
                // A final copy of the holder that the anonymous listener uses to reach this row's
                // views.
                final ViewHolder holder1 = holder;
                // 点击事件
                holder.ll_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (map != null) {
                            // Each tap reads the current visibility: a hidden text is shown with
                            // an up arrow, and a shown text is hidden with a down arrow.
                            if (holder1.tv_content.getVisibility() == View.GONE) {
                                holder1.tv_content.setVisibility(View.VISIBLE);
                                holder1.image.setImageResource(R.drawable.arrow_up);// 设置向上的箭头

                            } else {
                                holder1.tv_content.setVisibility(View.GONE);
                                holder1.image.setImageResource(R.drawable.arrow_down);// 设置向下的箭头
                            }
                        }
                    }
                });
            }
        }
        return view;// 返回每个项的操作
    }

    class ViewHolder {
        ImageView image;
        LinearLayout ll_title;
        TextView tv_title;
        TextView tv_content;
    }
}
