/*
 * Typed view of ExercisesForSession rows, each linked by the string under id_SessionHeader. It
 * stores the same timing and left/right maximum columns as SessionHeaderParse, under identical key
 * strings, plus a sort order and a device identifier. Reads go through ParseObject getters and
 * writes go through BaseParse.put.
 */
package org.gallatix.hamstringsoloelite.parse;

import com.parse.ParseClassName;
import com.parse.ParseQuery;

@ParseClassName("ExercisesForSession")
public class ExercisesForSessionParse extends BaseParse {

    /**
     * The link is a plain string, not a Parse pointer, so a query for matching rows uses
     * whereEqualTo with ID_SESSION_HEADER and the string.
     */
    public String getIdSessionHeader() {
        return getString(ParseKeys.ID_SESSION_HEADER);
    }

    public void setIdSessionHeader(String idSessionHeader) {
        put(ParseKeys.ID_SESSION_HEADER, idSessionHeader);
    }

    /**
     * Start and end times are stored as longs, while the pick and average times below are doubles.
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
     * This value is stored exactly as given; nothing here derives it from MaxLeft and MaxRight, so
     * callers keep the three consistent.
     */
    public double getPerDiffOfMaxValues() {
        return getDouble(ParseKeys.PER_DIFF_OF_MAX_VALUES);
    }

    public void setPerDiffOfMaxValues(double perDiffOfMaxValues) {
        put(ParseKeys.PER_DIFF_OF_MAX_VALUES, perDiffOfMaxValues);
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
     * The setter stores the given index as SortOrder; getSortOrder reads 0 when it is unset.
     */
    public void setSortOrder(int index) {
        put(ParseKeys.SORT_ORDER, index);
    }

    public int getSortOrder() {
        return getInt(ParseKeys.SORT_ORDER);
    }

    public String getDeviceIdentifier() {
        return getString(ParseKeys.DEVICE_IDENTIFIER);
    }

    /**
     * A null identifier is skipped by BaseParse.put, which leaves the old value.
     */
    public void setDeviceIdentifier(String deviceIdentifier) {
        put(ParseKeys.DEVICE_IDENTIFIER, deviceIdentifier);
    }

    public static ParseQuery<ExercisesForSessionParse> getQuery() {
        return ParseQuery.getQuery(ExercisesForSessionParse.class);
    }
}
