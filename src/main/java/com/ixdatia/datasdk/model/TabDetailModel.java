/*
 * Wraps the list of videos shown for one tab; the list is null until it is filled.
 */
package com.ixdatia.datasdk.model;

import java.util.List;

public class TabDetailModel {
    public List<VideoModel> videos;
}
