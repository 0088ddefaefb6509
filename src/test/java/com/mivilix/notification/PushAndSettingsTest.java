/*
 * Checks the notification settings screen against PermanentPreferences and against the server's
 * copy of each switch, and checks how OneSignal.receivePush handles pushes. receivePush returns
 * null for a push that is dropped, so assertNull and assertNotNull read whether the master switch
 * let it through. Its last argument marks a tapped push, which starts the screen the text names
 * from the application. An untapped push lights the matching inbox mark instead.
 */
package com.mivilix.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.mivilix.AppTestBase;
import com.mivilix.MyApplication;
import com.mivilix.R;
import com.mivilix.uiactivitis.notification.CommentNotiActivity;
import com.mivilix.uiactivitis.notification.NotiActivity;
import com.mivilix.uiactivitis.notification.NotiSettingActivity;
import com.mivilix.uiactivitis.user.UserListActivity;
import com.mivilix.utils.PermanentPreferences;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URL;

/** Jobs 32 and 33: notification settings, and pushes arriving in the foreground or tapped. */
public class PushAndSettingsTest extends AppTestBase {

    static JSONObject data(String text) throws Exception {
        // The push's additional data carries its text under the key "en".
        return new JSONObject().put("en", text);
    }

    /** The user's notification switches as the server holds them (its profile record). */
    static String serverSettings(String userId) {
        try {
            // The profile record is fetched from the test server at getData(46) and searched as
            // raw JSON text. Failures are rethrown unchecked so the method can sit inside waitFor
            // lambdas.
            return new String(new URL(server.baseUrl() + MyApplication.getData(46) + "?id=" + userId)
                    .openStream().readAllBytes());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void eachSwitchIsSavedAndSentAndTheMasterSwitchStopsPushes() throws Exception {
        String me = signIn("sia");
        NotiSettingActivity settings = Robolectric.buildActivity(NotiSettingActivity.class).setup().get();

        // The tap changes the local preference at once, while the server's copy may lag, hence the
        // wait.
        settings.findViewById(R.id.like_noti).performClick();
        assertFalse(new PermanentPreferences().isLikeAllowed());
        waitFor(() -> serverSettings(me).contains("\"like_noti\":\"disable\""));

        // The master switch also turns off the comment switch and the message preference, and on
        // the server both push_noti and follower_noti become "disable".
        settings.findViewById(R.id.push_noti).performClick();
        assertFalse(((SwitchMaterial) settings.findViewById(R.id.cmt_noti)).isChecked());
        assertFalse(new PermanentPreferences().isMessageAllowed());
        waitFor(() -> serverSettings(me).contains("\"push_noti\":\"disable\"")
                && serverSettings(me).contains("\"follower_noti\":\"disable\""));
        assertNull(OneSignal.receivePush("Mivilix", "ann liked", data("ann liked your video"), false));

        // Turning the master switch back on lets the same push through again and sets msg_noti
        // back to "enable".
        settings.findViewById(R.id.push_noti).performClick();
        assertNotNull(OneSignal.receivePush("Mivilix", "ann liked", data("ann liked your video"), false));
        waitFor(() -> serverSettings(me).contains("\"msg_noti\":\"enable\""));
    }

    @Test
    public void aForegroundPushMarksTheInboxAndATappedPushOpensTheScreenItNames() throws Exception {
        String me = signIn("pua");
        NotiActivity inbox = Robolectric.buildActivity(NotiActivity.class).setup().get();

        // A push without additional data is taken and marks nothing.
        assertNotNull(OneSignal.receivePush("Mivilix", "hello", null, false));
        assertEquals(View.INVISIBLE, inbox.findViewById(R.id.mark_official).getVisibility());
        OneSignal.receivePush("Mivilix", "pal commented", data("pal commented on your video"), false);
        // A comment push lights only the comment mark, and the like mark stays off.
        waitFor(() -> inbox.findViewById(R.id.mark_cmt).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, inbox.findViewById(R.id.mark_like).getVisibility());

        Application app = RuntimeEnvironment.getApplication();
        OneSignal.receivePush("Mivilix", "pal commented", data("pal commented on your video"), true);
        assertEquals(CommentNotiActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // An "accepted" push opens UserListActivity for my own id with list id 0.
        OneSignal.receivePush("Mivilix", "pal accepted", data("pal accepted your request"), true);
        Intent following = shadowOf(app).getNextStartedActivity();
        assertEquals(UserListActivity.class.getName(), following.getComponent().getClassName());
        assertEquals(me, following.getStringExtra("userid"));
        assertEquals(0, following.getIntExtra("id", -1));
    }
}
