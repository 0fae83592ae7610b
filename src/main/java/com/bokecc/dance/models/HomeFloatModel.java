/*
 * Holds an avatar and a name parsed from JSON through the shared JsonHelper instance.
 */
package com.bokecc.dance.models;

import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper;

// 拍摄 顶部 漏出用户
public class HomeFloatModel {

  public String avatar;
  public String name;

  public static HomeFloatModel fromJson(String json) {
    return JsonHelper.getInstance().fromJson(json, HomeFloatModel.class);
  }
}
