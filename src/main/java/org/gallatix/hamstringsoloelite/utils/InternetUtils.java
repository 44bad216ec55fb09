/*
 * Checks for an active connected network and shows the matching "No internet" alert. Callers use
 * the check before network work and the alert when it fails.
 */
package org.gallatix.hamstringsoloelite.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetUtils {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network (for example in airplane mode) info is null, which the next line
        // treats as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * With finishActivity true the alert cannot be dismissed by back, and OK closes the activity
     * that showed it.
     */
    public static void showInternetAlert(final Context context, final boolean finishActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("No internet");
        builder.setMessage("No internet connection. Please check your network and try again.");
        builder.setCancelable(!finishActivity);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With a context that is not an Activity, OK only closes the dialog and nothing is
                // finished.
                if (finishActivity && context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        AlertUtils.show(builder);
    }
}
