/*
 * Stores a device identifier, a weight and two raw readings (left and right) on top of the shared
 * BaseDB columns. A record can be built from a cursor row or from a ConfigurationValueParse
 * object, and turned back into ContentValues or a new ConfigurationValueParse. Each path runs the
 * superclass step first. Unlike some sibling records, it keeps the creator and modifier user-id
 * columns in both directions.
 */
package org.gallatix.hamstringsoloelite.db;

import android.content.ContentValues;
import android.database.Cursor;

import org.gallatix.hamstringsoloelite.parse.BaseParse;
import org.gallatix.hamstringsoloelite.parse.ConfigurationValueParse;

public class ConfigurationValue extends BaseDB {

    private String deviceIdentifier;
    private double weight;
    private double rawLeft;
    private double rawRight;

    public ConfigurationValue(){

    }
    /**
     * Uses the default full read, so the cursor must also contain the two user-id columns besides
     * the four columns of this class.
     */
    public ConfigurationValue(Cursor c){
        setDataFromCursor(c);
    }
    public ConfigurationValue(ConfigurationValueParse p){
        setDataFromParseObject(p);
    }
    /**
     * The argument must really be a ConfigurationValueParse; any other BaseParse makes the cast
     * throw ClassCastException after the shared fields are already copied.
     */
    public void setDataFromParseObject(BaseParse parseBase){
        super.setDataFromParseObject(parseBase);
        ConfigurationValueParse p = (ConfigurationValueParse) parseBase;
        deviceIdentifier = p.getDeviceIdentifier();
        weight = p.getWeight();
        rawLeft = p.getRawLeft();
        rawRight = p.getRawRight();
    }

    public void setDataFromCursor(Cursor c){
        super.setDataFromCursor(c);
        deviceIdentifier = c.getString(c.getColumnIndex("DeviceIdentifier"));
        weight = c.getDouble(c.getColumnIndex("Weight"));
        rawLeft = c.getDouble(c.getColumnIndex("RawLeft"));
        rawRight = c.getDouble(c.getColumnIndex("RawRight"));
    }
    /**
     * Uses the default isAll=true, so the creator and modifier ids are included. A null argument
     * is allowed because the superclass creates the instance.
     */
    public ContentValues getContentValues(ContentValues values){
        values = super.getContentValues(values);
        values.put("DeviceIdentifier", deviceIdentifier);
        values.put("Weight", weight);
        values.put("RawLeft", rawLeft);
        values.put("RawRight", rawRight);
        return values;

    }
    /**
     * Builds a new parse object from the current field values; rowId and status are not carried
     * over.
     */
    public ConfigurationValueParse getParseObject(){
        ConfigurationValueParse parseObject = new ConfigurationValueParse();

        parseObject.setObjectId(objectId);
        parseObject.setActive(active);
        parseObject.setDeleted(deleted);
        parseObject.setUpdatedAtCustom(updatedAtCustom);
        parseObject.setCreatedAtCustom(createdAtCustom);
        parseObject.setIdAppUserCreatedBy(idAppUserCreatedBy);
        parseObject.setIdAppUserModifiedBy(idAppUserModifiedBy);
        parseObject.setDeviceIdentifier(deviceIdentifier);
        parseObject.setWeight(weight);
        parseObject.setRawLeft(rawLeft);
        parseObject.setRawRight(rawRight);
        return parseObject;
    }

    public String getDeviceIdentifier() {
        return deviceIdentifier;
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getRawLeft() {
        return rawLeft;
    }

    public void setRawLeft(double rawLeft) {
        this.rawLeft = rawLeft;
    }

    public double getRawRight() {
        return rawRight;
    }

    public void setRawRight(double rawRight) {
        this.rawRight = rawRight;
    }
}
