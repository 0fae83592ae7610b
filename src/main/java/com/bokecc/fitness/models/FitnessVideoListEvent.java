/*
 * Copies the given videos into its own list, so later changes to the caller's list don't show
 * here; a null list throws.
 */
package com.bokecc.fitness.models;

import com.bokecc.dance.models.TDVideoModel;

import java.util.ArrayList;
import java.util.List;

public class FitnessVideoListEvent {

    public List<TDVideoModel> videos = new ArrayList<>();

    public FitnessVideoListEvent(List<TDVideoModel> list) {
        videos.addAll(list);
    }
}
