/*
 * Hashes a string's UTF-8 bytes with SHA-1 and returns the digest as lowercase hex, or null after
 * logging any failure.
 */
package com.selnerix;

import java.security.MessageDigest;

public class CodecUtil {

    public static String getSha1Hex(String clearString) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            messageDigest.update(clearString.getBytes("UTF-8"));
            byte[] bytes = messageDigest.digest();
            StringBuilder buffer = new StringBuilder();
            for (byte b : bytes) {
                // Adding 0x100 forces three hex digits, and dropping the first one keeps a zero
                // pad. For example, byte 0x0a gives 266, then "10a", then "0a".
                buffer.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
            }
            return buffer.toString();
        } catch (Exception ignored) {
            Debug.ex(ignored);
            return null;
        }
    }

}
