/*
 * Starts PendingTaskService each time a broadcast arrives while InternetUtils reports a connected
 * network; otherwise it only logs the disconnect.
 */
package org.gallatix.hamstringsoloelite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.gallatix.hamstringsoloelite.utils.InternetUtils;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (InternetUtils.isNetworkConnected(context)) {
            showLog("Network connected");
            Intent intentService = new Intent(context, PendingTaskService.class);
            context.startService(intentService);
        } else {
            showLog("Network dis-connected");
        }
    }

    private void showLog(String msg) {
        // Error level is used for both the connect and disconnect messages, under the
        // "pending_tasks" tag.
        Log.e("pending_tasks", msg);
    }
}
