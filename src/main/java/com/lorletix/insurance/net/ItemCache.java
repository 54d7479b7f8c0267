/*
 * Value object sent as a Message's obj by ImageTask, pairing a downloaded drawable with its source
 * URL and, optionally, the target view.
 */
package com.lorletix.insurance.net;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ItemCache {
	public  String url;
	public  Drawable drawable;
	public View view;
	public ItemCache(String url, Drawable drawable){
		this.url = url;
		this.drawable = drawable;
		
	}
	public ItemCache(String url, Drawable drawable,View view){
		this.url = url;
		this.drawable = drawable;
		this.view = view;
		
	}
}
