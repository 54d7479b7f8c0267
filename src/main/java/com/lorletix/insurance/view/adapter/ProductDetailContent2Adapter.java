/*
 * Middle level of the product detail sections. Each map gives a "name" heading and a "list", and a
 * new ProductDetailContent3Adapter renders that list in the row's nested layout. Rows get full
 * width and wrap-content height when inflated, and the divider below each row is hidden for the
 * last item. A helper fills an AlertDialog with a custom layout that shows a title and a detail
 * text.
 */
package com.lorletix.insurance.view.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorletix.insurance.R;
import com.lorletix.insurance.utils.LinearLayoutForListView;

import java.util.List;
import java.util.Map;

public class ProductDetailContent2Adapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, Object>> listMap;
	private LayoutInflater inflater;
	/**
	 * Holds only the adapter of the row bound last, because each bind replaces it.
	 */
	private ProductDetailContent3Adapter adapter;
	
	public ProductDetailContent2Adapter(Context mContext,
			List<Map<String, Object>> listMap) {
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
			convertView = inflater.inflate(R.layout.product_detail_content2_item, null);
			// Explicit params are needed because inflation with a null parent drops the root's own
			// layout attributes.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_content2_item_title);
			holder.lv_content_item = (LinearLayoutForListView) convertView.findViewById(R.id.lv_content2_item_listview);
			holder.iv_heng = convertView.findViewById(R.id.iv_content2_item_heng);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		if(listMap != null){
			// Both branches set visibility so a recycled view from the last position shows its
			// divider again at an earlier one.
			if(position == listMap.size()-1){
				holder.iv_heng.setVisibility(View.GONE);
			}else {
				holder.iv_heng.setVisibility(View.VISIBLE);
			}
			Map<String,Object> map = listMap.get(position);
			holder.tv_title.setText(map.get("name").toString());
			List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("list");
			// The nested adapter is rebuilt on every bind so the nested rows match this position's
			// "list" rather than a recycled view's old one.
			adapter = new ProductDetailContent3Adapter(mContext,list);
			holder.lv_content_item.setAdapter(adapter);
		}
		return convertView;
	}

	class ViewHolder{
		TextView tv_title;
		LinearLayoutForListView lv_content_item;
		View iv_heng;
	}
	/**
	 * 显示标题和详情的对话框
	 * @param title
	 * @param detail
	 */
	private void showDialog(String title,String detail){
		// The dialog is shown first so AlertDialog installs its own content, and setContentView
		// then replaces it; set earlier, the custom view would be overwritten when the dialog is
		// created.
		AlertDialog dialog = new AlertDialog.Builder(mContext).create();
		dialog.show();
		View view = LayoutInflater.from(mContext).inflate(R.layout.product_detail_dialog_layout, null);
		dialog.setContentView(view);
		// The lookups search the content just set, so both ids must exist in
		// product_detail_dialog_layout or setText gets a null view.
		TextView tv_title = (TextView) dialog.findViewById(R.id.tv_product_detail_dialog_title);
		TextView tv_detail = (TextView) dialog.findViewById(R.id.tv_product_detail_dialog_detail);
		tv_title.setText(title);
		tv_detail.setText(detail);
	}
}
