/*
 * Innermost comparison rows, with two columns side by side. Each map's "title" and "title2" fill
 * the two headings. A non-empty "content" or "content2" becomes a detail text that a tap on that
 * column's heading area shows or hides, switching the arrow between up and down. A missing or
 * empty title shows "--" in red. The divider under a row is hidden only for the last item.
 */
package com.lorletix.insurance.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletix.insurance.R;

import java.util.List;
import java.util.Map;

public class ProductCompareAdapter3 extends BaseAdapter {

	private Context mContext;
	private List<Map<String, Object>> contentLists;
	private LayoutInflater inflater;

	public ProductCompareAdapter3(Context mContext,
			List<Map<String, Object>> contentLists) {
		this.contentLists = contentLists;
		this.inflater = LayoutInflater.from(mContext);
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return contentLists != null ? contentLists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return contentLists != null ? contentLists.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return contentLists.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.product_compare_item3, null);
			holder = new ViewHolder();
			holder.ll_decription = (LinearLayout) convertView.findViewById(R.id.ll_content3_item_title);
			holder.ll_decription2 = (LinearLayout) convertView.findViewById(R.id.ll_content3_item_title2);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_content3_item_title);
			holder.tv_title2 = (TextView) convertView.findViewById(R.id.tv_content3_item_title2);
			holder.item_image = (ImageView) convertView.findViewById(R.id.iv_content3_item_image);
			holder.item_image2 = (ImageView) convertView.findViewById(R.id.iv_content3_item_image2);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content3_item_content);
			holder.tv_content2 = (TextView) convertView.findViewById(R.id.tv_content3_item_content2);
			holder.iv_heng = convertView.findViewById(R.id.iv_content3_item_heng);
			// Both detail texts start collapsed only when a view is first inflated; a recycled
			// view keeps the visibility its previous item left.
			holder.tv_content.setVisibility(View.GONE);
			holder.tv_content2.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (contentLists != null) {
			final Map<String, Object> map = contentLists.get(position);
			// holder1 is a final copy so the click listeners can reach this row's views.
			final ViewHolder holder1 = holder;
			// String.valueOf turns a missing key into the text "null", which the title checks
			// below replace with "--".
			holder.tv_title.setText(String.valueOf(map.get("title")));
			holder.tv_title2.setText(String.valueOf(map.get("title2")));
			// Content counts only if it is non-null and its text is not empty; otherwise the first
			// column's arrow and detail text are hidden and no listener is set here.
			if (map.get("content") != null
					&& !map.get("content").toString().equals("")) {
				holder.tv_content.setText(map.get("content").toString());
				holder.ll_decription.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// map is final and non-null, so this check always passes: GONE becomes
						// VISIBLE with arrow_up, and anything else becomes GONE with arrow_down.
						if (map != null) {
							if (holder1.tv_content.getVisibility() == View.GONE) {
								holder1.tv_content.setVisibility(View.VISIBLE);
								holder1.item_image.setImageResource(R.drawable.arrow_up);
							} else {
								holder1.tv_content.setVisibility(View.GONE);
								holder1.item_image.setImageResource(R.drawable.arrow_down);
							}
						}
					}
				});
			} else {
				holder.item_image.setVisibility(View.GONE);
				holder.tv_content.setVisibility(View.GONE);
			}
			// The second column follows the same rule on its own, using content2, ll_decription2,
			// tv_content2 and item_image2.
			if (map.get("content2") != null
					&& !map.get("content2").toString().equals("")) {
				holder.tv_content2.setText(map.get("content2").toString());
				holder.ll_decription2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (map != null) {
							if (holder1.tv_content2.getVisibility() == View.GONE) {
								holder1.tv_content2.setVisibility(View.VISIBLE);
								holder1.item_image2.setImageResource(R.drawable.arrow_up);
							} else {
								holder1.tv_content2.setVisibility(View.GONE);
								holder1.item_image2.setImageResource(R.drawable.arrow_down);
							}
						}
					}
				});
			} else {
				holder.item_image2.setVisibility(View.GONE);
				holder.tv_content2.setVisibility(View.GONE);
			}
			// These checks run after setText, so they override "null" or empty text. Red is
			// applied only here, for example a null "title2" shows a red "--" in the second
			// column.
			if(map.get("title") == null || "".equals(map.get("title"))){
				holder.tv_title.setTextColor(Color.RED);
				holder.tv_title.setText("--");
			}
			if(map.get("title2") == null || "".equals(map.get("title2"))){
				holder.tv_title2.setTextColor(Color.RED);
				holder.tv_title2.setText("--");
			}
			// With a list of four, only position 3 hides the divider; the else branch restores it
			// on a recycled view that last showed the final item.
			if (position == contentLists.size() - 1) {
				holder.iv_heng.setVisibility(View.GONE);
			}else {
				holder.iv_heng.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	class ViewHolder {
		LinearLayout ll_decription;//第一列描述
		LinearLayout ll_decription2;//第二列描述
		TextView tv_title;//第一列内容
		TextView tv_title2;//第二列内容
		TextView tv_content;//第一列详细描述
		TextView tv_content2;//第二列详细描述
		ImageView item_image;//第一列描述小图标
		ImageView item_image2;//第二列描述小图标
		View iv_heng;//横线
	}
}
