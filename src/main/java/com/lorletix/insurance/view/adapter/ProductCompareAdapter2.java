/*
 * Middle level of the comparison list, created by ProductCompareAdapter1 for one outer group. Each
 * item map gives a "name" title and a "list", and a new ProductCompareAdapter3 renders that list
 * in the row's LinearLayoutForListView. The divider view below each row is hidden on the last
 * item, so the group ends without a trailing line.
 */
package com.lorletix.insurance.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorletix.insurance.R;
import com.lorletix.insurance.utils.LinearLayoutForListView;

import java.util.List;
import java.util.Map;

public class ProductCompareAdapter2 extends BaseAdapter {

	private Context mContext;
	private List<Map<String, Object>> listMap;
	private LayoutInflater inflater;
	/**
	 * Holds only the adapter of the row bound last, because each bind replaces it.
	 */
	private ProductCompareAdapter3 adapter;
	
	public ProductCompareAdapter2(Context mContext,List<Map<String, Object>> listMap) {
		this.mContext = mContext;
		this.listMap = listMap;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return listMap != null ? listMap.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return listMap != null ? listMap.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return listMap.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.product_compare_item2, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_content2_item_title);
			holder.lv_content_item = (LinearLayoutForListView) convertView.findViewById(R.id.lv_content2_item_listview);
			holder.iv_heng = convertView.findViewById(R.id.iv_content2_item_heng);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(listMap != null){
			// Both branches set visibility because a recycled view may have come from the last
			// position; with three items, position 2 hides the divider and positions 0 and 1 show
			// it.
			if(position == listMap.size()-1){
				holder.iv_heng.setVisibility(View.GONE);
			}else {
				holder.iv_heng.setVisibility(View.VISIBLE);
			}
			Map<String,Object> map = listMap.get(position);
			holder.tv_title.setText(map.get("name").toString());
			// The unchecked cast expects a list of maps, each with "title", "title2" and optional
			// "content" and "content2" keys, as read by ProductCompareAdapter3.
			List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("list");
			adapter = new ProductCompareAdapter3(mContext,list);
			holder.lv_content_item.setAdapter(adapter);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_title;//各类型标题
		LinearLayoutForListView lv_content_item;//各类型内容
		View iv_heng;//横线
	}
}
