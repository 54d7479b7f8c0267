/*
 * Shows a list of product comparison pairs and opens the side-by-side comparison for a tapped
 * pair. On each resume, onResume reloads the pairs saved under the "PKproduct" cache key into
 * pkHistory, which holds every field, and pklist, which holds the fields the list shows. When no
 * cache exists, company-specific preset pairs from string arrays are loaded into pkHistory once,
 * guarded by isFirstRecord. Tapping a row copies that row's two products into compare_product1 and
 * compare_product2 and passes them on, while the two add images open product selection with both
 * maps emptied. The clear action removes the cache and falls back to the presets.
 */
package com.lorletix.insurance.view.compare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorletix.insurance.R;
import com.lorletix.insurance.base.AbsActivity;
import com.lorletix.insurance.cache.ListCache;
import com.lorletix.insurance.net.HttpTaskResult;
import com.lorletix.insurance.utils.NetworkUtil;
import com.lorletix.insurance.utils.SalesUtil;
import com.lorletix.insurance.utils.SharedPreUtil;
import com.lorletix.insurance.utils.ToastUtil;
import com.lorletix.insurance.view.adapter.ProductPKHistoryAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductPKcacheActivity extends AbsActivity implements View.OnClickListener{
	
	/**
	 * Full record per pair: ids, names, sources and company ids of both products. Row clicks
	 * always read from here, so its order must match whichever list the adapter shows.
	 */
	private List<Map<String, String>> pkHistory = new ArrayList<Map<String,String>>();
	/**
	 * Display subset of cached pairs, holding names and company ids only, used as adapter data
	 * when the cache exists.
	 */
	private List<Map<String, String>> pklist = new ArrayList<Map<String,String>>();
	private TextView tv_title,tvPkTitle,tv_clear;
	private Button btn_hide_item,btn_head_save;
	private ImageView iv_product_one,iv_product_too;
	/**
	 * Reused for each launch: cleared and refilled from a tapped row, or emptied before product
	 * selection, then sent as a Serializable extra.
	 */
	private Map<String, String> compare_product1 = new HashMap<String, String>();
	private Map<String, String> compare_product2 = new HashMap<String, String>();
	private ListView lv_listview;
	private ProductPKHistoryAdapter PKAdapter;
	/**
	 * True until presets have been loaded once; it stops onResume from appending the presets again
	 * each time the cache is absent.
	 */
	private boolean isFirstRecord = true;
	
	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentView(R.layout.compareproducts_pkcache);
	}

	

	@Override
	protected void initViews() {
		
		// Binds the header buttons and may show the one-time hint image before the list views are
		// looked up.
		onChangeView();
		iv_product_one = (ImageView) findViewById(R.id.image_add_one_product);
		iv_product_too = (ImageView) findViewById(R.id.image_add_too_product);
		lv_listview = (ListView) findViewById(R.id.lv_listview);
		tvPkTitle = (TextView) findViewById(R.id.tv_title_content_pk);
		tv_clear = (TextView) findViewById(R.id.tv_clear);
		tv_clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Resets only when the cache was actually removed. Both lists are emptied, since the
				// shown adapter reads pklist. Presets are then loaded straight away, once (onResume
				// must not load them again), and getRecords hides the clear button again.
				if(ListCache.cleanCache("PKproduct")){
					isFirstRecord = false;
					pkHistory.clear();
					pklist.clear();
					PKAdapter.notifyDataSetChanged();
					getRecords();
				}
			}
		});
		iv_product_one.setOnClickListener(this);
		iv_product_too.setOnClickListener(this);
		lv_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes pkHistory even when the adapter shows pklist. This works
				// because getJsonData_Cache appends to both lists in the same order, one entry per
				// cached object.
				String p1ID = pkHistory.get(position).get("P1_ID");
				String p1Name = pkHistory.get(position).get("P1_Name");
				String p1From = pkHistory.get(position).get("p1_From");
				String p1company = pkHistory.get(position).get("P1_CompanyID");
				if (compare_product1.size() > 0) {
					compare_product1.clear();
				}
				compare_product1.put("P_ID",p1ID);
				compare_product1.put("P_Name", p1Name);
				compare_product1.put("p_From", p1From);
				compare_product1.put("P_CompanyID", p1company);
				String p2ID = pkHistory.get(position).get("P2_ID");
				String p2Name = pkHistory.get(position).get("P2_Name");
				String p2From = pkHistory.get(position).get("p2_From");
				String p2company = pkHistory.get(position).get("P2_CompanyID");
				if (compare_product2.size() > 0) {
					compare_product2.clear();
				}
				compare_product2.put("P_ID",p2ID);
				compare_product2.put("P_Name", p2Name);
				compare_product2.put("p_From", p2From);
				compare_product2.put("P_CompanyID", p2company);
				// Keys are renamed from the P1_/P2_ prefixes to a shared P_ set, so each map
				// describes one product on its own.
				Intent intent = new Intent(ProductPKcacheActivity.this,ProductsContrastActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("product1", (Serializable)compare_product1);
				bundle.putSerializable("product2", (Serializable)compare_product2);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	@Override
	public void onResume(){
		// Cleared here rather than in getJsonData_Cache, which only appends to it; without this,
		// each resume would list every cached row again.
		if(pklist != null){
			pklist.clear();
		}
		getJsonData_Cache();
		super.onResume();
	}
	
	private void getRecords(){
		// Hidden because presets are not cached data, so there is nothing to clear.
		tv_clear.setVisibility(View.GONE);
		// Without a network connection no presets load, but the caller still sets isFirstRecord to
		// false, so they are not retried on later resumes.
		if(NetworkUtil.checkNet(this)){			
			String cp_ID = SalesUtil.getCompanyId(this);
			// An empty or missing company id loads nothing; a non-numeric one falls back to
			// company 1.
			if(cp_ID != null && !cp_ID.equals("")){
				int cpid = 1;
				try{
					cpid = Integer.parseInt(cp_ID);
				}catch(Exception e){
					cpid = 1;
				}
				Map<String, String> map = null;
				// Each company case appends its preset pairs to pkHistory without clearing it
				// (three pairs, or one for company 5) and shows pkHistory directly. Any other
				// number adds no rows, but the title is still set.
				switch (cpid) {
				case 1:
					map = onPKData(R.array.pkLife01);
					pkHistory.add(map);
					map = onPKData(R.array.pkLife02);
					pkHistory.add(map);
					map = onPKData(R.array.pkLife03);
					pkHistory.add(map);
					onListAdapter(pkHistory);
					break;
				case 2:
					map = onPKData(R.array.pkping01);
					pkHistory.add(map);
					map = onPKData(R.array.pkping02);
					pkHistory.add(map);
					map = onPKData(R.array.pkping03);
					pkHistory.add(map);
					onListAdapter(pkHistory);
					break;
				case 3:
					map = onPKData(R.array.pkAIA01);
					pkHistory.add(map);
					map = onPKData(R.array.pkAIA02);
					pkHistory.add(map);
					map = onPKData(R.array.pkAIA03);
					pkHistory.add(map);
					onListAdapter(pkHistory);
					break;
				case 4:
					map = onPKData(R.array.pkPacific01);
					pkHistory.add(map);
					map = onPKData(R.array.pkPacific02);
					pkHistory.add(map);
					map = onPKData(R.array.pkPacific03);
					pkHistory.add(map);
					onListAdapter(pkHistory);
					break;
				case 5:
					map = onPKData(R.array.pkXc01);
					pkHistory.add(map);
					onListAdapter(pkHistory);
					break;
				}
				tvPkTitle.setText(getResources().getString(R.string.hot_pk));
			}
		}else{
			ToastUtil.toastshow(this, "无网络");
		}		
	}
	
	// Each array holds name, id, source and company of both products of one pair
	public Map<String, String> onPKData(int arrayId){
		String[] data=getResources().getStringArray(arrayId);
		Map<String, String> map = null;
		// Each pass rebuilds the same map from the first eight items, so the result is the map
		// from the last pass. The array must hold at least eight items or the indexing throws, and
		// an empty array returns null.
		for(int i = 0;i < data.length;i++){
			map = new HashMap<String, String>();
			map.put("P1_Name", data[0]);
			map.put("P1_ID",data[1]);
			map.put("p1_From", data[2]);
			map.put("P1_CompanyID", data[3]);
			map.put("P2_Name",data[4]);
			map.put("P2_ID",data[5]);
			map.put("p2_From", data[6]);
			map.put("P2_CompanyID", data[7]);
		}
		return map;
	}
	
	public void onListAdapter(List<Map<String, String>> items){
		// A new adapter is created on each call, so notifyDataSetChanged on PKAdapter only affects
		// the list passed last.
		PKAdapter = new ProductPKHistoryAdapter(this, items);
		lv_listview.setAdapter(PKAdapter);
	}
	
	private void getJsonData_Cache(){
    	
    	// A null result means nothing is cached. An empty array still counts as cached: it shows
    	// the clear button and loads no rows.
    	JSONArray cacheArray = ListCache.getCache("PKproduct");
    	if(cacheArray != null){
    		tv_clear.setVisibility(View.VISIBLE);
    		try {
				// Cleared before filling, so the list mirrors the cache exactly and row positions
				// stay aligned with pklist.
				if(pkHistory != null){
					pkHistory.clear();
				}
				for(int i = 0;i < cacheArray.length();i++){
					JSONObject object = cacheArray.getJSONObject(i);
					// getString throws JSONException for any missing key, which ends the loop;
					// rows read before that stay listed.
					String p1_ID = object.getString("p1_ID");
					String p1_name = object.getString("p1_Name");
					String p1_from = object.getString("p1_From");
					String P1_company = object.getString("p1_company");
					String p2_ID = object.getString("p2_ID");
					String p2_name = object.getString("p2_Name");
					String p2_from = object.getString("p2_From");
					String p2_company = object.getString("p2_company");
					Map<String, String>  map1 = new HashMap<String, String>();
					map1.put("P1_ID", p1_ID);
					map1.put("P1_Name", p1_name);
					map1.put("p1_From", p1_from);
					map1.put("P1_CompanyID", P1_company);
					map1.put("P2_ID", p2_ID);
					map1.put("P2_Name", p2_name);
					map1.put("p2_From", p2_from);
					map1.put("P2_CompanyID", p2_company);
					pkHistory.add(map1);
					Map<String, String> map = new HashMap<String, String>();
					map.put("P1_Name", p1_name);
					map.put("P1_CompanyID", P1_company);
					map.put("P2_Name", p2_name);
					map.put("P2_CompanyID", p2_company);
					pklist.add(map);
					// Set inside the loop, so the adapter is rebuilt once per cached object and
					// the last one covers all rows.
					onListAdapter(pklist);
					tvPkTitle.setText(getResources().getString(R.string.history_pk));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}else{
    		// Presets load only on the first pass with no cache; later resumes with no cache leave
    		// the list as it is.
    		if(isFirstRecord){
    			getRecords();
    			isFirstRecord = false;
    		}
    	}
		
    }
	
	public void onChangeView(){//标题
		View v = findViewById(R.id.txt_title);
		tv_title = (TextView) v.findViewById(R.id.txt_head_content);
		// Both button fields bind the same view, so the hide-same-items label and the save click
		// belong to one button, which this activity answers with a toast.
		btn_hide_item = (Button) v.findViewById(R.id.btn_head_save);
		tv_title.setText(getString(R.string.CompareProducts));
		btn_hide_item.setText(getString(R.string.hide_same_item));
		btn_hide_item.setOnClickListener(this);
		btn_head_save = (Button) v.findViewById(R.id.btn_head_save);
		btn_head_save.setOnClickListener(this);
		// A stored value of 0 shows the hint image. setFirst is called as soon as the image is
		// shown, not when it is dismissed.
		int hotPKImageView = SharedPreUtil.getFirst(this, "hotPKImageView");
		if(hotPKImageView == 0){
			final ImageView mainIv=(ImageView)findViewById(R.id.hotImageView);
			mainIv.setVisibility(View.VISIBLE);
			
			SharedPreUtil.setFirst(this, "hotPKImageView");
			mainIv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mainIv.setVisibility(View.GONE);
				}
			});
			}
	}
	
	@Override
	public void OnHttpTaskSuccess(HttpTaskResult result) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both add images open the same selection screen with request code 111, which empties both
		// compare maps.
		case R.id.image_add_one_product:
			startIntent(111);
			break;
		case R.id.image_add_too_product:
			startIntent(111);
			break;
		case R.id.btn_head_return:
			this.finish();
			break;
		case R.id.btn_head_save:
			ToastUtil.toastshow(this, "请选择产品");
		
			break;
			
		default:
			break;
		}
	}
	
	private void startIntent(int requestCode) {
		Intent intent = new Intent(this,ProductSelectActivity.class);
		Bundle bundle = new Bundle();
		// requestCode only picks the switch case here. The screen is started with startActivity,
		// so no result returns to this activity. With code 111 both maps are sent empty, so
		// selection starts with no products chosen.
		bundle.putInt("Mark", 2);
		switch (requestCode) {
		case 111:
			if(compare_product1.size() > 0){
				compare_product1.clear();
			}
			if(compare_product2.size() > 0){
				compare_product2.clear();
			}
			bundle.putSerializable("product1", (Serializable)compare_product1);
			bundle.putSerializable("product2", (Serializable)compare_product2);
			break;
		default:
			break;
		}
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	

}
