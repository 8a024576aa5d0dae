/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, carrying the ciphertext
 * as lowercase hex. encrypt produces the hex through bytesToHex, and decrypt reads it back through
 * hexToBytes. The key and IV are the raw bytes of the given strings, so the key must be 16, 24 or
 * 32 bytes and the IV 16 bytes, or cipher init throws. Both methods return null on empty input or
 * on any exception.
 */
package com.oblarix.core.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ApiCrypter {
    /**
     * Aes加密
     * @param enc 加密的内容
     * @param secretKey 秘钥
     * @return 加密后的秘文
     */
    public static String encrypt(String enc, String secretKey, String initStr) {

        if (enc == null || enc.length() == 0) {
            return null;
        }
        byte[] key =  null;
        Cipher cipher;
        try {
            // Key and IV bytes use the platform default charset, so encrypt and decrypt must see
            // the same strings under the same charset to match.
            IvParameterSpec iv = new IvParameterSpec( initStr.getBytes());
            key=  secretKey.getBytes();
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");

            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");// 创建密码器
            cipher.init(Cipher.ENCRYPT_MODE, keySpec ,iv);// 初始化
            byte[] results = cipher.doFinal(enc.getBytes(StandardCharsets.UTF_8));// 加密
            return bytesToHex(results);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only after an exception; bytesToHex(null) returns null, so the caller sees null
        // just as for empty input.
        return bytesToHex(null);
    }
    /**
     * AES解密
     * @param dec 被解密的内容
     * @param secretKey 秘钥
     * @return 解密后的明文
     */
    public static String decrypt(String dec, String secretKey, String initStr) {
        if (dec == null || dec.length() == 0) {
            return null;
        }
        IvParameterSpec iv =  null;
        SecretKeySpec skeySpec =  null;
        Cipher cipher;
        try {
            iv = new IvParameterSpec(initStr.getBytes());
            skeySpec = new SecretKeySpec(secretKey.getBytes(), "AES");
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec,iv);
            byte[] data = cipher.doFinal(hexToBytes(dec));
            // Decodes with the platform default charset, which on Android is UTF-8, matching how
            // encrypt encoded the plaintext.
            return new String(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] hexToBytes(String hexStr) {

        if (hexStr == null) {
            return null;
        } else if (hexStr.length() < 2) {
            return null;
        } else {
            // Reads two characters per byte, so with an odd length the last character is ignored,
            // e.g. "abc" yields the single byte 0xab. A non-hex pair makes parseInt throw, which
            // decrypt catches and turns into null.
            int l = hexStr.length() / 2;
            byte[] result = new byte[l];
            for (int i = 0; i < l; ++i) {
                String tmp = hexStr.substring(2 * i, 2 * i + 2);
                result[i] = (byte) (Integer.parseInt(tmp, 16) & 0xFF);
            }
            return result;
        }
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder hex = new StringBuilder();

        int digital;
        for (int i = 0; i < bytes.length; i++) {
            // Java bytes are signed: (byte)0xF0 reads as -16, and adding 256 gives 240, which
            // prints as "f0".
            digital = bytes[i];
            if (digital < 0) {
                digital += 256;
            }

            // A leading zero keeps every byte at exactly two characters, e.g. 10 becomes "0a",
            // which keeps hexToBytes' two-character stride aligned.
            if (digital < 16) {
                hex.append("0").append(Integer.toHexString(digital));
            } else {
                hex.append(Integer.toHexString(digital));
            }
        }
        return hex.toString();
    }


}
