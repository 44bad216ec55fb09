/*
 * Keeps a prebuilt SQLite database, copied from the app's assets into the app's database folder on
 * first run and given any missing exerciseThreshold columns on later runs, and serves reads and
 * writes through one read-write connection reached via getInstance. Single-row getters turn the
 * first matching row into a model object. The insertOrUpdate pairs either merge a server-side
 * parse object into the local row with the same objectId when the parse copy is newer, or write a
 * model by rowId, inserting when it has none. Children find their parent's rowId through the
 * parent's objectId, so teams must be stored before athletes, athletes before session headers, and
 * headers before session data and exercises for a session. getAllPendingTask walks those same
 * links to build a parent-first list of rows waiting to sync.
 */
package org.gallatix.hamstringsoloelite.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.gallatix.hamstringsoloelite.parse.AthleteParse;
import org.gallatix.hamstringsoloelite.parse.ConfigurationValueParse;
import org.gallatix.hamstringsoloelite.parse.ExerciseParse;
import org.gallatix.hamstringsoloelite.parse.ExercisesForSessionParse;
import org.gallatix.hamstringsoloelite.parse.SessionDataParse;
import org.gallatix.hamstringsoloelite.parse.SessionHeaderParse;
import org.gallatix.hamstringsoloelite.parse.TeamParse;
import org.gallatix.hamstringsoloelite.utils.LogM;
import org.gallatix.hamstringsoloelite.utils.StringUtils;

public class DatabaseHelper extends SQLiteOpenHelper{

	private static final String log_tag = "log_tag";

	/**
	 * Names both the asset that is copied and the database file it becomes inside DB_PATH.
	 */
	private static String DB_NAME = "hamstring_v2_db.db";
	/**
	 * Shared instance created by the first getInstance call; later calls return it whatever
	 * Context they pass.
	 */
	private static DatabaseHelper instance;
	/**
	 * Static, so each construction overwrites it with that Context's database folder followed by a
	 * slash; every path here is DB_PATH + DB_NAME.
	 */
	private static String DB_PATH; 
	/**
	 * Column names of the local integer keys: rowId identifies a row, and the rowId_ columns link
	 * a child row to its parent's rowId in Team, Athlete or SessionHeader.
	 */
	public static final String ROWID = "rowId";
	public static final String ROWID_TEAM = "rowId_Team";
	public static final String ROWID_ATHLETE = "rowId_Athlete";
	public static final String ROWID_SESSION_HEADER = "rowId_SessionHeader";
	public static final String STATUS = "status";
	/**
	 * Values stored in the status column. Rows written from parse objects get STATUS_COMPLETE, the
	 * getPending queries look for STATUS_PENDING, and getAllPendingTask also collects STATUS_ERROR
	 * rows.
	 */
	public static final int STATUS_PENDING = 101;
	public static final int STATUS_COMPLETE = 102;
	public static final int STATUS_ERROR = 103;
	public static final int STATUS_EDITING = 104;

	/**
	 * Constructs the helper, which copies or patches the file, then opens myDataBase; this must
	 * happen before any query, because the query methods below use myDataBase directly.
	 */
	public static DatabaseHelper getInstance(Context context) {
		if (null == instance) {
			instance = new DatabaseHelper(context);
			instance.openDataBase();
		}
		return instance;
	}

	/**
	 * The connection used by all queries here, set only by openDataBase and null before it, in
	 * which case any query throws NullPointerException.
	 */
	protected SQLiteDatabase myDataBase; 

	private final Context myContext;

	@SuppressLint("SdCardPath") 
	public DatabaseHelper(Context context) {
		// Version 1 is passed and onCreate and onUpgrade do nothing, so the schema comes entirely
		// from the asset file plus the column checks in createDataBase.
		super(context, DB_NAME, null, 1);
		this.myContext = context;
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/"; 
		try{
			// An IOException is only printed here; a failed copy inside createDataBase does not
			// arrive as IOException but is rethrown as an Error.
			createDataBase();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}	

	/**
	 * Creates a empty database on the system and rewrites it with your own database.
	 */
	public void createDataBase() throws IOException{

		// Existing file: patch the schema in place by adding exerciseThreshold to AppUser and
		// SessionHeader when absent, defaulting to 0 so existing rows get a value.
		boolean 	dbExist = checkDataBase();
		if (true == dbExist){
			// database already exists - add missing columns
			SQLiteDatabase data=null;
			try { 
					
				// A separate short-lived connection is opened for the patch and closed below,
				// before openDataBase opens the long-lived one.
				data = SQLiteDatabase.openDatabase(DB_PATH+DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);

				boolean isExists = existsColumnInTable(data,"AppUser", "exerciseThreshold");
				LogM.i("AppUser-ExerciseForThreshold isExists: "+isExists);
				if (!isExists) {
					data.execSQL("ALTER TABLE AppUser ADD exerciseThreshold INTEGER DEFAULT 0");
				}
				
				// Reached only if the first step did not throw; an exception from any step in this
				// try is swallowed by the empty catch below and skips whatever follows it.
				isExists = existsColumnInTable(data,"SessionHeader", "exerciseThreshold");
				LogM.i("SessionHeader-ExerciseForThreshold isExists: "+isExists);
				if (!isExists) {
					data.execSQL("ALTER TABLE SessionHeader ADD exerciseThreshold INTEGER DEFAULT 0");
				}
				
			} catch (Exception e) { 
			
			}
			// Closed outside the try so the connection is released even when a step above threw.
			if (null != data) 
				data.close(); 
			
		}else{ 
			//By calling this method and empty database will be created into the default system path
			//of your application so we are gonna be able to overwrite that database with our database.
			this.getReadableDatabase(); 
			// getReadableDatabase runs first so the database folder and an empty file exist;
			// copyDataBase then overwrites that file byte for byte with the asset.
			try { 
				copyDataBase(); 
				Log.d(log_tag, "Data base created.......");
			} catch (IOException e) { 
				// A copy failure becomes an Error, which callers catching Exception will not
				// intercept.
				throw new Error("Error copying database");
			} 
		}
	}

	
	/**
	 * Reports whether columnToCheck is among the columns of inTable. LIMIT 0 returns no rows but
	 * still carries the column names, and getColumnIndex gives -1 for an absent one. Any
	 * exception, such as a missing table, yields false; inTable is concatenated into SQL, so it
	 * must be a plain table name.
	 */
	private boolean existsColumnInTable(SQLiteDatabase inDatabase, String inTable, String columnToCheck) {
	    boolean exists = false;
	    Cursor mCursor = null;
	    try {
	        // Query no rows, only the columns are needed
	        mCursor = inDatabase.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);

	        // getColumnIndex() gives us the index (0 to ...) of the column - otherwise we get a -1
	        if (mCursor.getColumnIndex(columnToCheck) != -1)
	            exists = true;

	    } catch (Exception e) {

	        // Something went wrong. Missing the database? The table?

	    } finally {
	        if (null != mCursor)
	            mCursor.close();
	    }
	    return exists;
	}
	
	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase(){

		// Returns true only if the file at DB_PATH + DB_NAME opens read-only. Any failure to open,
		// not just a missing file, returns false and makes createDataBase copy the asset over it.
		SQLiteDatabase checkDB = null;

		try{
			String myPath = DB_PATH + DB_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY); 
		}catch(Exception e){

			//database does't exist yet.

		}

		if(null != checkDB) 
			checkDB.close(); 

		return null == checkDB ? false : true;
	}

	/**
	 * Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled.
	 * This is done by transferring bytestream.
	 * */
	private void copyDataBase() throws IOException{

		//Open your local db as the input stream
		InputStream myInput = myContext.getAssets().open(DB_NAME);

		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME;

		//Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		//transfer bytes from the inputfile to the outputfile
		if (null != myInput && null != myOutput) {
			// Copies in 1024-byte chunks until read reports no more bytes, so an asset of 2500
			// bytes takes three writes of 1024, 1024 and 452 bytes.
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer))>0){
				myOutput.write(buffer, 0, length);
			}
		} else {
			Log.d("error", "Not Found");
		}

		//Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

	/**
	 * Opens the connection that all queries use, independent of the one SQLiteOpenHelper manages;
	 * throws SQLException if the file cannot be opened read-write.
	 */
	public void openDataBase() throws SQLException{

		myDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		Log.d(log_tag, "Database is opened....");
	}

	/**
	 * Only logs: neither myDataBase nor the helper's own connection is closed, so the shared
	 * instance stays usable after callers call close.
	 */
	@Override
	public synchronized void close() { 

		Log.d(log_tag, "Database is closed....");

	}

	/**
	 * Empty because tables come from the copied asset file, not from SQL run here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogM.i("onUpgrade: "+oldVersion+"-"+newVersion);
		
	}

	/**
	 * Starts a transaction on myDataBase; pair each call with endTransaction.
	 */
	public void beginTransaction() {
		myDataBase.beginTransaction();
	}
	
	/**
	 * Marks the transaction successful before ending it, so everything written since
	 * beginTransaction is committed; these two methods offer no way to roll back.
	 */
	public void endTransaction() {
		myDataBase.setTransactionSuccessful();
		myDataBase.endTransaction();
	}
	
	/**
	 * Empties the nine tables but keeps their structure and the file itself; it runs outside any
	 * transaction unless the caller began one.
	 */
	public void clearAll() {
		myDataBase.delete("Exercise", null, null);
		myDataBase.delete("ConfigurationValue", null, null);
		myDataBase.delete("CustomerAdmin", null, null);
		myDataBase.delete("AppUser", null, null);
		myDataBase.delete("Team", null, null);
		myDataBase.delete("Athlete", null, null);
		myDataBase.delete("SessionData", null, null);
		myDataBase.delete("SessionHeader", null, null);
		myDataBase.delete("ExercisesForSession", null, null);
	}
	
	/**
	 * Returns the first AppUser row without any filter, or null when the table is empty.
	 */
	public AppUser getLoginDetail() {
		AppUser appUser = null;
		Cursor cursor =  myDataBase.query("AppUser", null, null, null, null, null, null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				appUser = new AppUser(cursor);
			}
			cursor.close();
		}
		return appUser;
	}
	public CustomerAdmin getCustomerAdmin() {
		CustomerAdmin customerAdmin = null;

		Cursor cursor =  myDataBase.query("CustomerAdmin", null, null, null, null, null, null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				customerAdmin = new CustomerAdmin(cursor);
			}
			cursor.close();
		}
		return customerAdmin;
	}

	/**
	 * String.valueOf turns a null objectId into the text "null", so a null argument looks up rows
	 * whose objectId is that text rather than failing.
	 */
	public Team getTeam(String objectId) {
		Team team = null;
		Cursor cursor =  myDataBase.query("Team", null, "objectId=?", new String[]{String.valueOf(objectId)}, null, null, null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				team = new Team(cursor);
			}
			cursor.close();
		}
		return team;
	}	
	
	
	/**
	 * rowId is concatenated into the selection as a number; returns null when no row has it, such
	 * as for 0 or -1.
	 */
	public Team getTeam(long rowId) {
		Team team = null;
		Cursor cursor =  myDataBase.query("Team", null, "rowId="+rowId, null, null, null, null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				team = new Team(cursor);
			}
			cursor.close();
		}
		return team;
	}

	/**
	 * Besides the row, fills the athlete's session count by a second query through
	 * countSessionHeader, which counts active, non-deleted session header groups.
	 */
	public Athlete getAthlete(long rowId) {
		Athlete athlete = null;
		Cursor cursor =  myDataBase.query("Athlete", null, "rowId="+rowId, null, null, null, null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				athlete = new Athlete(cursor);
				int count = countSessionHeader(athlete.getRowId());
				athlete.setSessionCount(count);
			}
			cursor.close();
		}
		return athlete;
	}
	
	public Athlete getAthlete(String objectId) {
		Athlete athlete = null;
		Cursor cursor =  myDataBase.query("Athlete", null, "objectId=?", new String[]{String.valueOf(objectId)}, null, null, null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				athlete = new Athlete(cursor);
				int count = countSessionHeader(athlete.getRowId());
				athlete.setSessionCount(count);
			}
			cursor.close();
		}
		return athlete;
	}
	
	public SessionHeader getSessionHeader(long rowId) {
		SessionHeader sessionHeader = null;
		Cursor cursor =  myDataBase.query("SessionHeader", null, "rowId="+rowId, null, null, null, null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				sessionHeader = new SessionHeader(cursor);
			}
			cursor.close();
		}
		return sessionHeader;
	}
	public SessionHeader getSessionHeader(String objectId) {
		SessionHeader sessionHeader = null;
		Cursor cursor =  myDataBase.query("SessionHeader", null, "objectId=?", new String[]{String.valueOf(objectId)}, null, null, null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				sessionHeader = new SessionHeader(cursor);
			}
			cursor.close();
		}
		return sessionHeader;
	}

	/**
	 * Like the other objectId getters, returns the first matching row, or null when none matches.
	 */
	public ExercisesForSession getExercisesForSession(String objectId) {
		ExercisesForSession exercisesForSession = null;
		Cursor cursor =  myDataBase.query("ExercisesForSession", null, "objectId=?", new String[]{String.valueOf(objectId)}, null, null, null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				exercisesForSession = new ExercisesForSession(cursor);
			}
			cursor.close();
		}
		return exercisesForSession;
	}

	public SessionData getSessionData(String objectId) {
		SessionData sessionData = null;
		Cursor cursor =  myDataBase.query("SessionData", null, "objectId=?", new String[]{String.valueOf(objectId)}, null, null, null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				sessionData = new SessionData(cursor);
			}
			cursor.close();
		}
		return sessionData;
	}	
	
	public Exercise getExercise(String objectId) {
		Exercise exercise = null;
		Cursor cursor =  myDataBase.query("Exercise", null, "objectId=?", new String[]{String.valueOf(objectId)}, null, null, null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				exercise = new Exercise(cursor);
			}
			cursor.close();
		}
		return exercise;
	}	
	
	public ConfigurationValue getConfigurationValue(String objectId) {
		ConfigurationValue configurationValue = null;
		Cursor cursor =  myDataBase.query("ConfigurationValue", null, "objectId=?", new String[]{String.valueOf(objectId)}, null, null, null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				configurationValue = new ConfigurationValue(cursor);
			}
			cursor.close();
		}
		return configurationValue;
	}	
	
	/**
	 * Updates by rowId when the object has one above 0, otherwise inserts and stores the new rowId
	 * on it. SQLiteDatabase.insert returns -1 on failure, so a failed insert leaves rowId at -1
	 * and the next call inserts again. The status argument replaces any status the model's values
	 * carry.
	 */
	public AppUser insertOrUpdateAppUser(AppUser appUser, int status) {
		ContentValues values =  new ContentValues();
		values = appUser.getContentValues(values);
		values.put("status", status);
		if (appUser.getRowId() > 0) {
			myDataBase.update("AppUser", values, "rowId="+appUser.getRowId(), null);
		} else {
			long id = myDataBase.insert("AppUser", null, values);
			appUser.setRowId(id);
		}
		return appUser;
	}
	public CustomerAdmin insertOrUpdateCustomerAdmin(CustomerAdmin customerAdmin, int status) {
		ContentValues values =  new ContentValues();
		values = customerAdmin.getContentValues(values);
		values.put("status", status);
		if (customerAdmin.getRowId() > 0) {
			myDataBase.update("CustomerAdmin", values, "rowId="+customerAdmin.getRowId(), null);
		} else {
			long id = myDataBase.insert("CustomerAdmin", null, values);
			customerAdmin.setRowId(id);
		}
		return customerAdmin;
	}	
	
	
	/**
	 * Merges a team received as a parse object: no local row with its objectId, or one with an
	 * empty objectId, means a new Team is inserted as STATUS_COMPLETE; otherwise the local row is
	 * rewritten only when the parse copy is newer. The returned Team carries the local rowId in
	 * both cases.
	 */
	public Team insertOrUpdateTeam(TeamParse teamParse) {
		
		Team team = getTeam(teamParse.getObjectId());
		if (null == team || StringUtils.isEmpty(team.getObjectId()))  {
			team = new Team(teamParse);
			insertOrUpdateTeam(team, STATUS_COMPLETE);
		} else {
			// Strictly newer only: with local updatedAtCustom 100, a parse copy at 100 changes
			// nothing, while one at 150 overwrites the fields and resets status to
			// STATUS_COMPLETE, replacing a pending local status.
			if (team.getUpdatedAtCustom() < teamParse.getUpdatedAtCustom()) {
				team.setDataFromParseObject(teamParse);
				insertOrUpdateTeam(team, STATUS_COMPLETE);
			}
		}
		return team;
		
	}
	
	/**
	 * Writes the team by rowId, inserting when rowId is 0 or less and setting the new rowId on the
	 * object so children can link to it.
	 */
	public void insertOrUpdateTeam(Team team, int status) {
		ContentValues values =  new ContentValues();
		values = team.getContentValues(values);
		values.put(STATUS, status);
		if (team.getRowId() > 0) {
			myDataBase.update("Team", values, "rowId="+team.getRowId(), null);
		} else {
			long rowId = myDataBase.insert("Team", null, values);
			team.setRowId(rowId);
		}
		
	}	
	
	
	/**
	 * Same merge rule as for teams: insert when no local row has the objectId, overwrite only when
	 * the parse copy's updatedAtCustom is larger.
	 */
	public Athlete insertOrUpdateAthlete(AthleteParse athleteParse) {
		Athlete athlete = getAthlete(athleteParse.getObjectId());
		if (null == athlete || StringUtils.isEmpty(athlete.getObjectId())) {
			athlete = new Athlete(athleteParse);
			insertOrUpdateAthlete(athlete, STATUS_COMPLETE);

		} else {
			
			if (athlete.getUpdatedAtCustom() < athleteParse.getUpdatedAtCustom()) {
				athlete.setDataFromParseObject(athleteParse);
				insertOrUpdateAthlete(athlete, STATUS_COMPLETE);
			}
			
		}
		return athlete;
	}
			
	
	public void insertOrUpdateAthlete(Athlete athlete, int status) {
		
		// Fills the local team link from idTeam when it is not set yet. The team with that
		// objectId must already be stored: getTeam returns null otherwise and the call throws
		// NullPointerException before anything is written.
		if (athlete.getRowIdTeam()<=0 && !StringUtils.isEmpty(athlete.getIdTeam())) {
			
			Team team = getTeam(athlete.getIdTeam());
			athlete.setRowIdTeam(team.getRowId());
			
		}
		
		ContentValues values =  new ContentValues();
		values = athlete.getContentValues(values);
		values.put(STATUS, status);
		
		if (athlete.getRowId() > 0) {
			myDataBase.update("Athlete", values, "rowId="+athlete.getRowId(), null);
		} else {
			long rowId = myDataBase.insert("Athlete", null, values);
			athlete.setRowId(rowId);
		}
		
		
	}	
	
	public SessionHeader insertOrUpdateSessionHeader(SessionHeaderParse sessionHeaderParse) {
		SessionHeader sessionHeader= getSessionHeader(sessionHeaderParse.getObjectId());
		if (null == sessionHeader || StringUtils.isEmpty(sessionHeader.getObjectId())) {
			sessionHeader = new SessionHeader(sessionHeaderParse);
			insertOrUpdateSessionHeader(sessionHeader, STATUS_COMPLETE);
		} else {
			if (sessionHeader.getUpdatedAtCustom() < sessionHeaderParse.getUpdatedAtCustom()) {
				sessionHeader.setDataFromParseObject(sessionHeaderParse);
				insertOrUpdateSessionHeader(sessionHeader, STATUS_COMPLETE);
			}
		}
		
		return sessionHeader;
	}
  	/**
  	 * Links the header to its athlete's rowId through idAthlete, with the same precondition that
  	 * the athlete is stored first; looking the athlete up by objectId also runs its session count
  	 * query.
  	 */
  	public void insertOrUpdateSessionHeader(SessionHeader sessionHeader, int status ) {
		
		if (sessionHeader.getRowIdAthlete() <= 0 && !StringUtils.isEmpty(sessionHeader.getIdAthlete())) {
			Athlete athlete = getAthlete(sessionHeader.getIdAthlete());
			sessionHeader.setRowIdAthlete(athlete.getRowId());
		}
		ContentValues values =  new ContentValues();
		values = sessionHeader.getContentValues(values);
		values.put(STATUS, status);
		if (sessionHeader.getRowId() > 0) {
			myDataBase.update("SessionHeader", values, "rowId="+sessionHeader.getRowId(), null);
		} else {
			long rowId = myDataBase.insert("SessionHeader", null, values);
			sessionHeader.setRowId(rowId);
		}
		
	}
  	
  	public ExercisesForSession insertOrUpdateExerciseForSession(ExercisesForSessionParse exercisesForSessionParse) {
  		
  		ExercisesForSession exercisesForSession = getExercisesForSession(exercisesForSessionParse.getObjectId());
  		if (null == exercisesForSession || StringUtils.isEmpty(exercisesForSession.getObjectId())) {
  			exercisesForSession = new ExercisesForSession(exercisesForSessionParse);
  			insertOrUpdateExerciseForSession(exercisesForSession, STATUS_COMPLETE);
  		}else {
  			if (exercisesForSession.getUpdatedAtCustom() < exercisesForSessionParse.getUpdatedAtCustom()) {
  				exercisesForSession.setDataFromParseObject(exercisesForSessionParse);
  				insertOrUpdateExerciseForSession(exercisesForSession, STATUS_COMPLETE);
  			}
  		}
  		
  		return exercisesForSession;
  	}
  	
  	public void insertOrUpdateExerciseForSession(ExercisesForSession exerciseForSession, int status) {
  		
  		// Resolves the session header's rowId from idSessionHeader; the header must already be
  		// stored or the call throws NullPointerException.
  		if (exerciseForSession.getRowIdSessionHeader() <= 0 && !StringUtils.isEmpty(exerciseForSession.getIdSessionHeader())) {
  			SessionHeader sessionHeader = getSessionHeader(exerciseForSession.getIdSessionHeader());
  			exerciseForSession.setRowIdSessionHeader(sessionHeader.getRowId());
  		}
  		
  		ContentValues values =  new ContentValues();
		values = exerciseForSession.getContentValues(values);
		values.put(STATUS, status);
		if (exerciseForSession.getRowId() > 0) {
			myDataBase.update("ExercisesForSession", values, "rowId="+exerciseForSession.getRowId(), null);
		} else {
			long rowId = myDataBase.insert("ExercisesForSession", null, values);
			exerciseForSession.setRowId(rowId);
		}
  		
  		
  	}


  	public SessionData insertOrUpdateSessionData(SessionDataParse sessionDataParse) {
  		
  		SessionData sessionData = getSessionData(sessionDataParse.getObjectId());
  		if (null == sessionData || StringUtils.isEmpty(sessionData.getObjectId())) {
  			sessionData = new SessionData(sessionDataParse);
  			insertOrUpdateSessionData(sessionData, STATUS_COMPLETE);
  		}else {
  			if (sessionData.getUpdatedAtCustom() < sessionDataParse.getUpdatedAtCustom()) {
  				sessionData.setDataFromParseObject(sessionDataParse);
  				insertOrUpdateSessionData(sessionData, STATUS_COMPLETE);
  			}
  		}
  		
  		return sessionData;
  		
  	}

  	public void insertOrUpdateSessionData(SessionData sessionData, int status) {
  		
  		// Same header lookup as for exercises for a session, under the same precondition.
  		if (sessionData.getRowIdSessionHeader() <= 0 && !StringUtils.isEmpty(sessionData.getIdSessionHeader())) {
  			SessionHeader sessionHeader = getSessionHeader(sessionData.getIdSessionHeader());
  			sessionData.setRowIdSessionHeader(sessionHeader.getRowId());
  		}

  		ContentValues values =  new ContentValues();
		values = sessionData.getContentValues(values);
		values.put(STATUS, status);
		if (sessionData.getRowId() > 0) {
			myDataBase.update("SessionData", values, "rowId="+sessionData.getRowId(), null);
		} else {
			long rowId = myDataBase.insert("SessionData", null, values);
			sessionData.setRowId(rowId);
		}
  		
  	}
  	
  	/**
  	 * Same merge rule as the other parse writers, but the resulting Exercise is not returned.
  	 */
  	public void insertOrUpdateExercise(ExerciseParse exerciseParse) {
  		
  		Exercise exercise = getExercise(exerciseParse.getObjectId());
  		if (null == exercise || StringUtils.isEmpty(exercise.getObjectId())) {
  			exercise = new Exercise(exerciseParse);
  			insertOrUpdateExercise(exercise, STATUS_COMPLETE);
  		}else {
  			if (exercise.getUpdatedAtCustom() < exerciseParse.getUpdatedAtCustom()) {
  				exercise.setDataFromParseObject(exerciseParse);
  				insertOrUpdateExercise(exercise, STATUS_COMPLETE);
  			}
  		}
  		
  	}
  	
  	
  	public void insertOrUpdateExercise(Exercise exercise, int status) {
  		
  		ContentValues values =  new ContentValues();
		values = exercise.getContentValues(values);
		values.put(STATUS, status);
		if (exercise.getRowId() > 0) {
			myDataBase.update("Exercise", values, "rowId="+exercise.getRowId(), null);
		} else {
			// Unlike the other writers, the new rowId is not set on the object, so an Exercise
			// inserted here still reports its previous rowId afterwards.
			myDataBase.insert("Exercise", null, values);
		}
  		
		
  	}
  	
  	
  	
  	public ConfigurationValue insertOrUpdateConfigurationValue(ConfigurationValueParse configurationValueParse) {
  		
  		ConfigurationValue configurationValue = getConfigurationValue(configurationValueParse.getObjectId());
  		if (null == configurationValue || StringUtils.isEmpty(configurationValue.getObjectId())) {
  			configurationValue = new ConfigurationValue(configurationValueParse);
  			insertOrUpdateConfigurationValue(configurationValue, STATUS_COMPLETE);
  		}else {
  			if (configurationValue.getUpdatedAtCustom() < configurationValueParse.getUpdatedAtCustom()) {
  	  			configurationValue.setDataFromParseObject(configurationValueParse);
  				insertOrUpdateConfigurationValue(configurationValue, STATUS_COMPLETE);
  			}
  		}
  		
  		return configurationValue;
  	}
  	
  	
  	public void insertOrUpdateConfigurationValue(ConfigurationValue configurationValue, int status) {
  		
  		ContentValues values =  new ContentValues();
		values = configurationValue.getContentValues(values);
		values.put(STATUS, status);
		if (configurationValue.getRowId() > 0) {
			myDataBase.update("ConfigurationValue", values, "rowId="+configurationValue.getRowId(), null);
		} else {
			long id = myDataBase.insert("ConfigurationValue", null, values);
			configurationValue.setRowId(id);
		}
  		
  		
  	}
  	
  	/**
  	 * All STATUS_PENDING teams, oldest updatedAtCustom first; STATUS_ERROR rows are not included.
  	 */
  	public List<Team> getAllPendingTeam() {
		List<Team> teamList = new ArrayList<Team>();
		Cursor cursor =  myDataBase.query("Team", null, "status="+STATUS_PENDING, null, null, null, "updatedAtCustom", null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				do {
					teamList.add(new Team(cursor));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return teamList;
		
	}
  	
  	
  	/**
  	 * Oldest pending AppUser by updatedAtCustom, or null when none is pending; the other
  	 * getPending methods below work the same way for their tables.
  	 */
  	public AppUser getPendingAppUser() {
		AppUser appUser = null;
		Cursor cursor =  myDataBase.query("AppUser", null, "status="+STATUS_PENDING, null, null, null, "updatedAtCustom", null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				appUser = new AppUser(cursor);
			}
			cursor.close();
		}
		return appUser;
		
	}
  	
  	
  	public Team getPendingTeam() {
		Team team = null;
		Cursor cursor =  myDataBase.query("Team", null, "status="+STATUS_PENDING, null, null, null, "updatedAtCustom", null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				team = new Team(cursor);
			}
			cursor.close();
		}
		return team;
		
	}
  	public Athlete getPendingAthlete() {
		Athlete athlete = null;
		Cursor cursor =  myDataBase.query("Athlete", null, "status="+STATUS_PENDING, null, null, null, "updatedAtCustom", null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				athlete = new Athlete(cursor);
			}
			cursor.close();
		}
		return athlete;
		
	}
  	
  	public SessionHeader getPendingSessionHeader() {
		SessionHeader sessionHeader = null;
		Cursor cursor =  myDataBase.query("SessionHeader", null, "status="+STATUS_PENDING, null, null, null, "updatedAtCustom", null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				sessionHeader = new SessionHeader(cursor);
			}
			cursor.close();
		}
		return sessionHeader;
	}
  	
  	
  	public ExercisesForSession getPendingExerciseForSession() {
		ExercisesForSession exercisesForSession = null;
		Cursor cursor =  myDataBase.query("ExercisesForSession", null, "status="+STATUS_PENDING, null, null, null, "updatedAtCustom", null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				exercisesForSession = new ExercisesForSession(cursor);
			}
			cursor.close();
		}
		return exercisesForSession;
	}  	
  	
  	public SessionData getPendingSessionData() {
		SessionData sessionData = null;
		Cursor cursor =  myDataBase.query("SessionData", null, "status="+STATUS_PENDING, null, null, null, "updatedAtCustom", null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				sessionData = new SessionData(cursor);
			}
			cursor.close();
		}
		return sessionData;
	}  	
  	
  	/**
  	 * Pending rows of one session header in SortOrder; unlike getAllSessionData there is no
  	 * grouping and no Active or Deleted filter.
  	 */
  	public List<SessionData> getAllPendingSessionData(long rowIdSessionHeader) {
		List<SessionData> sessionDataList = new ArrayList<SessionData>();
		Cursor cursor =  myDataBase.query("SessionData", null, "rowId_SessionHeader="+rowIdSessionHeader+" and status="+STATUS_PENDING, null, null, null, "SortOrder");
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				do {
					sessionDataList.add(new SessionData(cursor));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return sessionDataList;
	}
  	  	
  	
	public List<ExercisesForSession> getAllPendingExerciseForSession(long rowIdSessionHeader) {
  		
  		List<ExercisesForSession> exercisesForSessionList = new ArrayList<ExercisesForSession>();
		Cursor cursor =  myDataBase.query("ExercisesForSession", null, "rowId_SessionHeader="+rowIdSessionHeader+" and status="+STATUS_PENDING, null, null, null, "SortOrder");
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				do {
					exercisesForSessionList.add(new ExercisesForSession(cursor));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return exercisesForSessionList;
  	}


	/**
	 * Teams of one customer admin that the user created, or that others created and left with
	 * Private=0. Rows are grouped by createdAtCustom, so teams sharing a timestamp yield one row,
	 * newest first; deleted or inactive teams are then dropped in Java and each kept team gets its
	 * athlete count from countAthletes.
	 */
	public List<Team> getAllTeam(String idCustomerAdmin, String idAppUser) {
		List<Team> teamList = new ArrayList<Team>();

		// idAppUser fills both placeholders: once to match the creator and once to exclude that
		// creator from the non-private branch.
		Cursor cursor =  myDataBase.query("Team", null, 
				"id_CustomerAdmin=? and (id_AppUser_CreatedBy=? or" +
				" (id_AppUser_CreatedBy!=? and Private=0))", 
				new String[]{String.valueOf(idCustomerAdmin), String.valueOf(idAppUser), String.valueOf(idAppUser)},
				"createdAtCustom", null,"createdAtCustom DESC");
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				do {
					Team team = new Team(cursor);
					if (!team.isDeleted() && team.isActive()) {
						int count = countAthletes(team.getRowId());
						team.setAthleteCount(count);
						teamList.add(team);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return teamList;

	}

	/**
	 * Counts active, non-deleted rows of the named table; the name is concatenated into SQL, and 0
	 * is returned when the query yields no row.
	 */
	public int countData(String table) {
		int count=0;
		String selectQuery = "select count(rowId) from "+table+" where Active=1 and Deleted=0";
		Cursor cursor = myDataBase.rawQuery(selectQuery, null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		return count;		
	}
	
	/**
	 * Counts one Athlete per createdAtCustom value in the team, keeping only those whose row is
	 * active and not deleted; for example three rows where two share a timestamp give at most 2.
	 * ORDER BY Name does not change the count.
	 */
	public int countAthletes(long rowIdTeam) {

		int countAthletes=0;
		String selectQuery = "select * from Athlete where rowId_Team="+rowIdTeam+" GROUP BY createdAtCustom ORDER BY Name";
		Cursor cursor = myDataBase.rawQuery(selectQuery, null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				do {
					Athlete athlete= new Athlete(cursor);
					if (!athlete.isDeleted() && athlete.isActive()) {
						countAthletes++;
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return countAthletes;		

	}
	
	/**
	 * Same grouping and filter as countAthletes but returns the athletes sorted by Name, each with
	 * its session count, which costs one extra query per athlete.
	 */
	public List<Athlete> getAllAthlete(long rowIdTeam) {
		List<Athlete> athleteList = new ArrayList<Athlete>();

		Cursor cursor =  myDataBase.query("Athlete", null, "rowId_Team="+rowIdTeam, null, "createdAtCustom", null,"Name");
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				do {
					Athlete athlete= new Athlete(cursor);
					if (!athlete.isDeleted() && athlete.isActive()) {
						int count = countSessionHeader(athlete.getRowId());
						athlete.setSessionCount(count);
						athleteList.add(athlete);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return athleteList;

	}

	/**
	 * Counts one SessionHeader per createdAtCustom for the athlete, keeping only active,
	 * non-deleted ones; getAthlete and getAllAthlete use it for their session counts.
	 */
	public int countSessionHeader(long rowIdAthlete) {

		int countSessions=0;
		String selectQuery = "select * from SessionHeader where rowId_Athlete="+rowIdAthlete+" GROUP BY createdAtCustom";
		Cursor cursor = myDataBase.rawQuery(selectQuery, null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				do {
					SessionHeader sessionHeader= new SessionHeader(cursor);
					if (!sessionHeader.isDeleted() && sessionHeader.isActive()) {
						countSessions++;
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return countSessions;		

	}
	
	/**
	 * Active, non-deleted exercises in SortOrder, filtered in SQL rather than in Java.
	 */
	public List<Exercise> getAllExercise() {
		
		List<Exercise> exerciseList = new ArrayList<Exercise>();
		
		Cursor cursor =  myDataBase.query("Exercise", null, "Active=1 and Deleted=0", null, null, null,"SortOrder");
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				do {
					exerciseList.add(new Exercise(cursor));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return exerciseList;
	}
	
	/**
	 * Configuration values for one device, active and not deleted, ordered by Weight ascending.
	 */
	public List<ConfigurationValue> getAllConfigurationValues(String deviceIdentifier) {
			
		
		List<ConfigurationValue> confList = new ArrayList<ConfigurationValue>();
		
		Cursor cursor =  myDataBase.query("ConfigurationValue", null, 
				"DeviceIdentifier=? and Active=1 and Deleted=0", 
				new String[]{String.valueOf(deviceIdentifier)}, null, null,"Weight");
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				do {
					confList.add(new ConfigurationValue(cursor));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return confList;
	}

	/**
	 * Refills the caller's list in place with the same rows as getAllConfigurationValues.
	 */
	public void fillConfigurationValues(List<ConfigurationValue> confList, String deviceIdentifier) {
		Cursor cursor =  myDataBase.query("ConfigurationValue", null, 
				"DeviceIdentifier=? and Active=1 and Deleted=0", 
				new String[]{String.valueOf(deviceIdentifier)}, null, null,"Weight");
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				// The list is cleared only once at least one row is found; with no match the
				// caller's list keeps its old contents, so three earlier values stay in it.
				confList.clear();
				do {
					confList.add(new ConfigurationValue(cursor));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}		
	}

	
	/**
	 * Session headers of one athlete, one per createdAtCustom, newest first, with deleted or
	 * inactive ones removed after the query.
	 */
	public List<SessionHeader> getAllSessionHeader(long rowIdAthlete) {
		List<SessionHeader> sessionHeaderList = new ArrayList<SessionHeader>();
		Cursor cursor =  myDataBase.query("SessionHeader", null, "rowId_Athlete="+rowIdAthlete, null, "createdAtCustom", null,"createdAtCustom DESC");
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				do {
					SessionHeader sessionHeader = new SessionHeader(cursor);
					if (!sessionHeader.isDeleted() && sessionHeader.isActive()) {
						sessionHeaderList.add(sessionHeader);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return sessionHeaderList;

	}

	public List<SessionHeader> getAllSessionHeader(long rowIdAthlete, long from, long to) {

		List<SessionHeader> sessionHeaderList;
		// A to of 0 means no range and falls back to all headers; otherwise StartTime must lie in
		// from..to inclusive, so from 1000 and to 2000 keep a header starting at 2000.
		if (to==0) {
			sessionHeaderList = getAllSessionHeader(rowIdAthlete);
		}else {
			sessionHeaderList = new ArrayList<SessionHeader>();


			Cursor cursor =  myDataBase.query("SessionHeader", null, "rowId_Athlete="+rowIdAthlete+" and StartTime>="+from+" and StartTime<="+to, null, "createdAtCustom", null,"createdAtCustom DESC");
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					do {
						SessionHeader sessionHeader = new SessionHeader(cursor);
						if (!sessionHeader.isDeleted() && sessionHeader.isActive()) {
							sessionHeaderList.add(sessionHeader);
						}
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		}
		return sessionHeaderList;

	}
	

	/**
	 * Headers marked Selected=1 for one athlete, oldest first. An empty idExercise drops the
	 * exercise filter and passes no arguments; otherwise id_Exercise must match it.
	 */
	public List<SessionHeader> getAllSessionHeaderForGraph(long rowIdAthlete, String idExercise) {
		List<SessionHeader> sessionHeaderList = new ArrayList<SessionHeader>();
		boolean allExercises = StringUtils.isEmpty(idExercise);
		Cursor cursor =  myDataBase.query("SessionHeader", null, "rowId_Athlete="+rowIdAthlete+
				" and Selected=1"+(allExercises?"":" and id_Exercise=?"),
				allExercises?null:new String[]{idExercise}, "createdAtCustom", null,"createdAtCustom");
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				do {
					SessionHeader sessionHeader = new SessionHeader(cursor);
					if (!sessionHeader.isDeleted() && sessionHeader.isActive()) {
						sessionHeaderList.add(sessionHeader);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return sessionHeaderList;

	}
	
	
	/**
	 * Data rows of one header grouped by SortOrder, so each SortOrder value yields a single row,
	 * listed in ascending SortOrder; deleted or inactive rows are then removed in Java.
	 */
	public List<SessionData> getAllSessionData(long rowIdSessionHeader) {
		List<SessionData> sessionDataList = new ArrayList<SessionData>();
		Cursor cursor =  myDataBase.query("SessionData", null, "rowId_SessionHeader="+rowIdSessionHeader, null, "SortOrder", null,"SortOrder, updatedAtCustom DESC");
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				do {
					SessionData sessionData = new SessionData(cursor);
					if (!sessionData.isDeleted() && sessionData.isActive()) {
						sessionDataList.add(sessionData);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return sessionDataList;
		
	}
	
	
	/**
	 * Same grouping, order and filtering as getAllSessionData, for the exercises of one session
	 * header.
	 */
	public List<ExercisesForSession> getAllExercisesForSession(long rowIdSessionHeader) {
		List<ExercisesForSession> exercisesForSessionList = new ArrayList<ExercisesForSession>();
		Cursor cursor =  myDataBase.query("ExercisesForSession", null, "rowId_SessionHeader="+rowIdSessionHeader, null, "SortOrder", null,"SortOrder, updatedAtCustom DESC");
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				do {
					ExercisesForSession exercisesForSession = new ExercisesForSession(cursor);
					if (!exercisesForSession.isDeleted() && exercisesForSession.isActive()) {
						exercisesForSessionList.add(exercisesForSession);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return exercisesForSessionList;
	
	
	}

	
	/**
	 * Walks the athlete's headers newest first and returns the first active, non-deleted one, or
	 * null when none qualifies.
	 */
	public SessionHeader getRecentSessionHeader(long rowIdAthlete) {

		SessionHeader sessionHeader = null;
		Cursor cursor =  myDataBase.query("SessionHeader", null, "rowId_Athlete="+rowIdAthlete, null, "createdAtCustom", null,"createdAtCustom DESC");
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				// newest session that is neither deleted nor inactive
				do {
					SessionHeader candidate = new SessionHeader(cursor);
					if (!candidate.isDeleted() && candidate.isActive()) {
						sessionHeader = candidate;
						break;
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return sessionHeader;
	} 	
	

	/**
	 * objectIds of active, non-deleted rows of the named table, skipping empty ones; tableName is
	 * concatenated into SQL.
	 */
	public ArrayList<String> getAllIdsList(String tableName) {
		
		 ArrayList<String> list = new ArrayList<String>();
		 String selectQuery = "select objectId from "+tableName+" where Active=1 and Deleted=0";
	     Cursor cursor = myDataBase.rawQuery(selectQuery, null);
	     if (null != cursor) {
	    	 if (cursor.moveToFirst()) {
				do {
					String idObject = cursor.getString(cursor.getColumnIndex("objectId"));
					if (!StringUtils.isEmpty(idObject)) {
						list.add(idObject);
					}
				} while (cursor.moveToNext());
	    	 }
	    	 cursor.close();
	     }
	     return list;
	} 	
	
	
	/**
	 * Builds the full pending list and reports whether it has any entry, so it costs as much as
	 * getAllPendingTask.
	 */
	public boolean isAnyPendingTask() {
		List<BaseDB> allTask = getAllPendingTask();
		return (null != allTask && allTask.size()>0);
	}
	
	/**
	 * Returns the team only when it is the row SQLite picks for its createdAtCustom group,
	 * matching the grouping in getAllPendingTask; a missing rowId, or a group represented by
	 * another team, gives null.
	 */
	private Team getTeamForPendingTask(long rowId) {
		Team obj = null;
		String selectQuery = "select * from Team where createdAtCustom=(select createdAtCustom from Team where rowId="+rowId+") group by createdAtCustom";
			
		Cursor cursor = myDataBase.rawQuery(selectQuery, null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				obj = new Team(cursor);
				if (obj.getRowId() != rowId) {
					obj = null;
				}					
			}
			cursor.close();
		}
		return obj;		
	}
	
	/**
	 * Returns the index just after the team with this rowId: 0 when there is no team to link to
	 * (rowId 0 or less), i+1 when it is already at index i, list.size() after appending it from
	 * the database, or -1 when it cannot be loaded. Callers insert the child at the returned
	 * index, right behind its parent.
	 */
	private int findTeamPosition(List<BaseDB> list, long rowId) {
		if (null == list || rowId <= 0)
			return 0;
		for (int i = 0; i < list.size(); i++) {
			BaseDB obj = list.get(i);
			if (obj instanceof Team && obj.getRowId() == rowId) {
				return i+1;
			}
		}
		
		// A team that is not itself pending is appended so that its pending children still have a
		// parent to follow.
		Team teamObj = getTeamForPendingTask(rowId);
		if (null == teamObj)
			return -1;
		list.add(teamObj);
		return list.size();
		
	}
	
	private Athlete getAthleteForPendingTask(long rowId) {
		Athlete obj = null;
		String selectQuery = "select * from Athlete where createdAtCustom=(select createdAtCustom from Athlete where rowId="+rowId+") group by createdAtCustom";
			
		Cursor cursor = myDataBase.rawQuery(selectQuery, null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				obj = new Athlete(cursor);
				if (obj.getRowId() != rowId) {
					obj = null;
				}					
			}
			cursor.close();
		}
		return obj;		
	}
	
	/**
	 * Same contract as findTeamPosition for athletes; an athlete loaded from the database is
	 * inserted directly behind its team, which may itself be appended first.
	 */
	private int findAthletePosition(List<BaseDB> list, long rowId) {
		if (null == list || rowId <= 0)
			return 0;
		for (int i = 0; i < list.size(); i++) {
			BaseDB obj = list.get(i);
			if (obj instanceof Athlete && obj.getRowId() == rowId) {
				return i+1;
			}
		}
		
		Athlete athleteObj = getAthleteForPendingTask(rowId);
		if (null != athleteObj) {
			int teamPos = findTeamPosition(list, athleteObj.getRowIdTeam());
			if (teamPos >= 0) {
				// With its team at index 0, teamPos is 1, the athlete goes to index 1, and 2 is
				// returned so a session header can follow it.
				list.add(teamPos, athleteObj);
				return teamPos+1;
			}
			
		}
		return -1;
		
	}	
	
	/**
	 * Same group check as getTeamForPendingTask, for session headers.
	 */
	private SessionHeader getSessionHeaderForPendingTask(long rowId) {
		SessionHeader obj = null;
		String selectQuery = "select * from SessionHeader where createdAtCustom=(select createdAtCustom from SessionHeader where rowId="+rowId+") group by createdAtCustom";
			
		Cursor cursor = myDataBase.rawQuery(selectQuery, null);
		if (null != cursor) {
			if (cursor.moveToFirst()) {
				obj = new SessionHeader(cursor);
				if (obj.getRowId() != rowId) {
					obj = null;
				}					
			}
			cursor.close();
		}
		return obj;		
	}
	
	/**
	 * Same contract one level down: a header missing from the list is loaded and placed right
	 * behind its athlete, pulling in the athlete and team if needed.
	 */
	private int findSessionPosition(List<BaseDB> list, long rowId) {
		if (null == list || rowId <= 0)
			return 0;
		for (int i = 0; i < list.size(); i++) {
			BaseDB obj = list.get(i);
			if (obj instanceof SessionHeader && obj.getRowId() == rowId) {
				return i+1;
			}
		}
		
		SessionHeader sessionHeaderObj = getSessionHeaderForPendingTask(rowId);
		if (null != sessionHeaderObj) {
			int athletePos = findAthletePosition(list, sessionHeaderObj.getRowIdAthlete());
			if (athletePos >= 0) {
				list.add(athletePos, sessionHeaderObj);
				return athletePos+1;
			}
			
		}
		return -1;
		
	}
	
	/**
	 * Builds the sync queue from all five tables in parent order: teams, then athletes, then
	 * session headers, each pending or errored row inserted just behind its parent. Data rows and
	 * exercises for a session are not added themselves; they flag their header instead. Rows whose
	 * parent cannot be loaded are left out.
	 */
	public List<BaseDB> getAllPendingTask() {
		 List<BaseDB> list = new ArrayList<BaseDB>();

		 // Pending or errored teams go to the end in the order their createdAtCustom groups come
		 // back.
		 String selectQuery = "select * from Team GROUP BY createdAtCustom";
		 Cursor cursor = myDataBase.rawQuery(selectQuery, null);
		 if (null != cursor) {
			 if (cursor.moveToFirst()) {
				 do {
					 Team team = new Team(cursor);
					 if (team.getStatus() == STATUS_PENDING || team.getStatus()==STATUS_ERROR) {
						 list.add(new Team(cursor));
					 }
				 } while (cursor.moveToNext());

			 }
			 cursor.close();
		 }

		 
		 
		 // An athlete is inserted right behind its team, which findTeamPosition appends first if
		 // it is not already listed; with no team link it goes to index 0.
		 selectQuery = "select * from Athlete GROUP BY createdAtCustom";
		 cursor = myDataBase.rawQuery(selectQuery, null);
		 if (null != cursor) {
			 if (cursor.moveToFirst()) {
				 do {
					 Athlete obj = new Athlete(cursor);
					 if (obj.getStatus() == STATUS_PENDING || obj.getStatus()==STATUS_ERROR) {
						 int pos = findTeamPosition(list, obj.getRowIdTeam());
							if (pos >= 0) {
								// Later siblings push earlier ones down: with team 5 at index 0,
								// athletes 7 then 8 both insert at index 1, giving team 5, athlete
								// 8, athlete 7.
								list.add(pos, obj);
							}
					 }
				 } while (cursor.moveToNext());

			 }
			 cursor.close();
		 }

		 
		 // Each header goes right behind its athlete; if athlete 7 sits at index 2, the header
		 // lands at index 3.
		 selectQuery = "select * from SessionHeader GROUP BY createdAtCustom";
		 cursor = myDataBase.rawQuery(selectQuery, null);
		 if (null != cursor) {
			 if (cursor.moveToFirst()) {
				 do {
					 SessionHeader obj = new SessionHeader(cursor);
					 if (obj.getStatus() == STATUS_PENDING || obj.getStatus()==STATUS_ERROR) {
						 int pos = findAthletePosition(list, obj.getRowIdAthlete());
							if (pos >= 0) {
								list.add(pos, obj);
							}
					 }
				 } while (cursor.moveToNext());

			 }
			 cursor.close();
		 }

		 
		 // Grouping by SortOrder across every session header means only one data row per SortOrder
		 // value is examined.
		 selectQuery = "select * from SessionData GROUP BY SortOrder ORDER BY SortOrder,updatedAtCustom DESC";
		 cursor = myDataBase.rawQuery(selectQuery, null);
		 if (null != cursor) {
			 if (cursor.moveToFirst()) {
				 do {
					 SessionData obj = new SessionData(cursor);
					 if (obj.getStatus() == STATUS_PENDING || obj.getStatus()==STATUS_ERROR) {
							int pos = findSessionPosition(list, obj.getRowIdSessionHeader());
							if (pos > 0) {
								// pos-1 is the header's index; only the in-memory copy gets
								// STATUS_ERROR and nothing is written, while findSessionPosition
								// may have just added that header and its parents to the list.
								list.get(pos-1).setStatus(STATUS_ERROR);
							}
					 }
				 } while (cursor.moveToNext());

			 }
			 cursor.close();
		 }

		 
		 // Exercises for a session are handled like session data: a pending or errored row only
		 // marks its header.
		 selectQuery = "select * from ExercisesForSession GROUP BY SortOrder ORDER BY SortOrder,updatedAtCustom DESC";
		 cursor = myDataBase.rawQuery(selectQuery, null);
		 if (null != cursor) {
			 if (cursor.moveToFirst()) {
				 do {
					 ExercisesForSession obj = new ExercisesForSession(cursor);
					 if (obj.getStatus() == STATUS_PENDING || obj.getStatus()==STATUS_ERROR) {
							int pos = findSessionPosition(list, obj.getRowIdSessionHeader());
							if (pos > 0) {
								list.get(pos-1).setStatus(STATUS_ERROR);
							}
					 }
				 } while (cursor.moveToNext());

			 }
			 cursor.close();
		 }

		return list;

	}
}
