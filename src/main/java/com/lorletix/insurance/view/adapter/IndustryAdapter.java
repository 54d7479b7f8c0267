/*
 * Binds a list of string maps to news rows that show a name and an image, and opens a detail
 * activity when a row is tapped. setDatas keeps the given list by reference, and changeData swaps
 * it and then refreshes the view. Images go through ImageLoader. While the busy flag is off, each
 * bind asks the loader to load the row's path. While it is on, only a cached bitmap is used, and
 * the app logo is shown if there is none. The image view is tagged with its path before the loader
 * receives the holder.
 */
package com.lorletix.insurance.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletix.insurance.R;
import com.lorletix.insurance.utils.ImageLoader;
import com.lorletix.insurance.view.kownlegde.IndustryDateActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 行业资讯适配器
 */
public class IndustryAdapter extends BaseAdapter {
	private List<Map<String, String>> listMap;
	private LayoutInflater inflater;
	private Context mContext;

	private ImageLoader mImageLoader;
	/**
	 * When true, getView skips loadImage and only reads the cache; it changes only through
	 * setFlagBusy.
	 */
	private boolean mBusy = false;

	/**
	 * Only the flag changes; rows already bound keep their image until they are bound again.
	 */
	public void setFlagBusy(boolean busy) {
		this.mBusy = busy;
	}

	public IndustryAdapter(Context context, List<Map<String, String>> newList) {
		super();
		inflater = LayoutInflater.from(context);
		this.mContext = context;
		setDatas(newList);
		mImageLoader = new ImageLoader();
	}

	// 设置数据
	private void setDatas(List<Map<String, String>> newList) {
		// A null list becomes a new empty list, so listMap is never null after construction and
		// getView can index it without a null check.
		if (newList != null) {
			this.listMap = newList;
		} else {
			this.listMap = new ArrayList<Map<String, String>>();
		}
	}

	/**
	 * 更新数据
	 * 
	 * @param newList
	 *            数据list
	 * 
	 */
	public void changeData(ArrayList<Map<String, String>> newList) {
		// notifyDataSetChanged makes the attached list view ask getCount again and rebind the
		// visible rows from the new list.
		setDatas(newList);
		notifyDataSetChanged();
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
		// The position doubles as the id, so an id follows the position, not the item, when the
		// data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A view is inflated only when none is recycled, and its children are looked up once and
		// cached in the ViewHolder tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.industry_listview_item,null);
			holder = new ViewHolder();
			holder.imageview = (ImageView) convertView.findViewById(R.id.image_industry_picture);
			holder.txt_context = (TextView) convertView.findViewById(R.id.txt_industry_content);
			holder.favorites = (ImageView) convertView.findViewById(R.id.image_industry_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (listMap.size() > 0) {
			final Map<String,String> map = listMap.get(position);//映射列表布局中文件的控件名与内容value的动态数组
			holder.txt_context.setText(map.get("K_Name"));
			String path = map.get("K_Photo");
			// The tag is set on every bind, before any loading, so the image view always records
			// the path its current item wants.
			holder.imageview.setTag(path);
			// Example: during a fling with busy true, a path that is not cached shows
			// R.drawable.applogo; once busy is false and the row rebinds, loadImage is called for
			// it.
			if (!mBusy) {
				mImageLoader.loadImage(path, IndustryAdapter.this, holder);
			} else {
				Bitmap bit = mImageLoader.getBitmapFromCache(path);
				if (bit != null) {
					holder.imageview.setImageBitmap(bit);
				} else {
					holder.imageview.setImageResource(R.drawable.applogo);
				}
			}
			
			//此处设置监听
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent =new Intent(mContext,IndustryDateActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putString("K_Name", map.get("K_Name"));
					mBundle.putString("K_ID", map.get("K_ID"));
					mBundle.putString("K_Photo", map.get("K_Photo"));
					intent.putExtras(mBundle);
					mContext.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	public class ViewHolder {
		/**
		 * 文章图片
		 */
		public ImageView imageview;
		/**
		 * 文章内容
		 */
		TextView txt_context;
		/**
		 * 文章收藏
		 */
		ImageView favorites;
	}
}
