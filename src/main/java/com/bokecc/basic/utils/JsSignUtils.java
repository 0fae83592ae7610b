package com.bokecc.basic.utils;

/**
 * Builds the javascript url that hands the signed-in user's id to a web page's callback.
 */
public class JsSignUtils {

    public static String buildJsCall(String userId, String callback) {
        return "javascript:" + callback + "('" + (userId == null ? "" : userId.replace("'", "")) + "')";
    }
}
