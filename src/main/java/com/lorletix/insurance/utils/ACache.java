/*
 * File cache keyed by name inside one directory. String and JSON values go to a text file whose
 * first line is an absolute expiry time in milliseconds, followed by the value. Serializable
 * values are written by ObjToDiskUtils with no expiry. Each get call makes a new instance, so
 * instances share nothing but the directory.
 */
package com.lorletix.insurance.utils;

import com.android.basesupport.io.ObjToDiskUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

/**
 * 文件缓存: 一个目录一个实例, 每个键一个文件, 首行为过期时间(毫秒)
 */
public class ACache {

	private File dir;

	private ACache(File dir) {
		this.dir = dir;
	}

	public static ACache get(File dir) {
		return new ACache(dir);
	}

	/**
	 * @param saveTime 保存秒数
	 */
	public void put(String key, String value, int saveTime) {
		try {
			// Expiry is now plus saveTime seconds, and 1000L keeps the product in long. For
			// example, saveTime 3600 at now 1,000,000 gives 4,600,000.
			FileUtils.writeStringToFile(new File(dir, key), (System.currentTimeMillis() + saveTime * 1000L) + "\n" + value, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void put(String key, JSONObject value, int saveTime) {
		put(key, value.toString(), saveTime);
	}

	/**
	 * 序列化保存, 不过期
	 */
	public void put(String key, Serializable value) {
		ObjToDiskUtils.writeToFile(value, dir.getPath(), key);
	}

	/**
	 * 没有或已过期(文件随之删除)时为 null
	 */
	public String getAsString(String key) {
		File file = new File(dir, key);
		if (!file.exists()) {
			return null;
		}
		try {
			String data = FileUtils.readFileToString(file, "UTF-8");
			int i = data.indexOf('\n');
			// A file with no newline or a non-numeric first line throws here, so null is returned
			// and the file is kept.
			if (Long.parseLong(data.substring(0, i)) > System.currentTimeMillis()) {
				return data.substring(i + 1);
			}
			file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * put(key, Serializable) 存的对象, 没有或读不出时为 null
	 */
	public Object getAsObject(String key) {
		return ObjToDiskUtils.readFromFile(Object.class, dir.getPath(), key);
	}

	public JSONObject getAsJSONObject(String key) {
		String data = getAsString(key);
		try {
			return data == null ? null : new JSONObject(data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean remove(String key) {
		return new File(dir, key).delete();
	}

	public void clear() {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
