/*
 * Detail rows, each showing a "title" heading, an optional "content" text and an optional nested
 * list of "additions". A tap on the heading shows or hides the content text and switches the arrow
 * between up and down. The content text starts hidden when a row is inflated, the arrow is shown
 * only for items that have content, and the additions are rendered by a new
 * ProductDetailContent4Adapter in the row's LinearLayoutForListView. The divider under a row is
 * hidden for the last item.
 */
package com.lorletix.insurance.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletix.insurance.R;
import com.lorletix.insurance.utils.LinearLayoutForListView;

import java.util.List;
import java.util.Map;

public class ProductDetailContent33Adapter extends BaseAdapter {

	private List<Map<String, Object>> contentLists;
	private LayoutInflater inflater;
	private Context mContext;

	public ProductDetailContent33Adapter(Context mContext,
			List<Map<String, Object>> contentLists) {
		super();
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
			convertView = inflater.inflate(R.layout.product_detail_content3_item, null);
			// Explicit params are needed because inflation with a null parent drops the root's own
			// layout attributes; the row takes full width and the height of its content.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			holder = new ViewHolder();
			holder.ll_title = (LinearLayout) convertView.findViewById(R.id.ll_content3_item_title);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_content3_item_title);
			holder.image = (ImageView) convertView.findViewById(R.id.iv_content3_item_image);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content3_item_content);
			holder.iv_heng = convertView.findViewById(R.id.iv_content3_item_heng);
			holder.ll = (LinearLayoutForListView) convertView.findViewById(R.id.lv_content3_item_listview);
			holder.tv_content.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (contentLists != null) {
			// With five items, only position 4 hides the divider; the else branch restores it on a
			// recycled view.
			if(position == contentLists.size()-1){
				holder.iv_heng.setVisibility(View.GONE);
			}else {
				holder.iv_heng.setVisibility(View.VISIBLE);
			}
			final Map<String, Object> map = contentLists.get(position);
			final ViewHolder holder1 = holder;
			// "title" must be present, because toString on a missing key raises
			// NullPointerException.
			holder.tv_title.setText(map.get("title").toString());
			if (map.get("content") != null
					&& !map.get("content").toString().equals("")) {
				holder.tv_content.setText(map.get("content").toString());
				// The arrow is shown explicitly because this recycled view may have hidden it for
				// an earlier item without content.
				holder.image.setVisibility(View.VISIBLE);
				holder.ll_title.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// map is final and non-null, so the toggle always runs: GONE becomes
						// VISIBLE with arrow_up, and anything else becomes GONE with arrow_down.
						if (map != null) {
							if (holder1.tv_content.getVisibility() == View.GONE) {
								holder1.tv_content.setVisibility(View.VISIBLE);
								holder1.image
										.setImageResource(R.drawable.arrow_up);
							} else {
								holder1.tv_content.setVisibility(View.GONE);
								holder1.image
										.setImageResource(R.drawable.arrow_down);
							}
						}
					}
				});
			} else {
				holder.image.setVisibility(View.GONE);
				holder.tv_content.setVisibility(View.GONE);
				// A reused row drops the listener that opened its previous item's text.
				holder.ll_title.setOnClickListener(null);
			}
			// A nested adapter is attached only when "additions" holds at least one item; otherwise
			// a reused row drops its previous item's additions.
			final List<Map<String, Object>> listaddition = (List<Map<String, Object>>) map.get("additions");
			if(listaddition != null && listaddition.size()>0){
				// A new adapter is built on every bind from this item's own additions, so a
				// recycled row never shows another item's list.
				ProductDetailContent4Adapter adapter4 = new ProductDetailContent4Adapter(mContext, listaddition);
				holder.ll.setAdapter(adapter4);
			}else {
				holder.ll.removeAllViews();
			}
		}
		return convertView;
	}

	class ViewHolder {
		LinearLayout ll_title;
		ImageView image;
		TextView tv_title;
		TextView tv_content;
		LinearLayoutForListView ll;
		View iv_heng;
	}
}
