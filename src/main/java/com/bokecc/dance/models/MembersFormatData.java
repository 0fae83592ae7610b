/*
 * Turns one Members record into what a mention span uses: a visible label from charSequence, a
 * fixed highlight color, and, through formatData, an inner converter that shares the same record
 * and renders markup.
 */
package com.bokecc.dance.models;

import android.graphics.Color;
import android.text.TextUtils;

import com.bokecc.dance.views.mentionEdit.MentionSpan;
import com.ixdatia.datasdk.model.Members;

public class MembersFormatData {

    Members mMembers = new Members();
    public MembersFormatData(Members members){
        this.mMembers = members;
    }
    public CharSequence charSequence(){
        String name = mMembers.getName();
        CharSequence originName;
        // A name that already holds @ gets only a trailing space, so "@Tom" gives "@Tom ".
        // Otherwise " @Tom " is built, and a null name yields " @null ".
        if (!TextUtils.isEmpty(name) && name.contains("@")) {
            originName = mMembers.getName() + " ";
        } else {
            originName = " @" + mMembers.getName() + " ";
        }
        return originName;
    }
    public MentionSpan.Formatter2 formatData(){
        return new UserConvert(mMembers);
    }
    public int color(){
        return Color.parseColor("#2aa9f5");
    }

    private class UserConvert implements MentionSpan.Formatter2 {

        /**
         * The id fills the first slot and the name fills the other two.
         */
        public static final String USER_FORMART = "&nbsp;<user id='%s' name='@%s'> @%s </user>&nbsp;";
        public static final String USER_FORMART_CUSTOMER = "  @%s(TD%s)  ";
        private final Members mMembers;
        public UserConvert(Members mMembers) {
            this.mMembers = mMembers;
        }

        @Override
        public CharSequence formatCharSequence() {
            String format = String.format(USER_FORMART,
                    mMembers.getId(),
                    mMembers.getName(),
                    mMembers.getName());
            return format;
        }
        @Override
        public CharSequence formatCharSequenceCustomer() {
            String format = String.format(USER_FORMART_CUSTOMER,
                    mMembers.getName(),
                    mMembers.getId());
            return format;
        }
    }


}
