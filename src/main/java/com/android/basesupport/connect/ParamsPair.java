/*
 * Name/value pair storing any value as String.valueOf text, so null becomes "null".
 */
package com.android.basesupport.connect;

import org.apache.http.message.BasicNameValuePair;

public class ParamsPair<K, T> extends BasicNameValuePair { 
	
	public ParamsPair(String apiField, T value) {
		super(apiField, String.valueOf(value));
	}
}
