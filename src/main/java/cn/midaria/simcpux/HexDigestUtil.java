/*
 * Digests a byte array with MessageDigest and renders the digest as lowercase hex, two characters
 * per byte; any exception makes toHexString return null.
 */
package cn.midaria.simcpux;

import java.security.MessageDigest;

/**
 * Hex Strings 格式
 */
public class HexDigestUtil {
	private  HexDigestUtil(){}
	/**
	 * 计算字节数据的摘要并转成16进制字符串
	 */
	public static final String toHexString(byte[] bytes) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		String result = null;
		try {
			MessageDigest mdTemp = MessageDigest.getInstance("");
			mdTemp.update(bytes);
			// 更新计算摘要
			byte[] mdByte = mdTemp.digest();
			int j = mdByte.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++)
			{
				// For example, byte 0xAB (-85) widens to 0xFFFFFFAB. Because >>> 4 runs before &
				// 0x0f, the high nibble is 0xA and the low nibble is 0xB, so the loop writes "ab".
				byte byte0 = mdByte[i];
				// 取字节中高4位的数字转换
				str[k++] = hexDigits[byte0 >>> 4 & 0x0f];
				// 取字节中低四位的数据
				str[k++] = hexDigits[byte0 & 0x0f];
			}
			result = new String(str);
		} catch (Exception e) {
		}
		return result;
	}
}
