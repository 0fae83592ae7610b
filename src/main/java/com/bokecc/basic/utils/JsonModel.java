/*
 * Wraps a single string for JSON round-trips; toJson2 and fromJson2 each build a new Gson instance
 * and map content through its serialized key.
 */
package com.bokecc.basic.utils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class JsonModel {
    // JSON 字段名保持为 "a"
    @SerializedName("a")
    public String content;

    public static String toJson2(JsonModel model) {
        Gson gson = new Gson();
        return gson.toJson(model);
    }


    public static JsonModel fromJson2(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, JsonModel.class);
    }
}
