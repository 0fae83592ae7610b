/*
 * Bundles a suggestion response: a banner list, a single button entry of the same banner type, and
 * suggested videos.
 */
package com.ixdatia.datasdk.model;

import java.util.List;

public class SuggestModel {
    public List<RecommendBanner> banner;
    public RecommendBanner btn;
    public List<VideoModel> suggest;

}
