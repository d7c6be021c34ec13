/*
 * Hashes a string with MessageDigest, encoding it with the given charset or the platform default,
 * and turns each digest byte into hex through byteToHex, one table lookup per nibble.
 */
package cn.midaria.simcpux;

import java.security.MessageDigest;

/**
 * 加密字符串为制定的加密 方式
 */
public class StringDigestUtil {

	private final static String[] HEX_DIGITS = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "", "", "", "", "", "" };

	/**
	 * 转换单个字节为16进制字符串
	 */
	private static String byteToHex(byte b) {
		int n = b;
		// Bytes are signed, so negative values are moved into 0..255. For example, -108 becomes
		// 148, giving d1 = 9 and d2 = 4, so the result is "94".
		if (n < 0) {
			n += 256;
		}
		int d1 = n / 16;
		int d2 = n % 16;
		return HEX_DIGITS[d1] + HEX_DIGITS[d2];
	}

	/**
	 * 转换字节数组为16进制字符串
	 */
	private static String bytesToHex(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			sb.append(byteToHex(bytes[i]));
		}
		return sb.toString();
	}

	/**
	 * Calculates the digest of the specified string.
	 */
	public static String digest(String plainValue, String charset) {
		// A null plainValue makes new String throw; the exception is swallowed and null is
		// returned.
		String passwd = null;
		try {
			passwd = new String(plainValue);
			MessageDigest md = MessageDigest.getInstance("");
			if (charset == null || "".equals(charset)) {
				passwd = bytesToHex(md.digest(passwd.getBytes()));
			} else {
				passwd = bytesToHex(md.digest(passwd.getBytes(charset)));
			}
		} catch (Exception e) {
		}
		return passwd;
	}

}
