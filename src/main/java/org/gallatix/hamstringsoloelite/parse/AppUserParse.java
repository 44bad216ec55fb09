package org.gallatix.hamstringsoloelite.parse;

import com.parse.ParseClassName;
import com.parse.ParseQuery;

/**
 * Must match ParseKeys.APP_USER_TB and be registered in ParseHelper.initParse.
 */
@ParseClassName("AppUser")
public class AppUserParse extends BaseParse {

    public String getIdCustomerAdmin() {
        return getString(ParseKeys.ID_CUSTOMER_ADMIN);
    }

    public void setIdCustomerAdmin(String idCustomerAdmin) {
        put(ParseKeys.ID_CUSTOMER_ADMIN, idCustomerAdmin);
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
     * Holds the SHA-1 hash of the password, never the plain text.
     */
    public String getPassword() {
        return getString(ParseKeys.PASSWORD);
    }

    public void setPassword(String password) {
        put(ParseKeys.PASSWORD, password);
    }

    /**
     * The key is lower camel case, unlike most other keys. An unset value reads as 0.
     */
    public int getExerciseThreshold() {
        return getInt(ParseKeys.EXERCISE_THRESHOLD);
    }

    public void setExerciseThreshold(int exerciseThreshold) {
        put(ParseKeys.EXERCISE_THRESHOLD, exerciseThreshold);
    }

    public String getSecurityQue1() {
        return getString(ParseKeys.SECURITY_QUE1);
    }

    public void setSecurityQue1(String securityQue1) {
        put(ParseKeys.SECURITY_QUE1, securityQue1);
    }

    public String getSecurityQue2() {
        return getString(ParseKeys.SECURITY_QUE2);
    }

    public void setSecurityQue2(String securityQue2) {
        put(ParseKeys.SECURITY_QUE2, securityQue2);
    }

    public String getAnswerOfQue1() {
        return getString(ParseKeys.ANSWER_OF_QUE1);
    }

    public void setAnswerOfQue1(String answerOfQue1) {
        put(ParseKeys.ANSWER_OF_QUE1, answerOfQue1);
    }

    public String getAnswerOfQue2() {
        return getString(ParseKeys.ANSWER_OF_QUE2);
    }

    public void setAnswerOfQue2(String answerOfQue2) {
        put(ParseKeys.ANSWER_OF_QUE2, answerOfQue2);
    }

    public static ParseQuery<AppUserParse> getQuery() {
        return ParseQuery.getQuery(AppUserParse.class);
    }
}
