package com.mivilix.photomovie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.luck.picture.lib.PictureSelectorWeChatStyleActivity;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.mivilix.AppTestBase;
import com.mivilix.MyApplication;
import com.mivilix.R;
import com.mivilix.camera.activities.CameraActivity;
import com.mivilix.photomovie.moviemaker.MovieActivity;
import com.mivilix.photomovie.moviemaker.MovieExportTest;
import com.mivilix.uiactivitis.video.VideoTrimmerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Job 39: the camera's album button, three photos from the picker, a transition and a filter, the export. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels; the one sandbox of this JVM, so MyApplication's native lib loads
public class MovieScreenTest extends AppTestBase {

    /**
     * Needs ffprobe on the PATH. csv=p=0 prints the bare value, and reading to the end of output
     * waits for the process to write it.
     */
    private static String probe(String path, String entry) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entry, "-of", "csv=p=0", path).start();
        return new String(p.getInputStream().readAllBytes()).trim();
    }

    /** Opens a menu of the bottom bar, taps the shown item of that name, and closes the menu again. */
    private static void choose(MovieActivity a, int menu, String name) {
        // Fails unless exactly one shown view carries the name, so a name on two visible items
        // breaks the test.
        a.findViewById(menu).performClick();
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        // Hidden menus hold views with the same texts and are left out.
        found.removeIf(v -> !v.isShown());
        assertEquals(1, found.size());
        found.get(0).performClick();
        a.onBackPressed(); // the menu hides, the bottom bar comes back
    }

    @Test
    public void threePhotosBecomeAGrayMovieForTheTrimmer() throws Exception {
        // Granted up front, so the camera screen sets up without a permission request.
        shadowOf(MyApplication.getInstance()).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        camera.findViewById(R.id.index_album).performClick();
        Intent toMovie = shadowOf(camera).getNextStartedActivity();
        assertEquals(MovieActivity.class.getName(), toMovie.getComponent().getClassName());

        // Built from the started intent, so MovieActivity gets the extras the camera screen put
        // in.
        MovieActivity movie = Robolectric.buildActivity(MovieActivity.class, toMovie).setup().get();
        assertEquals(PictureSelectorWeChatStyleActivity.class.getName(),
                shadowOf(movie).getNextStartedActivity().getComponent().getClassName());

        // The picker's answer, as PictureBaseActivity.onResult gives it to the listener forResult left
        File dir = Files.createTempDirectory("photos").toFile();
        List<LocalMedia> picked = new ArrayList<>();
        List<String> photos = MovieExportTest.colourPhotos(dir, 320, 240);
        // The movie's order becomes red (the crop), green, blue, and the gray check at 0.2 s
        // relies on red coming first.
        for (int i = 0; i < 3; i++) {
            LocalMedia media = new LocalMedia();
            media.setPath("content://media/external/images/media/" + (i + 1));
            media.setRealPath(photos.get(i == 0 ? 2 : i)); // the first is a crop of the blue photo: red
            media.setCut(i == 0);
            media.setCutPath(i == 0 ? photos.get(0) : null);
            media.setMimeType("image/png");
            picked.add(media);
        }
        // Calls the listener directly, as the picker screen never runs here.
        PictureSelectionConfig.listener.onResult(picked);

        choose(movie, R.id.movie_transfer, "Slide right");
        choose(movie, R.id.movie_filter, "Gray");
        movie.findViewById(R.id.movie_export).performClick();
        // Export runs off the main thread. The loop idles the main looper so posted UI work, and
        // the final finish, can run.
        long end = System.currentTimeMillis() + 60000; // 35 frames of 540x960 are drawn and joined
        while (!movie.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(movie.isFinishing());
        Intent toTrimmer = shadowOf(movie).getNextStartedActivity();
        assertEquals(VideoTrimmerActivity.class.getName(), toTrimmer.getComponent().getClassName());

        String video = toTrimmer.getStringExtra("path");
        // Slide right over three photos: 3 x 300 ms fills and 2 x 700 ms slides, 35 frames at 15 a second
        assertEquals("35", probe(video, "stream=nb_frames"));
        // 35 frames at 15 a second is 2.33 s, with 0.1 s allowed.
        assertEquals(2.33, Double.parseDouble(probe(video, "format=duration")), 0.1);
        // a frame of the red photo's fill (0.2 s), decoded from the video: gray, 0.299 x 255 in each channel
        File png = new File(dir, "frame.png");
        Process p = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-ss", "0.2", "-i", video, "-frames:v", "1",
                png.getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        Bitmap frame = BitmapFactory.decodeFile(png.getPath());
        int c = frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2);
        String rgb = Color.red(c) + "," + Color.green(c) + "," + Color.blue(c);
        for (int channel : new int[]{Color.red(c), Color.green(c), Color.blue(c)}) {
            // 0.299 x 255 = 76.2, with 8 allowed per channel for loss in video encoding.
            assertEquals("the red photo in gray: " + rgb, 76, channel, 8);
        }
    }
}
