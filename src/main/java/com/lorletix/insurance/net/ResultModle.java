/*
 * Status code and message read from a response JSON; the JSON constructor throws JSONException if
 * either key is missing.
 */
package com.lorletix.insurance.net;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultModle {

	public String code;
	public String message;
	
	public ResultModle(){}
	
	public ResultModle(JSONObject jsn) throws JSONException{
		this.code = jsn.getString("code");
		this.message = jsn.getString("message");
	}
	
}
