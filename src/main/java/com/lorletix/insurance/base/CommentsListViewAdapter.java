/*
 * List adapter that shows the "content" value of each comment map in a popup category row, reusing
 * rows through a ViewHolder.
 */
package com.lorletix.insurance.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorletix.insurance.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommentsListViewAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> listComments = new ArrayList<Map<String, String>>();

	public CommentsListViewAdapter(Context context, List<Map<String, String>> list) {
		super();
		this.context = context;
		// Keeps the caller's list itself rather than a copy, so the empty ArrayList from the field
		// initializer is discarded. Later changes to the caller's list appear after
		// notifyDataSetChanged.
		this.listComments =list;
	}

	@Override
	public int getCount() {
		// Both branches give the list size. An empty list gives 0.
		return listComments.size() > 0 ? listComments.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row at position, and null when empty.
		return listComments.size() > 0 ? listComments.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only once; a recycled row gets its TextView from the tag, so
		// findViewById is not repeated.
		if (convertView == null) {
			 convertView = LayoutInflater.from(context).inflate(R.layout.popup_category_item, null);;
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_popup_category_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> domain=listComments.get(position);
		holder.name.setText(domain.get("content"));
		return convertView;
	}

	class ViewHolder {
		TextView name;
	}

}
