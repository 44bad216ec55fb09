/*
 * Holds one recorded sample of a session, with raw and processed left and right readings, its
 * recorded time and its position in the sequence. It converts that sample between a database
 * cursor row, ContentValues and a SessionDataParse object. In each direction BaseDB handles the
 * shared columns before this class adds its own. rowIdSessionHeader is stored locally only and is
 * not part of either parse conversion.
 */
package org.gallatix.hamstringsoloelite.db;

import android.content.ContentValues;
import android.database.Cursor;

import org.gallatix.hamstringsoloelite.parse.BaseParse;
import org.gallatix.hamstringsoloelite.parse.SessionDataParse;

public class SessionData extends BaseDB {

	/**
	 * Local row id of the owning session header. The parse constructor leaves it at 0.
	 */
	private long rowIdSessionHeader;
	private String idSessionHeader;
	private String deviceIdentifier;
	/**
	 * Position of this sample within its session, copied unchanged by every conversion.
	 */
	private int sortOrder;		
	/**
	 * Raw and processed readings for each side are stored as separate columns, and nothing here
	 * derives one from the other.
	 */
	private double rawLeft;
	private double rawRight;
	private double leftValue;
	private double rightValue;
	private long recordedTime;
	private boolean manualEdit;

	public SessionData() {
		super();
	}

	public SessionData(Cursor c) {
		super();
		setDataFromCursor(c);
	}

	public SessionData(SessionDataParse parse) {
		super();
		setDataFromParseObject(parse);
	}

	/**
	 * The cast requires a SessionDataParse, so another subtype throws ClassCastException.
	 * rowIdSessionHeader, the only field the parse object does not carry, keeps its previous
	 * value.
	 */
	public void setDataFromParseObject(BaseParse parse) {
		super.setDataFromParseObject(parse);
		SessionDataParse parseObj = (SessionDataParse) parse;		
		idSessionHeader = parseObj.getIdSessionHeader();		
		sortOrder = parseObj.getSortOrder();		
		rawLeft = parseObj.getRawLeft();
		rawRight = parseObj.getRawRight();
		leftValue = parseObj.getLeftValue();
		rightValue = parseObj.getRightValue();
		manualEdit = parseObj.isManualEdit();
		deviceIdentifier = parseObj.getDeviceIdentifier();
		recordedTime = parseObj.getRecordedTime();
	}

	/**
	 * BaseDB reads the shared columns first. The remaining columns are found by name, so their
	 * order in the query does not matter.
	 */
	public void setDataFromCursor(Cursor c) {
		super.setDataFromCursor(c);		
		this.recordedTime = c.getLong(c
				.getColumnIndex("RecordedTime"));		
		this.rowIdSessionHeader = c.getLong(c
				.getColumnIndex("rowId_SessionHeader"));		
		this.idSessionHeader = c.getString(c
				.getColumnIndex("id_SessionHeader"));
		this.sortOrder = c.getInt(c
				.getColumnIndex("SortOrder"));
		this.rawLeft = c.getDouble(c
				.getColumnIndex("RawLeft"));
		this.rawRight = c.getDouble(c
				.getColumnIndex("RawRight"));
		this.leftValue = c.getDouble(c
				.getColumnIndex("LeftValue"));
		this.rightValue = c.getDouble(c
				.getColumnIndex("RightValue"));
		// A stored ManualEdit of 1 gives true, and every other integer gives false.
		this.manualEdit = c
				.getInt(c.getColumnIndex("ManualEdit")) == 1;
		this.deviceIdentifier = c.getString(c
				.getColumnIndex("DeviceIdentifier"));
	}

	/**
	 * Writes into and returns the caller's ContentValues after BaseDB has added its columns. The
	 * column names mirror those in setDataFromCursor.
	 */
	public ContentValues getContentValues(ContentValues values) {
		super.getContentValues(values);
		values.put("rowId_SessionHeader", rowIdSessionHeader);
		values.put("RecordedTime", recordedTime);
		values.put("id_SessionHeader", idSessionHeader);
		values.put("SortOrder", sortOrder);
		values.put("RawLeft", rawLeft);
		values.put("RawRight", rawRight);
		values.put("LeftValue", leftValue);
		values.put("RightValue", rightValue);
		// Stored as 1 or 0 so that setDataFromCursor reads it back correctly.
		values.put("ManualEdit", manualEdit ? 1 : 0);
		values.put("DeviceIdentifier", deviceIdentifier);

		return values;
	}

	/**
	 * Returns a new parse object carrying the base fields and the sample's fields, without
	 * rowIdSessionHeader.
	 */
	public SessionDataParse getParseObject() {
		SessionDataParse parseObject = new SessionDataParse();
		parseObject.setObjectId(this.objectId);
		parseObject.setActive(this.active);
		parseObject.setDeleted(this.deleted);
		parseObject.setUpdatedAtCustom(this.updatedAtCustom);
		parseObject.setCreatedAtCustom(this.createdAtCustom);
		parseObject.setIdAppUserCreatedBy(this.idAppUserCreatedBy);
		parseObject.setIdAppUserModifiedBy(this.idAppUserModifiedBy);
		parseObject.setIdSessionHeader(this.idSessionHeader);
		parseObject.setSortOrder(this.sortOrder);
		parseObject.setRawLeft(this.rawLeft);
		parseObject.setRawRight(this.rawRight);
		parseObject.setLeftValue(this.leftValue);
		parseObject.setRightValue(this.rightValue);
		parseObject.setManualEdit(this.manualEdit);
		parseObject.setDeviceIdentifier(this.deviceIdentifier);
		parseObject.setRecordedTime(this.recordedTime);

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

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public double getRawLeft() {
		return rawLeft;
	}

	public void setRawLeft(double rawLeft) {
		this.rawLeft = rawLeft;
	}

	public double getRawRight() {
		return rawRight;
	}

	public void setRawRight(double rawRight) {
		this.rawRight = rawRight;
	}

	public double getLeftValue() {
		return leftValue;
	}

	public void setLeftValue(double leftValue) {
		this.leftValue = leftValue;
	}

	public double getRightValue() {
		return rightValue;
	}

	public void setRightValue(double rightValue) {
		this.rightValue = rightValue;
	}

	public long getRecordedTime() {
		return recordedTime;
	}

	public void setRecordedTime(long recordedTime) {
		this.recordedTime = recordedTime;
	}

	public boolean isManualEdit() {
		return manualEdit;
	}

	public void setManualEdit(boolean manualEdit) {
		this.manualEdit = manualEdit;
	}

}
