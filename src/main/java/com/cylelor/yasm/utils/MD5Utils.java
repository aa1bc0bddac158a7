package com.cylelor.yasm.utils;

import java.security.MessageDigest;

/**
 * Computes the MD5 digest of a string and renders it as lowercase hexadecimal, two characters per
 * byte, so every successful result is 32 characters long. The text is encoded with the named
 * charset, or with the platform default when that name is null or empty. Any exception, such as an
 * unknown charset, returns the input unchanged.
 */
public class MD5Utils {
	/****MD5 加密，失败时返回原字符串*****/
	public static String MD5Encode(String origin, String charsetname) {
		String resultString = null;
		try {
			resultString = new String(origin);
			MessageDigest md = MessageDigest.getInstance("MD5");
			if (charsetname == null || "".equals(charsetname)) {
				return byteArrayToHexString(md.digest(resultString.getBytes()));
			} else {
				return byteArrayToHexString(md.digest(resultString.getBytes(charsetname)));
			}
		} catch (Exception exception) {
		}
		return resultString;
	}

	public static String byteArrayToHexString(byte[] b) {
		StringBuffer resultSb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			resultSb.append(byteToHexString(b[i]));
		}
		return resultSb.toString();
	}
	/*****  byte 转换为两位十六进制****/
	public static String byteToHexString(byte b) {
		// A negative byte is moved into 0..255 by adding 256, so -1 becomes 255, which splits into
		// digits 15 and 15 and gives "ff".
		int n = b;
		if (n < 0) {
			n = 256 + n;
		}
		int d1 = n / 16;
		int d2 = n % 16;
		return hexDigits[d1] + hexDigits[d2];
	}
	/*****  十六进制字符表****/
	private static final String[] hexDigits = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

}
