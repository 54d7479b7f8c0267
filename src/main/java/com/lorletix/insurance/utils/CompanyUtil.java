/*
 * Looks up a company name by 1-based position in the name array, so id 1 gives the first; any
 * failure, such as an out-of-range id, yields an empty string.
 */
package com.lorletix.insurance.utils;

import android.content.Context;

import com.lorletix.insurance.R;

// 公司列表工具类
public class CompanyUtil {
	
	public static String getCompanyName(Context mContext, int id) {
		String  name ="";
		try {
			String[] names = mContext.getResources().getStringArray(R.array.companyName);
			name = names[id-1];
			
		} catch (Exception e) {
			
		}
		return name;
		
	}
}
