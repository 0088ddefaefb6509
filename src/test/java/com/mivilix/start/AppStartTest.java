/*
 * Checks startup in two tests. The first fetches the app info from the API and waits until
 * MyApplication's fields hold the same values. It then checks that the launcher intent opens
 * MainActivity. The second builds MainActivity and clicks each bottom-bar tab, checking through
 * assertShown that only the matching fragment is visible. It also checks that the camera and inbox
 * tabs start their activities, and that a posted NotificationEvent sets the inbox's "like" extra.
 */
package com.mivilix.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.mivilix.AppTestBase;
import com.mivilix.MainActivity;
import com.mivilix.MyApplication;
import com.mivilix.R;
import com.mivilix.camera.activities.CameraActivity;
import com.mivilix.events.NotificationEvent;
import com.mivilix.fragments.HomeFragment;
import com.mivilix.fragments.PopularFragment;
import com.mivilix.fragments.SearchFragment;
import com.mivilix.fragments.UserProfileFragment;
import com.mivilix.model.AdConfig;
import com.mivilix.uiactivitis.notification.NotiActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 1 and 2: the application fetches its app info, the launcher opens MainActivity and its bar works. */
public class AppStartTest extends AppTestBase {

    @Test
    public void appInfoFillsTheApplicationAndTheLauncherOpensMainActivity() {
        MyApplication app = MyApplication.getInstance();
        AdConfig info = api().getAppInfo(MyApplication.getData(57)).blockingGet();
        // The application fills its fields on its own, so the test waits until appKey matches
        // before reading the rest.
        waitFor(() -> info.getMessage().equals(app.appKey));
        // The mapping is field by field: button name to appSecret, link to apiKey, interstitial to
        // interstitialUnitId, feed native ad to nativeUnitId and version code to configId.
        assertEquals(info.getButtonName(), app.appSecret);
        assertEquals(info.getLink(), app.apiKey);
        assertEquals(info.getInterstitial1(), app.interstitialUnitId);
        assertEquals(info.getFeedNativeAd(), app.nativeUnitId);
        assertEquals(info.getVersionCode(), app.configId);
        assertTrue(app.adsEnabled);

        // The package's launch intent must name MainActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void bottomBarSwitchesPagesAndOpensCameraAndInbox() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The popular page is the one shown first.
        assertShown(activity, PopularFragment.class);
        // Starting MainActivity stores the display width in MyApplication.screenWidth.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, MyApplication.screenWidth);

        // Tabs and pages are parallel arrays. Ending on popular returns the bar to its starting
        // page.
        int[] tabs = {R.id.main_tab_home, R.id.main_tab_search, R.id.main_tab_profile, R.id.main_tab_popular};
        Class<?>[] pages = {HomeFragment.class, SearchFragment.class, UserProfileFragment.class, PopularFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            assertShown(activity, pages[i]);
            assertTrue(activity.findViewById(tabs[i]).isSelected());
        }

        activity.findViewById(R.id.main_tab_camera).performClick();
        assertEquals(CameraActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A push about a like marks the inbox; opening it hands NotiActivity the mark and clears it.
        EventBus.getDefault().post(new NotificationEvent("ann liked your video", 1));
        // Idling delivers the posted event to the activity before the inbox tab is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.findViewById(R.id.main_tab_inbox).performClick();
        Intent inbox = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotiActivity.class.getName(), inbox.getComponent().getClassName());
        assertTrue(inbox.getBooleanExtra("like", false));
        // A default of true shows that "msg" was actually set to false.
        assertFalse(inbox.getBooleanExtra("msg", true));
        activity.findViewById(R.id.main_tab_inbox).performClick();
        // A second open finds the mark cleared, so "like" is false.
        assertFalse(shadowOf(activity).getNextStartedActivity().getBooleanExtra("like", true));
    }

    /**
     * For each of the four tags, the fragment is hidden exactly when it is not the expected page,
     * with the tag as the failure message. The expected page's view must also be VISIBLE. Each tag
     * must resolve to a fragment, or the isHidden call fails.
     */
    private static void assertShown(MainActivity activity, Class<?> page) {
        for (String tag : new String[]{"popular", "home", "search", "profile"}) {
            androidx.fragment.app.Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
            assertEquals(tag, page.isInstance(fragment), !fragment.isHidden());
            if (page.isInstance(fragment)) {
                assertEquals(View.VISIBLE, fragment.getView().getVisibility());
            }
        }
    }
}
