/*
 * Exercises the own profile, profile editing, photo upload and viewing, and the settings screen
 * against the shared test server. Each test signs in a fresh user through AppTestBase and seeds
 * server data with direct API calls where needed. It then drives the activities with Robolectric
 * and checks the outcome by reading the user's profile back with profile(). Failure paths run
 * inside offline, where server calls go to a closed port, and are checked through the latest toast
 * or the screen finishing. jpeg() makes a real image with ffmpeg for the photo tests.
 */
package com.mivilix.account;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.tabs.TabLayout;
import com.mivilix.AppTestBase;
import com.mivilix.MainActivity;
import com.mivilix.MyApplication;
import com.mivilix.R;
import com.mivilix.model.profile.ProfileItem;
import com.mivilix.uiactivitis.SettingActivity;
import com.mivilix.uiactivitis.notification.NotiSettingActivity;
import com.mivilix.uiactivitis.profile.ProfileEditActivity;
import com.mivilix.uiactivitis.profile.ProfileUploadActivity;
import com.mivilix.uiactivitis.profile.ProfileViewActivity;
import com.mivilix.uiactivitis.user.BlockUserAcivity;
import com.mivilix.uiactivitis.user.UserActivity;
import com.mivilix.uiactivitis.user.UserListActivity;
import com.mivilix.retrofit.MultipartBuilder;
import com.mivilix.start.Clips;
import com.mivilix.utils.PermanentPreferences;
import com.mivilix.utils.SessionPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Jobs 17 to 21: the own profile, editing it, its photo, and the settings. */
public class ProfileScreensTest extends AppTestBase {

    /**
     * Used both to seed what the screens show and to read back what they store.
     */
    private final SessionPreferences session = new SessionPreferences();

    @Test
    public void ownProfileShowsTheSessionAndOpensItsLists() {
        String id = signIn("olga");
        // A post, then a full server page of drafts over it: the posts tab pages on past them.
        for (int i = 0; i <= 20; i++) {
            // Uploads 21 videos: for i equal to 0 the last argument is 0, and for the other 20 it
            // is 1. Following the comment above, those 20 fill a server page, so the posts tab
            // must page past them to reach the post.
            api().uploadOriginalVideo(MyApplication.getData(39), null, null, "v" + i + "_" + System.nanoTime() + ".mp4",
                    "", "all", "", "", "", "about", id, i == 0 ? "0" : "1").blockingGet();
        }
        session.setName("Olga");
        session.setFollowerCount(7);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_profile).performClick();
        // Runs the work the tab click posted to the main looper, so the profile views are filled
        // before they are read.
        shadowOf(getMainLooper()).idle();

        assertEquals("Olga", ((TextView) main.findViewById(R.id.user_profile_name)).getText().toString());
        assertEquals(id, ((TextView) main.findViewById(R.id.user_profile_id)).getText().toString());
        assertEquals("7", ((TextView) main.findViewById(R.id.count_follower)).getText().toString());
        assertEquals(3, ((TabLayout) main.findViewById(R.id.tabs)).getTabCount());
        RecyclerView posts = main.findViewById(R.id.post_rcyl);
        // Polls because posts arrive from the server. The wait ends when Clips.shows reports true
        // for this list and user id.
        waitFor(() -> Clips.shows(posts, id));

        main.findViewById(R.id.action_follower).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(UserListActivity.class.getName(), list.getComponent().getClassName());
        // Pins the follower list's id extra at 1. The -1 is only the default returned when the
        // extra is missing, so it also catches an absent extra.
        assertEquals(1, list.getIntExtra("id", -1));
        main.findViewById(R.id.action_edit).performClick();
        assertEquals(ProfileEditActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.user_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.user_share).performClick();
        // Share goes through a chooser, so only the chooser action is checked and not the app
        // behind it.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void editedNameGenderAndBioAreCountedAndSaved() {
        String id = signIn("edda");
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.edit_name)).setText("Edda Stone");
        ((EditText) edit.findViewById(R.id.edit_biodata)).setText("Hello");
        // The expected values 15 and 145 correspond to the 10-character name and the 5-character
        // bio typed above. Changing either text changes both expectations.
        assertEquals("15", ((TextView) edit.findViewById(R.id.count_name)).getText().toString());
        assertEquals("145", ((TextView) edit.findViewById(R.id.count_biodata)).getText().toString());
        ((RadioGroup) edit.findViewById(R.id.radio_group)).check(R.id.radio_female);
        edit.findViewById(R.id.save_button).performClick();

        // Polls the server's copy rather than the session, which proves the save reached the
        // server. The other fields are read only once the name matches.
        waitFor(() -> "Edda Stone".equals(profile(id).getLoginName()));
        assertEquals("Hello", profile(id).getBio());
        // Gender is compared ignoring case, so either capitalisation stored by the server passes.
        assertTrue("female".equalsIgnoreCase(profile(id).getGender()));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void editsSurviveAPauseAnEmptyBioStaysEmptyAndAFailedSaveIsTold() {
        String id = signIn("nell");
        // The bio starts empty so the save can be checked not to turn an empty bio into some other
        // value.
        session.setBio("");
        ActivityController<ProfileEditActivity> controller = Robolectric.buildActivity(ProfileEditActivity.class).setup();
        ProfileEditActivity edit = controller.get();
        ((EditText) edit.findViewById(R.id.edit_name)).setText("Nell Moss");
        // Runs a full pause, stop, restart and resume cycle on the same instance. The typed name
        // must still be in the field afterwards.
        controller.pause().stop().restart().start().resume();
        assertEquals("Nell Moss", ((EditText) edit.findViewById(R.id.edit_name)).getText().toString());
        edit.findViewById(R.id.save_button).performClick();
        waitFor(() -> "Nell Moss".equals(profile(id).getLoginName()));
        assertEquals("", profile(id).getBio());

        // This screen is built before going offline, so its setup runs normally and only the save
        // is sent to the closed port.
        ProfileEditActivity failing = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        offline(() -> {
            failing.findViewById(R.id.save_button).performClick();
            // The wait sits inside offline because the failing call must finish before the finally
            // block restores the server address.
            waitFor(() -> failing.getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        });
    }

    @Test
    public void pickedPhotoIsUploadedAsTheProfilePhoto() throws Exception {
        String id = signIn("pia");
        // The upload screen takes its image as a file path in the path extra.
        Intent intent = new Intent().putExtra("path", jpeg().getAbsolutePath());
        ProfileUploadActivity upload = Robolectric.buildActivity(ProfileUploadActivity.class, intent).setup().get();
        upload.findViewById(R.id.update_button).performClick();

        // Finishing marks the end of the upload. After it, the server must hold a thumb address
        // containing the user id.
        waitFor(upload::isFinishing);
        assertTrue(profile(id).getLoginThumb().contains(id));
        assertTrue(session.isEdited());

        ProfileUploadActivity failing = Robolectric.buildActivity(ProfileUploadActivity.class, intent).setup().get();
        offline(() -> {
            failing.findViewById(R.id.update_button).performClick();
            // Waiting inside offline keeps the request aimed at the closed port. The screen still
            // finishes, and the upload_failed toast is checked afterwards.
            waitFor(failing::isFinishing);
        });
        assertEquals(failing.getString(R.string.upload_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profilePhotoIsShownAndSaved() throws Exception {
        String id = signIn("vera");
        // Uploads the photo directly through the API, so this test depends only on the viewing
        // screen.
        api().uploadUserProfilePicture(MyApplication.getData(9), MultipartBuilder.createFormPart(jpeg(), "user_thumb", "image/*"), id).blockingGet();
        String url = profile(id).getLoginThumb();
        ProfileViewActivity view = Robolectric.buildActivity(ProfileViewActivity.class,
                new Intent().putExtra("url", url)).setup().get();
        view.findViewById(R.id.action_download_start).performClick();

        // Saved files go to the folder given by PermanentPreferences.getPath, and are matched by
        // their ShareClip_ prefix.
        File folder = new File(new PermanentPreferences().getPath());
        waitFor(() -> {
            File[] saved = folder.listFiles((dir, name) -> name.startsWith("ShareClip_"));
            // Requires exactly one saved file larger than 100 bytes, so an empty or partly written
            // file, or a second save, fails. listFiles returns null for a missing folder, which
            // counts as not done yet.
            return saved != null && saved.length == 1 && saved[0].length() > 100;
        });
    }

    @Test
    public void settingsMakeTheAccountPrivateOpenTheirScreensAndSignOut() {
        String id = signIn("seth");
        String xena = newUser("xena");
        // Follows a fresh user and ID1234567890 through their profile screens, so the sign-out
        // check later has follows to lose.
        for (String followed : new String[]{xena, "ID1234567890"}) {
            profileScreen(followed).findViewById(R.id.action_follow).performClick();
        }
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((SwitchMaterial) settings.findViewById(R.id.setting_private)).setChecked(true);
        waitFor(() -> "private".equals(profile(id).getAccountStatus()));
        assertTrue(session.isPrivate());

        settings.findViewById(R.id.setting_blocked).performClick();
        assertEquals(BlockUserAcivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.setting_notification).performClick();
        assertEquals(NotiSettingActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        settings.findViewById(R.id.setting_theme).performClick();
        AlertDialog themes = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the second entry of the theme list, which must store Dark.
        shadowOf(themes.getListView()).performItemClick(1);
        assertEquals("Dark", new PermanentPreferences().getTheme());

        settings.findViewById(R.id.setting_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued by the dialog's confirm button before the sign-out checks.
        shadowOf(getMainLooper()).idle();
        assertFalse(session.isLoggedIn());
        assertTrue(settings.isFinishing());

        // the next user starts without the follows of the one who signed out
        signIn("nina");
        // For the newly signed-in user, each profile must show only the follow button, with
        // unfollow and requested both hidden.
        for (String other : new String[]{xena, "ID1234567890"}) {
            UserActivity user = profileScreen(other);
            assertEquals(View.VISIBLE, user.findViewById(R.id.action_follow).getVisibility());
            assertEquals(View.GONE, user.findViewById(R.id.action_unfollow).getVisibility());
            assertEquals(View.GONE, user.findViewById(R.id.action_requested).getVisibility());
        }
    }

    /** A user's profile screen, once its details have arrived. */
    private static UserActivity profileScreen(String userId) {
        UserActivity user = Robolectric.buildActivity(UserActivity.class, new Intent().putExtra("userid", userId)).setup().get();
        // The details load asynchronously. A non-empty user id text is taken as the sign they
        // arrived, so later clicks act on a loaded screen.
        waitFor(() -> ((TextView) user.findViewById(R.id.user_profile_id)).getText().length() > 0);
        return user;
    }

    static ProfileItem profile(String id) {
        // Reads the profile straight from the server and takes the first item of the product list,
        // so a reply with no items fails the test.
        return api().getUserDataByUserId(MyApplication.getData(46), id).blockingGet().getProduct().get(0);
    }

    /** A small real JPEG made with ffmpeg. */
    static File jpeg() throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        // Renders one 64x64 frame of ffmpeg's testsrc pattern. The -y flag overwrites the empty
        // file that createTempFile made.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "testsrc=size=64x64", "-frames:v", "1", file.getAbsolutePath()).redirectErrorStream(true).start();
        // Requires exit code 0, so a failing ffmpeg run stops the test here rather than later in
        // the upload.
        assertEquals(0, ffmpeg.waitFor());
        return file;
    }
}
