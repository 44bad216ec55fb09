/*
 * Reads and writes app settings in the default `SharedPreferences` file: side corrections,
 * load-more paging, per-object-type last sync times, a first-open flag, the app version code and a
 * counter for a build dialog. Each setter commits at once through one editor shared by the
 * instance. `clearAll` resets the sync and paging state but keeps the corrections, version code
 * and dialog counter.
 */
package org.gallatix.hamstringsoloelite.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.util.Calendar;

/**
 * This class is helper for initialize and get
 * shared preferences from the sharedpreferences file
 *
 */
public class SharedPrefUtils {

    private SharedPreferences mPreferences;
    private SharedPreferences.Editor editor;

    /**
     * The instance is created on the first `getInstance` call and bound to the preferences of the
     * context given then; later contexts are ignored.
     */
    private static SharedPrefUtils instance = null;

    public static SharedPrefUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPrefUtils(context);
        }
        return instance;
    }

    public SharedPrefUtils(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = mPreferences.edit();
        // The version code is seeded from the package info only when none is stored yet (the read
        // defaults to -1), so an existing value is never overwritten here.
        if (getLatestBuildVersionCode() <= 0) {
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                setLatestBuildVersionCode(pInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public float getCorrectionL() {
        return mPreferences.getFloat("correction_l", 0f);
    }

    public void setCorrectionL(float correction) {
        editor.putFloat("correction_l", correction).commit();
    }

    public float getCorrectionR() {
        return mPreferences.getFloat("correction_r", 0f);
    }

    public void setCorrectionR(float correction) {
        editor.putFloat("correction_r", correction).commit();
    }

    /**
     * The sync timestamps are stored under the object type number as a string key, the same keys
     * `setLastTimeStamp` writes. Removing them makes `getLastTimeStamp` return -1 for each type.
     */
    public void clearAll() {
        // per-object-type last sync timestamps
        editor.remove(String.valueOf(BundleParamsKey.OBJECT_CUSTOMER_ADMIN)).commit();
        editor.remove(String.valueOf(BundleParamsKey.OBJECT_APP_USER)).commit();
        editor.remove(String.valueOf(BundleParamsKey.OBJECT_TEAM)).commit();
        editor.remove(String.valueOf(BundleParamsKey.OBJECT_ATHLETE)).commit();
        editor.remove(String.valueOf(BundleParamsKey.OBJECT_SESSION_HEADER)).commit();
        editor.remove(String.valueOf(BundleParamsKey.OBJECT_SESSION_DATA)).commit();
        editor.remove(String.valueOf(BundleParamsKey.OBJECT_EXERCISE)).commit();
        editor.remove(String.valueOf(BundleParamsKey.OBJECT_CONFIGURATION_VALUE)).commit();
        editor.remove(String.valueOf(BundleParamsKey.OBJECT_EXERCISE_FOR_SESSION)).commit();

        editor.remove("isLoadMoreEnabled").commit();
        editor.remove("loadMoreSkip").commit();
        editor.remove("isFirstTimeAppOpen").commit();
    }

    public boolean isLoadMoreEnabled() {
        return mPreferences.getBoolean("isLoadMoreEnabled", true);
    }

    public void setLoadMoreEnabled(boolean enabled) {
        editor.putBoolean("isLoadMoreEnabled", enabled).commit();
    }

    public int getLoadMoreSkip() {
        return mPreferences.getInt("loadMoreSkip", 0);
    }

    public void setLoadMoreSkip(int skip) {
        editor.putInt("loadMoreSkip", skip).commit();
    }


    public long getLastTimeStamp(int objectType) {
        // A stored positive time is returned 4 hours earlier; for example, 100,000,000 ms becomes
        // 85,600,000 ms. A missing key gives -1, and zero or negative values are returned
        // unchanged.
        long stamp =  mPreferences.getLong(String.valueOf(objectType), -1);
        if(stamp > 0){
            //reduce 4 hours
            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.setTimeInMillis(stamp);
            cal.add(Calendar.HOUR_OF_DAY,-4);
            stamp = cal.getTimeInMillis();
        }
        return stamp;
    }


    public void setLastTimeStamp(int objectType,long lastTimeStamp) {
        editor.putLong(String.valueOf(objectType), lastTimeStamp).commit();
    }

    public boolean isFirstTimeAppOpen() {
        return mPreferences.getBoolean("isFirstTimeAppOpen", true);
    }

    public void firstTimeAppOpened() {
        editor.putBoolean("isFirstTimeAppOpen", false).commit();
    }

    public int getLatestBuildVersionCode() {
        return mPreferences.getInt("version_code_latest", -1);
    }

    public void setLatestBuildVersionCode(int version) {
        editor.putInt("version_code_latest", version).commit();
    }


    /**
     * This returns true on every third call. With the counter absent or at 0, the call shows the
     * dialog and sets the counter to 2. The next two calls count down to 0 without showing it.
     */
    public boolean needToShowLatestBuildDialog() {
        boolean show = false;
        if (getLatestBuildDialogCount() <= 0) {
            show = true;
            setLatestBuildDialogCount(2);
        } else {
            setLatestBuildDialogCount(getLatestBuildDialogCount() - 1);
        }

        return show;
    }

    public int getLatestBuildDialogCount() {
        return mPreferences.getInt("latest_build_count", 0);
    }

    public void setLatestBuildDialogCount(int count) {
        editor.putInt("latest_build_count", count).commit();
    }


}
