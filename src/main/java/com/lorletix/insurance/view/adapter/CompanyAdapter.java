/*
 * Wheel adapter over CompanyInfo's list of company maps. Each row inflates company_item only when
 * no recycled view is given. The row text is the C_CompanyName entry, cast from getItem, and a map
 * without that key shows empty text.
 */
package com.lorletix.insurance.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletix.insurance.R;
import com.lorletix.insurance.base.WheelViewAdapter;
import com.lorletix.insurance.utils.CompanyInfo;

import java.util.Map;

/**
 * 选择公司对话框的列表(含"其他"), getItem 为 C_ID/C_CompanyName 的 map
 */
public class CompanyAdapter extends WheelViewAdapter {

	@SuppressWarnings("unchecked")
	public CompanyAdapter(Context context) {
		super(context, new CompanyInfo(context).getCompanyAllNames());
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.company_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tvCompany)).setText(((Map<String, String>) getItem(position)).get("C_CompanyName"));
		return convertView;
	}
}
