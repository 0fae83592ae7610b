/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS5 padding, returning ciphertext as
 * Base64. The key and IV are both derived by hashing the given strings. One Cipher is created per
 * instance and re-initialised on every encrypt or decrypt call, so the same object can alternate
 * between the two directions. The static helpers build a fresh engine per call from keys supplied
 * by RequestUrlConfig.
 */
package com.bokecc.basic.utils;

import android.util.Base64;

import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
    /**
     * Fallback IV, used when the constructor receives a null IV string.
     */
    private static final IvParameterSpec DEFAULT_IV = new IvParameterSpec(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
    private Key mKey;
    private IvParameterSpec mIv;
    private Cipher mCipher;

    public AesCrypto(String secretKey, int keySize, String ivParam) {
        // Only 256 selects a SHA-256 key (32 bytes, AES-256); any other size falls back to a
        // 16-byte MD5 key, i.e. AES-128.
        if (keySize == 256) {
            mKey = new SecretKeySpec(hash("SHA-256", secretKey), "AES");
        } else {
            mKey = new SecretKeySpec(hash("MD5", secretKey), "AES");
        }
        if (ivParam != null) {
            // MD5 yields 16 bytes, which is the IV length AES/CBC requires.
            mIv = new IvParameterSpec(hash("MD5", ivParam));
        } else {
            mIv = DEFAULT_IV;
        }
        initCipher();
    }

    private static byte[] hash(String algorithm, String string) {
        try {
            byte[] bytes = string.getBytes("UTF-8");
            return digest(algorithm, bytes);
        } catch (Exception e) {
            // Only the message of the checked exception survives; its type and stack are dropped.
            throw new RuntimeException(e.getMessage());
        }
    }

    private static byte[] digest(String algorithm, byte[] bytes) {
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(bytes);
            return md.digest();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    private void initCipher() {
        try {
            mCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String encrypt(String content) {
        try {
            return encrypt(content.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String encrypt(byte[] contentData) {
        try {
            // Re-initialising here resets the cipher with the same key and IV before each call.
            mCipher.init(Cipher.ENCRYPT_MODE, mKey, mIv);
            byte[] encrypted = mCipher.doFinal(contentData);
            // Base64.DEFAULT wraps long output with line breaks and ends with a newline, so
            // callers receive multi-line text.
            return new String(Base64.encode(encrypted, Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String decrypt(String encrypted) {
        try {
            byte[] encryptedData = Base64.decode(encrypted, Base64.DEFAULT);
            return decrypt(encryptedData);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String decrypt(byte[] encryptedData) {
        try {
            mCipher.init(Cipher.DECRYPT_MODE, mKey, mIv);
            byte[] encrypted = mCipher.doFinal(encryptedData);
            return new String(encrypted, "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public static String encryptDefault(String message) {
        AesCrypto engine = new AesCrypto(RequestUrlConfig.getDownloadUrlKey(), 128, RequestUrlConfig.getUrlsKey());
        return engine.encrypt(message);
    }

    public static String decryptDefault(String message) {
        // Any failure is logged and turns into an empty result instead of an exception, unlike
        // encryptDefault, which throws.
        String result = "";
        try {
            // The key here comes from buildKey(), while encryptDefault uses getDownloadUrlKey();
            // the IV source is the same.
            AesCrypto engine = new AesCrypto(RequestUrlConfig.buildKey(), 128, RequestUrlConfig.getUrlsKey());
            result = engine.decrypt(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
