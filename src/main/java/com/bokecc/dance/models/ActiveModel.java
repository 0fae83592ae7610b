/*
 * Parses a response whose datas carries a list of Active entries, and renders one Active as text
 * for a mention-style editor. charSequence gives plain "#name# ", while formatData wraps the entry
 * in a Formatter2 that yields either a tag markup string or plain text. The color used for these
 * tags is one fixed value.
 */
package com.bokecc.dance.models;

import android.graphics.Color;

import com.bokecc.dance.views.mentionEdit.MentionSpan.Formatter2;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

public class ActiveModel extends BaseModel {
    public ActiveData datas;
    /**
     * Declared to return BaseModel although it parses an ActiveModel, so reaching datas needs a
     * cast to ActiveModel; a new Gson is built on each call.
     */
    public static BaseModel fromJson(String json) {
        return new Gson().fromJson(json, ActiveModel.class);
    }

    public class ActiveData{
        public ArrayList<Active> lists;
        public String is_exist;
        public String message;
    }

    public static class Active implements Serializable {
        public String id;
        public String name;
        public String pid;
        public String coverpath;
        public int type;
        public int seletetype = 0;

        /**
         * With name null, string concatenation yields "#null# ".
         */
        public CharSequence charSequence() {
            return "#" + name + "# ";
        }

        public Formatter2 formatData() {
            return new TagConvert(Active.this);
        }

        /**
         * Keeps a reference to the Active it was built from, so later changes to that object's id
         * or name appear in the next format call.
         */
        private class TagConvert implements Formatter2 {
            /**
             * Arguments fill id, type, the name attribute, then the body. For id "7" and name
             * "Tap" this gives &nbsp;<tag id='7' type='bold' name='#Tap'>#Tap# </tag>&nbsp;.
             */
            public static final String TAG_FORMAT = "&nbsp;<tag id='%s' type='%s' name='%s'>" +
                    "%s" +
                    "</tag>&nbsp;";

            private final Active active;

            public TagConvert(Active active) {
                this.active = active;
            }

            @Override
            public CharSequence formatCharSequence() {
                return String.format(TAG_FORMAT, active.id, "bold", "#" + active.name, "#" + active.name + "# ");
            }

            @Override
            public CharSequence formatCharSequenceCustomer() {
                // Differs from charSequence only by ending in two spaces rather than one.
                return "#" + active.name + "#  ";
            }


        }

        public int color() {
            // Parses the fixed hex string on every call into an ARGB int, so every Active returns
            // the same color.
            return Color.parseColor("#FF9800");
        }
    }
}
