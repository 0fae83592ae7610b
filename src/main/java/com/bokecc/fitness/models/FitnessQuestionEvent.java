package com.bokecc.fitness.models;

import java.util.List;

/**
 * Posted when a workout ends, so the home page can ask the day's feedback questions about the
 * video. questions are the options shown by FitQuestionDialog.
 */
public class FitnessQuestionEvent {
    public List<String> questions;
    public String videoId;

    public FitnessQuestionEvent(List<String> questions, String videoId) {
        this.questions = questions;
        this.videoId = videoId;
    }
}
