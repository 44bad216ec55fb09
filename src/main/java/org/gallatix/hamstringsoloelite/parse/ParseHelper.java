/*
 * Sets up the Parse client. initParse registers nine ParseObject subclasses, initializes Parse
 * with the stored context and then saves the current installation in the background. getInstance
 * creates the helper on first call and returns that same one afterwards. Its constructor fills
 * static fields with the context, the shared-preference utility and the database helper.
 */
package org.gallatix.hamstringsoloelite.parse;

import android.content.Context;
import android.util.Log;

import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.ParseObject;

import org.gallatix.hamstringsoloelite.db.DatabaseHelper;
import org.gallatix.hamstringsoloelite.utils.SharedPrefUtils;

public class ParseHelper {
    private static ParseHelper instance;
    /**
     * These fields are static, so every constructor call, including a direct new ParseHelper,
     * replaces the values that all instances see.
     */
    private static Context mContext;
    private static SharedPrefUtils prefUtils;
    private static DatabaseHelper dbHelper;

    public static ParseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ParseHelper(context);
        }

        return instance;
    }

    public ParseHelper(Context context) {
        mContext = context;
        prefUtils = SharedPrefUtils.getInstance(context);
        dbHelper = DatabaseHelper.getInstance(context);
    }

    private final static int LIMIT = 1000;

    private void showLog(String msg) {
        Log.i("ParseHelper", msg);
    }

    public void initParse() {
        // Subclasses must be registered before Parse.initialize. Each one needs its
        // @ParseClassName so that fetched rows come back as the typed classes.
        ParseObject.registerSubclass(AppUserParse.class);
        ParseObject.registerSubclass(TeamParse.class);
        ParseObject.registerSubclass(AthleteParse.class);
        ParseObject.registerSubclass(ExerciseParse.class);
        ParseObject.registerSubclass(SessionHeaderParse.class);
        ParseObject.registerSubclass(SessionDataParse.class);
        ParseObject.registerSubclass(ExercisesForSessionParse.class);
        ParseObject.registerSubclass(CustomerAdminParse.class);
        ParseObject.registerSubclass(ConfigurationValueParse.class);

        Parse.initialize(mContext, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
        ParseInstallation.getCurrentInstallation().saveInBackground();
    }
}
