/*
 * Pairs a video configuration with an audio configuration. The copy constructor passes each part
 * of the source to its config type's own copy constructor.
 */
package com.ixdatia.recorder.entry;

public class TDAVConfig {
    private TDVideoConfig videoConfig;//视频配置
    private TDAudioConfig audioConfig;//音频配置

    public TDAVConfig() {

    }

    public TDAVConfig(TDAVConfig config) {
        videoConfig = new TDVideoConfig(config.getVideoConfig());
        audioConfig = new TDAudioConfig(config.getAudioConfig());
    }

    public TDVideoConfig getVideoConfig() {
        return videoConfig;
    }

    public void setVideoConfig(TDVideoConfig videoConfig) {
        this.videoConfig = videoConfig;
    }

    public TDAudioConfig getAudioConfig() {
        return audioConfig;
    }

    public void setAudioConfig(TDAudioConfig audioConfig) {
        this.audioConfig = audioConfig;
    }

    @Override
    public String toString() {
        // The parts are joined with no separator; a null part is skipped, and an empty string is
        // returned when both parts are null.
        String configStr = "";
        if (null != videoConfig) {
            configStr += videoConfig.toString();
        }
        if (null != audioConfig) {
            configStr += audioConfig.toString();
        }
        return configStr;
    }
}
