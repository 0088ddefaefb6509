// Stand-in for OneSignal 4.x: com.onesignal.OSNotification, with the members the app calls
// (getAdditionalData, getAndroidNotificationId, toJSONObject). toJSONObject gives the shape
// the app reads (MsgActivity.onNotification): a top-level androidNotificationId and a "payload"
// with title, body and additionalData.
package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

public class OSNotification {
    private final int androidNotificationId;
    private final String title;
    private final String body;
    private final JSONObject additionalData;

    OSNotification(int androidNotificationId, String title, String body, JSONObject additionalData) {
        this.androidNotificationId = androidNotificationId;
        this.title = title;
        this.body = body;
        this.additionalData = additionalData;
    }

    public JSONObject getAdditionalData() {
        return additionalData;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public int getAndroidNotificationId() {
        return androidNotificationId;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            JSONObject payload = new JSONObject();
            payload.put("title", title);
            payload.put("body", body);
            if (additionalData != null) {
                payload.put("additionalData", additionalData);
            }
            json.put("androidNotificationId", androidNotificationId);
            json.put("payload", payload);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
