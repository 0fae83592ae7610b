package com.bokecc.fitness.models;

/**
 * Posted when a fitness player page closes, so the video feed it was opened over resumes playing.
 */
public class FitnessResumeEvent {
}
