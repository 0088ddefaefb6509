/*
 * Drives the movie screen. attachView fills the transition and filter menus and installs a
 * GlRenderer on the texture view. setPhotos builds a Timeline, which the renderer receives on its
 * GL thread, and a main-thread tick moves the renderer's frame index by elapsed time while a
 * looping MediaPlayer plays the music. Menu choices rebuild the timeline or swap the filter, and
 * those changes reach the renderer through queueEvent. exportMovie pauses playback and renders a
 * fresh copy of the movie into PNG files off the main thread. FFmpeg then encodes the files with
 * the music and filter, the frames are deleted, and the video goes to the trimmer.
 */
package com.mivilix.photomovie.moviemaker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.ReturnCode;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.mivilix.R;
import com.mivilix.photomovie.moviemaker.widget.FilterItem;
import com.mivilix.photomovie.moviemaker.widget.MovieFilterView;
import com.mivilix.photomovie.moviemaker.widget.MovieTransferView;
import com.mivilix.photomovie.moviemaker.widget.TransferItem;
import com.mivilix.photomovie.render.GLTextureView;
import com.mivilix.photomovie.render.GlRenderer;
import com.mivilix.transition.Timeline;
import com.mivilix.transition.TransitionFactory;
import com.mivilix.transition.filter.ColorMatrixFilter;
import com.mivilix.transition.filter.FrameFilter;
import com.mivilix.transition.gl.BitmapGlCanvas;
import com.mivilix.transition.source.ItemList;
import com.mivilix.uiactivitis.video.VideoTrimmerActivity;
import com.mivilix.utils.BackgroundTask;
import com.mivilix.utils.PermanentPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Plays the movie of the chosen photos in the texture view, with the chosen transition, filter
 * and music, and exports it: each frame drawn through a renderer into an image file, the files
 * joined by FFmpeg into a video, which then goes to the trimmer like a recorded one.
 */
public class MoviePresenter implements MovieFilterView.FilterCallback, MovieTransferView.TransferCallback {

    /**
     * 40 ms between ticks, about 25 frame-index updates a second; the index comes from elapsed
     * time, so a late tick skips ahead instead of slowing the movie.
     */
    private static final int FRAME_MS = 40;
    /**
     * Export size and rate: renderFrames steps the timeline by 1000 / EXPORT_FPS = 66 ms (integer
     * division), and FFmpeg reads the frames at the same rate.
     */
    static final int EXPORT_FPS = 15, EXPORT_WIDTH = 540, EXPORT_HEIGHT = 960;
    /**
     * Menu order of the transitions; attachView pairs entry i with the i-th name of
     * R.array.movie_transitions.
     */
    private static final TransitionFactory.TransitionType[] TRANSITIONS = TransitionFactory.TransitionType.values();
    /**
     * Colour matrices for the filter menu, paired by index with R.array.movie_filters; the null
     * entry becomes the item with no filter.
     */
    private static final float[][] FILTERS = {null, ColorMatrixFilter.GRAY, ColorMatrixFilter.SEPIA,
            ColorMatrixFilter.WARM, ColorMatrixFilter.COOL};

    private MovieView view;
    private GLTextureView textureView;
    private GlRenderer renderer;
    private ItemList itemList;
    private Timeline timeline;
    private TransitionFactory.TransitionType transitionType = TransitionFactory.TransitionType.GRADIENT;
    private FrameFilter chosenFilter; // for the export: the renderer gets the filter only on its GL thread
    private String musicPath;
    private MediaPlayer player;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long startTime;
    private boolean playing;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (timeline != null && timeline.getDuration() > 0 && renderer.isSurfaceReady()) {
                // Elapsed time since onResume, wrapped to the movie length: 7500 ms into a 6000 ms
                // movie shows 1500 ms. No frame is set while the surface is not ready or the
                // timeline is empty or missing.
                renderer.setFrameIndex((int) ((SystemClock.uptimeMillis() - startTime) % timeline.getDuration()));
            }
            // Reposts itself every time; only the removeCallbacks in onPause or onResume ends the
            // loop.
            handler.postDelayed(this, FRAME_MS);
        }
    };

    public void attachView(MovieView view) {
        this.view = view;
        Activity activity = view.getActivity();
        String[] transitionNames = activity.getResources().getStringArray(R.array.movie_transitions);
        List<TransferItem> transferItems = new ArrayList<>();
        // Both string arrays need at least as many entries as TRANSITIONS and FILTERS, in the same
        // order; otherwise the lookup throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < TRANSITIONS.length; i++) {
            transferItems.add(new TransferItem(transitionNames[i], TRANSITIONS[i]));
        }
        view.setTransferItems(transferItems);
        String[] filterNames = activity.getResources().getStringArray(R.array.movie_filters);
        List<FilterItem> filterItems = new ArrayList<>();
        for (int i = 0; i < FILTERS.length; i++) {
            filterItems.add(new FilterItem(filterNames[i], FILTERS[i] == null ? null : new ColorMatrixFilter(FILTERS[i])));
        }
        view.setFilterItems(filterItems);
        textureView = view.getTextureView();
        // The renderer must be in place before the view's surface arrives, because the GL thread
        // calls it as soon as it starts.
        renderer = new GlRenderer(textureView);
        textureView.setRenderer(renderer);
    }

    public void detachView() {
        // Stops the tick loop and the music before the player is released and the view dropped.
        onPause();
        if (player != null) {
            player.release();
            player = null;
        }
        view = null;
    }

    public void setPhotos(ArrayList<String> photos) {
        // Needs attachView first, because rebuild queues work on textureView.
        itemList = new ItemList(photos);
        rebuild();
    }

    /** Makes the movie again with the current transition and plays it from the start. */
    private void rebuild() {
        final Timeline old = timeline;
        final Timeline movie = TransitionFactory.create(itemList, transitionType, itemList.size());
        // The main thread sees the new timeline at once, for the tick; the renderer gets it later,
        // on its GL thread.
        timeline = movie;
        textureView.queueEvent(() -> {
            if (old != null) {
                renderer.setItems(old.getItems());
            }
            renderer.setTimeline(movie);
        });
        // Restarts the movie from time zero and the music from its start.
        onResume();
    }

    @Override
    public void onTransferSelected(TransferItem item) {
        transitionType = item.type;
        rebuild();
    }

    @Override
    public void onFilterSelected(FilterItem item) {
        chosenFilter = item.filter;
        // The previous filter is released on the GL thread only after the renderer has been given
        // the new one, so it is not freed while still set.
        final FrameFilter old = renderer.getFilter();
        textureView.queueEvent(() -> {
            renderer.setFilter(item.filter);
            if (old != null) {
                old.release();
            }
        });
    }

    /** The music plays in a loop with the movie. The Uri may be a plain path with no scheme. */
    public void setMusic(Uri uri) {
        if (player != null) {
            player.release();
            player = null;
        }
        // musicPath stays set even if preparing fails below, so the export still passes this file
        // to FFmpeg as audio.
        musicPath = uri.getPath();
        try {
            player = new MediaPlayer();
            player.setDataSource(musicPath);
            player.setLooping(true);
            // prepare blocks until the file is opened, on the calling thread.
            player.prepare();
        } catch (IOException e) {
            // A file that cannot be opened leaves the movie playing silently.
            player = null;
        }
        // Restarts movie and music together so they begin in step.
        onResume();
    }

    public void onPause() {
        playing = false;
        handler.removeCallbacks(tick);
        if (player != null) {
            player.pause();
        }
    }

    /** Plays the movie, and the music with it, from the start. */
    public void onResume() {
        if (timeline == null) {
            return;
        }
        // Removing the callback first keeps a single tick loop when onResume runs twice in a row.
        handler.removeCallbacks(tick);
        playing = true;
        startTime = SystemClock.uptimeMillis();
        handler.post(tick);
        if (player != null) {
            player.seekTo(0);
            player.start();
        }
    }

    public void exportMovie() {
        final Activity activity = view.getActivity();
        // Stops the preview so no tick runs while exporting.
        onPause();
        final KProgressHUD progressHud = KProgressHUD.create(activity).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(activity.getString(R.string.preparing_video)).setCancellable(false).setDimAmount(0.5f);
        progressHud.show();
        String path = new PermanentPreferences().getPath();
        long now = System.currentTimeMillis();
        // Frames go to a hidden folder unique to this export; the video goes to .Video under the
        // same root and shares the timestamp in its name.
        final File frameDir = new File(path + "/.Temp/Movie_" + now);
        File videoDir = new File(path + "/.Video");
        frameDir.mkdirs();
        videoDir.mkdirs();
        final String outputPath = new File(videoDir, "ShareClip_" + now + ".mp4").getAbsolutePath();
        // A separate Timeline for the export, built apart from the one the preview renderer holds.
        final Timeline movie = TransitionFactory.create(itemList, transitionType, itemList.size());
        final FrameFilter filter = chosenFilter;
        final GlRenderer exporter = new GlRenderer(renderer);
        // The frames are drawn without GL, so the filter is left to FFmpeg.
        exporter.setFilter(null);
        final String music = musicPath;
        new BackgroundTask(activity) {
            FFmpegSession session;

            @Override
            public void doInBackground() {
                try {
                    // Runs off the main thread. On an IOException the partial frames are removed
                    // and session stays null, so onPostExecute shows the error toast.
                    renderFrames(exporter, movie, frameDir);
                } catch (IOException e) {
                    deleteFrames(frameDir);
                    return;
                }
                // The frames are read as an image sequence at EXPORT_FPS, so the video lasts the
                // frame count divided by 15 seconds.
                List<String> command = new ArrayList<>(Arrays.asList("-y", "-framerate", String.valueOf(EXPORT_FPS),
                        "-i", new File(frameDir, "frame_%04d.png").getAbsolutePath()));
                if (music != null) {
                    // -stream_loop -1 repeats the music without end, the maps take video from the
                    // frames and audio from the music, and -shortest ends the output with the
                    // video.
                    command.addAll(Arrays.asList("-stream_loop", "-1", "-i", music, "-map", "0:v", "-map", "1:a",
                            "-c:a", "aac", "-shortest"));
                }
                // Only a ColorMatrixFilter is turned into an FFmpeg filter; a null choice or any
                // other filter type adds no -vf.
                if (filter instanceof ColorMatrixFilter) {
                    command.addAll(Arrays.asList("-vf", ((ColorMatrixFilter) filter).toFfmpegFilter()));
                }
                command.addAll(Arrays.asList("-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", outputPath));
                // Blocks until FFmpeg finishes; the frames are deleted afterwards whether it
                // succeeded or not.
                session = FFmpegKit.executeWithArguments(command.toArray(new String[0]));
                deleteFrames(frameDir);
            }

            @Override
            public void onPostExecute() {
                progressHud.dismiss();
                // On success the trimmer opens with the video's path under "path" and this screen
                // closes; otherwise preview playback starts again.
                if (session != null && ReturnCode.isSuccess(session.getReturnCode())) {
                    activity.startActivity(new Intent(activity, VideoTrimmerActivity.class).putExtra("path", outputPath));
                    activity.finish();
                } else {
                    Toast.makeText(activity, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                    onResume();
                }
            }
        }.execute();
    }

    /** Draws the movie frame by frame, EXPORT_FPS a second, into frame_0000.png, frame_0001.png... */
    static void renderFrames(GlRenderer exporter, Timeline movie, File frameDir) throws IOException {
        Bitmap frame = Bitmap.createBitmap(EXPORT_WIDTH, EXPORT_HEIGHT, Bitmap.Config.ARGB_8888);
        exporter.setContinuous(true);
        exporter.setTarget(new BitmapGlCanvas(frame));
        exporter.setTimeline(movie);
        exporter.layout(0, 0, EXPORT_WIDTH, EXPORT_HEIGHT);
        int count = 0;
        // For a 2000 ms movie, ms runs 0, 66, … 1980, giving 31 files frame_0000 to frame_0030,
        // about 2.07 s at 15 fps. A movie of zero length writes no files.
        for (int ms = 0; ms < movie.getDuration(); ms += 1000 / EXPORT_FPS) {
            // One bitmap is reused for every frame, so it is cleared to black first and nothing of
            // the previous frame shows through.
            frame.eraseColor(Color.BLACK);
            exporter.setFrameIndex(ms);
            // Locale.US keeps the digits ASCII so the names match the frame_%04d.png pattern given
            // to FFmpeg; the stream is closed even if compress throws.
            try (FileOutputStream out = new FileOutputStream(new File(frameDir,
                    String.format(Locale.US, "frame_%04d.png", count++)))) {
                frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        exporter.flushFrame();
        frame.recycle();
    }

    /**
     * Deletes the folder's files, then the folder. When the folder is missing or unreadable,
     * listFiles returns null and only the folder delete is tried.
     */
    private static void deleteFrames(File frameDir) {
        File[] files = frameDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        frameDir.delete();
    }
}
