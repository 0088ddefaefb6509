/*
 * Sends a tapped push notification to a screen. The "en" string in its additional data is checked
 * for keywords in a fixed order, and the first match picks the activity, which is started from the
 * application context passed in at construction. The notification is then removed from the tray,
 * and any button action is logged. A notification with no additional data opens nothing.
 */
package com.mivilix.notification;

import android.content.Intent;
import android.util.Log;

import com.mivilix.MyApplication;
import com.mivilix.uiactivitis.notification.CommentNotiActivity;
import com.mivilix.uiactivitis.notification.FollowRequestNotiActivity;
import com.mivilix.uiactivitis.notification.LastMsgNotiActivity;
import com.mivilix.uiactivitis.notification.LikeNotiActivity;
import com.mivilix.uiactivitis.notification.OfficialNotiActivity;
import com.mivilix.uiactivitis.user.UserListActivity;
import com.mivilix.utils.SessionPreferences;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class NotificationOpenedHandler implements OneSignal.OSNotificationOpenedHandler {
    private MyApplication application;

    public NotificationOpenedHandler(MyApplication application) {
        this.application = application;
    }

    @Override
    public void notificationOpened(OSNotificationOpenedResult result) {
        JSONObject data = result.getNotification().getAdditionalData();

        if (data != null) {
            // optString yields an empty string when "en" is missing, so such data matches no
            // keyword and opens the official screen.
            String text = data.optString("en");
            // Order matters: the first contains() that matches wins. Text holding both "like" and
            // "comment" opens the likes screen, and text holding "follow" and "accept" opens
            // follow requests.
            if (text.contains("like")) {
                Intent likesIntent = new Intent(application, LikeNotiActivity.class);
                // NEW_TASK is required because the start comes from the application rather than an
                // activity. REORDER_TO_FRONT brings an existing instance forward instead of
                // stacking a new one. The two flags are distinct bits, so adding them gives the
                // same value as OR-ing them.
                likesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                application.startActivity(likesIntent);
            } else if (text.contains("comment")) {
                Intent commentsIntent = new Intent(application, CommentNotiActivity.class);
                commentsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                application.startActivity(commentsIntent);
            } else if (text.contains("message")) {
                Intent messagesIntent = new Intent(application, LastMsgNotiActivity.class);
                messagesIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                application.startActivity(messagesIntent);
            } else if (text.contains("follow")) {
                Intent requestsIntent = new Intent(application, FollowRequestNotiActivity.class);
                requestsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                application.startActivity(requestsIntent);
            } else if (text.contains("accept")) {
                SessionPreferences sessionPreferences = new SessionPreferences();
                Intent userListIntent = new Intent(application, UserListActivity.class);
                userListIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // The user list opens for the signed-in user's id, read from session preferences.
                // The "id" extra of 0 is passed as it stands.
                userListIntent.putExtra("userid", sessionPreferences.getUserId());
                userListIntent.putExtra("id", 0);
                application.startActivity(userListIntent);
            } else {
                Intent officialIntent = new Intent(application, OfficialNotiActivity.class);
                officialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                application.startActivity(officialIntent);
            }

            // This runs only when additional data was present, so a notification without data is
            // not removed here.
            OneSignal.removeNotification(result.getNotification().getAndroidNotificationId());
        }

        // This check runs for every opened notification, but only a tap on an action button
        // (ActionTaken) is logged, together with that button's id.
        OSNotificationAction.ActionType actionType = result.getAction().getType();
        if (actionType == OSNotificationAction.ActionType.ActionTaken)
            Log.i("OneSignalExample", "Button pressed with id: " + result.getAction().getActionId());
    }
}
