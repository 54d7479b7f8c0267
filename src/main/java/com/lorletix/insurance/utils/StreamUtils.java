/*
 * Copies an input stream into a file with Commons IO, creating parent directories and overwriting
 * any existing file.
 */
package com.lorletix.insurance.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

/**
 * 流工具
 */
public class StreamUtils {

	/**
	 * 把流写入文件(自动创建目录)并关闭流
	 */
	public static void save(InputStream in, File file) throws IOException {
		FileUtils.copyInputStreamToFile(in, file);
	}
}
