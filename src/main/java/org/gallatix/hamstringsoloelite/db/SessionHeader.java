/*
 * Holds one session summary row linked to an athlete and an exercise, with start and end times,
 * left and right measurements, the athlete's weight, height and body fat, a note and two flags. It
 * converts that row between a database cursor row, ContentValues and a SessionHeaderParse object,
 * and in each direction BaseDB handles the shared columns first. The cursor and ContentValues
 * methods use the same column names, including the lower-case exerciseThreshold, so a written row
 * reads back unchanged. rowIdAthlete exists only on the database side and is not part of either
 * parse conversion.
 */
package org.gallatix.hamstringsoloelite.db;

import android.content.ContentValues;
import android.database.Cursor;

import org.gallatix.hamstringsoloelite.parse.BaseParse;
import org.gallatix.hamstringsoloelite.parse.SessionHeaderParse;

public class SessionHeader extends BaseDB {

	/**
	 * Local row id of the athlete. It is only read from and written to the database, so the parse
	 * constructor leaves it at 0.
	 */
	private long rowIdAthlete;
	/**
	 * String ids of the athlete and the exercise, carried by both the parse object and the
	 * database row.
	 */
	private String idAthlete;
	private String idExercise;
	private String note;
	private String deviceIdentifier;
	/**
	 * Start and end times are long values and averageTime is a double. Each is copied as it is,
	 * and nothing here computes one from another.
	 */
	private long startTime;
	private long endTime;
	private double averageTime;
	private double leftPickTime;
	private double rightPickTime;
	private double maxLeft;
	private double maxRight;
	private double perDiffOfMaxValues;
	/**
	 * Athlete measurements are stored on the header itself, so each conversion copies them along
	 * with the session values.
	 */
	private double athleteWeight;
	private double athleteHeight;
	private double athleteBodyFat;
	private boolean manualEdit;
	private boolean selected;
	/**
	 * Stored in a column named exerciseThreshold, whose first letter is lower case unlike the
	 * other columns. Both the read and the write use that exact name.
	 */
	private int exerciseThreshold;

	public SessionHeader() {
		super();
	}

	/**
	 * Fills the object from the cursor's current row, so the cursor must already be positioned.
	 */
	public SessionHeader(Cursor c) {
		super();
		setDataFromCursor(c);
	}

	public SessionHeader(SessionHeaderParse parse) {
		super();
		setDataFromParseObject(parse);
	}

	/**
	 * Casts to SessionHeaderParse, so any other BaseParse subtype throws ClassCastException.
	 * BaseDB copies the shared fields first, and rowIdAthlete keeps its previous value.
	 */
	public void setDataFromParseObject(BaseParse parse) {
		super.setDataFromParseObject(parse);
		SessionHeaderParse parseObj = (SessionHeaderParse) parse;

		idAthlete = parseObj.getIdAthlete();
		idExercise = parseObj.getIdExercise();
		note = parseObj.getNote();
		deviceIdentifier = parseObj.getDeviceIdentifier();
		averageTime = parseObj.getAverageTime();
		startTime = parseObj.getStartTime();
		endTime = parseObj.getEndTime();

		leftPickTime = parseObj.getLeftPickTime();
		rightPickTime = parseObj.getRightPickTime();
		maxLeft = parseObj.getMaxLeft();
		maxRight = parseObj.getMaxRight();
		perDiffOfMaxValues = parseObj.getPerDiffOfMaxValues();
		athleteWeight = parseObj.getAthleteWeight();
		athleteHeight = parseObj.getAthleteHeight();
		athleteBodyFat = parseObj.getAthleteBodyFat();

		manualEdit = parseObj.isManualEdit();
		selected = parseObj.isSelected();
		exerciseThreshold = parseObj.getExerciseThreshold();
	}

	/**
	 * Each column is looked up by name after BaseDB has read its own. A renamed column must
	 * therefore be changed here and in getContentValues together.
	 */
	public void setDataFromCursor(Cursor c) {
		super.setDataFromCursor(c);
		this.rowIdAthlete = c.getLong(c
				.getColumnIndex("rowId_Athlete"));
		this.idAthlete = c.getString(c
				.getColumnIndex("id_Athlete"));
		this.idExercise = c.getString(c
				.getColumnIndex("id_Exercise"));
		this.note = c.getString(c.getColumnIndex("Note"));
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
		this.athleteWeight = c.getDouble(c
				.getColumnIndex("AthleteWeight"));
		this.athleteHeight = c.getDouble(c
				.getColumnIndex("AthleteHeight"));
		this.athleteBodyFat = c.getDouble(c
				.getColumnIndex("AthleteBodyFat"));
		// Only 1 counts as true for ManualEdit and Selected; any other stored integer gives false.
		this.manualEdit = c
				.getInt(c.getColumnIndex("ManualEdit")) == 1;
		this.selected = c.getInt(c.getColumnIndex("Selected")) == 1;
		this.exerciseThreshold = c
				.getInt(c.getColumnIndex("exerciseThreshold"));
	}

	/**
	 * Adds every column to the caller's ContentValues after BaseDB's columns and returns that same
	 * instance, ready for an insert or update.
	 */
	public ContentValues getContentValues(ContentValues values) {
		super.getContentValues(values);
		values.put("rowId_Athlete", rowIdAthlete);
		values.put("id_Athlete", idAthlete);
		values.put("id_Exercise", idExercise);
		values.put("Note", note);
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
		values.put("AthleteWeight", athleteWeight);
		values.put("AthleteHeight", athleteHeight);
		values.put("AthleteBodyFat", athleteBodyFat);
		// Flags are written as 1 or 0 so that the == 1 test in setDataFromCursor restores them.
		values.put("ManualEdit", manualEdit ? 1 : 0);
		values.put("Selected", selected ? 1 : 0);
		values.put("exerciseThreshold", exerciseThreshold);

		return values;
	}

	/**
	 * Creates a new parse object and copies the BaseDB fields such as objectId, active and
	 * deleted, then this header's fields. rowIdAthlete is not copied, so it does not survive a
	 * round trip through the parse form.
	 */
	public SessionHeaderParse getParseObject() {
		SessionHeaderParse parseObject = new SessionHeaderParse();
		parseObject.setObjectId(this.objectId);
		parseObject.setActive(this.active);
		parseObject.setDeleted(this.deleted);
		parseObject.setUpdatedAtCustom(this.updatedAtCustom);
		parseObject.setCreatedAtCustom(this.createdAtCustom);
		parseObject.setIdAppUserCreatedBy(this.idAppUserCreatedBy);
		parseObject.setIdAppUserModifiedBy(this.idAppUserModifiedBy);
		parseObject.setIdAthlete(this.idAthlete);
		parseObject.setIdExercise(this.idExercise);
		parseObject.setAverageTime(this.averageTime);
		parseObject.setStartTime(this.startTime);
		parseObject.setEndTime(this.endTime);
		parseObject.setLeftPickTime(this.leftPickTime);
		parseObject.setRightPickTime(this.rightPickTime);
		parseObject.setMaxLeft(this.maxLeft);
		parseObject.setMaxRight(this.maxRight);
		parseObject.setNote(this.note);
		parseObject.setPerDiffOfMaxValues(this.perDiffOfMaxValues);
		parseObject.setAthleteWeight(this.athleteWeight);
		parseObject.setAthleteHeight(this.athleteHeight);
		parseObject.setAthleteBodyFat(this.athleteBodyFat);
		parseObject.setDeviceIdentifier(this.deviceIdentifier);
		parseObject.setManualEdit(this.manualEdit);
		parseObject.setSelected(this.selected);
		parseObject.setExerciseThreshold(this.exerciseThreshold);

		return parseObject;
	}

	public long getRowIdAthlete() {
		return rowIdAthlete;
	}

	public void setRowIdAthlete(long rowIdAthlete) {
		this.rowIdAthlete = rowIdAthlete;
	}

	public String getIdAthlete() {
		return idAthlete;
	}

	public void setIdAthlete(String idAthlete) {
		this.idAthlete = idAthlete;
	}

	public String getIdExercise() {
		return idExercise;
	}

	public void setIdExercise(String idExercise) {
		this.idExercise = idExercise;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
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

	public double getAthleteWeight() {
		return athleteWeight;
	}

	public void setAthleteWeight(double athleteWeight) {
		this.athleteWeight = athleteWeight;
	}

	public double getAthleteHeight() {
		return athleteHeight;
	}

	public void setAthleteHeight(double athleteHeight) {
		this.athleteHeight = athleteHeight;
	}

	public double getAthleteBodyFat() {
		return athleteBodyFat;
	}

	public void setAthleteBodyFat(double athleteBodyFat) {
		this.athleteBodyFat = athleteBodyFat;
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

	/**
	 * Kept as an int in every form: the cursor column, the ContentValues entry and the parse
	 * object.
	 */
	public int getExerciseThreshold() {
		return exerciseThreshold;
	}

	public void setExerciseThreshold(int exerciseThreshold) {
		this.exerciseThreshold = exerciseThreshold;
	}

}
