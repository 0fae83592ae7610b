/*
 * Serializable pair of comment text and avatar, in public fields.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class VideoCommentModel implements Serializable {
    public String title; //评论
    public String avatar;//用户头像
}
