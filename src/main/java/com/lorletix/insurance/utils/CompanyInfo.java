/*
 * Turns two parallel string-array resources, company names and company IDs, into a list of maps
 * keyed C_ID and C_CompanyName, one map per index. Both getters clear and refill the same list
 * object, so a list returned earlier changes when either getter is called again.
 */
package com.lorletix.insurance.utils;

import android.content.Context;

import com.lorletix.insurance.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompanyInfo {

	private List<Map<String, String>> company = new ArrayList<Map<String, String>>();
	private String[] companyNames;
	private String[] companyIds;
	private Context context;
	
	public CompanyInfo(Context context) {
		this.context = context;
		companyNames = context.getResources().getStringArray(R.array.companyName);
		// companyIds needs at least as many items as companyNames, or the getters fail with an
		// index error.
		companyIds = context.getResources().getStringArray(R.array.companyId);
	}
	
	public List getCompanyNames() {
		if (company!= null) {
			company.clear();
		}
		for(int i = 0; i < companyNames.length; i++){
			// Entries whose name equals this literal are left out here; getCompanyAllNames keeps
			// them.
			if(!companyNames[i].equals("其他")){
				Map<String, String> map = new HashMap<String, String>();
				map.put("C_ID", companyIds[i]);
				map.put("C_CompanyName", companyNames[i]);
				
				company.add(map);
			}
		}
		
		return company;
	}
	
	public List getCompanyAllNames() {
		if (company!= null) {
			company.clear();
		}
		for(int i = 0; i < companyNames.length; i++){
			Map<String, String> map = new HashMap<String, String>();
			map.put("C_ID", companyIds[i]);
			map.put("C_CompanyName", companyNames[i]);
			
			company.add(map);
		}
		
		return company;
	}
	

}
