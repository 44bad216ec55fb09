/*
 * Represents an exercise with a name, details text and an integer sort order on top of the shared
 * BaseDB columns. It converts between cursor rows, ExerciseParse objects and ContentValues in the
 * same way as the sibling records. The cursor and ContentValues paths pass isAll=false and leave
 * out the creator and modifier user ids. Two static helpers search a list of exercises by
 * objectId.
 */
package org.gallatix.hamstringsoloelite.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import org.gallatix.hamstringsoloelite.parse.BaseParse;
import org.gallatix.hamstringsoloelite.parse.ExerciseParse;

public class Exercise extends BaseDB {

    private String name;
    private String details;
    private int sortOrder;

    public Exercise(){

    }
    public Exercise(Cursor c){
        setDataFromCursor(c);
    }
    public Exercise(ExerciseParse p){
        setDataFromParseObject(p);
    }
    @Override
    public void setDataFromParseObject(BaseParse parseBase){
        super.setDataFromParseObject(parseBase);
        // Requires an ExerciseParse; any other BaseParse throws ClassCastException after the
        // shared fields have been copied.
        ExerciseParse p = (ExerciseParse)parseBase;
        name = p.getName();
        details = p.getDetails();
        sortOrder = p.getSortOrder();
    }

    @Override
    public void setDataFromCursor(Cursor c){
        // Skips the user-id columns, so the cursor needs only the shared columns plus Name,
        // Details and SortOrder.
        super.setDataFromCursor(c,false);
        name = c.getString(c.getColumnIndex("Name"));
        details = c.getString(c.getColumnIndex("Details"));
        sortOrder = c.getInt(c.getColumnIndex("SortOrder"));
    }

    @Override
    public ContentValues getContentValues(ContentValues values){
        values = super.getContentValues(values, false);
        values.put("Name", name);
        values.put("Details", details);
        values.put("SortOrder", sortOrder);
        return values;

    }
    /**
     * The user ids are not copied into the new parse object, only the flags, timestamps, name,
     * details and sort order.
     */
    public ExerciseParse getParseObject(){
        ExerciseParse parseObject= new ExerciseParse();
        parseObject.setObjectId(objectId);
        parseObject.setActive(active);
        parseObject.setDeleted(deleted);
        parseObject.setUpdatedAtCustom(updatedAtCustom);
        parseObject.setCreatedAtCustom(createdAtCustom);

        parseObject.setName(name);
        parseObject.setDetails(details);
        parseObject.setSortOrder(sortOrder);

        return parseObject;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Linear scan that returns the position of the first element whose objectId equals objId, or
     * -1 if none matches. For example, ids ["a", "b"] searched for "b" give 1. Elements with a
     * null objectId are skipped, and a null objId never matches.
     */
    public static int findIndexByObjectId(List<Exercise> list, String objId){
        int index = 0;
        for (Exercise e : list) {
            if(e.getObjectId() != null && e.getObjectId().equals(objId))
                return index;
            index++;
        }
        return -1;
    }
    /**
     * Follows the same first-match rule as findIndexByObjectId but returns the element itself, or
     * null when nothing matches.
     */
    public static Exercise findExerciseByObjectId(List<Exercise> list, String objId){

        for (Exercise e : list) {
            if(e.getObjectId() != null && e.getObjectId().equals(objId))
                return e;
        }
        return null;
    }
}
