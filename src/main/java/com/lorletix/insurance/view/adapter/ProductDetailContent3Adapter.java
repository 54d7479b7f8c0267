/*
 * Fills a list with collapsible rows built from maps that hold a "title" and an optional "content"
 * string. getView inflates a row once, keeps its views in a ViewHolder stored as the view's tag,
 * and reuses that holder whenever the list passes back a recycled row. When an item has content,
 * tapping its title bar shows or hides the content text and swaps the arrow image. Whether a row
 * is expanded is held only in the views' visibility and not in the data. A divider under each row
 * is hidden on the last row.
 */
package com.lorletix.insurance.view.adapter;

import android.content.Context;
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

public class ProductDetailContent3Adapter extends BaseAdapter {
    /**
     * May be null, in which case getCount reports 0 and getView binds nothing.
     */
    private List<Map<String, Object>> contentLists;// 初始化内容
    private LayoutInflater inflater;// 声明LayoutInflater对象

    public ProductDetailContent3Adapter(Context mContext, List<Map<String, Object>> contentLists) {
        this.contentLists = contentLists;
        inflater = LayoutInflater.from(mContext);
    }

    public int getCount() {
        return (contentLists != null) ? contentLists.size() : 0;
    }

    public Object getItem(int position) {
        return (contentLists != null) ? contentLists.get(position) : null;
    }

    public long getItemId(int position) {
        // The id is the map's hashCode, so two items with equal maps share an id, and an item's id
        // changes if its map's entries change.
        return contentLists.get(position).hashCode();// 获取ID
    }

    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.product_detail_content3_item, null); // 加载项布局
            holder = new ViewHolder();// 创建一个Holder对象用来装载项布局里的组件
            holder.ll_title = (LinearLayout) view.findViewById(R.id.ll_content3_item_title);
            holder.tv_title = (TextView) view.findViewById(R.id.tv_content3_item_title);// 取得标题对象
            holder.image = (ImageView) view.findViewById(R.id.iv_content3_item_image);// 取得图片对象
            holder.tv_content = (TextView) view.findViewById(R.id.tv_content3_item_content);// 取内容对象
            // Held as a plain View because only its visibility is ever changed.
            holder.iv_heng = view.findViewById(R.id.iv_content3_item_heng);
            // A freshly inflated row starts collapsed, with its content hidden.
            holder.tv_content.setVisibility(View.GONE);
            view.setTag(holder);// 装载
        } else {
            holder = (ViewHolder) view.getTag();// 列表重画时调用
        }
        if (contentLists != null) {
            // Only the final item drops the divider; with 3 items, position 2 hides it and
            // positions 0 and 1 show it.
            if (position == contentLists.size() - 1) {
                holder.iv_heng.setVisibility(View.GONE);
            } else {
                holder.iv_heng.setVisibility(View.VISIBLE);
            }
            final Map<String, Object> map = contentLists.get(position);// 取项对象，Map集合
            // Every item needs a "title" entry, because toString is called on it without a null
            // check.
            holder.tv_title.setText(map.get("title").toString());
            if (map.get("content") == null || map.get("content").toString().equals("")) {
                // The arrow and content are hidden here and the arrow shown again in the other
                // branch; a recycled row also drops the listener of its previous item.
                holder.image.setVisibility(View.GONE);
                holder.tv_content.setVisibility(View.GONE);
                holder.ll_title.setOnClickListener(null);
            } else {
                holder.tv_content.setText(map.get("content").toString());
                holder.image.setVisibility(View.VISIBLE);
                // A final copy of the holder, so the anonymous listener can reach this row's
                // views.
                final ViewHolder holder1 = holder;
                // 点击事件
                holder.ll_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (map != null) {
                            // The toggle reads the content's current visibility, so each tap flips
                            // between expanded with an up arrow and collapsed with a down arrow.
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
        View iv_heng;
        LinearLayout ll_title;
        TextView tv_title;
        TextView tv_content;
    }
}
