/*
 * Holds the columns that every stored record shares and copies them between an Android Cursor row,
 * a BaseParse object and ContentValues. The shared columns are the row id, remote object id,
 * status, active and deleted flags, two custom timestamps, and the creator and modifier user ids.
 * Subclasses override the cursor, parse-object and ContentValues methods. Each override calls the
 * superclass version first and then adds its own columns. Some subclasses pass isAll=false to
 * leave out the two user-id columns.
 */
package org.gallatix.hamstringsoloelite.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

import org.gallatix.hamstringsoloelite.parse.BaseParse;

public class BaseDB implements Serializable {



    /**
     * Local row key, read only from the "rowId" column or set through setRowId; getContentValues
     * does not write it.
     */
    protected long rowId;
    protected String objectId;
    /**
     * Filled only from a cursor or setStatus; the parse-object and ContentValues paths do not
     * touch it.
     */
    protected int status;
    protected boolean active;
    protected String idAppUserCreatedBy;
    protected String idAppUserModifiedBy;
    protected boolean deleted;
    /**
     * Both timestamps are plain longs, copied unchanged between the cursor, parse-object and
     * ContentValues forms.
     */
    protected long updatedAtCustom;
    protected long createdAtCustom;



    /**
     * Defaults to isAll=true, so the two user-id columns are read as well.
     */
    public void setDataFromCursor(Cursor c){
        setDataFromCursor(c, true);
    }

    /**
     * The cursor must be positioned on a row, and each named column must be in its projection,
     * because getColumnIndex returns -1 for a missing column and the getters reject that index.
     */
    public void setDataFromCursor(Cursor c, boolean isAll){
            rowId = c.getLong(c.getColumnIndex("rowId"));
            status = c.getInt(c.getColumnIndex("status"));
            objectId = c.getString(c.getColumnIndex("objectId"));
            // Flags are stored as integers and only the value 1 maps to true, so a stored 0 or 2
            // both read as false.
            active  = c.getInt(c.getColumnIndex("Active")) == 1;
            deleted = c.getInt(c.getColumnIndex("Deleted")) == 1;
            updatedAtCustom = c.getLong(c.getColumnIndex("updatedAtCustom"));
            createdAtCustom = c.getLong(c.getColumnIndex("createdAtCustom"));
            // With isAll false the two user-id fields keep their previous values, which are null
            // on a freshly built object.
            if(isAll){
                idAppUserCreatedBy = c.getString(c.getColumnIndex("id_AppUser_CreatedBy"));
                idAppUserModifiedBy = c.getString(c.getColumnIndex("id_AppUser_ModifiedBy"));
            }
    }


    /**
     * Copies every shared field except rowId and status, which keep their current values.
     */
    public void setDataFromParseObject(BaseParse p){
        objectId = p.getObjectId();
        active = p.isActive();
        deleted = p.isDeleted();
        updatedAtCustom = p.getUpdatedAtCustom();
        createdAtCustom = p.getCreatedAtCustom();
        idAppUserCreatedBy = p.getIdAppUserCreatedBy();
        idAppUserModifiedBy = p.getIdAppUserModifiedBy();
    }

    public ContentValues getContentValues(ContentValues values){
        return getContentValues(values, true);
    }
    /**
     * A null argument gets a new ContentValues, so callers may pass null. An existing instance is
     * filled in place and same-named keys are overwritten; for example, active=true and
     * deleted=false put Active=1 and Deleted=0.
     */
    public ContentValues getContentValues(ContentValues values, boolean isAll){
        if (values == null) values = new ContentValues();
        values.put("objectId", objectId);
        values.put("Active", active ? 1 : 0);
        values.put("Deleted", deleted ? 1 : 0);
        values.put("updatedAtCustom", updatedAtCustom);
        values.put("createdAtCustom", createdAtCustom);
        if(isAll){
            values.put("id_AppUser_CreatedBy", idAppUserCreatedBy);
            values.put("id_AppUser_ModifiedBy", idAppUserModifiedBy);
        }
        return values;

    }



    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getIdAppUserCreatedBy() {
        return idAppUserCreatedBy;
    }

    public void setIdAppUserCreatedBy(String idAppUserCreatedBy) {
        this.idAppUserCreatedBy = idAppUserCreatedBy;
    }

    public String getIdAppUserModifiedBy() {
        return idAppUserModifiedBy;
    }

    public void setIdAppUserModifiedBy(String idAppUserModifiedBy) {
        this.idAppUserModifiedBy = idAppUserModifiedBy;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public long getUpdatedAtCustom() {
        return updatedAtCustom;
    }

    public void setUpdatedAtCustom(long updatedAtCustom) {
        this.updatedAtCustom = updatedAtCustom;
    }

    public long getCreatedAtCustom() {
        return createdAtCustom;
    }

    public void setCreatedAtCustom(long createdAtCustom) {
        this.createdAtCustom = createdAtCustom;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
