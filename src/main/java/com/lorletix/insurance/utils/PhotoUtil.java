/*
 * Reads and writes bitmaps as files: avatars by account under insurance/photo, record images, and
 * industry images under insurance/industry. It also downloads a bitmap by URL. Reads give null
 * when the file is absent, and saves write JPEG at quality 100, skipping a null bitmap.
 */
package com.lorletix.insurance.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorletix.insurance.constant.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 图片存取: 头像(insurance/photo/帐号)、记录图片(Constants.SD_PHAT)、行业资讯图片(insurance/industry/)
 */
public class PhotoUtil {

	public static Bitmap getSaleBitmap(String account) {
		// getSDCardDir creates the directory as a side effect, even on a read.
		return read(new File(FileUitl.getSDCardDir("photo"), account));
	}

	public static void saveBitmap(Bitmap bitmap, String account) {
		save(bitmap, new File(FileUitl.getSDCardDir("photo"), account));
	}

	public static Bitmap getRecordBitmap(String name) {
		return read(new File(Constants.SD_PHAT + name));
	}

	public static void saveRecordBitmap(Bitmap bitmap, String name) {
		save(bitmap, new File(FileUitl.getSDCardDir("salesRecord"), name));
	}

	public static Bitmap getIndustryBitmap(String name) {
		return read(new File(FileUitl.getSDCardDir("industry"), name));
	}

	public static void saveIndustryBitmap(Bitmap bitmap, String name) {
		save(bitmap, new File(FileUitl.getSDCardDir("industry"), name));
	}

	/**
	 * 下载图片, 失败时为 null
	 */
	public static Bitmap loadImageFromUrl(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				// decodeStream returns null for data it cannot decode, so null covers both failed
				// downloads and bad images.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 文件不存在时为 null
	 */
	private static Bitmap read(File file) {
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	private static void save(Bitmap bitmap, File file) {
		if (bitmap == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Quality 100 keeps the most detail at the largest file size.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
