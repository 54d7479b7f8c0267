/*
 * Adapts a list of string maps to the rows of the collection list. Each map gives a title
 * (RC_Content), an update time formatted by UtilTime, a type (RP_Type) and an underscore-joined
 * product id string (RP_ProdctIDsStr). Product names and company ids are looked up in the same map
 * under keys built from each id, such as "12-name" and "12-companyID". A "PK" row shows two
 * products and the PK marker; any other type shows only the first product.
 */
package com.lorletix.insurance.view.wedget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletix.insurance.R;
import com.lorletix.insurance.utils.UtilTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 收藏列表的适配器
 */
public class MyselfAdationActivity extends BaseAdapter {

    private Context context;
    /**
     * The constructor replaces this with the caller's list, which the adapter then reads directly.
     */
    private List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();

    public MyselfAdationActivity(Context context, List<Map<String, String>> listMap) {
        this.context = context;
        this.listMap = listMap;
    }

    @Override
    public int getCount() {
        // This equals the list size, so an empty list gives 0 rows.
        return listMap.size() > 0 ? listMap.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null only for an empty list; an out-of-range index on a non-empty list throws
        // from List.get.
        return listMap.size() > 0 ? listMap.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row map's hashCode, which is computed from its entries, so two rows with
        // equal contents get the same id.
        return listMap.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row inflates the layout and caches its children in a ViewHolder tag, while a
        // recycled row reuses that holder. Any field not set below on every path keeps the
        // previous row's value.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.mycollect_list_item, null);
            holder.iv_pk = (ImageView) convertView.findViewById(R.id.iv_mycollect_list_item_pk);
            holder.iv_image1 = (ImageView) convertView.findViewById(R.id.iv_mycollect_list_item_product1_image);
            holder.iv_image2 = (ImageView) convertView.findViewById(R.id.iv_mycollect_list_item_product2_image);
            holder.tv_name1 = (TextView) convertView.findViewById(R.id.tv_mycollect_list_item_product1_name);
            holder.tv_name2 = (TextView) convertView.findViewById(R.id.tv_mycollect_list_item_product2_name);
            holder.title = (TextView) convertView.findViewById(R.id.tv_mycollect_list_item_title);
            holder.linearproduct2 = (LinearLayout) convertView.findViewById(R.id.ll_mycollect_list_item_product2);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_mycollect_list_item_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Map<String, String> map = listMap.get(position);

        // 获取Title内容
        String title = map.get("RC_Content");
        holder.title.setText(title);

        // 获取日期
        String time = map.get("R_LastUpdateTime");
        String newTime = UtilTime.getStandardDate(time);
        holder.tv_time.setText(newTime);

        //获取图片信息
        String type = map.get("RP_Type");
        String productIdsStr = map.get("RP_ProdctIDsStr");
        // RP_Type must be present, because equals is called on it.
        if (type.equals("PK")) {
            // 复用的视图可能已被隐藏
            holder.linearproduct2.setVisibility(View.VISIBLE);
            holder.iv_pk.setVisibility(View.VISIBLE);
            // A PK row needs at least two ids: "12_34" gives temp[0] "12" and temp[1] "34". A
            // single id makes temp[1] throw ArrayIndexOutOfBoundsException.
            String[] temp = productIdsStr.split("_");

            //获取iv1和iv2_name内容
            String iv1_name = map.get(temp[0] + "-name");
            String iv2_name = map.get(temp[1] + "-name");
            //设置名称信息
            holder.tv_name1.setText(iv1_name);
            holder.tv_name2.setText(iv2_name);

            //获取iv1和iv2公司ID信息
            String picture1 = map.get(temp[0] + "-companyID");
            // Company ids 1 to 4 each pick a logo in the switches below. Other numbers leave the
            // image view as it was, and non-numeric text makes Integer.parseInt throw.
            String picture2 = map.get(temp[1] + "-companyID");

            //设置相应的图片信息
            // A missing id, or the text "null", sets no picture, as for a single product below.
            switch (picture1 != null && !picture1.equals("") && !picture1.equals("null") ? Integer.parseInt(picture1) : 0) {
                case 1:
                    holder.iv_image1.setImageResource(R.drawable.bg_life_logo);
                    break;
                case 2:
                    holder.iv_image1.setImageResource(R.drawable.bg_ping_logo);
                    break;
                case 3:
                    holder.iv_image1.setImageResource(R.drawable.bg_ala_logo);
                    break;
                case 4:
                    holder.iv_image1.setImageResource(R.drawable.bg_cpic_logo);
                    break;
            }
            // The second product uses the same id-to-logo mapping, applied to iv_image2.
            switch (picture2 != null && !picture2.equals("") && !picture2.equals("null") ? Integer.parseInt(picture2) : 0) {
                case 1:
                    holder.iv_image2.setImageResource(R.drawable.bg_life_logo);
                    break;
                case 2:
                    holder.iv_image2.setImageResource(R.drawable.bg_ping_logo);
                    break;
                case 3:
                    holder.iv_image2.setImageResource(R.drawable.bg_ala_logo);
                    break;
                case 4:
                    holder.iv_image2.setImageResource(R.drawable.bg_cpic_logo);
                    break;
            }

        } else {
            // These hidden views are made visible again by the PK branch when this view is reused
            // for a PK row.
            holder.linearproduct2.setVisibility(View.GONE);
            holder.iv_pk.setVisibility(View.GONE);
            // Only temp[0] is read here, so a single id without an underscore works.
            String[] temp = productIdsStr.split("_");
            //获取iv1name内容
            String iv1_name = map.get(temp[0] + "-name");
            //设置名称信息
            holder.tv_name1.setText(iv1_name);

            //获取iv1公司ID信息
            String picture1 = map.get(temp[0] + "-companyID");
            //设置对应的图片
            if (picture1 != null && !picture1.equals("") && !picture1.equals("null")) {
                switch (Integer.parseInt(picture1)) {
                    case 1:
                        holder.iv_image1.setImageResource(R.drawable.bg_life_logo);
                        break;
                    case 2:
                        holder.iv_image1.setImageResource(R.drawable.bg_ping_logo);
                        break;
                    case 3:
                        holder.iv_image1.setImageResource(R.drawable.bg_ala_logo);
                        break;
                    case 4:
                        holder.iv_image1.setImageResource(R.drawable.bg_cpic_logo);
                        break;
                }
            }

        }

        return convertView;
    }

}
