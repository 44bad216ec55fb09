/*
 * Holds one per-exercise result row linked to a session header and converts it between three
 * forms: a database cursor row, ContentValues for writing that row back, and an
 * ExercisesForSessionParse object. Each conversion first calls its BaseDB counterpart for the
 * shared columns, then handles this class's own fields. The cursor and ContentValues methods use
 * the same column names, so a row written by getContentValues reads back through setDataFromCursor
 * unchanged. rowIdSessionHeader exists only on the database side, and neither parse conversion
 * carries it.
 */
package org.gallatix.hamstringsoloelite.db;

import android.content.ContentValues;
import android.database.Cursor;

import org.gallatix.hamstringsoloelite.parse.BaseParse;
import org.gallatix.hamstringsoloelite.parse.ExercisesForSessionParse;

public class ExercisesForSession extends BaseDB {

	/**
	 * Local row id of the owning session header. It is set from the cursor or by
	 * setRowIdSessionHeader, never from a parse object, so it stays 0 on an object built by the
	 * parse constructor until it is set.
	 */
	private long rowIdSessionHeader;
	/**
	 * String id of the same session header. Unlike the row id, it is carried by the parse object
	 * too.
	 */
	private String idSessionHeader;
	private String deviceIdentifier;
	private long startTime;
	private long endTime;
	private double averageTime;
	private double leftPickTime;
	private double rightPickTime;
	private double maxLeft;
	private double maxRight;
	private double perDiffOfMaxValues;
	/**
	 * manualEdit and selected are booleans here but are stored in the database as the integer 1 or
	 * 0.
	 */
	private boolean manualEdit;
	private boolean selected;
	private int sortOrder;

	public ExercisesForSession() {
		super();
	}

	/**
	 * Fills the object from the cursor's current row, so the cursor must already be positioned on
	 * a row.
	 */
	public ExercisesForSession(Cursor c) {
		super();
		setDataFromCursor(c);
	}

	public ExercisesForSession(ExercisesForSessionParse parse) {
		super();
		setDataFromParseObject(parse);
	}

	/**
	 * Copies the base fields through BaseDB, then this class's fields. The cast throws
	 * ClassCastException for any other BaseParse subtype, and rowIdSessionHeader keeps whatever
	 * value it had before.
	 */
	public void setDataFromParseObject(BaseParse parse) {
		super.setDataFromParseObject(parse);
		ExercisesForSessionParse parseObj = (ExercisesForSessionParse) parse;

		idSessionHeader = parseObj.getIdSessionHeader();
		deviceIdentifier = parseObj.getDeviceIdentifier();
		averageTime = parseObj.getAverageTime();
		startTime = parseObj.getStartTime();
		endTime = parseObj.getEndTime();

		leftPickTime = parseObj.getLeftPickTime();
		rightPickTime = parseObj.getRightPickTime();
		maxLeft = parseObj.getMaxLeft();
		maxRight = parseObj.getMaxRight();
		perDiffOfMaxValues = parseObj.getPerDiffOfMaxValues();

		manualEdit = parseObj.isManualEdit();
		selected = parseObj.isSelected();
		sortOrder = parseObj.getSortOrder();
	}

	/**
	 * Reads the current row by column name after BaseDB has read the shared columns. These names
	 * must match the ones written in getContentValues.
	 */
	public void setDataFromCursor(Cursor c) {
		super.setDataFromCursor(c);
		this.rowIdSessionHeader = c.getLong(c
				.getColumnIndex("rowId_SessionHeader"));
		this.idSessionHeader = c.getString(c
				.getColumnIndex("id_SessionHeader"));
		this.deviceIdentifier = c.getString(c
				.getColumnIndex("DeviceIdentifier"));
		this.averageTime = c.getDouble(c
				.getColumnIndex("AverageTime"));
		this.startTime = c.getLong(c
				.getColumnIndex("StartTime"));
		this.endTime = c.getLong(c
				.getColumnIndex("EndTime"));
		this.leftPickTime = c.getDouble(c
				.getColumnIndex("LeftPickTime"));
		this.rightPickTime = c.getDouble(c
				.getColumnIndex("RightPickTime"));
		this.maxLeft = c.getDouble(c
				.getColumnIndex("MaxLeft"));
		this.maxRight = c.getDouble(c
				.getColumnIndex("MaxRight"));
		this.perDiffOfMaxValues = c.getDouble(c
				.getColumnIndex("PerDiffOfMaxValues"));
		// Only the integer 1 reads as true; 0, or any other value such as 2, becomes false.
		this.manualEdit = c
				.getInt(c.getColumnIndex("ManualEdit")) == 1;
		this.selected = c.getInt(c.getColumnIndex("Selected")) == 1;
		this.sortOrder = c.getInt(c
				.getColumnIndex("SortOrder"));

	}

	/**
	 * Fills and returns the caller's ContentValues rather than a new one, so the same instance can
	 * be passed on to an insert or update. BaseDB adds its columns first.
	 */
	public ContentValues getContentValues(ContentValues values) {
		super.getContentValues(values);
		values.put("rowId_SessionHeader", rowIdSessionHeader);
		values.put("id_SessionHeader", idSessionHeader);
		values.put("DeviceIdentifier", deviceIdentifier);
		values.put("AverageTime", averageTime);
		values.put("StartTime", startTime);
		values.put("EndTime", endTime);
		values.put("LeftPickTime", leftPickTime);
		values.put("RightPickTime", rightPickTime);
		values.put("MaxLeft", maxLeft);
		values.put("MaxRight", maxRight);
		values.put("PerDiffOfMaxValues",
				perDiffOfMaxValues);
		// Booleans are written as 1 or 0 to match the == 1 test in setDataFromCursor.
		values.put("ManualEdit", manualEdit ? 1 : 0);
		values.put("Selected", selected ? 1 : 0);
		values.put("SortOrder", sortOrder);

		return values;
	}

	/**
	 * Builds a new parse object from the base fields and this class's fields. rowIdSessionHeader
	 * is not copied, so it is lost in a round trip through the parse form.
	 */
	public ExercisesForSessionParse getParseObject() {
		ExercisesForSessionParse parseObject = new ExercisesForSessionParse();
		parseObject.setObjectId(this.objectId);
		parseObject.setActive(this.active);
		parseObject.setDeleted(this.deleted);
		parseObject.setUpdatedAtCustom(this.updatedAtCustom);
		parseObject.setCreatedAtCustom(this.createdAtCustom);
		parseObject.setIdAppUserCreatedBy(this.idAppUserCreatedBy);
		parseObject.setIdAppUserModifiedBy(this.idAppUserModifiedBy);
		parseObject.setIdSessionHeader(this.idSessionHeader);
		parseObject.setAverageTime(this.averageTime);
		parseObject.setStartTime(this.startTime);
		parseObject.setEndTime(this.endTime);
		parseObject.setLeftPickTime(this.leftPickTime);
		parseObject.setRightPickTime(this.rightPickTime);
		parseObject.setMaxLeft(this.maxLeft);
		parseObject.setMaxRight(this.maxRight);
		parseObject.setPerDiffOfMaxValues(this.perDiffOfMaxValues);
		parseObject.setDeviceIdentifier(this.deviceIdentifier);
		parseObject.setManualEdit(this.manualEdit);
		parseObject.setSelected(this.selected);
		parseObject.setSortOrder(this.sortOrder);

		return parseObject;
	}

	public long getRowIdSessionHeader() {
		return rowIdSessionHeader;
	}

	public void setRowIdSessionHeader(long rowIdSessionHeader) {
		this.rowIdSessionHeader = rowIdSessionHeader;
	}

	public String getIdSessionHeader() {
		return idSessionHeader;
	}

	public void setIdSessionHeader(String idSessionHeader) {
		this.idSessionHeader = idSessionHeader;
	}

	public String getDeviceIdentifier() {
		return deviceIdentifier;
	}

	public void setDeviceIdentifier(String deviceIdentifier) {
		this.deviceIdentifier = deviceIdentifier;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public double getAverageTime() {
		return averageTime;
	}

	public void setAverageTime(double averageTime) {
		this.averageTime = averageTime;
	}

	public double getLeftPickTime() {
		return leftPickTime;
	}

	public void setLeftPickTime(double leftPickTime) {
		this.leftPickTime = leftPickTime;
	}

	public double getRightPickTime() {
		return rightPickTime;
	}

	public void setRightPickTime(double rightPickTime) {
		this.rightPickTime = rightPickTime;
	}

	public double getMaxLeft() {
		return maxLeft;
	}

	public void setMaxLeft(double maxLeft) {
		this.maxLeft = maxLeft;
	}

	public double getMaxRight() {
		return maxRight;
	}

	public void setMaxRight(double maxRight) {
		this.maxRight = maxRight;
	}

	public double getPerDiffOfMaxValues() {
		return perDiffOfMaxValues;
	}

	public void setPerDiffOfMaxValues(double perDiffOfMaxValues) {
		this.perDiffOfMaxValues = perDiffOfMaxValues;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public boolean isManualEdit() {
		return manualEdit;
	}

	public void setManualEdit(boolean manualEdit) {
		this.manualEdit = manualEdit;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
