package org.gallatix.hamstringsoloelite;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.parse.ParsePushBroadcastReceiver;
import com.parse.ParseQuery;

import java.util.List;
import java.util.Locale;

import org.gallatix.hamstringsoloelite.activity.SplashActivity;
import org.gallatix.hamstringsoloelite.db.AppUser;
import org.gallatix.hamstringsoloelite.db.ConfigurationValue;
import org.gallatix.hamstringsoloelite.db.CustomerAdmin;
import org.gallatix.hamstringsoloelite.db.DatabaseHelper;
import org.gallatix.hamstringsoloelite.db.Exercise;
import org.gallatix.hamstringsoloelite.parse.AppUserParse;
import org.gallatix.hamstringsoloelite.parse.AthleteParse;
import org.gallatix.hamstringsoloelite.parse.ConfigurationValueParse;
import org.gallatix.hamstringsoloelite.parse.CustomerAdminParse;
import org.gallatix.hamstringsoloelite.parse.ExerciseParse;
import org.gallatix.hamstringsoloelite.parse.ExercisesForSessionParse;
import org.gallatix.hamstringsoloelite.parse.SessionDataParse;
import org.gallatix.hamstringsoloelite.parse.SessionHeaderParse;
import org.gallatix.hamstringsoloelite.parse.TeamParse;
import org.gallatix.hamstringsoloelite.tasks.WorkerThread;
import org.gallatix.hamstringsoloelite.utils.BundleParamsKey;
import org.gallatix.hamstringsoloelite.utils.SharedPrefUtils;
import org.gallatix.hamstringsoloelite.utils.StringUtils;
import org.json.JSONObject;

public class MyParsePushReceiver extends ParsePushBroadcastReceiver {
    /**
     * All log output of this receiver goes through here, at info level under the "parse_push" tag.
     */
    private static void showLog(String msg) {
        Log.i("parse_push", msg);
    }

    /**
     * The superclass handling runs only when the intent has no extras, so a push with extras never
     * gets the library's standard notification from this receiver. A missing or empty
     * "com.parse.Data" string does nothing at all.
     */
    @Override
    protected void onPushReceive(final Context context, Intent intent) {
        showLog("onPushReceive");

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String json = bundle.getString("com.parse.Data");
            if (!StringUtils.isEmpty(json)) {
                // A missing key or wrong value type in either branch throws JSONException, which
                // this outer catch prints; the push is then dropped without a sync or a
                // notification.
                try {
                    JSONObject jObject = new JSONObject(json);

                    // has() is checked before getBoolean because getBoolean throws on a missing
                    // key. Without this check, every ordinary object-sync push would fail here
                    // instead of reaching the else branch.
                    if (jObject.has("isServerMessage") && jObject.getBoolean("isServerMessage")) {
                        // Only message type 1 is acted on; a server message with any other type is
                        // ignored.
                        if (jObject.getInt("message_type") == 1) {
                            int versionCode = jObject.getInt("version_code");

                            PackageInfo pInfo = null;
                            try {
                                // Flags of 0 are enough here because only versionCode is read from
                                // the returned PackageInfo.
                                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

                                // Example: a pushed version_code of 42 against an installed 40
                                // sets the dialog count to 0, stores 42 and posts a notification
                                // with id 42. A pushed 40 or lower does nothing. Because the
                                // version code doubles as the notification id, repeated pushes for
                                // the same version replace one notification instead of stacking.
                                if (versionCode > pInfo.versionCode) {
                                    SharedPrefUtils.getInstance(context).setLatestBuildDialogCount(0);
                                    SharedPrefUtils.getInstance(context).setLatestBuildVersionCode(versionCode);
                                    showNotification(context, versionCode, "A new version is available. Please click here to update it now.", getAppUpdateIntent(context));
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // All four fields are required. getString and getInt throw if any of them
                        // is missing, so no sync starts and the outer catch handles it.
                        String alert = jObject.getString("alert");
                        String objectId = jObject.getString("objectId");
                        String reporterId = jObject.getString("reporterId");
                        int objectType = jObject.getInt("objectType");

                        showLog("onPushReceive: " + alert + ":" + objectId + ":" + reporterId + ":" + objectType);
                        // Each constant selects one sync method, and an objectType that matches
                        // none of them is ignored. Only the app-user branch uses reporterId; the
                        // other branches receive only the objectId.
                        if (objectType == BundleParamsKey.OBJECT_CUSTOMER_ADMIN) {
                            syncCustomerAdmin(context, objectId);
                        } else if (objectType == BundleParamsKey.OBJECT_APP_USER) {
                            syncAppUser(context, objectId, reporterId);
                        } else if (objectType == BundleParamsKey.OBJECT_TEAM) {
                            syncTeam(context, objectId);
                        } else if (objectType == BundleParamsKey.OBJECT_ATHLETE) {
                            syncAthlete(context, objectId);
                        } else if (objectType == BundleParamsKey.OBJECT_SESSION_HEADER) {
                            syncSessionHeader(context, objectId);
                        } else if (objectType == BundleParamsKey.OBJECT_SESSION_DATA) {
                            syncSessionData(context, objectId);
                        } else if (objectType == BundleParamsKey.OBJECT_EXERCISE_FOR_SESSION) {
                            syncExerciseForSession(context, objectId);
                        } else if (objectType == BundleParamsKey.OBJECT_EXERCISE) {
                            syncExercise(context, objectId);
                        } else if (objectType == BundleParamsKey.OBJECT_CONFIGURATION_VALUE) {
                            syncConfigurationValue(context, objectId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            showLog("Bundle is null");
            super.onPushReceive(context, intent);
        }
    }

    /**
     * Runs nothing when reporterId equals the objectId of the locally stored login row. Otherwise
     * the worker fetches the pushed objectId and compares timestamps against that same local row.
     */
    private void syncAppUser(final Context context, final String objectId, String reporterId) {
        final DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
        // The row read here is captured by the worker and modified in place. Its updatedAtCustom
        // decides whether the fetched data replaces it.
        final AppUser appUser = dbHelper.getLoginDetail();
        if (!appUser.getObjectId().equals(reporterId)) {
            @SuppressWarnings("NullableProblems")
            WorkerThread<String> workerThread = new WorkerThread<String>(context) {
                @Override
                public String onWorkInBackground() {
                    try {
                        //We get the object's data from the cloud now
                        ParseQuery<AppUserParse> query = AppUserParse.getQuery();
                        AppUserParse appUserParse = query.get(objectId);
                        // Only a strictly newer server timestamp overwrites the local copy. For
                        // example, local 1000 against server 1000 falls through to return null, so
                        // no broadcast is sent.
                        if (appUser.getUpdatedAtCustom() < appUserParse.getUpdatedAtCustom()) {
                            //needs updation
                            appUser.setDataFromParseObject(appUserParse);
                            dbHelper.insertOrUpdateAppUser(appUser, DatabaseHelper.STATUS_COMPLETE);
                            return "success";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached both when the local copy is at least as new and when any step threw.
                    // The null result suppresses the broadcast in onWorkFinished.
                    return null;
                }

                @Override
                protected synchronized void onWorkFinished(String result) {
                    super.onWorkFinished(result);
                    if (result != null) {
                        Intent intentBroadcast = new Intent("org.gallatix.hamstringsoloelite.UPDATE_ACTION");
                        intentBroadcast.putExtra("update_key", BundleParamsKey.OBJECT_APP_USER);
                        context.sendBroadcast(intentBroadcast);

                        showLog("App User details updated");
                    }
                }
            };
            workerThread.execute();
        }
    }

    /**
     * Follows the same newer-timestamp rule as syncAppUser but has no reporter check. The fetched
     * object is compared against the single row returned by getCustomerAdmin.
     */
    private void syncCustomerAdmin(final Context context, final String objectId) {
        final DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);

        @SuppressWarnings("NullableProblems")
        WorkerThread<String> workerThread = new WorkerThread<String>(context) {
            @Override
            public String onWorkInBackground() {
                try {
                    //We get the object's data from the cloud now
                    ParseQuery<CustomerAdminParse> query = CustomerAdminParse.getQuery();
                    // query.get throws when the object cannot be fetched, which ends the work with
                    // a null result.
                    CustomerAdminParse companyDetailPush = query.get(objectId);
                    CustomerAdmin customerAdmin = dbHelper.getCustomerAdmin();
                    if (customerAdmin.getUpdatedAtCustom() < companyDetailPush.getUpdatedAtCustom()) {
                        //needs updation
                        customerAdmin.setDataFromParseObject(companyDetailPush);
                        dbHelper.insertOrUpdateCustomerAdmin(customerAdmin, DatabaseHelper.STATUS_COMPLETE);
                        // Any non-null string counts as success, because onWorkFinished checks
                        // only for null.
                        return "supccess";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected synchronized void onWorkFinished(String result) {
                super.onWorkFinished(result);
                if (result != null) {
                    Intent intentBroadcast = new Intent("org.gallatix.hamstringsoloelite.UPDATE_ACTION");
                    intentBroadcast.putExtra("update_key", BundleParamsKey.OBJECT_CUSTOMER_ADMIN);
                    // object_id_key tells receivers which record changed, alongside update_key for
                    // its type.
                    intentBroadcast.putExtra("object_id_key", objectId);
                    context.sendBroadcast(intentBroadcast);

                    showLog("Company details updated");
                }
            }
        };
        workerThread.execute();
    }

    /**
     * Team rows are written without any timestamp comparison: the Parse object goes straight to
     * insertOrUpdateTeam on every push.
     */
    private void syncTeam(final Context context, final String objectId) {
        final DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);

        @SuppressWarnings("NullableProblems")
        WorkerThread<String> workerThread = new WorkerThread<String>(context) {
            @Override
            public String onWorkInBackground() {
                // toReturn stays null unless every step before its assignment succeeds, so a
                // failure anywhere suppresses the broadcast.
                String toReturn = null;
                try {
                    //We get the object's data from the cloud now
                    ParseQuery<TeamParse> query = TeamParse.getQuery();
                    TeamParse object = query.get(objectId);
                    dbHelper.insertOrUpdateTeam(object);
                    toReturn = "success";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return toReturn;
            }

            @Override
            protected synchronized void onWorkFinished(String result) {
                super.onWorkFinished(result);
                if (result != null) {
                    Intent intentBroadcast = new Intent("org.gallatix.hamstringsoloelite.UPDATE_ACTION");
                    intentBroadcast.putExtra("update_key", BundleParamsKey.OBJECT_TEAM);
                    intentBroadcast.putExtra("object_id_key", objectId);
                    context.sendBroadcast(intentBroadcast);

                    showLog("Team details updated");
                }
            }
        };
        workerThread.execute();
    }

    /**
     * Uses the same unconditional write as syncTeam, for one athlete.
     */
    private void syncAthlete(final Context context, final String objectId) {
        final DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);

        @SuppressWarnings("NullableProblems")
        WorkerThread<String> workerThread = new WorkerThread<String>(context) {
            @Override
            public String onWorkInBackground() {
                String toReturn = null;
                try {
                    //We get the object's data from the cloud now
                    ParseQuery<AthleteParse> query = AthleteParse.getQuery();
                    AthleteParse object = query.get(objectId);
                    dbHelper.insertOrUpdateAthlete(object);
                    toReturn = "success";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return toReturn;
            }

            @Override
            protected synchronized void onWorkFinished(String result) {
                super.onWorkFinished(result);
                if (result != null) {
                    Intent intentBroadcast = new Intent("org.gallatix.hamstringsoloelite.UPDATE_ACTION");
                    intentBroadcast.putExtra("update_key", BundleParamsKey.OBJECT_ATHLETE);
                    intentBroadcast.putExtra("object_id_key", objectId);
                    context.sendBroadcast(intentBroadcast);

                    showLog("Athlete details updated");
                }
            }
        };
        workerThread.execute();
    }

    /**
     * Stores the header, then every session data row and the exercises-for-session rows whose
     * id_SessionHeader matches it. The broadcast goes out only if all three stages finish. If a
     * later stage throws, the rows already written stay in the database.
     */
    private void syncSessionHeader(final Context context, final String objectId) {
        final DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);

        @SuppressWarnings("NullableProblems")
        WorkerThread<String> workerThread = new WorkerThread<String>(context) {
            @Override
            public String onWorkInBackground() {
                String toReturn = null;
                try {
                    //We get the object's data from the cloud now
                    ParseQuery<SessionHeaderParse> query = SessionHeaderParse.getQuery();
                    SessionHeaderParse object = query.get(objectId);
                    dbHelper.insertOrUpdateSessionHeader(object);

                    //Also requesting session data with the same id
                    int skip = 0;
                    // Sets the page size for the session data loop below and doubles as its stop
                    // test.
                    int limit = 1000;
                    int total;

                    // The loop pages until it gets a short page. Example: 2500 matching rows
                    // return pages of 1000 (skip becomes 1000), 1000 (skip becomes 2000) and 500,
                    // and the last page stops the loop. With exactly 1000 rows, a second query
                    // returns 0 and stops it.
                    do {
                        //Getting the data from parse server
                        ParseQuery<SessionDataParse> queryData = SessionDataParse.getQuery();
                        queryData.setLimit(limit);
                        queryData.setSkip(skip);
                        // Filters on the fetched header's objectId, which is the objectId given to
                        // get() just above.
                        queryData.whereEqualTo("id_SessionHeader", object.getObjectId());
                        List<SessionDataParse> resultData = queryData.find();
                        total = resultData.size();
                        skip += total;
                        for (SessionDataParse sessionDataParse : resultData) {
                            dbHelper.insertOrUpdateSessionData(sessionDataParse);
                        }
                    } while (total >= limit); //If exactly 1000 result returned, we still need to request again
                    //Also requesting exercises for session with the same id
                    ParseQuery<ExercisesForSessionParse> queryExercisesForSession = ExercisesForSessionParse.getQuery();
                    // This query is sent once with a limit of 1000, so at most 1000 matching rows
                    // are stored in a single pass.
                    queryExercisesForSession.setLimit(1000);
                    queryExercisesForSession.whereEqualTo("id_SessionHeader", object.getObjectId());
                    List<ExercisesForSessionParse> resultExercisesForSession = queryExercisesForSession.find();
                    for (ExercisesForSessionParse exercisesForSessionParse : resultExercisesForSession) {
                        dbHelper.insertOrUpdateExerciseForSession(exercisesForSessionParse);
                    }
                    toReturn = "success";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return toReturn;
            }

            @Override
            protected synchronized void onWorkFinished(String result) {
                super.onWorkFinished(result);
                if (result != null) {
                    Intent intentBroadcast = new Intent("org.gallatix.hamstringsoloelite.UPDATE_ACTION");
                    intentBroadcast.putExtra("update_key", BundleParamsKey.OBJECT_SESSION_HEADER);
                    intentBroadcast.putExtra("object_id_key", objectId);
                    context.sendBroadcast(intentBroadcast);

                    showLog("Session header details updated");
                }
            }
        };
        workerThread.execute();
    }

    /**
     * Fetches one session data row and writes it unconditionally.
     */
    private void syncSessionData(final Context context, final String objectId) {
        final DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);

        @SuppressWarnings("NullableProblems")
        WorkerThread<String> workerThread = new WorkerThread<String>(context) {
            @Override
            public String onWorkInBackground() {
                String toReturn = null;
                try {
                    //We get the object's data from the cloud now
                    ParseQuery<SessionDataParse> query = SessionDataParse.getQuery();
                    SessionDataParse object = query.get(objectId);
                    dbHelper.insertOrUpdateSessionData(object);
                    toReturn = "success";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return toReturn;
            }

            @Override
            protected synchronized void onWorkFinished(String result) {
                super.onWorkFinished(result);
                if (result != null) {
                    Intent intentBroadcast = new Intent("org.gallatix.hamstringsoloelite.UPDATE_ACTION");
                    intentBroadcast.putExtra("update_key", BundleParamsKey.OBJECT_SESSION_DATA);
                    intentBroadcast.putExtra("object_id_key", objectId);
                    context.sendBroadcast(intentBroadcast);

                    showLog("Session data details updated");
                }
            }
        };
        workerThread.execute();
    }

    /**
     * Fetches one exercise-for-session row and writes it unconditionally.
     */
    private void syncExerciseForSession(final Context context, final String objectId) {
        final DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);

        @SuppressWarnings("NullableProblems")
        WorkerThread<String> workerThread = new WorkerThread<String>(context) {
            @Override
            public String onWorkInBackground() {
                String toReturn = null;
                try {
                    //We get the object's data from the cloud now
                    ParseQuery<ExercisesForSessionParse> query = ExercisesForSessionParse.getQuery();
                    ExercisesForSessionParse object = query.get(objectId);
                    dbHelper.insertOrUpdateExerciseForSession(object);
                    toReturn = "success";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return toReturn;
            }

            @Override
            protected synchronized void onWorkFinished(String result) {
                super.onWorkFinished(result);
                if (result != null) {
                    Intent intentBroadcast = new Intent("org.gallatix.hamstringsoloelite.UPDATE_ACTION");
                    intentBroadcast.putExtra("update_key", BundleParamsKey.OBJECT_EXERCISE_FOR_SESSION);
                    intentBroadcast.putExtra("object_id_key", objectId);
                    context.sendBroadcast(intentBroadcast);

                    showLog("Exercise for session details updated");
                }
            }
        };
        workerThread.execute();
    }

    /**
     * A missing local row, or one with an empty objectId, is created from the Parse object. An
     * existing row is overwritten only when the server's updatedAtCustom is strictly greater.
     */
    private void syncExercise(final Context context, final String objectId) {
        final DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);

        @SuppressWarnings("NullableProblems")
        WorkerThread<String> workerThread = new WorkerThread<String>(context) {
            @Override
            public String onWorkInBackground() {
                String toReturn = null;
                try {
                    //We get the object's data from the cloud now
                    ParseQuery<ExerciseParse> query = ExerciseParse.getQuery();
                    ExerciseParse object = query.get(objectId);
                    Exercise exercise = dbHelper.getExercise(object.getObjectId());
                    if (exercise == null || StringUtils.isEmpty(exercise.getObjectId())) {
                        exercise = new Exercise(object);
                        dbHelper.insertOrUpdateExercise(exercise, DatabaseHelper.STATUS_COMPLETE);
                    } else if (exercise.getUpdatedAtCustom() < object.getUpdatedAtCustom()) {
                        exercise.setDataFromParseObject(object);
                        dbHelper.insertOrUpdateExercise(exercise, DatabaseHelper.STATUS_COMPLETE);
                    }
                    // Success is returned even when the local copy was at least as new and nothing
                    // was written, so the broadcast still fires in that case.
                    toReturn = "success";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return toReturn;
            }

            @Override
            protected synchronized void onWorkFinished(String result) {
                super.onWorkFinished(result);
                if (result != null) {
                    Intent intentBroadcast = new Intent("org.gallatix.hamstringsoloelite.UPDATE_ACTION");
                    intentBroadcast.putExtra("update_key", BundleParamsKey.OBJECT_EXERCISE);
                    intentBroadcast.putExtra("object_id_key", objectId);
                    context.sendBroadcast(intentBroadcast);

                    showLog("Exercise details updated");
                }
            }
        };
        workerThread.execute();
    }

    /**
     * Applies the same create-or-newer rule as syncExercise, keyed by the fetched object's
     * objectId.
     */
    private void syncConfigurationValue(final Context context, final String objectId) {
        final DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);

        @SuppressWarnings("NullableProblems")
        WorkerThread<String> workerThread = new WorkerThread<String>(context) {
            @Override
            public String onWorkInBackground() {
                String toReturn = null;
                try {
                    //We get the object's data from the cloud now
                    ParseQuery<ConfigurationValueParse> query = ConfigurationValueParse.getQuery();
                    ConfigurationValueParse object = query.get(objectId);
                    ConfigurationValue configurationValue = dbHelper.getConfigurationValue(object.getObjectId());
                    if (configurationValue == null || StringUtils.isEmpty(configurationValue.getObjectId())) {
                        configurationValue = new ConfigurationValue(object);
                        dbHelper.insertOrUpdateConfigurationValue(configurationValue, DatabaseHelper.STATUS_COMPLETE);
                    } else if (configurationValue.getUpdatedAtCustom() < object.getUpdatedAtCustom()) {
                        configurationValue.setDataFromParseObject(object);
                        dbHelper.insertOrUpdateConfigurationValue(configurationValue, DatabaseHelper.STATUS_COMPLETE);
                    }
                    // As in syncExercise, this is reached whether or not a row was written, so the
                    // broadcast follows every successful fetch.
                    toReturn = "success";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return toReturn;
            }

            @Override
            protected synchronized void onWorkFinished(String result) {
                super.onWorkFinished(result);
                if (result != null) {
                    Intent intentBroadcast = new Intent("org.gallatix.hamstringsoloelite.UPDATE_ACTION");
                    intentBroadcast.putExtra("update_key", BundleParamsKey.OBJECT_CONFIGURATION_VALUE);
                    intentBroadcast.putExtra("object_id_key", objectId);
                    context.sendBroadcast(intentBroadcast);

                    showLog("ConfigurationValue details updated");
                }
            }
        };
        workerThread.execute();
    }

    /**
     * Posts one notification titled with the app name. A later call with the same id replaces it.
     * A null pIntent falls back to the splash-screen intent; the single caller passes the update
     * intent.
     */
    private void showNotification(Context context, int id, String message, PendingIntent pIntent) {
        String title = context.getString(R.string.app_name);

        // The ticker text reads "title: message", formatted with the default locale.
        String tickerText = String.format(Locale.getDefault(), "%s: %s", title, message);
        int color = MyApplication.getColor(context, R.color.colorPrimary);
        // DEFAULT_ALL turns on the default sound, vibration and lights, and auto-cancel removes
        // the notification once it is tapped.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_stat_logo)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setTicker(tickerText)
                        .setColor(color)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setAutoCancel(true);

        mBuilder.setContentIntent(pIntent == null ? getDefaultPendingIntent(context) : pIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(id, mBuilder.build());
    }

    /**
     * The back stack is built from SplashActivity's declared parent activities, so pressing back
     * after the tap follows that hierarchy. With request code 0 and FLAG_UPDATE_CURRENT, repeated
     * calls reuse one PendingIntent and refresh its extras.
     */
    private PendingIntent getDefaultPendingIntent(Context context) {
        Intent intentSendTo = new Intent(context, SplashActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(SplashActivity.class);
        stackBuilder.addNextIntent(intentSendTo);
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getAppUpdateIntent(Context context) {
        final String appPackageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
