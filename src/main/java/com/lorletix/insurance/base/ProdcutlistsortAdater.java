/*
 * Adapter that lists the "PS_Name" of each map in a wheel item row, reusing rows through a
 * ViewHolder. The list can be replaced later through setData.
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

public class ProdcutlistsortAdater extends BaseAdapter {

	private List<Map<String, String>> arr;
	private Context context;

	public ProdcutlistsortAdater(Context context, List<Map<String, String>> company) {
		this.arr = company;
		this.context = context;
	}

	/**
	 * Swaps in the new list and notifies, so the attached view redraws with it. A null list makes
	 * getCount return 0.
	 */
	public void setData(ArrayList<Map<String, String>> data) {
		this.arr = data;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Tolerates a null list by reporting no rows, so getView is never asked for a row.
		return arr != null ? arr.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		ViewHolder holde;
		if (convertView == null) {
			holde = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.wheeliview_item, null);
			holde.name = (TextView) convertView.findViewById(R.id.tv_company);
			convertView.setTag(holde);
		} else {
			holde = (ViewHolder) convertView.getTag();
		}
		// Reads the name straight from the current list, so after setData the rows show the new
		// data.
		String name=arr.get(position).get("PS_Name");
		holde.name.setText(name);
		return convertView;
	}

	class ViewHolder {
		TextView name;
	}
	
}
