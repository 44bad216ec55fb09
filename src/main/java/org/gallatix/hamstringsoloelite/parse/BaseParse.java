/*
 * Common base for the app's Parse row classes. It adds typed accessors for the audit columns:
 * creator and modifier ids, custom created and updated timestamps, and active and deleted flags.
 * Every subclass in this package stores its own fields through the same put and ParseObject
 * getters.
 */
package org.gallatix.hamstringsoloelite.parse;

import com.parse.ParseObject;

import java.util.Date;

import org.gallatix.hamstringsoloelite.utils.DateUtils;

public class BaseParse extends ParseObject {

    /**
     * This overload catches only String values. A null String is dropped, so setting null leaves
     * any earlier value for that key in place instead of clearing it. Numbers and booleans bind to
     * ParseObject.put(String, Object) and skip this check.
     */
    public void put(String key, String value) {
        if (value != null) {
            super.put(key, value);
        }
    }

    public String getIdAppUserCreatedBy() {
        return getString(ParseKeys.ID_APP_USER_CREATED_BY);
    }

    public void setIdAppUserCreatedBy(String idAppUser) {
        put(ParseKeys.ID_APP_USER_CREATED_BY, idAppUser);
    }

    public String getIdAppUserModifiedBy() {
        return getString(ParseKeys.ID_APP_USER_MODIFIED_BY);
    }

    public void setIdAppUserModifiedBy(String idAppUser) {
        put(ParseKeys.ID_APP_USER_MODIFIED_BY, idAppUser);
    }

    public long getUpdatedAtCustom() {
        return getLong(ParseKeys.UPDATEDAT_CUSTOM);
    }

    /**
     * The Date is passed through DateUtils.dateToTimestamp, so both setter overloads write the
     * same key, and the getter reads it back with getLong.
     */
    public void setUpdatedAtCustom(Date updatedAt) {
        put(ParseKeys.UPDATEDAT_CUSTOM, DateUtils.dateToTimestamp(updatedAt));
    }

    public void setUpdatedAtCustom(long updatedAt) {
        put(ParseKeys.UPDATEDAT_CUSTOM, updatedAt);
    }

    public long getCreatedAtCustom() {
        return getLong(ParseKeys.CREATEDAT_CUSTOM);
    }

    public void setCreatedAtCustom(Date createdAt) {
        put(ParseKeys.CREATEDAT_CUSTOM, DateUtils.dateToTimestamp(createdAt));
    }

    public void setCreatedAtCustom(long createdAt) {
        put(ParseKeys.CREATEDAT_CUSTOM, createdAt);
    }

    public boolean isActive() {
        return getBoolean(ParseKeys.ACTIVE);
    }

    public void setActive(boolean active) {
        put(ParseKeys.ACTIVE, active);
    }

    public boolean isDeleted() {
        return getBoolean(ParseKeys.DELETED);
    }

    public void setDeleted(boolean deleted) {
        put(ParseKeys.DELETED, deleted);
    }
}
