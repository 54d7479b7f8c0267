/*
 * Offers a search box backed by a list of past queries, and returns the chosen query to the
 * calling screen as an activity result. Past queries live as one comma-joined string under key
 * "history" in the private preferences file "search_history". onBaseCreate splits that string into
 * list, which ContentAdapter shows. Submitting a non-empty term not already in list prepends it to
 * the stored string. Both submitting and tapping a history row pass the term to toCheckProduct,
 * which closes the screen. Clearing empties the stored string, names and list together.
 */
package com.lorletix.insurance.view.compare;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorletix.insurance.R;
import com.lorletix.insurance.base.AbsActivity;
import com.lorletix.insurance.net.HttpTaskResult;
import com.lorletix.insurance.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录界面
 * 
 */
public class SearchActivity extends AbsActivity implements
		OnClickListener {

	private EditText et_search;// 搜索内容
	private Button btn_search;// 搜索按钮
	private Button btn_back;// 返回按钮
	private ImageView iv_clean;// 清空搜索按钮
	private ListView lv_history;// 历史搜索记录
	private TextView tv_cleanHistory;// 清除历史记录
	private ContentAdapter adapter;// 历史记录Adapter

	private SharedPreferences sp;// 历史记录存储
	private SharedPreferences.Editor ed;// 历史记录编辑器
	/**
	 * names holds the raw joined string as loaded, and is used as the tail when a new term is
	 * prepended.
	 */
	private String names;// 存放历史记录
	private List<String> list = new ArrayList<String>();// 存放历史记录数组

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentView(R.layout.search_layout);
		sp = getSharedPreferences("search_history",
				Context.MODE_PRIVATE);
		names = sp.getString("history", "");
		// The guard matters because "".split(",") yields one empty element, which would show as a
		// blank row; "c,b,a" splits to ["c","b","a"], newest first.
		if (!names.equals("")) {
			String[] historyArray = names.split(",");
			for (int i = 0; i < historyArray.length; i++) {
				list.add(historyArray[i]);
			}
		}
		// initViews reads list to decide whether the clear link is shown, so list must be filled
		// first.
		initViews();
		initListeners();

	}

	@Override
	protected void initViews() {
		View view = findViewById(R.id.txt_title);
		showView(view, getString(R.string.search), 2);
		btn_back = (Button) findViewById(R.id.btn_head_return);
		et_search = (EditText) findViewById(R.id.et_search_layout);
		iv_clean = (ImageView) findViewById(R.id.iv_search_clean);
		iv_clean.setVisibility(View.GONE);
		btn_search = (Button) findViewById(R.id.btn_search_layout_search);
		lv_history = (ListView) findViewById(R.id.lv_search_layout_listview);
		adapter = new ContentAdapter();
		lv_history.setAdapter(adapter);
		tv_cleanHistory = (TextView) findViewById(R.id.tv_search_layout_cleanHistory);
		if (list == null || list.size() == 0) {
			tv_cleanHistory.setVisibility(View.GONE);
		}
		btn_search.setOnClickListener(this);
		tv_cleanHistory.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		iv_clean.setOnClickListener(this);
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear icon is visible only while the box holds text.
				if (et_search.getText().toString().equals("")) {
					iv_clean.setVisibility(View.GONE);
				} else {
					iv_clean.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void initListeners() {

		lv_history.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows map one-to-one onto list, so position indexes it directly.
				if (list.size() > 0) {
					String name = list.get(position).toString();
					toCheckProduct(name);
				}
			}
		});
	}

	/**
	 * 将搜索内容返回给调用界面
	 * 
	 * @param name
	 */
	private void toCheckProduct(String name) {
		Intent intent = new Intent();
		intent.putExtra("name", name);
		// The term travels as the extra "name" under result code 6666, and finish then returns
		// control to the caller.
		setResult(6666, intent);
		finish();

	}

	@Override
	public void OnHttpTaskSuccess(HttpTaskResult result) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search_clean:
			et_search.setText("");
			iv_clean.setVisibility(View.GONE);
			break;
		case R.id.btn_search_layout_search:
			String temp = et_search.getText().toString();
			boolean isExist = false;
			// Empty input shows a toast and leaves the screen open.
			if (!temp.equals("")) {
				// Matching is exact and case-sensitive, and only against entries loaded when the
				// screen opened.
				for (int i = 0; i < list.size(); i++) {
					if (temp.equals(list.get(i).toString())) {
						isExist = true;
						break;
					}
				}
				if (!isExist) {
					ed = sp.edit();
					// With names "b,a" and input "c" this stores "c,b,a"; with names "" it stores
					// "c,", and split drops the trailing empty piece, so the next load gives
					// ["c"].
					ed.putString("history", temp + "," + names);
					// commit writes synchronously, so the entry is saved before toCheckProduct
					// finishes the activity.
					ed.commit();
				}

				toCheckProduct(et_search.getText().toString());
			} else {
				ToastUtil.toastshow(this, "请输入要查询的内容");
			}
			break;
		case R.id.tv_search_layout_cleanHistory:
			ed = sp.edit();
			ed.putString("history", "");
			ed.commit();
			names = "";
			// removeAll(list) empties the list in place, so the adapter, which reads the same
			// list, shows nothing after the notify.
			list.removeAll(list);
			adapter.notifyDataSetChanged();
			tv_cleanHistory.setVisibility(View.GONE);
			break;
		case R.id.btn_head_return:
			finish();
			break;
		default:
			break;
		}

	}

	class ContentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Both branches yield list.size(), so an empty history gives zero rows.
			return list.size() > 0 ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.size() > 0 ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows keep their ViewHolder in the tag, so findViewById runs once per
			// inflated row.
			if (convertView == null) {
				convertView = LayoutInflater.from(SearchActivity.this).inflate(
						R.layout.search_layout_item, null);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_search_layout_item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (list.size() > 0) {
				holder.tv_name.setText((list.get(position).toString()));
			}

			return convertView;
		}

		class ViewHolder {
			TextView tv_name;
		}
	}
}
