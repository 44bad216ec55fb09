package org.gallatix.hamstringsoloelite.parse;

import com.parse.ParseClassName;
import com.parse.ParseQuery;

/**
 * Must match ParseKeys.CUSTOMER_ADMIN_TB and be registered in ParseHelper.initParse.
 */
@ParseClassName("CustomerAdmin")
public class CustomerAdminParse extends BaseParse {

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
     * Reg1 and Reg2 are the customer's registration codes. Sign up and password reset check them.
     */
    public String getReg1() {
        return getString(ParseKeys.REG1);
    }

    public void setReg1(String reg1) {
        put(ParseKeys.REG1, reg1);
    }

    public String getReg2() {
        return getString(ParseKeys.REG2);
    }

    public void setReg2(String reg2) {
        put(ParseKeys.REG2, reg2);
    }

    public static ParseQuery<CustomerAdminParse> getQuery() {
        return ParseQuery.getQuery(CustomerAdminParse.class);
    }
}
