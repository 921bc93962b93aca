/*
 * Static helpers that parse integers leniently and check email syntax against one precompiled
 * pattern.
 */
package cn.com.elrotor.bbs.utils;

import java.util.regex.Pattern;

/**
 * 字符串转换与校验
 */
public class StringFormatters {
	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * 字符串转整数，如 "-1"、"12"；不是整数时为 0
	 */
	public static int str2int(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 检查email格式
	 */
	public static boolean validEmail(String email) {
		return email != null && EMAIL_PATTERN.matcher(email).matches();
	}
}
