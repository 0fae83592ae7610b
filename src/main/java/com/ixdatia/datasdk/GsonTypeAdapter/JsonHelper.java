/*
 * Gives one shared Gson, built with this package's tolerant ItemTypeAdapterFactory, for converting
 * beans to and from JSON. It also offers two static helpers that flatten org.json objects into
 * string maps. getInstance creates the instance lazily, using double-checked locking on a volatile
 * field. fromJsonArray builds a List<T> type at runtime so that Gson knows the element class.
 */
package com.ixdatia.datasdk.GsonTypeAdapter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonNull;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {

    private Gson mGson;
    private static volatile JsonHelper mInstance;

    private JsonHelper() {
        mGson = new GsonBuilder().registerTypeAdapterFactory(new ItemTypeAdapterFactory())
                .create();
    }

    public static JsonHelper getInstance() {
        if (mInstance == null) {
            synchronized (JsonHelper.class) {
                if (mInstance == null) {
                    mInstance = new JsonHelper();
                }
            }
        }
        return mInstance;
    }

    public static Gson getGson() {
        return getInstance().mGson;
    }

    public String toJson(Object bean) {
        if (bean == null) {
            // A null bean is written as the JSON literal null.
            return mGson.toJson(JsonNull.INSTANCE);
        }
        return mGson.toJson(bean);
    }


    public <T> T fromJson(String json, Class<T> clz) {
        // Casting to Type selects the Type overload below.
        return mGson.fromJson(json, (Type) clz);
    }

    public <T> T fromJson(String json, Type type) {
        return mGson.fromJson(json, type);
    }

    public <T> List<T> fromJsonArray(String json, Class<T> clz) {
        List<T> list = null;
        if (mGson != null) {
            // This type stands for List<clz>, so with clz = User.class a JSON array is parsed into
            // a list of User. Each element passes through the tolerant factory, and a non-array
            // value yields an empty list.
            Type type = new ParameterizedTypeImpl(clz);
            list = mGson.fromJson(json, type);
        }
        return list;
    }

    /**
     * Minimal ParameterizedType for List<clazz>; the owner type is null because List is a
     * top-level type.
     */
    private class ParameterizedTypeImpl implements ParameterizedType {
        Class clazz;

        public ParameterizedTypeImpl(Class clz) {
            clazz = clz;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{clazz};
        }

        @Override
        public Type getRawType() {
            return List.class;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }
    }

    public static HashMap<String, String> jsonToMap(String jsonStr) {

        HashMap<String, String> map = new HashMap<String, String>();
        // Null or empty input returns an empty map without parsing.
        if (TextUtils.isEmpty(jsonStr)) return new HashMap<String, String>();
        try {
            JSONObject json = new JSONObject(jsonStr);
            Iterator iter = json.keys();

            while (iter.hasNext()) {
                String key = iter.next().toString();
                // getString turns every value into text, and any value whose text is "null" is
                // stored as "".
                String value = json.getString(key);
                if (value == null || value.equals("null"))
                    value = "";

                map.put(key, value);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse error the partly filled map is dropped and an empty map is returned.
            map = new HashMap<String, String>();
        }

        return map;
    }

    public static ArrayList<HashMap<String, String>> jsonToList(String jsonArr) {

        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        if (TextUtils.isEmpty(jsonArr)) return list;
        try {
            JSONArray json = new JSONArray(jsonArr);

            for (int i = 0; i < json.length(); i++) {

                // Each element must be an object. An element that is not throws, and the catch
                // then returns an empty list, so [{"a":1}, 5] gives [].
                JSONObject jo = json.getJSONObject(i);
                HashMap<String, String> map = new HashMap<String, String>();
                Iterator iter = jo.keys();

                while (iter.hasNext()) {
                    String key = iter.next().toString();
                    String value = jo.getString(key);
                    if (value == null || value.equals("null"))
                        value = "";

                    map.put(key, value);
                }
                list.add(map);
            }

        } catch (Exception e) {
            e.printStackTrace();
            list = new ArrayList<HashMap<String, String>>();
        }

        return list;
    }
}
