/*
 * Builds an instance of clazz by reflection, calling its public constructor that takes a
 * JSONObject with the stored object; lookup or construction failures propagate as exceptions.
 */
package com.lorletix.insurance.net;

import java.lang.reflect.Constructor;

import org.json.JSONObject;

public class Bean<T> {
	private JSONObject jsonObject;
	private Class<T> clazz;

	public Bean(JSONObject jsonObject, Class<T> clazz) {
		this.jsonObject = jsonObject;
		this.clazz = clazz;
	}

	public T getObiect() throws Exception {
		Constructor<T> c = clazz.getConstructor(JSONObject.class);
		return c.newInstance(jsonObject);
	}
}
