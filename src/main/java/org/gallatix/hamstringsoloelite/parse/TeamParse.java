/*
 * Typed view of Team rows, holding a customer-admin id, a name, details, an image value stored as
 * a string, and a private flag.
 */
package org.gallatix.hamstringsoloelite.parse;

import com.parse.ParseClassName;
import com.parse.ParseQuery;

@ParseClassName("Team")
public class TeamParse extends BaseParse {

    /**
     * The customer-admin link is a string; a null id passed to the setter is dropped by
     * BaseParse.put.
     */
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

    public String getDetails() {
        return getString(ParseKeys.DETAILS);
    }

    public void setDetails(String details) {
        put(ParseKeys.DETAILS, details);
    }

    /**
     * The image is kept as a string value under Image, not as a ParseFile.
     */
    public String getImage() {
        return getString(ParseKeys.IMAGE);
    }

    public void setImage(String image) {
        put(ParseKeys.IMAGE, image);
    }

    /**
     * Private reads false when it was never set.
     */
    public boolean isPrivate() {
        return getBoolean(ParseKeys.PRIVATE);
    }

    public void setPrivate(boolean isPrivate) {
        put(ParseKeys.PRIVATE, isPrivate);
    }


    public static ParseQuery<TeamParse> getQuery() {
        return ParseQuery.getQuery(TeamParse.class);
    }
}
