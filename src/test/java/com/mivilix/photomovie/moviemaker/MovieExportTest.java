package com.mivilix.photomovie.moviemaker;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.mivilix.AppTestBase;
import com.mivilix.photomovie.render.GlRenderer;
import com.mivilix.transition.Timeline;
import com.mivilix.transition.TransitionFactory;
import com.mivilix.transition.source.ItemList;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

// Real pixels need native graphics, a sandbox of its own: a plain Application there, as
// MyApplication's native-lib stand-in can be loaded in one sandbox only.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class MovieExportTest extends AppTestBase {

    /**
     * The centre pixel, where a full-frame colour fill shows its exact colour.
     */
    private static int centre(File file) {
        Bitmap frame = BitmapFactory.decodeFile(file.getPath());
        return frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2);
    }

    /** A red, a green and a blue photo, in that order, as PNG files in dir. */
    public static List<String> colourPhotos(File dir, int width, int height) throws IOException {
        List<String> paths = new ArrayList<>();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            File file = new File(dir, "p" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the frames can be compared with exact colour constants.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(file.getPath());
        }
        return paths;
    }

    @Test
    public void threePhotosBecomeFramesInOrder() throws Exception {
        File dir = Files.createTempDirectory("movie").toFile();
        List<String> paths = colourPhotos(dir, 64, 48);
        File frames = new File(dir, "frames");
        // The frames are counted by listing this directory, so it must hold nothing but frames.
        frames.mkdirs();
        Timeline movie = TransitionFactory.create(new ItemList(paths), TransitionFactory.TransitionType.HORIZONTAL_TRANS_LR, 3);

        MoviePresenter.renderFrames(new GlRenderer(), movie, frames);

        // 2300 ms at 15 frames a second, one every 66 ms
        assertEquals(35, frames.list().length);
        // Frame 0 at 0 ms falls in the red photo's fill.
        assertEquals(Color.RED, centre(new File(frames, "frame_0000.png")));
        // 1000 ms: the green photo's fill, after the first slide
        assertEquals(Color.GREEN, centre(new File(frames, "frame_0015.png")));
        // Frame 34 at about 2267 ms falls in the last fill, 2000 to 2300 ms: blue.
        assertEquals(Color.BLUE, centre(new File(frames, "frame_0034.png")));
    }
}
