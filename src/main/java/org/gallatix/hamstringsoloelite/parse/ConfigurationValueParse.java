/*
 * Typed view of the ConfigurationValue server class, holding a device identifier, a weight, and
 * raw left and right readings as doubles. getQuery gives a query whose results come back as this
 * type once the class is registered in ParseHelper.initParse.
 */
package org.gallatix.hamstringsoloelite.parse;

import com.parse.ParseClassName;
import com.parse.ParseQuery;

/**
 * The annotation string must equal the server class name, which is the same text as
 * ParseKeys.CONFIGURATION_VALUE_TB.
 */
@ParseClassName("ConfigurationValue")
public class ConfigurationValueParse extends BaseParse {

    public String getDeviceIdentifier() {
        return getString(ParseKeys.DEVICE_IDENTIFIER);
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        put(ParseKeys.DEVICE_IDENTIFIER, deviceIdentifier);
    }

    public double getWeight() {
        return getDouble(ParseKeys.WEIGHT);
    }

    public void setWeight(double weight) {
        put(ParseKeys.WEIGHT, weight);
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

    public static ParseQuery<ConfigurationValueParse> getQuery() {
        return ParseQuery.getQuery(ConfigurationValueParse.class);
    }
}
