/*
 * Two string helpers used by request building: appendParam joins values with commas and encodeType
 * maps item types to a short code.
 */
package com.ixdatia.liblog.request;

import android.text.TextUtils;

public class RequestUtils {
    /**
     * Skips empty params, and adds a comma only when the buffer already has text. Appending "a"
     * and then "b" to an empty buffer gives "a,b".
     */
    public static void appendParam(StringBuffer sb, String param){
        if(!TextUtils.isEmpty(param)){
            if(TextUtils.isEmpty(sb)){
                sb.append(param);
            }else{
                sb.append(",");
                sb.append(param);
            }
        }
    }

    /**
     * Types 1 and 100 map to "1", type 3 maps to "0", and any other type maps to "".
     */
    public static String encodeType(int item_type) {
        String vtpe = "";
        switch (item_type){
            case 1:
                vtpe = "1";
                break;
            case 100:
                vtpe = "1";
                break;
            case 3:
                vtpe = "0";
                break;
        }
        return vtpe;
    }
}
