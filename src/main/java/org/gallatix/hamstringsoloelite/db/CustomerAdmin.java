/*
 * Keeps a customer administration record with name, address, phone, email, reg1 and reg2 alongside
 * the shared BaseDB columns. It converts between a cursor row, a CustomerAdminParse object and
 * ContentValues. The cursor and ContentValues paths call the superclass with isAll=false, so the
 * creator and modifier user ids are neither read from nor written to local storage.
 * setDataFromParseObject still copies both ids in from the parse object.
 */
package org.gallatix.hamstringsoloelite.db;

import android.content.ContentValues;
import android.database.Cursor;

import org.gallatix.hamstringsoloelite.parse.BaseParse;
import org.gallatix.hamstringsoloelite.parse.CustomerAdminParse;

public class CustomerAdmin extends BaseDB {

    private String name;
    private String address;
    private String phone;
    private String email;

    private String reg1;
    private String reg2;



    public CustomerAdmin(){

    }
    public CustomerAdmin(Cursor c){
        setDataFromCursor(c);
    }
    public CustomerAdmin(CustomerAdminParse p){
        setDataFromParseObject(p);
    }
    /**
     * Requires a CustomerAdminParse; another BaseParse subtype throws ClassCastException after the
     * shared fields have been set.
     */
    public void setDataFromParseObject(BaseParse parseBase){
        super.setDataFromParseObject(parseBase);
        CustomerAdminParse p = (CustomerAdminParse)parseBase;
        name = p.getName();
        address = p.getAddress();
        phone = p.getPhone();
        email = p.getEmail();
        reg1 = p.getReg1();
        reg2 = p.getReg2();
    }

    /**
     * Passing false skips the user-id columns, so for an object built from a cursor those fields
     * stay null. The cursor therefore needs only the shared columns and the six customer columns.
     */
    public void setDataFromCursor(Cursor c){
        super.setDataFromCursor(c, false);
        name = c.getString(c.getColumnIndex("Name"));
        address = c.getString(c.getColumnIndex("Address"));
        phone = c.getString(c.getColumnIndex("Phone"));
        email = c.getString(c.getColumnIndex("Email"));

        reg1 = c.getString(c.getColumnIndex("Reg1"));
        reg2 = c.getString(c.getColumnIndex("Reg2"));
    }

    /**
     * Because the id_AppUser columns are omitted, an SQLite update with these values leaves
     * whatever those columns already hold.
     */
    public ContentValues getContentValues(ContentValues values){
        values = super.getContentValues(values, false);
        values.put("Name", name);
        values.put("Address", address);
        values.put("Phone", phone);
        values.put("Email", email);

        values.put("Reg1", reg1);
        values.put("Reg2", reg2);

        return values;
    }

    /**
     * Only the flags, timestamps and customer fields are set on the new parse object; the creator
     * and modifier ids are not.
     */
    public CustomerAdminParse getParseObject(){
        CustomerAdminParse customerParse = new CustomerAdminParse();
        customerParse.setObjectId(objectId);
        customerParse.setActive(active);
        customerParse.setDeleted(deleted);
        customerParse.setUpdatedAtCustom(updatedAtCustom);
        customerParse.setCreatedAtCustom(createdAtCustom);

        customerParse.setName(name);
        customerParse.setEmail(email);
        customerParse.setPhone(phone);
        customerParse.setAddress(address);

        customerParse.setReg1(reg1);
        customerParse.setReg2(reg2);

        return customerParse;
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

    public String getReg2() {
        return reg2;
    }

    public void setReg2(String reg2) {
        this.reg2 = reg2;
    }

    public String getReg1() {
        return reg1;
    }

    public void setReg1(String reg1) {
        this.reg1 = reg1;
    }
}
