/*
 * Converts a team record between three forms: a database cursor row, a ContentValues set for
 * writing, and a TeamParse object. Each conversion first lets the superclass handle the shared
 * base fields, then handles the team's own fields: the admin customer id, name, details, image and
 * private flag. The private flag is stored in the database as the integer 1 or 0. The athlete
 * count is never read from or written to any of the three forms, so callers set it separately.
 */
package org.gallatix.hamstringsoloelite.db;

import android.content.ContentValues;
import android.database.Cursor;

import org.gallatix.hamstringsoloelite.parse.BaseParse;
import org.gallatix.hamstringsoloelite.parse.TeamParse;

public class Team extends BaseDB {
	
	private String idCustomerAdmin;
	
	private String name;
	private String details;
	private String image;
	/**
	 * Stored in the "Private" column as 1 for true and 0 for false.
	 */
	private boolean isPrivate;

	public Team() {
	}
	
	/**
	 * The cursor must already be positioned on a row that has the team columns read in
	 * setDataFromCursor.
	 */
	public Team(Cursor cursor) {
		setDataFromCursor(cursor);
	}
	
	public Team(TeamParse parseItem) {
		setDataFromParseObject(parseItem);
	}

	@Override
    public void setDataFromParseObject(BaseParse parseBase) {
		super.setDataFromParseObject(parseBase);
		
		// A BaseParse that is not a TeamParse makes this cast throw ClassCastException.
		TeamParse item = (TeamParse) parseBase;
		idCustomerAdmin = item.getIdCustomerAdmin();
		name = item.getName();
		details = item.getDetails();
		image = item.getImage();
		isPrivate = item.isPrivate();
    }

	@Override
    public void setDataFromCursor(Cursor cursor) {
		super.setDataFromCursor(cursor);
		
		// These column names must match the table's; each value is read from the cursor's current
		// row.
		idCustomerAdmin = cursor.getString(cursor.getColumnIndex("id_CustomerAdmin"));
		name = cursor.getString(cursor.getColumnIndex("Name"));
		details = cursor.getString(cursor.getColumnIndex("Details"));
		image = cursor.getString(cursor.getColumnIndex("Image"));
		// Only the value 1 reads as true, so 0, 2 or any other number gives a public team.
		isPrivate = cursor.getInt(cursor.getColumnIndex("Private")) == 1;
    }
	
	@Override
    public ContentValues getContentValues(ContentValues values) {
	    // The superclass writes the shared columns into the same values object, and it is returned
	    // so the caller can use it directly.
	    super.getContentValues(values);
	    
	    values.put("id_CustomerAdmin", idCustomerAdmin);
	    values.put("Name", name);
	    values.put("Details", details);
	    values.put("Image", image);
	    values.put("Private", isPrivate ? 1 : 0);
	    
	    return values;
    }
	
	/**
	 * Builds a new TeamParse from the inherited base fields and the team fields; athleteCount is
	 * not carried over.
	 */
	public TeamParse getParseObject() {
		TeamParse parseObject = new TeamParse();
		
		parseObject.setObjectId(objectId);
		parseObject.setActive(active);
		parseObject.setDeleted(deleted);
		parseObject.setUpdatedAtCustom(updatedAtCustom);
		parseObject.setCreatedAtCustom(createdAtCustom);
		parseObject.setIdAppUserCreatedBy(idAppUserCreatedBy);
		parseObject.setIdAppUserModifiedBy(idAppUserModifiedBy);
		parseObject.setIdCustomerAdmin(idCustomerAdmin);
		parseObject.setName(name);
		parseObject.setDetails(details);
		parseObject.setImage(image);
		parseObject.setPrivate(isPrivate);
		
		return parseObject;
	}
	
	public String getIdCustomerAdmin() {
		return idCustomerAdmin;
	}
	
	public void setIdCustomerAdmin(String idCustomerAdmin) {
		this.idCustomerAdmin = idCustomerAdmin;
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
	
	public String getImage() {
		return image;
	}
	
	public void setImage(String image) {
		this.image = image;
	}

	public boolean isPrivate() {
		return isPrivate;
	}
	
	public void setIsPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}

	/**
	 * Filled only through the setter, since none of the cursor, ContentValues or parse conversions
	 * touch it.
	 */
	private int athleteCount;
	
	public int getAthleteCount() {
		return athleteCount;
	}

	public void setAthleteCount(int athleteCount) {
		this.athleteCount = athleteCount;
	}
}
