/*
 * Holds one app user record and copies it between three forms: a database Cursor row,
 * ContentValues for writing a row, and an AppUserParse object. The superclass handles the base
 * fields when reading a cursor or filling ContentValues, while getParseObject copies them itself.
 * The column names in setDataFromCursor must match those in getContentValues for a row to
 * round-trip.
 */
package org.gallatix.hamstringsoloelite.db;

import android.content.ContentValues;
import android.database.Cursor;

import org.gallatix.hamstringsoloelite.parse.AppUserParse;
import org.gallatix.hamstringsoloelite.parse.BaseParse;

public class AppUser extends BaseDB {
    private String idCustomerAdmin;
    private String name;
    private String address;
    private String phone;
    private String email;
    private String password;
    private int exerciseThreshold;

    public AppUser() {
        super();
    }

    public AppUser(AppUserParse au){
        setDataFromParseObject(au);
    }

    public AppUser(Cursor cursor) {
        setDataFromCursor(cursor);
    }

    /**
     * Casts to AppUserParse, so any other BaseParse subtype throws ClassCastException after the
     * base fields have already been set.
     */
    public void setDataFromParseObject(BaseParse base){
        super.setDataFromParseObject(base);
        AppUserParse au = (AppUserParse) base;
        this.idCustomerAdmin = au.getIdCustomerAdmin();
        this.name = au.getName();
        this.address = au.getAddress();
        this.phone = au.getPhone();
        this.email = au.getEmail();
        this.password = au.getPassword();
        this.exerciseThreshold = au.getExerciseThreshold();

    }


    /**
     * Reads the cursor's current row; getColumnIndex returns -1 for a column the query did not
     * select. The false flag passed to the base reader is the same one getContentValues passes to
     * the base writer.
     */
    public void setDataFromCursor(Cursor cursor) {
        super.setDataFromCursor(cursor, false);
        this.idCustomerAdmin = cursor.getString(cursor.getColumnIndex("id_CustomerAdmin"));
        this.name = cursor.getString(cursor.getColumnIndex("Name"));
        this.address = cursor.getString(cursor.getColumnIndex("Address"));
        this.phone = cursor.getString(cursor.getColumnIndex("Phone"));
        this.email = cursor.getString(cursor.getColumnIndex("Email"));
        this.password = cursor.getString(cursor.getColumnIndex("Password"));
        this.exerciseThreshold = cursor.getInt(cursor.getColumnIndex("exerciseThreshold"));
    }

    /**
     * Fills and returns the caller's ContentValues rather than a new one, so a single instance can
     * be reused across rows; every field is put, including null strings.
     */
    public ContentValues getContentValues(ContentValues values) {
        super.getContentValues(values, false);

        values.put("id_CustomerAdmin", this.idCustomerAdmin);
        values.put("Name", this.name);
        values.put("Address", this.address);
        values.put("Phone", this.phone);
        values.put("Email", this.email);
        values.put("Password", this.password);
        values.put("exerciseThreshold", this.exerciseThreshold);

        return values;
    }

    /**
     * Copies only objectId, active, deleted and the two custom timestamps from the base fields,
     * unlike Athlete, which also copies the created-by and modified-by user ids.
     */
    public AppUserParse getParseObject() {
        AppUserParse au = new AppUserParse();

        au.setObjectId(this.objectId);
        au.setActive(this.active);
        au.setDeleted(this.deleted);
        au.setUpdatedAtCustom(this.updatedAtCustom);
        au.setCreatedAtCustom(this.createdAtCustom);
        au.setIdCustomerAdmin(this.idCustomerAdmin);
        au.setName(this.name);
        au.setEmail(this.email);
        au.setPhone(this.phone);
        au.setAddress(this.address);
        au.setPassword(this.password);
        au.setExerciseThreshold(this.exerciseThreshold);

        return au;
    }

    public String getIdCustomerAdmin() {
        return idCustomerAdmin;
    }

    public void setIdCustomerAdmin(String idCustomerAdmin) {
        this.idCustomerAdmin = idCustomerAdmin;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getExerciseThreshold() {
        return exerciseThreshold;
    }

    public void setExerciseThreshold(int exerciseThreshold) {
        this.exerciseThreshold = exerciseThreshold;
    }
}
