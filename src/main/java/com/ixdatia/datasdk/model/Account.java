/*
 * Serializable account record of public string fields, with static helpers that convert it to and
 * from JSON using a fresh default Gson on each call.
 */
package com.ixdatia.datasdk.model;

import com.google.gson.Gson;

import java.io.Serializable;

public class Account implements Serializable {
    /**
     * Kept fixed so that instances written with Java serialization can be read back as long as
     * this value stays the same.
     */
    public static final long serialVersionUID = -8600507861991795487L;
    public String id;
    public String token;
    public String expireTime;
    public String name = "";
    public String type = "";
    public String category_id;
    public String head_url;
    public String sign;
    public String avatar;
    /**
     * level starts as "0" and name and type as ""; every other field starts null.
     */
    public String level = "0";
    public String gender;
    public String groupid;
    public String dance_role;
    public String dance_level;
    public String isreg;
    public String unionid;
    public String weixin;
    public String qq;
    public String zone;
    public String iskill;
    public String is_first_upload;
    public String openid;
    public String signature;
    public String email;
    public String mobile;
    public String age_range;
    public String next_sign;
    public String birthdate;
    public String follow_num;
    public String binding_guide;
    public String binding_guide_tips;

    /**
     * Null or empty input returns null, and malformed JSON throws JsonSyntaxException. Keys
     * missing from the JSON keep the field defaults.
     */
    public static Account fromJson(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, Account.class);
    }

    /**
     * Default Gson leaves out fields that are null, and a null account gives the text "null".
     */
    public static String toJsonString(Account account) {
        String jsonString = "";
        Gson gson = new Gson();
        jsonString = gson.toJson(account);
        return jsonString;
    }
}
