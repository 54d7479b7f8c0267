/*
 * Regex utilities for pulling image addresses out of escaped HTML and for replacing every match of
 * a pattern.
 */
package com.android.basesupport.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexHelper {

	/**
	 * 提取html正文中<img标签的图片地址
	 * 
	 * @param htmlStr
	 *            html正文
	 * @return 图片地址列表
	 */
	public static List<String> getImgStr(String htmlStr) {

		List<String> pics = new ArrayList<String>();
		String img;
		Pattern p_image;
		Matcher m_image;
		// Needs a literal backslash after src=, as in escaped markup. For example, src=\"a.png\"
		// yields a.png, while src="a.png" with no backslash yields nothing.
		String regEx_img = "src=\\\\\"?(.*?)(\\\\\"|>|\\s+)";// 图片链接地址

		p_image = Pattern.compile(regEx_img, Pattern.CASE_INSENSITIVE);
		m_image = p_image.matcher(htmlStr);
		while (m_image.find()) {
			img = m_image.group(1);
			pics.add(img);
		}
		return pics;
	}
	
	/**
	 * 替换内容中匹配的部分
	 * 
	 * @param regEx
	 *            被替换的表达式
	 * @param fresh
	 *            替换后的内容
	 * @param content
	 *            过滤的内容
	 * @return 替换后的内容，无匹配时返回原内容
	 */
	public static String replaceStr(String regEx, String fresh, String content) {
		Pattern p_e;
		Matcher m_e;
		p_e = Pattern.compile(regEx);
		m_e = p_e.matcher(content);
		// find() only tests for a match. replaceAll resets the matcher and replaces every
		// occurrence, including the first.
		return m_e.find() ? m_e.replaceAll(fresh) : content;
	}
	
}
