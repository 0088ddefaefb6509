/*
 * Runs ContentViewActivity and the screens around it under Robolectric on videos uploaded through
 * the app's API. It covers paging and view counts, likes, comments, share with its download,
 * reports, the owner's post/edit/delete, duet, the uploader's profile, a hashtag feed and a search
 * category row. Each test signs a user in and uploads clips under a tag from tag() so its feed
 * holds only its own videos. It opens the viewer as a feed would and reads results back from the
 * server through row(). One ffmpeg-made clip and thumbnail are built by the first upload and
 * reused by all later ones in the run.
 */
package com.mivilix.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.mivilix.AppTestBase;
import com.mivilix.MyApplication;
import com.mivilix.R;
import com.mivilix.camera.activities.DuetActivity;
import com.mivilix.fragments.SearchFragment;
import com.mivilix.livedata.ListLiveData;
import com.mivilix.model.content.VideoInfo;
import com.mivilix.rooms.blockers.Blocker;
import com.mivilix.rooms.blockers.BlockersDatabase;
import com.mivilix.rooms.likes.LikesDatabase;
import com.mivilix.uiactivitis.content.ContentShowActivity;
import com.mivilix.uiactivitis.content.ContentViewActivity;
import com.mivilix.uiactivitis.user.UserActivity;
import com.mivilix.utils.PermanentPreferences;
import com.stfalcon.chatkit.messages.MessageInput;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 5 to 13: the viewer and what a video page offers, on videos uploaded to the stand-in. */
public class VideoJobsTest extends AppTestBase {

    /**
     * Built by the first upload() and shared by every test in the run; share and duet tests
     * compare downloaded lengths against clip.length().
     */
    private static File clip, thumb;

    // ---- jobs ----

    @Test
    public void viewerPagesOnPlaysThroughTheCacheCountsViewsAndTakesVolumeKeys() throws Exception {
        String me = signIn("viewer"), owner = newUser("owner"), tag = tag();
        // Three videos under a fresh tag, so the tag's feed holds exactly these.
        for (int i = 0; i < 3; i++) upload(owner, tag, false);
        List<VideoInfo> feed = feed(tag, me);
        // The viewer gets only the first two videos and starts on position 1; waiting for three
        // pages shows it fetches the rest of the feed itself.
        ContentViewActivity viewer = open(new ArrayList<>(feed.subList(0, 2)), 1, "content", MyApplication.getData(7), tag, me);
        ViewPager2 pager = viewer.findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter().getItemCount() == 3);
        assertEquals(1, pager.getCurrentItem());
        // The view is counted on the video shown at position 1, read back from the server.
        waitFor(() -> row(owner, feed.get(1)).getViewCount() == 1);
        // A non-zero cache size shows playback went through the app's media cache.
        waitFor(() -> MyApplication.getInstance().mediaCache.getCacheSpace() > 0);

        AudioManager audio = (AudioManager) viewer.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // With music volume at 5, one VOLUME_UP press handled by the viewer must return true and
        // raise it to 6.
        assertTrue(viewer.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void likeAndUnlikeReachServerAndLikesTable() throws Exception {
        String me = signIn("liker"), owner = newUser("owner"), tag = tag();
        VideoInfo video = upload(owner, tag, false);
        View page = page(viewer(tag, me), 0);
        click(page, R.id.action_like);
        // Waits for both the server's like list and the video's like count.
        waitFor(() -> likedOnServer(me, video) && row(owner, video).getLikeCount() == 1);
        // The local likes table is keyed by the video URL.
        assertTrue(LikesDatabase.getInstance().likesDao().exists(video.getVideoUrl()));

        click(page, R.id.action_liked);
        waitFor(() -> !likedOnServer(me, video) && row(owner, video).getLikeCount() == 0);
        assertFalse(LikesDatabase.getInstance().likesDao().exists(video.getVideoUrl()));
    }

    @Test
    public void doubleTapsLikeOnceOnly() throws Exception {
        String me = signIn("tapper"), owner = newUser("owner"), tag = tag();
        VideoInfo video = upload(owner, tag, false);
        View box = page(viewer(tag, me), 0).findViewById(R.id.video_box);
        doubleTap(box);
        doubleTap(box);
        // Two double taps must add one like only; the count is read again after the sleep so a
        // late second like would still be seen.
        waitFor(() -> likedOnServer(me, video) && row(owner, video).getLikeCount() == 1);
        Thread.sleep(300);
        assertEquals(1, row(owner, video).getLikeCount());
    }

    @Test
    public void commentsPageByPageAndPostOneButNotEmptyText() throws Exception {
        String me = signIn("reader"), owner = newUser("owner"), tag = tag();
        VideoInfo video = upload(owner, tag, false);
        for (int i = 0; i < 21; i++) {
            // 21 comments, one more than the sheet's first load.
            api().commentUserVideo(MyApplication.getData(24), owner, owner, video.getVideoUrl(), "c" + i).blockingGet();
        }
        click(page(viewer(tag, me), 0), R.id.action_comment);
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView list = sheet.findViewById(R.id.messages_list);
        // The sheet first holds 20 comments; scrolling to index 19, the last loaded, brings in the
        // 21st.
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        list.scrollToPosition(19);
        waitFor(() -> list.getAdapter().getItemCount() == 21);

        MessageInput input = sheet.findViewById(R.id.input);
        View send = input.getChildAt(1);
        input.getInputEditText().setText("  ");
        // Text of only spaces leaves the send button disabled.
        assertFalse(send.isEnabled());
        input.getInputEditText().setText("nice one");
        // checkedPerformClick throws if the button is not shown and enabled, so this also proves
        // real text enabled it.
        shadowOf(send).checkedPerformClick();
        waitFor(() -> comments(video).contains("nice one") && row(owner, video).getCmtCount() == 1);
        // 22 = the 21 existing comments + the new one.
        assertEquals(22, list.getAdapter().getItemCount());
    }

    @Test
    public void shareDownloadsIntoStorageCountsAndOpensTheChooser() throws Exception {
        String me = signIn("sharer"), owner = newUser("owner"), tag = tag();
        VideoInfo video = upload(owner, tag, false);
        ContentViewActivity viewer = viewer(tag, me);
        click(page(viewer, 0), R.id.action_share);
        waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(viewer).getNextStartedActivity().getAction());
        // The download is kept under PermanentPreferences' path with the last segment of the video
        // URL as its name; an equal length shows the whole file arrived.
        File kept = new File(new PermanentPreferences().getPath(), new File(video.getVideoUrl()).getName());
        assertEquals(clip.length(), kept.length());
        waitFor(() -> row(owner, video).getShareCount() == 1);
    }

    @Test
    public void aCancelledOrFailedDownloadSharesNoPartOfTheVideo() throws Exception {
        String me = signIn("canceller"), owner = newUser("owner"), tag = tag();
        VideoInfo video = upload(owner, tag, false);
        // Back is clicked, then share on the page just left; the server's downloadCount still
        // reaches 1.
        View left = page(viewer(tag, me), 0);
        click(left, R.id.action_back);
        click(left, R.id.action_share);
        // downloadCount is read by reflection from the VideoInfo row.
        waitFor(() -> ReflectionHelpers.<Long>getField(row(owner, video), "downloadCount") == 1);

        // A fresh viewer shares the whole file and opens the chooser.
        ContentViewActivity viewer = viewer(tag, me);
        View page = page(viewer, 0);
        click(page, R.id.action_share);
        waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(viewer).getNextStartedActivity().getAction());
        File kept = new File(new PermanentPreferences().getPath(), new File(video.getVideoUrl()).getName());
        assertEquals(clip.length(), kept.length());

        // The kept copy is deleted locally and the video file on the server, so the next share has
        // nothing to fetch.
        assertTrue(kept.delete());
        api().deleteUserVideo(MyApplication.getData(21), kept.getName()).blockingGet();
        click(page, R.id.action_share);
        String failed = viewer.getString(R.string.something_went_wrong);
        // The wait ends on either the error toast or a started activity; assertNull then requires
        // that no chooser was started.
        waitFor(() -> ShadowToast.showedToast(failed) || shadowOf(viewer).peekNextStartedActivity() != null);
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void reportSendsReasonAndTheVideoLeavesTheFeed() throws Exception {
        String me = signIn("reporter"), owner = newUser("owner"), tag = tag();
        upload(owner, tag, false);
        upload(owner, tag, false);
        VideoInfo video = feed(tag, me).get(0);
        ContentViewActivity viewer = viewer(tag, me);
        click(page(viewer, 0), R.id.action_report);
        // The report menu is the page fragment's private popupWindow, read by reflection.
        PopupWindow popup = ReflectionHelpers.getField(fragment(viewer, 0), "popupWindow");
        click(popup.getContentView(), R.id.action_report);
        RecyclerView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_report);
        // Measuring and laying out the dialog's root at 480x800 gives the reasons list a size, so
        // its first holder gets bound.
        layOut(reasons);
        reasons.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After confirming, the reported video leaves the viewer at once: two pages become one.
        assertEquals(1, ((ViewPager2) viewer.findViewById(R.id.view_pager)).getAdapter().getItemCount());
        String reason = viewer.getResources().getStringArray(R.array.report)[0];
        // The server stores the first entry of R.array.report as the reason and marks the video
        // reported.
        waitFor(() -> row(owner, video).isReported() && reason.equals(ReflectionHelpers.getField(row(owner, video), "report")));
        // The feed may still list this video only with its reported flag set.
        assertFalse(feed(tag, me).stream().anyMatch(v -> v.getVideoId() == video.getVideoId() && !v.isReported()));
    }

    @Test
    public void ownerPostsDraftEditsAboutAndDeletes() throws Exception {
        String me = signIn("maker");
        VideoInfo video = upload(me, tag(), true);
        ListLiveData.getInstance().postList(mine(me));
        // upload(..., true) sent "1" for draft, so the owner's list holds a draft that the viewer
        // opens from "draft".
        ContentViewActivity viewer = open(mine(me), 0, "draft", MyApplication.getData(11), "all", me);
        View page = page(viewer, 0);
        click(page, R.id.action_post);
        // Posting clears the draft flag on the server.
        waitFor(() -> !row(me, video).isDraft());

        click(page, R.id.action_edit);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edit_about)).setText("new words");
        // The update button is looked up from the dialog's content root.
        click(edit.findViewById(android.R.id.content), R.id.action_update);
        waitFor(() -> "new words".equals(row(me, video).getAboutVideo()));

        click(page, R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting empties the owner's list on the server and finishes the viewer.
        waitFor(() -> mine(me).isEmpty() && viewer.isFinishing());
    }

    @Test
    public void duetDownloadsTheVideoAndOpensDuetActivity() throws Exception {
        String me = signIn("dueter"), owner = newUser("owner"), tag = tag();
        VideoInfo video = upload(owner, tag, false);
        // Camera and audio permissions are granted before the duet click.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ContentViewActivity viewer = viewer(tag, me);
        click(page(viewer, 0), R.id.action_duet);
        waitFor(() -> {
            // Each poll advances the main looper 100 ms so delayed main-thread work runs before
            // checking for a started activity.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            return shadowOf(viewer).peekNextStartedActivity() != null;
        });
        Intent duet = shadowOf(viewer).getNextStartedActivity();
        assertEquals(DuetActivity.class.getName(), duet.getComponent().getClassName());
        // DuetActivity gets the uploader's id and a local path to a file as long as the uploaded
        // clip.
        assertEquals(owner, duet.getStringExtra("duetWith"));
        assertEquals(clip.length(), new File(duet.getStringExtra("videoPath")).length());
        // The viewer finishes when it hands over to the duet screen.
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void uploaderProfileOpensUnlessTheUploaderBlockedMe() throws Exception {
        String me = signIn("visitor"), owner = newUser("owner"), tag = tag();
        upload(owner, tag, false);
        ContentViewActivity viewer = viewer(tag, me);
        View page = page(viewer, 0);
        // Tapping the name opens the uploader's profile with their id.
        click(page, R.id.name_user);
        Intent profile = shadowOf(viewer).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(owner, profile.getStringExtra("userid"));

        Blocker blocker = new Blocker();
        blocker.userId = owner;
        BlockersDatabase.getInstance().blockerDao().insert(blocker);
        // With the owner stored locally as a blocker, tapping the profile picture starts nothing.
        click(page, R.id.profile_user);
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void hashtagFeedListsItsVideosAndOpensTheViewer() throws Exception {
        String me = signIn("browser"), owner = newUser("owner"), tag = tag();
        upload(owner, tag, false);
        upload(owner, tag, false);
        // A video under another tag must stay out: the feed must post exactly the two videos with
        // this tag.
        upload(owner, tag(), false);
        ContentShowActivity show = Robolectric.buildActivity(ContentShowActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContentShowActivity.class).putExtra("name", tag)).setup().get();
        RecyclerView grid = show.findViewById(R.id.videoshow_rcyl);
        waitFor(() -> grid.getAdapter().getItemCount() >= 2 && grid.getChildCount() >= 2);
        grid.getChildAt(1).performClick();
        Intent intent = shadowOf(show).getNextStartedActivity();
        assertEquals(ContentViewActivity.class.getName(), intent.getComponent().getClassName());
        // The clicked card's position, the tag as category and "content" as the source go to the
        // viewer.
        assertEquals(1, intent.getIntExtra("Position", -1));
        assertEquals(tag, intent.getStringExtra("Category"));
        assertEquals("content", intent.getStringExtra("From"));
        assertEquals(2, ListLiveData.getInstance().getValue().size());
    }

    @Test
    public void searchCategoryRowLoadsItsVideosAndOpensTheViewer() throws Exception {
        String me = signIn("searcher");
        VideoInfo video = upload(newUser("owner"), tag(), false);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // SearchFragment is hosted in a bare AppCompatActivity; commitNow attaches it before its
        // views are looked up.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SearchFragment()).commitNow();
        RecyclerView rows = host.findViewById(R.id.categoty_list_rcly);
        RecyclerView[] comedy = new RecyclerView[1];
        // upload() always sends "Comedy" as category; each poll scans the attached category rows
        // for that title and waits until its inner list has a child.
        waitFor(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                if ("Comedy".contentEquals(((TextView) row.findViewById(R.id.itemTitle)).getText()))
                    comedy[0] = row.findViewById(R.id.recycler_view_list);
            }
            return comedy[0] != null && comedy[0].getChildCount() > 0;
        });
        comedy[0].getChildAt(0).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ContentViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("category", intent.getStringExtra("From"));
        assertEquals("Comedy", intent.getStringExtra("Category"));
        // The first video the Comedy row hands to ListLiveData must be the one just uploaded.
        assertEquals(video.getVideoId(), ListLiveData.getInstance().getValue().get(0).getVideoId());
    }

    // ---- helpers ----

    private static String tag() {
        // The nanosecond clock gives each test its own tag, so feeds filtered by it hold only that
        // test's videos.
        return "tag" + System.nanoTime();
    }

    /** Uploads a video with its thumb and its shared copy, as the upload screen does. */
    private static VideoInfo upload(String userId, String tag, boolean draft) throws Exception {
        // The clip and thumbnail are made only once; later uploads send the same files under new
        // names.
        if (clip == null) {
            File dir = Files.createTempDirectory("clips").toFile();
            clip = new File(dir, "c.mp4");
            thumb = new File(dir, "c.jpg");
            ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:rate=15", "-t", "1", "-pix_fmt", "yuv420p", clip.getPath());
            ffmpeg("-i", clip.getPath(), "-frames:v", "1", thumb.getPath());
        }
        // A fresh name per upload; the thumbnail's name is the same with ".jpg" added, e.g.
        // "V123.mp4.jpg".
        String name = "V" + System.nanoTime() + ".mp4";
        api().uploadOriginalVideo(MyApplication.getData(39), part("video", name, clip), part("thumb", name + ".jpg", thumb),
                name, name + ".jpg", "Comedy", "English", "#" + tag, "", "about", userId, draft ? "1" : "0").blockingGet();
        // The watermarked copy is sent under the same name as the original.
        api().uploadWaterMarkVideo(MyApplication.getData(41), part("video", name, clip), name).blockingGet();
        for (VideoInfo video : mine(userId)) {
            // The new video is found in the owner's first page by the URL ending in "/" plus its
            // name; if none matches, the upload counts as failed.
            if (video.getVideoUrl().endsWith("/" + name)) return video;
        }
        throw new AssertionError("not uploaded: " + name);
    }

    private static void ffmpeg(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-v", "error", "-y"));
        command.addAll(List.of(args));
        // -v error keeps only errors and -y overwrites; a non-zero exit fails the test.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    private static MultipartBody.Part part(String field, String name, File file) {
        return MultipartBody.Part.createFormData(field, name,
                RequestBody.create(MediaType.parse(name.endsWith(".jpg") ? "image/jpeg" : "video/mp4"), file));
    }

    private static List<VideoInfo> feed(String tag, String viewer) {
        // Page 0 of the tag's feed as the given viewer sees it.
        return api().getContentByPage(MyApplication.getData(7), tag, viewer, 0).blockingGet().getProductList();
    }

    private static List<VideoInfo> mine(String userId) {
        // Page 0 of the user's own videos under category "all"; row() and upload() search this
        // list.
        return api().getContentByPage(MyApplication.getData(11), "all", userId, 0).blockingGet().getProductList();
    }

    /** The video as the server now gives it. */
    private static VideoInfo row(String owner, VideoInfo video) {
        for (VideoInfo v : mine(owner)) {
            // Matches by id, so the returned row carries the server's current counts; null once
            // the video is gone from the owner's first page.
            if (v.getVideoId() == video.getVideoId()) return v;
        }
        return null;
    }

    private static boolean likedOnServer(String userId, VideoInfo video) {
        // Liked if any of the user's likes has the video's URL.
        return api().getLikesForRoom(MyApplication.getData(54), userId).blockingGet().getProducts().stream()
                .anyMatch(like -> video.getVideoUrl().equals(like.videoUrl));
    }

    private static List<String> comments(VideoInfo video) {
        List<String> texts = new ArrayList<>();
        // Only page 0 of the video's comments is read.
        api().getCommentsByVideoName(MyApplication.getData(28), video.getVideoUrl(), "", 0).blockingGet()
                .getProducts().forEach(comment -> texts.add(comment.getText()));
        return texts;
    }

    /** Opens the viewer as the feeds do: the list goes to ListLiveData, the paging tuple to the extras. */
    private static ContentViewActivity open(List<VideoInfo> list, int position, String from, String query, String category, String userId) {
        // The viewer reads its videos from ListLiveData, so the list is posted before the activity
        // starts.
        ListLiveData.getInstance().postList(list);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentViewActivity.class)
                .putExtra("Position", position).putExtra("Query", query).putExtra("UserId", userId)
                .putExtra("Category", category).putExtra("From", from);
        ContentViewActivity viewer = Robolectric.buildActivity(ContentViewActivity.class, intent).setup().get();
        // Idling lets the pager create its first page fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }

    private static ContentViewActivity viewer(String tag, String me) {
        return open(feed(tag, me), 0, "content", MyApplication.getData(7), tag, me);
    }

    private static Fragment fragment(ContentViewActivity viewer, int position) {
        for (Fragment fragment : viewer.getSupportFragmentManager().getFragments()) {
            // The resumed fragment is the page currently on screen.
            if (fragment.isResumed()) return fragment;
        }
        throw new AssertionError("no page shown");
    }

    private static View page(ContentViewActivity viewer, int position) {
        // Waits until the pager has added at least one fragment.
        waitFor(() -> !viewer.getSupportFragmentManager().getFragments().isEmpty());
        return fragment(viewer, position).requireView();
    }

    private static void click(View root, int id) {
        // Idling before runs pending layout and binding; idling after lets the click's effects run
        // before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layOut(View view) {
        View root = view.getRootView();
        // A fixed 480x800 screen size for views that need measuring before they bind.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    private static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        // Events at t (down), t+50 (up), t+150 (down) and t+200 (up): two taps 150 ms apart, all
        // at the same point.
        for (long at : new long[]{t, t + 50, t + 150, t + 200}) {
            int action = at == t || at == t + 150 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP;
            // The looper is advanced to each event's time first, so main-thread timers see the
            // same clock as the events.
            ShadowLooper.idleMainLooper(at - SystemClock.uptimeMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
            view.dispatchTouchEvent(MotionEvent.obtain(t, at, action, 10, 10, 0));
        }
        // A last 400 ms lets any delayed tap handling run before the caller checks.
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}
