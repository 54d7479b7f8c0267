/*
 * Matches whole strings: 11 digits starting with 1, or one or more digits.
 */
package com.lorletix.insurance.utils;

/**
 * 手机号与数字校验
 */
public class RegExpValidator {

	/**
	 * 11 位, 以 1 开头
	 */
	public static boolean IsHandset(String str) {
		return str.matches("1\\d{10}");
	}

	public static boolean IsNumber(String str) {
		return str.matches("\\d+");
	}
}
