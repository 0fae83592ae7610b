/*
 * Sends playback statistics for one player page. Each report method writes its action string into
 * the caller's VideoPlaySpeedModel, send fills in fixed page fields and the stored ids, and
 * VideoPlaySpeedLogger logs the model with the stored context. The model is changed in place, so
 * the caller's object keeps the action and the filled fields afterwards.
 */
package com.bokecc.dance.playerfragment.controls;

import android.content.Context;

import com.bokecc.dance.models.statistics.VideoPlaySpeedModel;
import com.bokecc.dance.task.VideoPlaySpeedLogger;

public class PlayStatReporter {

    /**
     * These strings are the values written to model.action.
     */
    private static class ActionType {
        static String SEEK_UP = "seek_up";
        static String SEEK_DOWN = "seek_down";
        static String SLIDE_UP = "slide_up";
        static String SLIDE_DOWN = "slide_down";
        static String PAUSE = "pause";
        static String EXIT = "exit";
        static String ESCAPE = "escape";
        static String COMPLETE = "complete";
    }

    private Context context;

    private String playId;
    private String vid;

    /**
     * Every report method follows the same two steps: set the action on the model, then send it.
     */
    public void reportSeekUp(VideoPlaySpeedModel model) {
        model.action = ActionType.SEEK_UP;
        send(model);
    }

    public void reportSeekDown(VideoPlaySpeedModel model) {
        model.action = ActionType.SEEK_DOWN;
        send(model);
    }

    public void reportSlideUp(VideoPlaySpeedModel model) {
        model.action = ActionType.SLIDE_UP;
        send(model);
    }

    public void reportSlideDown(VideoPlaySpeedModel model) {
        model.action = ActionType.SLIDE_DOWN;
        send(model);
    }

    public void reportPause(VideoPlaySpeedModel model) {
        model.action = ActionType.PAUSE;
        send(model);
    }

    public void reportComplete(VideoPlaySpeedModel model) {
        model.action = ActionType.COMPLETE;
        send(model);
    }

    private void send(VideoPlaySpeedModel model) {
        // fillCommonFields returns the same object it was given, so this is the caller's model
        // with its fields now filled in.
        VideoPlaySpeedModel modell =  fillCommonFields(model);
        VideoPlaySpeedLogger.logVideoPlaySpeed(context, modell);
    }

    /**
     * Overwrites any source, module, page or flag values the caller already set. vid and playId
     * are copied only when stored, so ids the caller already set are kept otherwise.
     */
    private VideoPlaySpeedModel fillCommonFields(VideoPlaySpeedModel model) {
        model.source = "精品课程详情页";
        model.client_module = "精品课时列表";
        model.old_ac = "精品课程详情页";
        model.new_ac = "精品课程播放页";
        model.isdownload = "1";
        model.online = "0";
        model.isnew = "1";
        if (vid != null) model.vid = vid;
        if (playId != null) model.playid = playId;
        return model;
    }

}
