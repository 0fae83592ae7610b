/*
 * Serializable record of three public strings; the admin and membership flags are strings, not
 * booleans.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;

/**
 * 视频小组cell
 *
 */
public class VideoTeamModel implements Serializable {

    public String is_admin;//是否管理员

    public String in_dance;//是否加入小组

    public String total_user;//小组人数
}
