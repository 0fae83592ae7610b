/*
 * Common response envelope with code, msg and pagesize, filled from JSON through the shared
 * JsonHelper instance; subclasses add their own datas field.
 */
package com.bokecc.dance.models;

import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper;

import java.io.Serializable;

public class BaseModel implements Serializable {

    public String code;
    public String msg;
    public int pagesize;

    public static BaseModel fromJson(String json) {
        return JsonHelper.getInstance().fromJson(json, BaseModel.class);
    }
    
}
