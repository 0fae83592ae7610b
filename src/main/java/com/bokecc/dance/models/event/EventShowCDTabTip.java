package com.bokecc.dance.models.event;

/**
 * @description 舞三秒
 */
public class EventShowCDTabTip {

    public int type; //1:展示标签创意提示   0 ：取消

    /**
     * Other values are not rejected here; only 1 and 0 are documented.
     */
    public EventShowCDTabTip(int type) {
        this.type = type;
    }

}
