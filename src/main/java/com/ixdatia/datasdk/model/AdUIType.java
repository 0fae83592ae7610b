/*
 * Declares two ad UI mode constants, 201 and 202, plus a marker annotation for them.
 */
package com.ixdatia.datasdk.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AdUIType {


    /**
     * 1：图文描述，2：无图文描述
     */
    public static final int MODE_DEFAULT = 201;
    /**
     * 发现评论下优质列表标签功能，新广告样式，中规中距，不适合现有其它样式(横板图)
     */
    public static final int MODE_BANNER = 202;




    /**
     * SOURCE retention means the compiler discards this annotation, so it adds no runtime check.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AD_UI_MODE {
    }
}
