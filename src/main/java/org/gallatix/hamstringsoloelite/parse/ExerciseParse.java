/*
 * Typed view of the Exercise server class, with a name, details text and an integer sort order,
 * plus the audit fields inherited from BaseParse.
 */
package org.gallatix.hamstringsoloelite.parse;

import com.parse.ParseClassName;
import com.parse.ParseQuery;

@ParseClassName("Exercise")
public class ExerciseParse extends BaseParse {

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
     * getInt gives 0 when no sort order has been stored.
     */
    public int getSortOrder() {
        return getInt(ParseKeys.SORT_ORDER);
    }

    public void setSortOrder(int sortOrder) {
        put(ParseKeys.SORT_ORDER, sortOrder);
    }

    public static ParseQuery<ExerciseParse> getQuery() {
        return ParseQuery.getQuery(ExerciseParse.class);
    }
}
