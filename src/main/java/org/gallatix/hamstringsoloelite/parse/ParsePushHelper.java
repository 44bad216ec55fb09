/*
 * Manages push channels and sends change notices through Parse. subscribeChannel drops the current
 * installation from every channel except the given id and joins that one if needed. sendPush
 * builds a JSON payload and targets every other installation on the channel. All calls run in the
 * background and return before the server acts.
 */
package org.gallatix.hamstringsoloelite.parse;

import android.util.Log;

import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.ParseQuery;

import java.util.List;

import org.json.JSONObject;

public class ParsePushHelper {

    /**
     * Payload field names; the public sendPush writes alert, objectId, objectType and reporterId.
     */
    public static final String ALERT = "alert";
    public static final String OBJECT_ID = "objectId";
    public static final String IS_SERVER_MESSAGE = "isServerMessage";
    public static final String OBJECT_TYPE = "objectType";
    public static final String MESSAGE_TYPE = "message_type";
    public static final String VERSION_CODE = "version_code";
    public static final String REPORTER_ID = "reporterId";

    public static final int MESSAGE_VERSION_UPDATE = 1;

    private static void showLog(String message) {
        Log.i("parse_push", message);
    }

    public static void subscribeChannel(String customerAdminId) {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        List<String> channels = installation.getList("channels");
        boolean isFound = false;
        // Each listed channel other than the given id is unsubscribed, and the subscribe below
        // runs only if no match was seen. With channels [A, B] and id B, A is unsubscribed and
        // nothing new is subscribed; an empty or null list goes straight to subscribing B.
        if (channels != null && channels.size() > 0) {
            for (String channel : channels) {
                if (channel.equals(customerAdminId)) {
                    isFound = true;
                    showLog("found same " + channel);
                } else {
                    showLog("unsub " + channel);
                    ParsePush.unsubscribeInBackground(channel);
                }
            }
        }

        if (!isFound) {
            showLog("sub... " + customerAdminId);
            ParsePush.subscribeInBackground(customerAdminId);
        }
    }

    public static void unSubscribeChannel(String customerAdminId) {
        ParsePush.unsubscribeInBackground(customerAdminId);
    }

    private static void sendPush(String customerAdminId, JSONObject json) {
        ParseQuery<ParseInstallation> pushQuery = ParseInstallation.getQuery();

        // Excludes this device's own installation, so the sending device is not notified.
        pushQuery.whereNotEqualTo(ParseKeys.OBJECT_ID, ParseInstallation.getCurrentInstallation().getObjectId());
        // An equality test on the array field channels matches installations whose list contains
        // the id.
        pushQuery.whereEqualTo("channels", customerAdminId);

        ParsePush push = new ParsePush();
        push.setQuery(pushQuery);
        push.setData(json);
        push.sendInBackground();
        showLog("push sent for channel: " + customerAdminId + " message " + json.toString());
    }

    public static void sendPush(String customerAdminId, String objectId, String reporterId, int objecttype) {
        try {
            JSONObject json = new JSONObject();
            json.put(ALERT, "added/updated");
            json.put(OBJECT_ID, objectId);
            json.put(OBJECT_TYPE, objecttype);
            json.put(REPORTER_ID, reporterId);
            Log.e("pending_tasks", "sendPush " + objectId + ":" + reporterId + ":" + objecttype);

            sendPush(customerAdminId, json);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
