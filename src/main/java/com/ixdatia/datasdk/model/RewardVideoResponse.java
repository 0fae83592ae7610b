/*
 * Holds two ad lists from a reward-task response: dsp entries as AdDataInfo and tuodi entries as
 * AdDataInfo.Third. Both lists stay null until they are set.
 */
package com.ixdatia.datasdk.model;

import java.util.List;

/**
 * 激励任务
 */
public class RewardVideoResponse {
    private List<AdDataInfo> dsp;
    private List<AdDataInfo.Third> tuodi;

    public List<AdDataInfo> getDsp() {
        return dsp;
    }

    public void setDsp(List<AdDataInfo> dsp) {
        this.dsp = dsp;
    }

    public List<AdDataInfo.Third> getTuodi() {
        return tuodi;
    }

    public void setTuodi(List<AdDataInfo.Third> tuodi) {
        this.tuodi = tuodi;
    }
}
