/*
 * Resolves and creates directories under insurance/ on external storage. It also reads text lines
 * from assets or from a file path.
 */
package com.lorletix.insurance.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * 文件工具: SD卡目录 <外部存储>/insurance/ 与配置文件读取
 */
public class FileUitl {

	public static File getSDCardDir() {
		return getSDCardDir("");
	}

	/**
	 * <外部存储>/insurance/name, 不存在时创建
	 */
	public static File getSDCardDir(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), "insurance/" + name);
		// Creates the whole path when it is missing; an existing directory is left as it is.
		dir.mkdirs();
		return dir;
	}

	/**
	 * assets 中文件的各行, 失败时为 null
	 */
	public static List<String> getFromAssets(String fileName, Context context) {
		try {
			// Lines are decoded as UTF-8. A failure to open or read gives null rather than an
			// empty list.
			return IOUtils.readLines(context.getAssets().open(fileName), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static List<String> readLines(String path, String charset) throws IOException {
		return FileUtils.readLines(new File(path), charset);
	}
}
