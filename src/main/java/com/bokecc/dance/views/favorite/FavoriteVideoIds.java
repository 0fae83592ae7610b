/*
 * Keeps a bounded log of video ids as a JSON array string in private SharedPreferences. Each addId
 * call appends one entry and keeps duplicates, so the number of times an id appears works as a
 * counter, which hasIdAtCount reads. Every call re-reads and reparses the whole stored string.
 */
package com.bokecc.dance.views.favorite;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bokecc.dance.app.GlobalApplication;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class FavoriteVideoIds {
    private static String getIdsJson() {
        SharedPreferences prefs = GlobalApplication.getAppContext().getSharedPreferences("file_video_ids", Context.MODE_PRIVATE);
        return prefs.getString("key_ids","");
    }

    private static void saveIds(String json) {
        SharedPreferences prefs = GlobalApplication.getAppContext().getSharedPreferences("file_video_ids", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("key_ids", json);
        editor.apply();
    }

    public static void addId(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        try {
            // At 1000 entries the oldest one (index 0) is dropped before appending, so the array
            // never grows past 1000.
            final int MAXCOUNT = 1000;
            JsonArray ids;
            if (TextUtils.isEmpty(getIdsJson())) {
                ids = new JsonArray();
            } else {
                JsonParser parser = new JsonParser();
                JsonElement element = parser.parse(getIdsJson());
                ids = element.getAsJsonArray();
            }
            if (ids.size() >= MAXCOUNT) {
                ids.remove(0);
            }
            ids.add(id);
            saveIds(ids.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when id occurs at least idCount times; an empty store or a parse failure gives
     * false.
     */
    public static boolean hasIdAtCount(String id, final int idCount) {
        boolean bthere = false;
        if (TextUtils.isEmpty(getIdsJson())) {
        } else {
            try {
                JsonParser parser = new JsonParser();
                JsonArray ids = parser.parse(getIdsJson()).getAsJsonArray();
                // The id is wrapped in quotes and parsed so that it compares equal to the stored
                // JSON string elements.
                JsonElement jsonid = parser.parse("\""+id+"\"");
                if (ids.contains(jsonid)) {
                    int count = 0;
                    for (int i = 0; i < ids.size(); i++) {
                        if (ids.get(i).equals(jsonid)) {
                            count++;
                        }
                        // Scanning stops as soon as the running count reaches idCount.
                        if (count == idCount) {
                            bthere = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bthere;
    }
}
