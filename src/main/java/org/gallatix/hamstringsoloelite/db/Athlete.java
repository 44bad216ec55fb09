/*
 * Holds one athlete record (team link, contact details, three exercise ids, birth date and body
 * measures) and copies it between a Cursor row, ContentValues and an AthleteParse object. The
 * birth date is kept in the database as a string converted through DateUtils, but it is handed to
 * the parse object as a Date. rowIdTeam is read and written only in the two database forms.
 * sessionCount appears in none of the conversions and is set only through its setter.
 */
package org.gallatix.hamstringsoloelite.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import org.gallatix.hamstringsoloelite.parse.AthleteParse;
import org.gallatix.hamstringsoloelite.parse.BaseParse;
import org.gallatix.hamstringsoloelite.utils.DateUtils;

public class Athlete extends BaseDB {
    /**
     * The team's row id in the local table, kept alongside idTeam; only idTeam goes to and from
     * the parse object.
     */
    private long rowIdTeam;
    private String idTeam;
    private String name;
    private String address;
    private String phone;
    private String email;
    private String image;
    private String idExerciseRecording;
    private String idExerciseOverview;
    private String idExerciseStrength;
    private Date dob;
    private double weight;
    private double height;
    private double bodyFat;

    /**
     * Not read or written by any conversion here; callers fill it through setSessionCount.
     */
    private int sessionCount;

    public Athlete() {
        super();
    }

    public Athlete(Cursor cursor) { setDataFromCursor(cursor); }

    public Athlete(AthleteParse athlete){
        setDataFromParseObject(athlete);
    }

    /**
     * Casts to AthleteParse, so other BaseParse types throw ClassCastException after the base
     * fields are set. rowIdTeam and sessionCount are left untouched, so an athlete built only from
     * a parse object has rowIdTeam 0 until it is set.
     */
    public void setDataFromParseObject(BaseParse base){
        super.setDataFromParseObject(base);
        AthleteParse ap = (AthleteParse) base;
        this.idTeam = ap.getIdTeam();
        this.name = ap.getName();
        this.address = ap.getAddress();
        this.phone = ap.getPhone();
        this.email = ap.getEmail();
        this.image = ap.getImage();
        this.idExerciseRecording = ap.getIdExerciseForRecording();
        this.idExerciseOverview= ap.getIdExerciseForOverview();
        this.idExerciseStrength = ap.getIdExerciseForStrength();
        this.dob = ap.getDOB();
        this.weight = ap.getWeight();
        this.height = ap.getHeight();
        this.bodyFat = ap.getBodyFat();
    }

    public void setDataFromCursor(Cursor cursor) {
        // Unlike AppUser, this uses the one-argument base reader. The cursor must sit on a row
        // that includes rowId_Team and every column read below.
        super.setDataFromCursor(cursor);
        this.rowIdTeam = cursor.getLong(cursor.getColumnIndex("rowId_Team"));
        this.idTeam = cursor.getString(cursor.getColumnIndex("id_Team"));
        this.name = cursor.getString(cursor.getColumnIndex("Name"));
        this.address = cursor.getString(cursor.getColumnIndex("Address"));
        this.phone = cursor.getString(cursor.getColumnIndex("Phone"));
        this.email = cursor.getString(cursor.getColumnIndex("Email"));
        this.image = cursor.getString(cursor.getColumnIndex("Image"));
        // The three exercise id columns pair with the parse object's getIdExerciseFor and
        // setIdExerciseFor accessors; keep each pair aligned in all four conversion methods.
        this.idExerciseRecording = cursor.getString(cursor.getColumnIndex("id_Exercise_Recording"));
        this.idExerciseOverview= cursor.getString(cursor.getColumnIndex("id_Exercise_Overview"));
        this.idExerciseStrength = cursor.getString(cursor.getColumnIndex("id_Exercise_Strength"));
        // DOB is stored as text and read back through DateUtils; it pairs with
        // getSQLStringFromDate in getContentValues.
        this.dob = DateUtils.getDateFromSQLString(cursor.getString(cursor.getColumnIndex("DOB")));
        this.weight = cursor.getDouble(cursor.getColumnIndex("Weight"));
        this.height = cursor.getDouble(cursor.getColumnIndex("Height"));
        this.bodyFat = cursor.getDouble(cursor.getColumnIndex("BodyFat"));
    }

    /**
     * Writes into and returns the caller's ContentValues. The base columns come from the
     * one-argument base writer, matching the base reader used in setDataFromCursor.
     */
    public ContentValues getContentValues(ContentValues values) {
        super.getContentValues(values);

        values.put("rowId_Team", this.rowIdTeam);
        values.put("id_Team", this.idTeam);
        values.put("Name", this.name);
        values.put("Address", this.address);
        values.put("Phone", this.phone);
        values.put("Email", this.email);
        values.put("Image", this.image);
        values.put("id_Exercise_Recording", this.idExerciseRecording);
        values.put("id_Exercise_Overview", this.idExerciseOverview);
        values.put("id_Exercise_Strength", this.idExerciseStrength);
        values.put("DOB", DateUtils.getSQLStringFromDate(this.dob));
        values.put("Weight", this.weight);
        values.put("Height", this.height);
        values.put("BodyFat", this.bodyFat);

        return values;
    }

    /**
     * Builds a new AthleteParse from the current fields, including the created-by and modified-by
     * user ids from the base fields; rowIdTeam and sessionCount are not sent.
     */
    public AthleteParse getParseObject() {
        AthleteParse parseObject = new AthleteParse();

        parseObject.setObjectId(this.objectId);
        parseObject.setActive(this.active);
        parseObject.setDeleted(this.deleted);
        parseObject.setUpdatedAtCustom(this.updatedAtCustom);
        parseObject.setCreatedAtCustom(this.createdAtCustom);
        parseObject.setIdAppUserCreatedBy(this.idAppUserCreatedBy);
        parseObject.setIdAppUserModifiedBy(this.idAppUserModifiedBy);
        parseObject.setIdTeam(this.idTeam);
        parseObject.setName(this.name);
        parseObject.setEmail(this.email);
        parseObject.setPhone(this.phone);
        parseObject.setAddress(this.address);
        parseObject.setImage(this.image);
        parseObject.setIdExerciseForRecording(this.idExerciseRecording);
        parseObject.setIdExerciseForOverview(this.idExerciseOverview);
        parseObject.setIdExerciseForStrength(this.idExerciseStrength);
        parseObject.setDOB(this.dob);
        parseObject.setWeight(this.weight);
        parseObject.setHeight(this.height);
        parseObject.setBodyFat(this.bodyFat);

        return parseObject;
    }

    public long getRowIdTeam() {
        return rowIdTeam;
    }

    public void setRowIdTeam(long rowIdTeam) {
        this.rowIdTeam = rowIdTeam;
    }

    public String getIdTeam() {
        return idTeam;
    }

    public void setIdTeam(String idTeam) {
        this.idTeam = idTeam;
    }

    public String getIdExerciseRecording() {
        return idExerciseRecording;
    }

    public void setIdExerciseRecording(String idExerciseRecording) {
        this.idExerciseRecording = idExerciseRecording;
    }

    public String getIdExerciseOverview() {
        return idExerciseOverview;
    }

    public void setIdExerciseOverview(String idExerciseOverview) {
        this.idExerciseOverview = idExerciseOverview;
    }

    public String getIdExerciseStrength() {
        return idExerciseStrength;
    }

    public void setIdExerciseStrength(String idExerciseStrength) {
        this.idExerciseStrength = idExerciseStrength;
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Returns the stored Date object itself, so changing the returned Date changes this record.
     */
    public Date getDOB() {
        return dob;
    }

    public void setDOB(Date dob) {
        this.dob = dob;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getBodyFat() {
        return bodyFat;
    }

    public void setBodyFat(double bodyFat) {
        this.bodyFat = bodyFat;
    }

    public int getSessionCount() {
        return sessionCount;
    }

    public void setSessionCount(int sessionCount) {
        this.sessionCount = sessionCount;
    }
}
