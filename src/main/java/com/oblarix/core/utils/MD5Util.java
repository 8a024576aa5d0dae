/*
 * Hashes a string with MD5 and renders the 16-byte digest as 32 lowercase hex characters,
 * returning null if hashing fails.
 */
package com.oblarix.core.utils;

import java.security.MessageDigest;

public class MD5Util {
    /**
     * MD5加密
     *
     * @param plainText 明文
     * @return 32位小写密文
     */
    public  static String toMd5(String plainText) {
        try {
            // Uses the platform default charset; a null plainText throws inside the try, so the
            // method returns null.
            byte[] plainTextBytes = plainText.getBytes();
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(plainTextBytes);
            byte[] md5Bytes = md.digest();
            StringBuilder md5Code = new StringBuilder();
            for (byte b : md5Bytes) {
                // Masking with 0xff maps signed bytes to 0–255, and the padding zero keeps each
                // byte at two characters, e.g. 5 becomes "05".
                int i = b & 0xff;
                if (i < 16) {
                    md5Code.append("0");
                }
                md5Code.append(Integer.toHexString(i));
            }
            return md5Code.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
