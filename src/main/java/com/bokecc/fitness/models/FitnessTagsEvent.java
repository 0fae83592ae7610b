/*
 * Pairs a title with a tag list; the list reference is kept, not copied.
 */
package com.bokecc.fitness.models;

import java.util.List;

public class FitnessTagsEvent {
    public List<String> tags;
    public String title;

    public FitnessTagsEvent(String title, List<String> list) {
        this.tags = list;
        this.title = title;
    }
}
