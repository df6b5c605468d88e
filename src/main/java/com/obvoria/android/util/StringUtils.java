/*
 * Accepts only 11 digits: a 1, then a digit from 3 to 9, then nine more digits, except that 15
 * followed by 4 is rejected; 13800000000 passes and 15400000000 fails.
 */
package com.obvoria.android.util;

import java.util.regex.Pattern;

/**
 * 类描述：字符串校验
 */
public class StringUtils {

	public static boolean isPhoneNumber(String phone) {
		return Pattern.matches("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$", phone);
	}
}
