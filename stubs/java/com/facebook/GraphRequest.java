// Stand-in for the Facebook SDK: GraphRequest.newMeRequest. No Graph API is served here; "/me" is
// answered from the profile the access token carries (the account that signed in on the Facebook
// login screen), with the fields asked for: id, name, email, picture ({"data":{"url"}}).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Makes no network call and returns nothing, where the SDK returns a GraphRequestAsyncTask;
     * the answer is posted to the main thread.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject me = me();
            callback.onCompleted(me, new GraphResponse(me));
        });
    }

    private JSONObject me() {
        String fields = parameters.getString("fields", "id,name");
        Bundle profile = accessToken.profile;
        JSONObject me = new JSONObject();
        try {
            me.put("id", accessToken.getUserId());
            for (String field : fields.split(",")) {
                String name = field.trim();
                // Modifiers after a dot, as in picture.type(large), are dropped here; the Graph
                // API would apply them.
                int dot = name.indexOf('.');
                if (dot > 0) {
                    name = name.substring(0, dot);
                }
                if (name.equals("picture")) {
                    if (profile.getString("picture") != null) {
                        me.put("picture", new JSONObject().put("data",
                                new JSONObject().put("url", profile.getString("picture"))));
                    }
                } else if (!name.equals("id") && profile.getString(name) != null) {
                    me.put(name, profile.getString(name));
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        return me;
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
