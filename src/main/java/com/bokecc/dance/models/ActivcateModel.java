/*
 * Parses a JSON response into a BaseModel subclass whose datas holds a share title, a degree list
 * of id/name/type entries, the phone number and a level; a new Gson is built on each call.
 */
package com.bokecc.dance.models;

import com.google.gson.Gson;

import java.util.ArrayList;

public class ActivcateModel extends BaseModel {
    public ActivcateResuestData datas;

    public static ActivcateModel fromJson(String json) {
        return new Gson().fromJson(json, ActivcateModel.class);
    }

    public class ActivcateResuestData {
        public String share_title;
        public ArrayList<TutorialData> degree;
        public String mobile;   //当前登录用户手机号
        public int level;   //0：用户当前未选择等级
    }

    public class TutorialData {
        public String name;
        public String id;
        public String type = "0";

        @Override
        public String toString() {
            // Concatenates with no separator, so id "3" and name "Jazz" give "id:3name:Jazz", and
            // null fields print as "null".
            return "id:" + id + "name:" + name;
        }
    }
}
