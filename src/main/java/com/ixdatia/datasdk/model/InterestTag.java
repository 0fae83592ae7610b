/*
 * Groups interest tags and degree options with a show flag.
 */
package com.ixdatia.datasdk.model;

import java.util.List;

public class InterestTag {
    public List<InterestTagModel> tag;

    public List<InterestTagModel> degree;

    //是否展示  0 展示  1 不展示
    public int is_show;
}
