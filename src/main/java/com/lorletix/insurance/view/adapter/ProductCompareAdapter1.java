/*
 * Outer level of a three-level comparison list. Each item is a map with a "name" title and a
 * "list" of sub-groups. Each row shows the title, and a new ProductCompareAdapter2 renders that
 * "list" inside the row's LinearLayoutForListView. ProductCompareAdapter2 in turn builds a
 * ProductCompareAdapter3 for each of its own items, so binding one row here rebuilds every nested
 * row beneath it.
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

public class ProductCompareAdapter1 extends BaseAdapter{

	private Context mContext;
	private List<Map<String, Object>> listMap;
	private LayoutInflater inflater;
	/**
	 * Replaced on every bind, so it only ever holds the adapter of the row bound last.
	 */
	public ProductCompareAdapter2 adapter;
	public ProductCompareAdapter1(Context mContext,List<Map<String, Object>> listMap) {
		this.mContext = mContext;
		this.listMap = listMap;
		inflater = LayoutInflater.from(mContext);
	}
	@Override
	public int getCount() {
		return listMap != null? listMap.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return listMap != null? listMap.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the map's hashCode, so two equal maps at different positions get the same id.
		return listMap.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.product_compare_item1, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_content1_item_title);
			holder.lv_content_item = (LinearLayoutForListView) convertView.findViewById(R.id.lv_content1_item_listview);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// "name" must be present because toString is called on it; "list" is cast unchecked and
		// passed on as is, and a null list gives ProductCompareAdapter2 a count of zero.
		if(listMap != null){
			Map<String,Object> map = listMap.get(position);
			holder.tv_title.setText(map.get("name").toString());
			List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("list");
			// A fresh nested adapter is created on every bind, including rebinds of a recycled
			// row, so the nested layout always matches the current position's "list".
			adapter = new ProductCompareAdapter2(mContext,list);
			holder.lv_content_item.setAdapter(adapter);
		}
		return convertView;
	}

	class ViewHolder{
		TextView tv_title;//各类型标题
		LinearLayoutForListView lv_content_item;//各类型内容
	}
}
