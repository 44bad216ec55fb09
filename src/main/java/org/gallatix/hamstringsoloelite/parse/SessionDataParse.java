/*
 * Typed view of SessionData rows, each tied by the string id under id_SessionHeader. A row holds
 * left and right values, raw left and right readings, a sort order, a recorded time and a
 * manual-edit flag. Writes pass through BaseParse.put, so a null string field is skipped rather
 * than cleared.
 */
package org.gallatix.hamstringsoloelite.parse;

import com.parse.ParseClassName;
import com.parse.ParseQuery;

@ParseClassName("SessionData")
public class SessionDataParse extends BaseParse {

    public String getIdSessionHeader() {
        return getString(ParseKeys.ID_SESSION_HEADER);
    }

    public void setIdSessionHeader(String idSessionHeader) {
        put(ParseKeys.ID_SESSION_HEADER, idSessionHeader);
    }

    /**
     * The value and raw readings are separate keys; nothing here derives one from the other.
     */
    public double getLeftValue() {
        return getDouble(ParseKeys.LEFT_VALUE);
    }

    public void setLeftValue(double leftValue) {
        put(ParseKeys.LEFT_VALUE, leftValue);
    }

    public double getRightValue() {
        return getDouble(ParseKeys.RIGHT_VALUE);
    }

    public void setRightValue(double rightValue) {
        put(ParseKeys.RIGHT_VALUE, rightValue);
    }

    public double getRawLeft() {
        return getDouble(ParseKeys.RAW_LEFT);
    }

    public void setRawLeft(double rawLeft) {
        put(ParseKeys.RAW_LEFT, rawLeft);
    }

    public double getRawRight() {
        return getDouble(ParseKeys.RAW_RIGHT);
    }

    public void setRawRight(double rawRight) {
        put(ParseKeys.RAW_RIGHT, rawRight);
    }

    /**
     * The sort order is an int index, and getInt returns 0 when it was never set.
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

    public void setDeviceIdentifier(String deviceIdentifier) {
        put(ParseKeys.DEVICE_IDENTIFIER, deviceIdentifier);
    }

    /**
     * The recorded time is stored and read as a long, so an unset time reads as 0.
     */
    public long getRecordedTime() {
        return getLong(ParseKeys.RECORDED_TIME);
    }

    public void setRecordedTime(long recordedTime) {
        put(ParseKeys.RECORDED_TIME, recordedTime);
    }

    /**
     * ManualEdit reads false when it is unset.
     */
    public boolean isManualEdit() {
        return getBoolean(ParseKeys.MANUAL_EDIT);
    }

    public void setManualEdit(boolean manualEdit) {
        put(ParseKeys.MANUAL_EDIT, manualEdit);
    }

    public static ParseQuery<SessionDataParse> getQuery() {
        return ParseQuery.getQuery(SessionDataParse.class);
    }
}
