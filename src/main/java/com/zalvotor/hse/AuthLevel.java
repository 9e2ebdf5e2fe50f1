/*
 * Holds permission name strings; AttachmentFragment matches the two create values exactly against
 * session fields to show or hide its create tiles.
 */
package com.zalvotor.hse;

public class AuthLevel {
    public static String CREATE_OBSERVETION = "Observation.observation_create";
    public static String CLOSE_OBSERVETION = "Observation.observation_close";
    public static String CREATE_SCORE = "score.create_score_card";
    public static String OBSERVATION_EDIT_OBSERVATION_DATE = "Observation.edit_observation_date";
    public static String VIEW_REPORT = "score.view_score_report";
}
