/*
 * Static helper taking a sales ID and a raw Map, returning an int.
 */
package com.lorletix.insurance.logic.sales;

import java.util.Map;

public class RecordLogic {
	
	/**
	 * 增加记录，目前未实现，始终返回 -1
	 */
	public static int addRecord(int salesID, Map jsonInfo){
		int result = -1;
		
		return result;
	}
}
