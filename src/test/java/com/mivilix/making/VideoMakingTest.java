/*
 * Drives the camera, duet, trimmer and upload screens under Robolectric with real video files made
 * by the ffmpeg command line and measured with ffprobe, so the assertions check actual lengths and
 * frame sizes rather than screen state. clip makes a test-pattern clip with sound. record taps the
 * record button, copies that clip to the path the screen's ClipSession gives for its newest clip,
 * and taps again. next waits for the screen to finish and returns the intent it started, and the
 * tests probe that intent's "path" extra. The upload tests read the server's answer back through
 * ContentPagingSource. ffmpeg and ffprobe must be on the PATH.
 */
package com.mivilix.making;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.google.android.material.slider.RangeSlider;
import com.mivilix.AppTestBase;
import com.mivilix.MyApplication;
import com.mivilix.R;
import com.mivilix.camera.activities.CameraActivity;
import com.mivilix.camera.activities.DuetActivity;
import com.mivilix.model.content.VideoInfo;
import com.mivilix.paging.ContentPagingSource;
import com.mivilix.recorder.model.ClipSession;
import com.mivilix.uiactivitis.content.ContentUploadActivity;
import com.mivilix.uiactivitis.video.VideoTrimmerActivity;

import androidx.paging.PagingSource;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;

/** Jobs 34 to 37: record, duet, trim, upload. The camera gives no frames here: clips come from ffmpeg. */
public class VideoMakingTest extends AppTestBase {

    /** The device's media store, which the duet screen removes its used files from. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * onCreate returns true so Robolectric registers the provider. query hands back an empty
         * MatrixCursor with the asked columns, so lookups find no rows instead of getting null,
         * and insert, delete and update change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return new MatrixCursor(p); }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A clip with picture and sound, as the camera writes it. */
    static File clip(String name, int seconds, String size) throws Exception {
        // nanoTime in the name keeps two clips made under the same name in one run from
        // overwriting each other.
        File out = new File(System.getProperty("java.io.tmpdir"), "making-" + name + "-" + System.nanoTime() + ".mp4");
        // lavfi's testsrc gives a moving picture at the given size and 25 frames a second, and
        // sine gives a tone. -t cuts both streams at the given length, so clip("normal", 2,
        // "320x240") yields a 2 s, 320x240 H.264/AAC mp4.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=" + size + ":rate=25",
                "-f", "lavfi", "-i", "sine", "-t", String.valueOf(seconds), "-c:v", "libx264", "-preset", "ultrafast",
                "-c:a", "aac", "-shortest", out.getAbsolutePath()).inheritIO().start();
        // A nonzero ffmpeg exit fails the test here, before any screen reads the file.
        assertEquals(0, p.waitFor());
        return out;
    }

    /** ffprobe's answer for the first video stream ("width,height") or the length ("duration"). */
    static String probe(String path, String entry) throws Exception {
        // "duration" is read from the container (format), and any other entry from the first video
        // stream because of -select_streams v:0. For example, "width,height" becomes
        // stream=width,height, and csv=p=0 prints just "320,240".
        String what = entry.equals("duration") ? "format=duration" : "stream=" + entry;
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", what,
                "-of", "csv=p=0", path).start();
        // readAllBytes blocks until ffprobe closes its output, and trim drops the trailing
        // newline. The exit code is not read.
        return new String(p.getInputStream().readAllBytes()).trim();
    }

    static double seconds(String path) throws Exception {
        // Parses ffprobe's text, such as "3.000000", into seconds.
        return Double.parseDouble(probe(path, "duration"));
    }

    static ClipSession clips(Activity a) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so "clipSession" must be
        // declared directly on CameraActivity or DuetActivity, not on a superclass.
        Field f = a.getClass().getDeclaredField("clipSession");
        f.setAccessible(true);
        return (ClipSession) f.get(a);
    }

    /** Taps record, lets the "camera" write the given clip, taps again (taps 500 ms apart count). */
    static void record(Activity a, File made) throws Exception {
        // The wait keeps this tap more than 500 ms after any earlier one, for example the finish
        // tap of a previous record call.
        Thread.sleep(600);
        a.findViewById(R.id.custom_record_image_view).performClick();
        // Between the two taps, getLastClip names the file of the clip being recorded, and the
        // made clip is copied over it so the screen joins real frames.
        Files.copy(made.toPath(), new File(clips(a).getLastClip().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        Thread.sleep(600);
        a.findViewById(R.id.custom_record_image_view).performClick();
        waitFor(() -> true);
    }

    static Intent next(Activity a) {
        // Each check moves the main looper 100 ms ahead, so delayed posts such as the duet's
        // one-second wait get to run.
        waitFor(() -> { // each screen closes once it has opened the next one (the duet a second later)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return a.isFinishing();
        });
        // getNextStartedActivity removes the intent from the shadow's queue and gives null if
        // nothing was started, which the callers' assertNotNull catches.
        return shadowOf(a).getNextStartedActivity();
    }

    private static void grantCamera() {
        // The permissions are granted on the application's shadow before any camera screen is
        // built.
        shadowOf(MyApplication.getInstance()).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO");
    }

    @Test
    public void twoClipsAtDifferentSpeedsJoinIntoOneVideoForTheTrimmer() throws Exception {
        grantCamera();
        CameraActivity a = Robolectric.buildActivity(CameraActivity.class).setup().get();
        record(a, clip("normal", 2, "320x240"));
        // The speed is chosen after the first clip, so only the second one is sped up: 2 s at 1x
        // plus 2 s at 2x gives 2 + 1 = 3 s, as checked at the end.
        a.findViewById(R.id.radio_4).performClick(); // 2x: the second clip plays in half its time
        record(a, clip("fast", 2, "320x240"));
        Thread.sleep(600);
        a.findViewById(R.id.video_record_finish_iv).performClick();
        Intent next = next(a);
        assertNotNull(next);
        assertEquals(VideoTrimmerActivity.class.getName(), next.getComponent().getClassName());
        // The 0.3 s tolerance allows for encoder rounding of the joined length.
        assertEquals(3.0, seconds(next.getStringExtra("path")), 0.3);
    }

    @Test
    public void aQuarterSpeedClipKeepsItsSoundInStepWithThePicture() throws Exception {
        grantCamera();
        CameraActivity a = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // The speed is chosen before the only clip: 1 s at 0.25x gives 4 s.
        a.findViewById(R.id.radio_1).performClick(); // 0.25x: the clip plays four times as long
        record(a, clip("slow", 1, "320x240"));
        Thread.sleep(600);
        a.findViewById(R.id.video_record_finish_iv).performClick();
        String made = next(a).getStringExtra("path");
        assertEquals(4.0, seconds(made), 0.3);
        // probe fixes the stream to v:0, so the audio stream a:0 is queried here directly. Its
        // length must also be about 4 s, so the sound was slowed along with the picture.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a:0", "-show_entries",
                "stream=duration", "-of", "csv=p=0", made).start();
        assertEquals(4.0, Double.parseDouble(new String(p.getInputStream().readAllBytes()).trim()), 0.3);
    }

    @Test
    public void duetJoinsTheRecordingBesideTheOtherVideo() throws Exception {
        grantCamera();
        // "media" is the authority of the platform's MediaStore URIs, so the duet screen's
        // resolver calls reach MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File other = clip("other", 4, "320x240");
        // "duetWith" is not used by the screen's checks here, but it must come back unchanged on
        // the next intent.
        Intent in = new Intent().putExtra("videoPath", other.getAbsolutePath()).putExtra("duetWith", "u7");
        DuetActivity a = Robolectric.buildActivity(DuetActivity.class, in).setup().get();
        // Each entry is split on ":" into a field name and a value, so videoWidth is set to 320
        // and videoHeight to 240 on the screen through reflection.
        for (String size : new String[]{"videoWidth:320", "videoHeight:240"}) { // what onVideoTaken reports
            Field f = DuetActivity.class.getDeclaredField(size.split(":")[0]);
            f.setAccessible(true);
            f.setInt(a, Integer.parseInt(size.split(":")[1]));
        }
        record(a, clip("me", 2, "320x240"));
        String mine = clips(a).getLastClip().getPath();
        // Robolectric's retriever has no metadata of its own, so the recorded clip's length of
        // 2000 ms is registered for its Uri before the finish tap reads it.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(a, Uri.parse(mine)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        Thread.sleep(600);
        a.findViewById(R.id.video_record_finish_iv).performClick();
        Intent next = next(a);
        assertNotNull(next);
        assertEquals("u7", next.getStringExtra("duetWith"));
        String joined = next.getStringExtra("path");
        // Two 320x240 pictures side by side give 640x240. The 2 s length follows the recording,
        // not the 4 s video it plays beside.
        assertEquals("640,240", probe(joined, "width,height"));
        assertEquals(2.0, seconds(joined), 0.3);
        // The video it played beside is deleted once the two are joined.
        assertFalse(other.exists());
    }

    @Test
    public void aDuetClipAfterADeletedOneGoesOnWhereTheVideoWas() throws Exception {
        grantCamera();
        File other = clip("other", 4, "320x240");
        DuetActivity a = Robolectric.buildActivity(DuetActivity.class,
                new Intent().putExtra("videoPath", other.getAbsolutePath())).setup().get();
        android.view.View record = a.findViewById(R.id.custom_record_image_view);
        // Each pass starts a clip, moves the looper 1.5 s of virtual time ahead and stops the
        // clip. The real sleeps keep the taps over 500 ms apart.
        for (int i = 0; i < 2; i++) { // two clips of 1.5 s
            Thread.sleep(600);
            record.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            Thread.sleep(600);
            record.performClick();
        }
        for (int i = 0; i < 2; i++) { // the last clip is picked, then deleted
            Thread.sleep(600);
            a.findViewById(R.id.index_delete).performClick();
        }
        // One of the two clips is left.
        assertEquals(1, clips(a).getClips().size());
        // kept is the total in ms. The check that it is at least 1000 ms makes the position check
        // below mean something.
        long kept = clips(a).getTotalDuration();
        Thread.sleep(600);
        record.performClick(); // the next clip records along from the end of the kept one
        // The private ExoPlayer must sit within 100 ms of the end of the kept clip, near 1500 ms,
        // rather than where the deleted second clip ended, near 3000 ms.
        Field f = DuetActivity.class.getDeclaredField("player");
        f.setAccessible(true);
        assertTrue(kept >= 1000);
        assertEquals(kept, ((com.google.android.exoplayer2.ExoPlayer) f.get(a)).getCurrentPosition(), 100);
    }

    @Test
    public void trimmedRangeHasTheChosenLengthAndGoesToUpload() throws Exception {
        File video = clip("long", 6, "320x240");
        VideoTrimmerActivity a = Robolectric.buildActivity(VideoTrimmerActivity.class,
                new Intent().putExtra("path", video.getAbsolutePath())).setup().get();
        RangeSlider slider = a.findViewById(R.id.single_range_slider);
        // The slider's maximum reaches 6 only once the screen has read the 6 s length, so 1 and 4
        // then lie inside its range.
        waitFor(() -> slider.getValueTo() >= 6f);
        // A range of 1 to 4 s gives the 3 s output checked below.
        slider.setValues(1f, 4f);
        a.findViewById(R.id.action_next).performClick();
        Intent next = next(a);
        assertNotNull(next);
        assertEquals(ContentUploadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3.0, seconds(next.getStringExtra("path")), 0.3);
    }

    /** Uploads through the screen and answers the owner's videos of the given kind ("post" or "draft"). */
    private static void upload(int button, String about) throws Exception {
        File video = clip("up", 2, "320x240");
        // A 32x24 bitmap is registered at time 0 for this path, so the screen's frame grab through
        // MediaMetadataRetriever gets a picture.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.getAbsolutePath()), 0,
                Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        ContentUploadActivity a = Robolectric.buildActivity(ContentUploadActivity.class,
                new Intent().putExtra("path", video.getAbsolutePath())).setup().get();
        ((EditText) a.findViewById(R.id.upload_about)).setText(about);
        a.findViewById(button).performClick();
        // The test goes on only after the screen closes following the post or draft tap.
        waitFor(a::isFinishing);
    }

    /** Choosing a second category takes the check from the first (on a screen tall enough to show both rows). */
    @Test
    @Config(qualifiers = "w320dp-h800dp")
    public void onlyTheLastChosenCategoryIsChecked() throws Exception {
        signIn("maker");
        File video = clip("cat", 1, "320x240");
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.getAbsolutePath()), 0,
                Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
        ContentUploadActivity a = Robolectric.buildActivity(ContentUploadActivity.class,
                new Intent().putExtra("path", video.getAbsolutePath())).setup().get();
        RecyclerView categories = a.findViewById(R.id.category_rcyl);
        // The first category is chosen by tapping its whole row, and the second by its check
        // button, so both paths count as a choice.
        categories.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        categories.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.check_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(((CompoundButton) categories.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.check_btn)).isChecked());
        assertTrue(((CompoundButton) categories.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.check_btn)).isChecked());
    }

    private static List<VideoInfo> owned(String type, String userId) {
        // A one-element array lets the lambda store the answer, because a captured local must be
        // effectively final.
        Object[] result = new Object[1];
        // A Refresh with a null key asks for the first page, with loadSize 20 and no placeholders.
        new ContentPagingSource(type, MyApplication.getData(11), "all", userId)
                .loadSingle(new PagingSource.LoadParams.Refresh<>(null, 20, false))
                .subscribe(r -> result[0] = r);
        waitFor(() -> result[0] != null);
        // The cast assumes a Page. An Error result would throw ClassCastException here.
        return ((PagingSource.LoadResult.Page<Long, VideoInfo>) result[0]).getData();
    }

    @Test
    public void uploadReachesTheServerAndShowsAmongPostsOrDrafts() throws Exception {
        String me = signIn("maker");
        upload(R.id.action_post, "sunset #beach #sea");
        List<VideoInfo> posts = owned("post", me);
        assertEquals(1, posts.size());
        VideoInfo v = posts.get(0);
        assertEquals("sunset #beach #sea", v.getAboutVideo());
        // Only the # words are kept, joined in text order with no spaces: "sunset #beach #sea"
        // gives "#beach#sea".
        assertEquals("#beach#sea", v.getHashTag());
        // ffprobe reads the stored video straight from its URL, which shows that the file kept its
        // 320x240 size.
        assertEquals("320,240", probe(v.getVideoUrl(), "width,height"));
        assertTrue(new java.net.URL(v.getVideoThumbUrl()).openStream().readAllBytes().length > 0);

        upload(R.id.action_draft, "later");
        // The draft leaves the post count at one and shows up only among drafts.
        assertEquals(1, owned("post", me).size());
        List<VideoInfo> drafts = owned("draft", me);
        assertEquals(1, drafts.size());
        assertEquals("later", drafts.get(0).getAboutVideo());
    }
}
