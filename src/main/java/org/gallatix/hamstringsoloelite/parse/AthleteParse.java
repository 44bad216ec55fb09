package org.gallatix.hamstringsoloelite.parse;

import com.parse.ParseClassName;
import com.parse.ParseQuery;

import java.util.Date;

/**
 * Must match ParseKeys.ATHLETE_TB and be registered in ParseHelper.initParse. The team is
 * referenced by its id string under ID_TEAM.
 */
@ParseClassName("Athlete")
public class AthleteParse extends BaseParse {

    public String getIdTeam() {
        return getString(ParseKeys.ID_TEAM);
    }

    public void setIdTeam(String idTeam) {
        put(ParseKeys.ID_TEAM, idTeam);
    }

    public String getName() {
        return getString(ParseKeys.NAME);
    }

    public void setName(String name) {
        put(ParseKeys.NAME, name);
    }

    public String getAddress() {
        return getString(ParseKeys.ADDRESS);
    }

    public void setAddress(String address) {
        put(ParseKeys.ADDRESS, address);
    }

    public String getPhone() {
        return getString(ParseKeys.PHONE);
    }

    public void setPhone(String phone) {
        put(ParseKeys.PHONE, phone);
    }

    public String getEmail() {
        return getString(ParseKeys.EMAIL);
    }

    public void setEmail(String email) {
        put(ParseKeys.EMAIL, email);
    }

    /**
     * The image is stored as a string field, not a ParseFile. Passing null leaves the earlier
     * value.
     */
    public String getImage() {
        return getString(ParseKeys.IMAGE);
    }

    public void setImage(String image) {
        put(ParseKeys.IMAGE, image);
    }

    /**
     * The exercises chosen for recording, overview and strength, referenced by id strings.
     */
    public String getIdExerciseForRecording() {
        return getString(ParseKeys.ID_EXERCISE_RECORDING);
    }

    public void setIdExerciseForRecording(String idExercise) {
        put(ParseKeys.ID_EXERCISE_RECORDING, idExercise);
    }

    public String getIdExerciseForOverview() {
        return getString(ParseKeys.ID_EXERCISE_OVERVIEW);
    }

    public void setIdExerciseForOverview(String idExercise) {
        put(ParseKeys.ID_EXERCISE_OVERVIEW, idExercise);
    }

    public String getIdExerciseForStrength() {
        return getString(ParseKeys.ID_EXERCISE_STRENGTH);
    }

    public void setIdExerciseForStrength(String idExercise) {
        put(ParseKeys.ID_EXERCISE_STRENGTH, idExercise);
    }

    /**
     * An unset date reads as null. ParseObject.put rejects null, so a null date is skipped and
     * leaves the earlier value, as with strings.
     */
    public Date getDOB() {
        return getDate(ParseKeys.DOB);
    }

    public void setDOB(Date dob) {
        if (dob != null) {
            put(ParseKeys.DOB, dob);
        }
    }

    public double getWeight() {
        return getDouble(ParseKeys.WEIGHT);
    }

    public void setWeight(double weight) {
        put(ParseKeys.WEIGHT, weight);
    }

    public double getHeight() {
        return getDouble(ParseKeys.HEIGHT);
    }

    public void setHeight(double height) {
        put(ParseKeys.HEIGHT, height);
    }

    public double getBodyFat() {
        return getDouble(ParseKeys.BODY_FAT);
    }

    public void setBodyFat(double bodyFat) {
        put(ParseKeys.BODY_FAT, bodyFat);
    }

    public static ParseQuery<AthleteParse> getQuery() {
        return ParseQuery.getQuery(AthleteParse.class);
    }
}
