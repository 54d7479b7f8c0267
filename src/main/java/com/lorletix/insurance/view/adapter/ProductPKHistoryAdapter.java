/*
 * Lists earlier product comparisons, with each row showing two products side by side with their
 * names and company logos. Each map supplies "P1_Name" and "P2_Name" along with "P1_CompanyID" and
 * "P2_CompanyID", and SetCompanyImage puts a logo into an image view for a given company id. Rows
 * are inflated once and their views are cached in a ViewHolder stored as the view's tag.
 */
package com.lorletix.insurance.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletix.insurance.R;
import com.lorletix.insurance.utils.SetCompanyImage;

import java.util.List;
import java.util.Map;

/**
 * 历史PK适配器
 */
public class ProductPKHistoryAdapter extends BaseAdapter {

    Context context;
    /**
     * Must not be null, because getCount, getItem and getItemId call it directly.
     */
    List<Map<String, String>> arr;

    public ProductPKHistoryAdapter(Context context, List<Map<String, String>> arr) {
        this.context = context;
        this.arr = arr;
    }

    @Override
    public int getCount() {
        return this.arr.size();
    }

    @Override
    public Object getItem(int position) {
        return this.arr.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the map's hashCode, so equal maps share an id.
        return this.arr.get(position).hashCode();
    }

    /**
     * 数据显示
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder vh;
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.pkshow_item, null);
            vh = new ViewHolder();

            vh.tv_p1Name = (TextView) view.findViewById(R.id.tv_p1_Name);
            vh.tv_p2Name = (TextView) view.findViewById(R.id.tv_p2_Name);
            vh.iv_p1_pic=  (ImageView) view.findViewById(R.id.iv_p1_pic);
            vh.iv_p2_pic=  (ImageView) view.findViewById(R.id.iv_p2_pic);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        // Binding is skipped when the list is empty, and the row then keeps whatever it showed
        // before.
        if (arr.size() > 0) {
            Map<String, String> map = this.arr.get(position);
            String p1Id = map.get("P1_CompanyID");
            // An id that is null, empty, or the literal text "null" sets no logo, and the image
            // view then keeps any logo a recycled row had.
            if (p1Id != null && !p1Id.equals("") && !p1Id.equals("null")) {
                SetCompanyImage.setCompanyImage(p1Id, vh.iv_p1_pic);
            }
            String p2Id = map.get("P2_CompanyID");
            if (p2Id != null && !p2Id.equals("") && !p2Id.equals("null")) {
                SetCompanyImage.setCompanyImage(p2Id, vh.iv_p2_pic);
            }
            // A missing name passes null to setText, which shows an empty label.
            vh.tv_p1Name.setText(map.get("P1_Name"));
            vh.tv_p2Name.setText(map.get("P2_Name"));
        }
        return view;
    }

    class ViewHolder {
        TextView tv_p1Name;
        TextView tv_p2Name;
        ImageView iv_p1_pic;
        ImageView iv_p2_pic;
    }

}
