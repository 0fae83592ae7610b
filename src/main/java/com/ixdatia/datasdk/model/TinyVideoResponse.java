/*
 * Holds a count string and two video lists, recommended and theme.
 */
package com.ixdatia.datasdk.model;

import java.util.List;

public class TinyVideoResponse {
    public String count;
    public List<VideoModel> recommend;
    public List<VideoModel> small_video_theme;
}
