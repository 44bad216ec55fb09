/*
 * Typed view of SessionHeader rows. Each links to an athlete and an exercise by string ids, stores
 * start and end times as longs, and keeps left and right maxima with timing figures as doubles. It
 * also holds the athlete's weight, height and body fat under their own keys, plus a note, a device
 * identifier, two flags and an integer threshold.
 */
package org.gallatix.hamstringsoloelite.parse;

import com.parse.ParseClassName;
import com.parse.ParseQuery;

@ParseClassName("SessionHeader")
public class SessionHeaderParse extends BaseParse {

    /**
     * The athlete and exercise links are plain strings, matched with whereEqualTo rather than as
     * pointers.
     */
    public String getIdAthlete() {
        return getString(ParseKeys.ID_ATHLETE);
    }

    public void setIdAthlete(String idAthlete) {
        put(ParseKeys.ID_ATHLETE, idAthlete);
    }

    public String getIdExercise() {
        return getString(ParseKeys.ID_EXERCISE);
    }

    public void setIdExercise(String idExercise) {
        put(ParseKeys.ID_EXERCISE, idExercise);
    }

    /**
     * getLong gives 0 when a time is unset, so a header without an end time reads 0 rather than
     * null.
     */
    public long getStartTime() {
        return getLong(ParseKeys.START_TIME);
    }

    public void setStartTime(long startTime) {
        put(ParseKeys.START_TIME, startTime);
    }

    public long getEndTime() {
        return getLong(ParseKeys.END_TIME);
    }

    public void setEndTime(long endTime) {
        put(ParseKeys.END_TIME, endTime);
    }

    public double getMaxLeft() {
        return getDouble(ParseKeys.MAX_LEFT);
    }

    public void setMaxLeft(double maxLeft) {
        put(ParseKeys.MAX_LEFT, maxLeft);
    }

    public double getMaxRight() {
        return getDouble(ParseKeys.MAX_RIGHT);
    }

    public void setMaxRight(double maxRight) {
        put(ParseKeys.MAX_RIGHT, maxRight);
    }

    public double getLeftPickTime() {
        return getDouble(ParseKeys.LEFT_PICK_TIME);
    }

    public void setLeftPickTime(double leftPickTime) {
        put(ParseKeys.LEFT_PICK_TIME, leftPickTime);
    }

    public double getRightPickTime() {
        return getDouble(ParseKeys.RIGHT_PICK_TIME);
    }

    public void setRightPickTime(double rightPickTime) {
        put(ParseKeys.RIGHT_PICK_TIME, rightPickTime);
    }

    public double getAverageTime() {
        return getDouble(ParseKeys.AVERAGE_TIME);
    }

    public void setAverageTime(double averageTime) {
        put(ParseKeys.AVERAGE_TIME, averageTime);
    }

    /**
     * This value is stored as given; this class does not compute it from MaxLeft and MaxRight.
     */
    public double getPerDiffOfMaxValues() {
        return getDouble(ParseKeys.PER_DIFF_OF_MAX_VALUES);
    }

    public void setPerDiffOfMaxValues(double perDiffOfMaxValues) {
        put(ParseKeys.PER_DIFF_OF_MAX_VALUES, perDiffOfMaxValues);
    }

    /**
     * Athlete measurements use AthleteWeight, AthleteHeight and AthleteBodyFat, not the Weight,
     * Height and BodyFat keys, so they are separate columns.
     */
    public double getAthleteWeight() {
        return getDouble(ParseKeys.ATHLETE_WEIGHT);
    }

    public void setAthleteWeight(double weight) {
        put(ParseKeys.ATHLETE_WEIGHT, weight);
    }

    public double getAthleteHeight() {
        return getDouble(ParseKeys.ATHLETE_HEIGHT);
    }

    public void setAthleteHeight(double height) {
        put(ParseKeys.ATHLETE_HEIGHT, height);
    }

    public double getAthleteBodyFat() {
        return getDouble(ParseKeys.ATHLETE_BODY_FAT);
    }

    public void setAthleteBodyFat(double bodyFat) {
        put(ParseKeys.ATHLETE_BODY_FAT, bodyFat);
    }

    /**
     * Selected and ManualEdit both read false when they were never set.
     */
    public boolean isSelected() {
        return getBoolean(ParseKeys.SELECTED);
    }

    public void setSelected(boolean selected) {
        put(ParseKeys.SELECTED, selected);
    }

    public boolean isManualEdit() {
        return getBoolean(ParseKeys.MANUAL_EDIT);
    }

    public void setManualEdit(boolean manualEdit) {
        put(ParseKeys.MANUAL_EDIT, manualEdit);
    }

    /**
     * A null note is skipped by BaseParse.put, so passing null cannot clear an existing note.
     */
    public String getNote() {
        return getString(ParseKeys.NOTE);
    }

    public void setNote(String note) {
        put(ParseKeys.NOTE, note);
    }

    public String getDeviceIdentifier() {
        return getString(ParseKeys.DEVICE_IDENTIFIER);
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        put(ParseKeys.DEVICE_IDENTIFIER, deviceIdentifier);
    }

    /**
     * The threshold is read with getInt, which gives 0 when it is unset.
     */
    public int getExerciseThreshold() {
        return getInt(ParseKeys.EXERCISE_THRESHOLD);
    }

    public void setExerciseThreshold(int exerciseThreshold) {
        put(ParseKeys.EXERCISE_THRESHOLD, exerciseThreshold);
    }

    public static ParseQuery<SessionHeaderParse> getQuery() {
        return ParseQuery.getQuery(SessionHeaderParse.class);
    }
}
