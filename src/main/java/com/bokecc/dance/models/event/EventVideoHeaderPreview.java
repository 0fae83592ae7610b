/*
 * Carries one VideoHeaderConfigModel reference, shared rather than copied, so later edits to that
 * model show through.
 */
package com.bokecc.dance.models.event;

import com.bokecc.dance.models.VideoHeaderConfigModel;

public class EventVideoHeaderPreview {

    public VideoHeaderConfigModel headerConfigModel;

    public EventVideoHeaderPreview(VideoHeaderConfigModel headerConfigModel) {
        this.headerConfigModel = headerConfigModel;
    }
}
