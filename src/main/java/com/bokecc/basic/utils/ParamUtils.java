package com.bokecc.basic.utils;

import com.bokecc.basic.rpc.RpcClient;

import java.util.Map;

/**
 * Adds the app's common request parameters (RpcClient's) to a parameter map.
 */
public class ParamUtils {

    public static void addCommonParams(Map<String, Object> params) {
        if (params != null) {
            params.putAll(RpcClient.paramFunc.get());
        }
    }
}
