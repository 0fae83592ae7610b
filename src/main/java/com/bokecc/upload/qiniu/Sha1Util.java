package com.bokecc.upload.qiniu;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Util {

  public static byte[] sha1(String s) 
      throws NoSuchAlgorithmException, UnsupportedEncodingException {
    byte[] b = s.getBytes("utf-8");
    MessageDigest md = MessageDigest.getInstance("sha1");
    return md.digest(b);
  }
}
