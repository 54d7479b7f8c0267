/*
 * Builds the nested maps that display an insurance product, a product with add-ons, or two
 * products side by side, using a layout read from an assets text file. getProductShowSetting
 * parses that file into arrays keyed by "g" for a group and "g-i" for an item within it. Each
 * builder walks groups and items in number order, pulls the configured fields out of the product
 * JSON, and fills a "normal" tree and a "format" tree. "format" holds only entries that carry a
 * value, or, in the comparison, entries that differ.
 */
package com.lorletix.insurance.bean;

import android.content.Context;

import com.lorletix.insurance.utils.FileUitl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ProductShow {
	
	/**
	 * 获取产品内容展示
	 */
	public static Map getProductShow(Context context, JSONObject productInfo){
		// A null product gives null, not an empty map, so callers must null-check before reading
		// "normal" or "format".
		Map showData = new HashMap();
		if(productInfo == null){
			return null;
		}
		
		try {
			// The settings file is read and parsed again on every call.
			Map<String, String[]> showSettingMap = getProductShowSetting(context);
			
			List groupList = new ArrayList();
			List formatList = new ArrayList();
			
			
			// Groups are numbered from 1 and the walk stops at the first missing number, at most
			// 29 groups; with keys "1", "2" and "4" only groups 1 and 2 are shown.
			for(int g = 1; g < 30; g++){
				Map g1 = new HashMap();
				Map f1 = new HashMap();
				
				
				String[] g1setting = showSettingMap.get(g +"");
				if(g1setting != null){
					g1.put("name", g1setting[1]);
					f1.put("name", g1setting[1]);
				}else{
					break;
				}

				List subList = new ArrayList();
				List f2List = new ArrayList();	
				
				for(int i = 1; i < 30; i++){
					
					Map g2 = new HashMap();
					Map f2 = new HashMap();
					
					// setting holds the whole split line: [1] is the JSON field key, [2] the
					// label, and an optional [3] equal to "list" selects the detail layout. An
					// item line needs at least three parts; a shorter one throws and the method
					// returns the still-empty showData.
					String[] setting = showSettingMap.get(g +"-"+i);
					if(setting != null){
						g2.put("key", setting[1]);
						g2.put("name", setting[2]);
						f2.put("key", setting[1]);
						f2.put("name", setting[2]);
					}else{
						break;
					}
					
					List dList = new ArrayList();
					List f3List = new ArrayList();
					
					// A "list" item is either one field plus an optional "<key>_detail" text, or,
					// when the plain key is absent, numbered fields "<key>_1" to "<key>_9".
					if(setting.length > 3 && setting[3] != null && setting[3].equals("list")){
						
						if(productInfo.has(setting[1])){
							Map d = new HashMap();
							d.put("key", setting[1]);
							d.put("title", productInfo.getString(setting[1]));
							
							if(productInfo.has(setting[1] + "_detail")){
								d.put("content", productInfo.getString(setting[1] + "_detail") + "");
							}
							
							dList.add(d);
							
							
							
							// JSONObject.getString turns a JSON null into the text "null", so both
							// "" and "null" count as no value and are kept out of "format".
							if(productInfo.has(setting[1]) && productInfo.get(setting[1]) != null && !"".equals(productInfo.getString(setting[1]) + "")
								&& !"null".equals(productInfo.getString(setting[1]) + "")){
								f3List.add(d);
							}
						}else{
						
							// Numbering stops at the first missing index; with duty_1 and duty_2
							// present and duty_3 absent, two entries are made. Each numbered field
							// needs its "_detail" companion, or getString throws and the whole
							// result is lost.
							for(int j = 1; j < 10 && productInfo.has(setting[1] + "_" + j); j++){
								Map d = new HashMap();
								d.put("key", setting[1] + "_" + j);
								d.put("title", productInfo.getString(setting[1] + "_" + j) + "");
								d.put("content", productInfo.getString(setting[1] + "_" + j + "_detail") + "");
								dList.add(d);
								
								
								if(productInfo.has(setting[1] + "_" + j) && productInfo.get(setting[1] + "_" + j) != null && !"".equals(productInfo.getString(setting[1] + "_" + j) + "")
								&& !"null".equals(productInfo.getString(setting[1] + "_" + j) + "")){
								f3List.add(d);
							}
							}
						}
						

					} else {
						
						if(productInfo.has(setting[1])){
							Map d = new HashMap();
							d.put("key", setting[1]);
							d.put("title", productInfo.getString(setting[1]) + "");
							dList.add(d);
							
							
							
							if(!"".equals(productInfo.getString(setting[1]) + "") && !"null".equals(productInfo.getString(setting[1]) + "")){
								f3List.add(d);
							}
						}
						
					}
					
					// "normal" always gets a list, even an empty one, so every configured item and
					// group appears there.
					g2.put("list", dList);
					// An item joins "format" only when it has a non-empty entry, and a group only
					// when it has such an item. This is the null check used below.
					if(f3List.size() > 0){
						f2.put("list", f3List);
					}
					
					
					subList.add(g2);
					
					if(f2.get("list") != null){
						f2List.add(f2);
					}
					
				}
				
				g1.put("list", subList);
				
				if(f2List.size() > 0){
					f1.put("list", f2List);
				}
				
				
				
				groupList.add(g1);
				
				
				if(f1.get("list") != null){
					formatList.add(f1);
				}
				
			}
			
			
			// Both trees are stored only after the full walk, so an exception anywhere leaves the
			// returned map empty rather than partly filled.
			showData.put("normal", groupList);
			showData.put("format", formatList);
			
			
			
			
			
		} catch (Exception e) {
			e.printStackTrace();
			return showData;
		}
		
		return showData;
	}
	
	
	
	/**
	 * 获取附加产品内容展示
	 */
	public static Map getProductAdditionShow(Context context, JSONObject productInfo, List<JSONObject> datas){
		// Follows the same walk and filters as getProductShow, which stay based on productInfo
		// alone. Each entry also gets an "additions" list with one map per add-on JSON in datas.
		Map showData = new HashMap();
		if(productInfo == null){
			return null;
		}
		
		try {
			Map<String, String[]> showSettingMap = getProductShowSetting(context);
			
			List groupList = new ArrayList();
			List formatList = new ArrayList();
			
			
			for(int g = 1; g < 30; g++){
				Map g1 = new HashMap();
				Map f1 = new HashMap();
				
				
				String[] g1setting = showSettingMap.get(g +"");
				if(g1setting != null){
					g1.put("name", g1setting[1]);
					f1.put("name", g1setting[1]);
				}else{
					break;
				}

				List subList = new ArrayList();
				List f2List = new ArrayList();	
				
				for(int i = 1; i < 30; i++){
					
					Map g2 = new HashMap();
					Map f2 = new HashMap();
					
					String[] setting = showSettingMap.get(g +"-"+i);
					if(setting != null){
						g2.put("key", setting[1]);
						g2.put("name", setting[2]);
						f2.put("key", setting[1]);
						f2.put("name", setting[2]);
					}else{
						break;
					}
					
					List dList = new ArrayList();
					List f3List = new ArrayList();
					
					if(setting.length > 3 && setting[3] != null && setting[3].equals("list")){
						
						if(productInfo.has(setting[1])){
							Map d = new HashMap();
							d.put("key", setting[1]);
							d.put("title", productInfo.getString(setting[1]));
							
							if(productInfo.has(setting[1] + "_detail")){
								d.put("content", productInfo.getString(setting[1] + "_detail") + "");
							}
							
							// When datas is null or empty, no "additions" key is added.
							if(datas != null && datas.size() > 0){
								
								List addtions = new ArrayList();
								
								for(int j = 0; j < datas.size(); j++){
									JSONObject data = datas.get(j);
									
									Map additionData = new HashMap();
									
									// Add-on titles get "附-" and a 1-based position; two add-ons
									// with value "A" give "A附-1" and "A附-2". Every add-on must
									// contain the field, or getString throws.
									additionData.put("title", data.getString(setting[1])+"附-" + (j + 1));
									additionData.put("", data.getString(setting[1]));
									
									if(data.has(setting[1] + "_detail")){
										additionData.put("content", data.getString(setting[1] + "_detail") + "");
									}
									
									addtions.add(additionData);
								}
								
								d.put("additions", addtions);
							}
							
							
							dList.add(d);
							
							if(productInfo.has(setting[1]) && productInfo.get(setting[1]) != null && !"".equals(productInfo.getString(setting[1]) + "")
								&& !"null".equals(productInfo.getString(setting[1]) + "")){
								f3List.add(d);
							}
						}else{
						
							for(int j = 1; j < 10 && productInfo.has(setting[1] + "_" + j); j++){
								Map d = new HashMap();
								d.put("key", setting[1] + "_" + j);
								d.put("title", productInfo.getString(setting[1] + "_" + j) + "");
								d.put("content", productInfo.getString(setting[1] + "_" + j + "_detail") + "");
								
								if(datas != null && datas.size() > 0){
									
									List addtions = new ArrayList();
									
									// Each add-on is read at the same index j as the main product,
									// so it needs both "<key>_j" and "<key>_j_detail".
									for(int k = 0; k < datas.size(); k++){
										
										Map additionData = new HashMap();
										
										JSONObject data = datas.get(k);
										additionData.put("title", data.getString(setting[1] + "_" + j) + "附-" + (k + 1));
										additionData.put("content", data.getString(setting[1] + "_" + j + "_detail") + "");
										
										addtions.add(additionData);
									}
									
									d.put("additions", addtions);
								}
								dList.add(d);
								
								
								if(productInfo.has(setting[1] + "_" + j) && productInfo.get(setting[1] + "_" + j) != null && !"".equals(productInfo.getString(setting[1] + "_" + j) + "")
								&& !"null".equals(productInfo.getString(setting[1] + "_" + j) + "")){
									f3List.add(d);
								}
							}
						}
						

					} else {
						
						if(productInfo.has(setting[1])){
							Map d = new HashMap();
							d.put("key", setting[1]);
							d.put("title", productInfo.getString(setting[1]) + "");
							
							if(datas != null && datas.size() > 0){
								
								List addtions = new ArrayList();
								
								// Plain items give add-on entries a title only, with no content.
								for(int k = 0; k < datas.size(); k++){
									
									Map additionData = new HashMap();
									
									JSONObject data = datas.get(k);
									additionData.put("title", data.getString(setting[1]) + "附-" + (k + 1));
									addtions.add(additionData);
								}
								
								d.put("additions", addtions);
							}
							
							dList.add(d);
							
							
							
							if(!"".equals(productInfo.getString(setting[1]) + "") && !"null".equals(productInfo.getString(setting[1]) + "")){
								f3List.add(d);
							}
						}
						
					}
					
					g2.put("list", dList);
					if(f3List.size() > 0){
						f2.put("list", f3List);
					}
					
					
					subList.add(g2);
					
					if(f2.get("list") != null){
						f2List.add(f2);
					}
					
				}
				
				g1.put("list", subList);
				
				if(f2List.size() > 0){
					f1.put("list", f2List);
				}
				
				
				
				groupList.add(g1);
				
				
				if(f1.get("list") != null){
					formatList.add(f1);
				}
				
			}
			
			
			showData.put("normal", groupList);
			showData.put("format", formatList);
			
			
			
			
			
		} catch (Exception e) {
			e.printStackTrace();
			return showData;
		}
		
		return showData;
	}
	
	
	/**
	 * 产品PK
	 */
	public static Map getProductPKShow(Context context, JSONObject productLeft, JSONObject productRight){
		// Compares two products: title and content come from productLeft, title2 and content2 from
		// productRight. Rows are driven by the left product, so a field that only the right
		// product has is never shown.
		Map showData = new HashMap();
		if(productLeft == null || productRight == null){
			return null;
		}
		
		try {
			Map<String, String[]> showSettingMap = getProductShowSetting(context);
			
			List groupList = new ArrayList();
			List formatList = new ArrayList();
			
			
			for(int g = 1; g < 30; g++){
				Map g1 = new HashMap();
				Map f1 = new HashMap();
				
				
				String[] g1setting = showSettingMap.get(g +"");
				if(g1setting != null){
					g1.put("name", g1setting[1]);
					f1.put("name", g1setting[1]);
				}else{
					break;
				}

				List subList = new ArrayList();
				List f2List = new ArrayList();	
				
				for(int i = 1; i < 30; i++){
					
					Map g2 = new HashMap();
					Map f2 = new HashMap();
					
					String[] setting = showSettingMap.get(g +"-"+i);
					if(setting != null){
						g2.put("key", setting[1]);
						g2.put("name", setting[2]);
						f2.put("key", setting[1]);
						f2.put("name", setting[2]);
					}else{
						break;
					}
					
					List dList = new ArrayList();
					List f3List = new ArrayList();
					
					if(setting.length > 3 && setting[3] != null && setting[3].equals("list")){
						
						if(productLeft.has(setting[1])){
							Map d = new HashMap();
							d.put("key", setting[1]);
							d.put("title", productLeft.getString(setting[1]));
							
							
							// A missing right value is stored as "" so that the comparisons below
							// see a string.
							if(productRight.has(setting[1])){
								d.put("title2", productRight.getString(setting[1]) + "");
							}else {
								d.put("title2", "");
							}
							
							if(productLeft.has(setting[1] + "_detail")){
								d.put("content", productLeft.getString(setting[1] + "_detail") + "");
							}
							
							if(productRight.has(setting[1] + "_detail")){
								d.put("content2", productRight.getString(setting[1] + "_detail") + "");
							}
							
							
							dList.add(d);
							
							
							
							// String concatenation turns a missing content into "null" on both
							// sides, so absent details compare equal; the row reaches "format"
							// only when both products have the field and the titles or contents
							// differ.
							if(productLeft.has(setting[1]) && productRight.has(setting[1]) && ( !("" + d.get("title")).equals("" + d.get("title2")) || !("" + d.get("content")).equals("" + d.get("content2")) )){
								f3List.add(d);
							}
						}else{
						
							// Numbered indices follow the left product and stop at its first gap,
							// even if the right product has more.
							for(int j = 1; j < 10 && productLeft.has(setting[1] + "_" + j); j++){
								Map d = new HashMap();
								d.put("key", setting[1] + "_" + j);
								d.put("title", productLeft.getString(setting[1] + "_" + j) + "");
								d.put("content", productLeft.getString(setting[1] + "_" + j + "_detail") + "");
								
								
								if(productRight.has(setting[1] + "_" + j)){
									d.put("title2", productRight.getString(setting[1] + "_" + j) + "");
									d.put("content2", productRight.getString(setting[1] + "_" + j + "_detail") + "");
								}else {
									d.put("title2", "");
									d.put("content2", "");
								}
								
								
								
								
								
								
								
								// A numbered row is kept when either side has a real value, and
								// reaches "format" only when the titles differ; contents are not
								// compared here.
								if( (productLeft.has(setting[1] + "_" + j) && productLeft.get(setting[1] + "_" + j) != null && !"".equals(productLeft.getString(setting[1] + "_" + j) + "")
									&& !"null".equals(productLeft.getString(setting[1] + "_" + j) + ""))
									|| (productRight.has(setting[1] + "_" + j) && productRight.get(setting[1] + "_" + j) != null && !"".equals(productRight.getString(setting[1] + "_" + j) + "")
									&& !"null".equals(productRight.getString(setting[1] + "_" + j) + "")) ){
									
									dList.add(d);
									
									if(! ("" +d.get("title")).equals("" +d.get("title2")) ){
										f3List.add(d);
									}

								}
							}
						}
						

					} else {
						
						if(productLeft.has(setting[1])){
							Map d = new HashMap();
							d.put("key", setting[1]);
							d.put("title", productLeft.getString(setting[1]) + "");
							// The right product must have this plain field; if it lacks it,
							// getString throws and the comparison comes back empty.
							d.put("title2", productRight.getString(setting[1]) + "");
							
							// When both sides are empty or "null", the item is left out of both
							// trees.
							if( ("".equals(productLeft.getString(setting[1]) + "") || "null".equals(productLeft.getString(setting[1]) + ""))
								&& ("".equals(productRight.getString(setting[1]) + "") || "null".equals(productRight.getString(setting[1]) + "")) ){
								
								
							}else{
								dList.add(d);
								
								
								if( !(productRight.getString(setting[1]) + "").equals(productLeft.getString(setting[1]) + "") ){
									f3List.add(d);
								}
							}
							
						}
						
					}
					
					// Unlike the other two builders, this one also drops items and groups with no
					// rows from "normal".
					if(dList.size() > 0){
						g2.put("list", dList);
					}
					
					if(f3List.size() > 0){
						f2.put("list", f3List);
					}
					
					if(g2.get("list") != null){
						subList.add(g2);
					}
					
					if(f2.get("list") != null){
						f2List.add(f2);
					}
					
				}
				
				if(subList.size() > 0){
					g1.put("list", subList);
				}
				
				
				if(f2List.size() > 0){
					f1.put("list", f2List);
				}
				
				
				
				if(g1.get("list") != null){
					groupList.add(g1);
				}
				
				
				
				if(f1.get("list") != null){
					formatList.add(f1);
				}
				

			}
			
			
			showData.put("normal", groupList);
			showData.put("format", formatList);
			
			
			
			
			
		} catch (Exception e) {
			e.printStackTrace();
			return showData;
		}
		
		return showData;
	}
	
	
	
	/**
	 * 获取展示设置
	 */
	public static Map getProductShowSetting(Context context){
		// Each line is split on "=" and stored under its first part; "2-1=age=Age" becomes key
		// "2-1" with {"2-1","age","Age"}. Lines without "=" are skipped, and so are lines like
		// "x=", because split drops trailing empty parts. A repeated key keeps its last line.
		List<String> showListSetting = FileUitl.getFromAssets("conf/productView.txt", context);
		Map showSettingMap = new HashMap<String, String[]>();
		if(showListSetting != null){
			for(int i = 0; i < showListSetting.size(); i++){
				String str = showListSetting.get(i);
				
				String[] list = str.split("=");
				if(list.length > 1){
					showSettingMap.put(list[0], list);
				}
			}
		}else{
			// A missing file gives an empty map, so every builder stops at group 1 and returns
			// empty trees.
			return showSettingMap;
		}
		
		return showSettingMap;
		
		
	}
}
