/*
 * Holds three string settings, binding_guide, binding_guide_tips and is_first_upload, behind
 * getters and setters, and converts whole instances to and from JSON through JsonHelper.
 */
package com.bokecc.dance.models;

import com.ixdatia.datasdk.GsonTypeAdapter.JsonHelper;

public class UploadVideoConditionModel {

    private String binding_guide;
    private String binding_guide_tips;
    private String is_first_upload;

    /**
     * This is the only constructor, and it requires all three values together.
     */
    public UploadVideoConditionModel(String binding_guide, String binding_guide_tips, String is_first_upload) {
        this.binding_guide = binding_guide;
        this.binding_guide_tips = binding_guide_tips;
        this.is_first_upload = is_first_upload;
    }

    public String getBinding_guide() {
        return binding_guide;
    }

    public void setBinding_guide(String binding_guide) {
        this.binding_guide = binding_guide;
    }

    public String getBinding_guide_tips() {
        return binding_guide_tips;
    }

    public void setBinding_guide_tips(String binding_guide_tips) {
        this.binding_guide_tips = binding_guide_tips;
    }

    public String getIs_first_upload() {
        return is_first_upload;
    }

    public void setIs_first_upload(String is_first_upload) {
        this.is_first_upload = is_first_upload;
    }

    /**
     * No empty-input check is made before parsing, so whatever JsonHelper does with null or empty
     * text is what the caller gets.
     */
    public static UploadVideoConditionModel fromJson(String json) {
        return JsonHelper.getInstance().fromJson(json, UploadVideoConditionModel.class);
    }

    /**
     * A null model is passed straight to JsonHelper, with no guard.
     */
    public static String toJson(UploadVideoConditionModel datas) {
        return JsonHelper.getInstance().toJson(datas);
    }
}
