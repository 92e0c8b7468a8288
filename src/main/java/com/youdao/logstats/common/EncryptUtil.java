/*
 * DES encryption helpers for strings, with Base64 text output. encrypt and decrypt share one key
 * built by getPrivetKey from a fixed string, and strToDes chains encrypt with getBase64 for
 * callers that want text.
 */
package com.youdao.logstats.common;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 加密算法
 */
public class EncryptUtil {

    public static String decrypt(byte[] data) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException,
            IllegalBlockSizeException, BadPaddingException,
            InvalidKeySpecException {
        SecretKey deskey = getPrivetKey();
        SecureRandom sr = new SecureRandom();
        // Uses the same transformation string as encrypt, so the provider's default mode and
        // padding apply on both sides.
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, deskey, sr);
        byte[] b = cipher.doFinal(data);
        // Builds the plaintext with the platform default charset.
        return new String(b);
    }

    public static byte[] encrypt(String content) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException,
            IllegalBlockSizeException, BadPaddingException,
            InvalidKeySpecException, UnsupportedEncodingException {
        SecureRandom sr = new SecureRandom();
        SecretKey key = getPrivetKey();
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, key, sr);
        // The content is encoded as UTF-8 before encryption.
        byte[] data = content.getBytes("utf-8");
        byte[] encryData = cipher.doFinal(data);
        return encryData;
    }

    private static SecretKey getPrivetKey() throws InvalidKeyException,
            InvalidKeySpecException, NoSuchAlgorithmException {
        String pwd = "YOUR_DES_KEY";
        // DESKeySpec takes the first 8 bytes of the array and throws InvalidKeyException if there
        // are fewer.
        DESKeySpec dks = new DESKeySpec(pwd.getBytes());
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey key = keyFactory.generateSecret(dks);
        return key;
    }

    public static String getBase64(byte[] buffer) {
        // Flag 0 is Base64.DEFAULT, which breaks lines every 76 characters and ends with a
        // newline.
        String s = Base64.encodeToString(buffer, 0);
        return new StringBuffer(s).toString();
    }


    public static String getReverseBase64(byte[] buffer) {
        String s = Base64.encodeToString(buffer, 0);
        // The encoded text is reversed character by character, so "ab12" becomes "21ba"; it must
        // be reversed again before decoding.
        return new StringBuffer(s).reverse().toString();
    }

    /**
     * Any failure during encryption or encoding is swallowed, and null is returned.
     */
    public static String strToDes(String in) {
        String ret = null;
        try {
            ret = getBase64(encrypt(in));
        } catch (Exception e) {
        }
        return ret;
    }
}
