/*
 * Drives LoginActivity through its sign-in paths under Robolectric, against the test server
 * AppTestBase shares. Each test builds the screen and triggers one path: a returned sign-in
 * result, a phone number confirmed with an SMS code, or a button whose visibility comes from the
 * app info. It then polls the session preferences with waitFor until the server calls finish. A
 * Feeds subscriber on the default EventBus counts LoginChangedEvent posts, so each successful path
 * must post exactly once. Two helpers read the issued code from the latest notification and list a
 * user's followings straight from the API.
 */
package com.mivilix.account;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.mivilix.AppTestBase;
import com.mivilix.MyApplication;
import com.mivilix.R;
import com.mivilix.events.LoginChangedEvent;
import com.mivilix.rooms.followings.Following;
import com.mivilix.uiactivitis.LoginActivity;
import com.mivilix.uiactivitis.PrivacyActivity;
import com.mivilix.uiactivitis.TermsActivity;
import com.mivilix.utils.SessionPreferences;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Random;

/** Job 16: sign in with Google or a phone code, then register, load the profile, follow, tell the feeds. */
public class LoginActivityTest extends AppTestBase {

    /**
     * Counts LoginChangedEvent posts. JUnit makes a new test instance for each test, so told
     * starts at zero every time.
     */
    public static class Feeds {
        public int told;

        @Subscribe
        public void onLogin(LoginChangedEvent marker) {
            told++;
        }
    }

    private final Feeds feeds = new Feeds();
    private final SessionPreferences session = new SessionPreferences();

    @Before
    public void listen() {
        // an installed app has its signing certificate, which the screen logs as a key hash
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[]{new Signature("00")};
        // Registering here and unregistering in stopListening means only this test's counter hears
        // this test's events.
        EventBus.getDefault().register(feeds);
    }

    @After
    public void stopListening() {
        // EventBus.getDefault is shared by every test in the JVM, so a subscriber left registered
        // would go on counting in later tests.
        EventBus.getDefault().unregister(feeds);
    }

    @Test
    public void googleAccountSignsInFollowsTheOfficialAccountAndTellsTheFeeds() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.login_google).performClick();
        // The click must start an activity for a result. Its intent is reused below as the request
        // when the result is fed back.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.getAction());

        String email = "gina" + System.nanoTime() + "@gmail.com";
        // The reply carries only the email and displayName extras. The session is then expected to
        // hold the name Gina, so the screen must take the name from this intent.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("email", email).putExtra("displayName", "Gina"));
        // The email is unique per run through nanoTime, so its appearing in the session proves
        // this sign-in finished and not an earlier one.
        waitFor(() -> email.equals(session.getEmail()));
        // Advances the paused main looper two seconds, so that any delayed main-thread work queued
        // after the session is saved runs before the assertions.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(session.isLoggedIn());
        assertEquals("Gina", session.getName());
        // Exactly one post is required, so a duplicate event fails the test as surely as a missing
        // one.
        assertEquals(1, feeds.told);
        assertTrue(activity.isFinishing());
        // The follow is polled on its own because it completes through a separate server call,
        // possibly after the activity has already finished.
        waitFor(() -> followings(session.getUserId()).contains("ID1234567890"));
    }

    @Test
    public void phoneFallbackRefusesAWrongCodeAndSignsInWithTheIssuedOne() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.login_phone).performClick();  // no Truecaller app here
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_send).getVisibility());

        // Builds a ten-digit number from 98 plus a value from 10000000 to 99999998. For example,
        // nextInt returning 0 gives 9810000000. This keeps numbers distinct between runs on the
        // shared server.
        String number = "98" + (10000000 + new Random().nextInt(89999999));
        ((EditText) activity.findViewById(R.id.action_mobile)).setText(number);
        activity.findViewById(R.id.action_sms).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued main-thread work so the code's notification has been posted before
        // smsCode reads it.
        shadowOf(getMainLooper()).idle();
        String code = smsCode(activity);

        EditText otp = activity.findViewById(R.id.enter_code);
        // Chooses a wrong code that can never equal the issued one: 111111 when the issued code
        // happens to be 000000, otherwise 000000.
        otp.setText(code.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.action_login).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(activity.getString(R.string.varification_fail), ShadowToast.getTextOfLatestToast());
        // A refused code must leave no user id in the session. Both null and empty count as signed
        // out.
        assertTrue(session.getUserId() == null || session.getUserId().isEmpty());

        otp.setText(code);
        activity.findViewById(R.id.action_login).performClick();
        // The phone number is stored in the session's email field. Spaces are stripped before
        // comparing, so a spaced format still matches.
        waitFor(() -> session.getEmail() != null && number.equals(session.getEmail().replace(" ", "")));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(session.isLoggedIn());
        // The default name is User followed by the number from its sixth digit on. For example,
        // 9812345678 gives User45678.
        assertEquals("User" + number.substring(5), session.getName());
        assertEquals(1, feeds.told);
    }

    @Test
    public void facebookFollowsTheAppInfoAndPrivacyAndTermsPagesOpen() {
        // Polls because the app info arrives asynchronously. The screen is built only after
        // adsEnabled is true, since lines further down show the button follows this flag at
        // creation.
        waitFor(() -> MyApplication.getInstance().adsEnabled);  // the server's app info allows Facebook
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_facebook).getVisibility());

        activity.findViewById(R.id.action_privacy).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        // Feeds the started intent into a real PrivacyActivity to check which page its WebView
        // loaded.
        PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class, privacy).setup().get();
        assertTrue(shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl().contains("privacy"));
        activity.findViewById(R.id.action_terms).performClick();
        assertEquals(TermsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Sets the flag directly and builds a fresh screen, so the button's visibility is judged
        // at creation time.
        MyApplication.getInstance().adsEnabled = false;
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.login_facebook).getVisibility());
    }

    /** The code the phone stand-in sent, read from its SMS notification. */
    private static String smsCode(Context context) {
        List<Notification> all = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Reads the text of the most recently posted notification and takes its first six
        // characters as the code. A text shorter than six characters would throw.
        String text = all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        return text.substring(0, 6);
    }

    static java.util.List<String> followings(String userId) {
        java.util.List<String> ids = new java.util.ArrayList<>();
        // Calls the server synchronously with blockingGet and collects each following's userId, so
        // every poll of waitFor sees the server's current state.
        for (Following following : api().getFollowingsForRoom(MyApplication.getData(52), userId).blockingGet().getProducts()) {
            ids.add(following.userId);
        }
        return ids;
    }
}
