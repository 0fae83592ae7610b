/*
 * Computes MD5 digests as lowercase hex strings. The instance methods send strings and files
 * through md5OfStream, which reads in 1024-byte chunks and formats the digest with toHexString; on
 * any exception they print it and return null. The static md5 formats through BigInteger instead
 * and needs no instance.
 */
package com.bokecc.basic.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
    private static Md5Utils instance = null;
    private char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    private Md5Utils() {
    }

    /**
     * Each call builds a new instance and overwrites the static field, so instances are not
     * shared.
     */
    public static Md5Utils getInstance() {
        try {
            instance = new Md5Utils();
        } catch (Exception e) {
            return null;
        }
        return instance;
    }

    public String md5OfString(String input) {
        String md5 = null;
        try {
            // getBytes uses the platform default charset, so the hash of non-ASCII input depends
            // on that charset.
            ByteArrayInputStream is = new ByteArrayInputStream(input.getBytes());
            md5 = md5OfStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5;
    }

    public String md5OfFile(String path) {
        String md5 = null;
        try {
            FileInputStream inputStream = new FileInputStream(path);
            md5 = md5OfStream(inputStream);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5;
    }

    public String md5OfStream(InputStream inputStream) {
        String md5 = null;
        byte[] buffer = new byte[1024];
        MessageDigest md5Digest = null;
        BufferedInputStream bis = null;
        try {
            md5Digest = MessageDigest.getInstance("MD5");
            // Closing bis also closes the caller's stream, on success and on failure alike.
            bis = new BufferedInputStream(inputStream);
            while (true) {
                int read = bis.read(buffer);
                // read returns -1 at end of stream; a return of 0 also ends the loop.
                if (read <= 0) {
                    break;
                }
                md5Digest.update(buffer, 0, read);
            }
            bis.close();
            byte[] result = md5Digest.digest();
            md5 = toHexString(result);
        } catch (Exception e) {
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            e.printStackTrace();
        }
        return md5;
    }

    private String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte aByte : bytes) {
            // Masking before the shift keeps the index in 0..15 despite the sign of byte: 0xA7
            // (-89) gives (0xA0 >>> 4) = 10 for 'a', then 0xA7 & 15 = 7, so "a7".
            sb.append(this.hexDigits[(aByte & 240) >>> 4]);
            sb.append(this.hexDigits[aByte & 15]);
        }
        return sb.toString();
    }

    public static String md5(String string) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(string.getBytes());
            // BigInteger drops leading zero bytes, so %032x pads back to 32 characters; a digest
            // starting 0x00 0x1f would otherwise print only 30.
            return String.format("%1$032x", new BigInteger(1, md.digest()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}
