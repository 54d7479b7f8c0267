/*
 * Reads conf/productView.txt into a three-level menu of insurance products. Each line is split on
 * "=" and stored by its first field; keys "i", "i-j" and "i-j-k" give the group, item and
 * sub-item. Each level counts up from 0 and stops at the first missing number or at 100, so a gap
 * hides every later entry at that level. Result maps carry name from the third field and key from
 * the fourth.
 */
package com.lorletix.insurance.action;

import com.lorletix.insurance.utils.FileUitl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*-

	功能： 险种查看
	
 */

public class ProductShow {

	public static void main(String[] args) {
		// 读取配置文件
		List<String> shoList = null;
		try {
			shoList = FileUitl.readLines("./conf/productView.txt", "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		Map<String, String[]> showSet = new HashMap<String, String[]>();

		if (shoList != null) {
			for (int i = 0; i < shoList.size(); i++) {
				String[] item = shoList.get(i).split("=");
				if (item.length > 1) {
					showSet.put(item[0], item);
				}
			}
		}

		List<Map> ret = new ArrayList<Map>();
		
		for (int i = 0; i < 100; i++) {
			String[] item1 = showSet
					.get(i + "");
			if (item1 == null)
				break;

			Map<String, Object> itemMap = new HashMap<String, Object>();
			// Top-level lines need at least three fields and the deeper ones four, or the index
			// throws.
			itemMap.put("name", item1[2]);

			List<Map> ret1 = new ArrayList<Map>();
			
			for (int j = 0; j < 100; j++) {
				String[] item2 = showSet.get(i + "-" + j);
				if (item2 == null)
					break;

				Map<String, Object> item2Map = new HashMap<String, Object>();
				item2Map.put("key", item2[3]);
				item2Map.put("name", item2[2]);

				List<Map> ret2 = new ArrayList<Map>();
				
				for (int k = 0; k < 100; k++) {
					String[] item3 = showSet.get(i + "-" + j + "-" + k);

					if (item3 == null) {
						break;
					}

					Map<String, Object> item3Map = new HashMap<String, Object>();
					item3Map.put("key", item3[3]);
					item3Map.put("name", item3[2]);
					ret2.add(item3Map);
				}
				item2Map.put("list", ret2);
				ret1.add(item2Map);
			}
			itemMap.put("list", ret1);
			ret.add(itemMap);
		}
	}

}
