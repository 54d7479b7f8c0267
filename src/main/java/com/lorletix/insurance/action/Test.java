/*
 * Builds a sample product view by hand and prints it: two sections, basic info and coverage, each
 * a map with a name and a list of entries, where an entry holds content and number fields and can
 * nest its own list.
 */
package com.lorletix.insurance.action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Test {
	
	public static void main(String[] args){
		// 基本信息
		List<Map<String,Map>> basic = new ArrayList<Map<String,Map>>();
		// 保障内容
		List<Map<String,Map>> protection = new ArrayList<Map<String,Map>>();
		
		List<Map<String,Map>> title1 = new ArrayList<Map<String,Map>>();
		List<Map<String,Map>> title5 = new ArrayList<Map<String,Map>>();
		List<Map<String,Map>> ret = new ArrayList<Map<String,Map>>();		
		
		Map b = new HashMap();
		Map p = new HashMap();
		
		Map n8 = new HashMap();
		Map n5 = new HashMap();
		Map guarantee = new HashMap();
		Map n6 = new HashMap();
		Map n7 = new HashMap();
		// 基本信息--》保险期限
		n8.put("content", "1年");
		n8.put("number", "4");
		// 保障内容--〉终极保障金
		n6.put("content", "1年捏的发生地方试点");
		n6.put("title", "保额");
		n6.put("number", "6");
		// 保障内容--〉终极保障金
		n7.put("content", "试点7");
		n7.put("title", "保额7");
		n7.put("number", "7");
		
		n5.put("content", "保险期限");
		n5.put("number", "1");
		// title1 is placed in n5 while still empty; maps hold the list itself, so n8, added later,
		// still shows up in the printout.
		n5.put("list", title1);

		guarantee.put("content", "终极保障金");
		guarantee.put("number", "6");
		guarantee.put("list", title5);
	
		b.put("name", "基本信息");
		b.put("list", basic);
		
		p.put("name", "保章内容");
		p.put("list", protection);
		
		// Adding after nesting works for the same reason; HashMap gives no fixed key order in the
		// printed text.
		title1.add(n8);
		
		title5.add(n6);
		title5.add(n7);

		basic.add(n5);	
		
		protection.add(guarantee);	

		ret.add(b);
		ret.add(p);
	
		System.out.println(ret);
	}
	
}
