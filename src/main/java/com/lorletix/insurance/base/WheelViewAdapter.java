/*
 * Adapter that shows the "C_CompanyName" of each company map in a wheel item row, reusing rows
 * through a ViewHolder. It keeps the list reference it is given.
 */
package com.lorletix.insurance.base;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorletix.insurance.R;

import java.util.List;
import java.util.Map;

public class WheelViewAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> arr;

	public WheelViewAdapter(Context context, List<Map<String, String>> arr) {
		super();
		this.arr = arr;
		this.context = context;

	}

	@Override
	public int getCount() {
		// A null list gives 0 rows, so getItem and getView are not reached for it.
		return arr != null ? arr.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return arr.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the map's content hash, so rows with equal contents share an id.
		return arr.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holde;
		if (convertView == null) {
			holde = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.wheeliview_item, null);
			holde.name = (TextView) convertView.findViewById(R.id.tv_company);
			convertView.setTag(holde);
		} else {
			holde = (ViewHolder) convertView.getTag();
		}
		// Logs the whole list each time a row is bound, so there is one log line per row shown.
		Log.i("info", arr.toString());
		String name = arr.get(position).get("C_CompanyName");
		holde.name.setText(name);
		return convertView;
	}

	class ViewHolder {
		TextView name;
	}
}
