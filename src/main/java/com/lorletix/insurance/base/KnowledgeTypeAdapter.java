/*
 * Adapter for knowledge types that shows the "KT_Name" of each map in a gallery item. It shares
 * the caller's list, which updateDatas swaps and addItem grows.
 */
package com.lorletix.insurance.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletix.insurance.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KnowledgeTypeAdapter extends BaseAdapter{
	private Context context;
	private List<Map<String,String>> listMap=new ArrayList<Map<String,String>>();

	public KnowledgeTypeAdapter(Context context, List<Map<String, String>> list) {
		super();
		this.context = context;
		setDatas(list);
	}

	private void setDatas(List<Map<String, String>> list) {
		// Either branch ends with listMap referring to the caller's list itself, so a null list
		// leaves listMap null and getCount would then throw.
		if(listMap==null){
			listMap=new ArrayList<Map<String,String>>();
			listMap=list;
		}else
			listMap=list;
	}
	
	public void updateDatas(List<Map<String,String>> list){
		setDatas(list);
		// Needed so the attached view redraws with the new list.
		notifyDataSetChanged();
	}
	
	public void addItem(Map<String,String> domain){
		// Null maps are ignored. This does not call notifyDataSetChanged, so the caller must do
		// that before the new row appears.
		if(domain!=null)
			listMap.add(domain);
	}
	
	@Override
	public int getCount() {
		return listMap.size();
	}

	@Override
	public Object getItem(int position) {
		return listMap.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the map's contents, so two rows with equal key/value pairs get the
		// same id.
		return listMap.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (convertView == null) {
			 convertView = LayoutInflater.from(context).inflate(R.layout.type_gallery_item, null);;
			holder = new ViewHolder();
			holder.image=(ImageView) convertView.findViewById(R.id.iv_type_gallery_item_image);
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_type_gallery_item_name);;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String,String> domain=listMap.get(position);
		// Only the name is bound. The image view is looked up but never given a picture here.
		holder.name.setText(domain.get("KT_Name"));
		return convertView;
	}

	class ViewHolder {
		TextView name;
		ImageView image;
	}
	
}
