/*
 * Computes pixel widths for image cells in three- or four-column grids by subtracting a fixed dp
 * margin from the screen width and dividing by the column count.
 */
package com.bokecc.topic.util;

import com.bokecc.basic.utils.CommonUtils;
import com.bokecc.dance.app.GlobalApplication;

public class GridSizeUtil {

    /**
     * 三列图片
     */
    public static int getThreeColumnWidth() {
        return (CommonUtils.getScreenWidth(GlobalApplication.getAppContext()) - CommonUtils.dpToPx(GlobalApplication.getAppContext(), 26.0F)) / 3;
    }

    /**
     * 四列图片
     */
    public static int getFourColumnWidth() {
        return (CommonUtils.getScreenWidth(GlobalApplication.getAppContext()) - CommonUtils.dpToPx(GlobalApplication.getAppContext(), 54.0F)) / 4;
    }
}
