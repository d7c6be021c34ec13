/*
 * Computes MD5 over a string's UTF-8 bytes and returns 32 hex digits, lowercase from md5 and
 * uppercase from encrypt.
 */
package cn.midaria.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要：md5 为小写十六进制（请求签名），encrypt 为大写十六进制（密码、分享 token）
 */
public class EncryptUtil {

    public static String md5(String text) {
        try {
            // String.valueOf turns null into the text "null", so that text is what gets hashed.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte becomes two digits, high nibble first.
                builder.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encrypt(String text) {
        return md5(text).toUpperCase();
    }
}
