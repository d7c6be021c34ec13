// Stand-in for the SwiftPass pay plug-in's MD5 (com.switfpass.pay.utils); own code written from the app's callers.
package com.switfpass.pay.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
    /** Lower-case hex MD5 of the bytes. */
    public static String getMessageDigest(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lower-case hex MD5 of the string's UTF-8 bytes. */
    public static String md5s(String s) {
        return getMessageDigest(s.getBytes(Charset.forName("UTF-8")));
    }
}
