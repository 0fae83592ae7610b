/*
 * Public-field tag with display styling (background colour and image, text and border colours,
 * position, style) and an optional list of child tags. Children use SubTagsBean, which has the
 * same fields minus subTags, so nesting goes only one level deep.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;
import java.util.List;

public class TagList implements Serializable {
    /**
     * Public, unlike the private serialVersionUID in the other models; the fixed value keeps
     * serialized forms readable across changes to the field list.
     */
    public static final long serialVersionUID = -1L;

    public String id;
    public String name;
    public String background;              // 标签自定义背景色
    public String background_img;   // 标签自定义背景图片
    public String color;                  // 标签自定义文本颜色
    public String border;                // 标签自定义描边色调
    public String position;                // 标签位置，左右为1左，2右
    public String parent_id;                  // 此字段在 subList里会有，为父List的ID
    public String style;
    /**
     * Per its comment, this is null when the tag is itself a child. Callers should null-check
     * before iterating.
     */
    public List<SubTagsBean> subTags; // 子标签, 如果本来也是子标签则为null

    /**
     * Declares no serialVersionUID, so Java serialization computes one from the class shape.
     * Adding or removing a field here changes that value and breaks reading older stored forms.
     */
    public static class SubTagsBean implements Serializable {

        public String id;
        public String name;
        public String background;              // 标签自定义背景色
        public String background_img;   // 标签自定义背景图片
        public String color;                  // 标签自定义文本颜色
        public String border;                // 标签自定义描边色调
        public String position;                // 标签位置，左右为1左，2右
        public String parent_id;                  // 此字段在 subList里会有，为父List的ID
        public String style;
    }
}
