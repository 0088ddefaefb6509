/*
 * Builds a one-second test clip and a one-frame JPEG thumbnail with the ffmpeg command line, then
 * posts both through the app's ApiClient upload call and blocks until the server answers. shown
 * and shows read what a feed grid has loaded so far, so tests can wait for a posted video to
 * appear. They require the grid's adapter to be a ConcatAdapter whose first child is the
 * ContentPagingAdapter.
 */
package com.mivilix.start;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.mivilix.MyApplication;
import com.mivilix.model.content.VideoInfo;
import com.mivilix.uiadapters.ContentPagingAdapter;
import com.mivilix.retrofit.ApiClient;
import com.mivilix.retrofit.MultipartBuilder;

import java.io.File;

/** Posts a small ffmpeg-made clip and its thumbnail through uploadOriginalVideo, as ContentUploadActivity does. */
public final class Clips {

    /** The videos a feed's grid holds now (its ContentPagingAdapter, behind the load-state footer). */
    public static java.util.List<VideoInfo> shown(RecyclerView list) {
        // snapshot() holds only the items the paging adapter has loaded so far, so a video on a
        // page not yet fetched is not in this list.
        return ((ContentPagingAdapter) ((ConcatAdapter) list.getAdapter()).getAdapters().get(0)).snapshot().getItems();
    }

    /** Whether the grid holds a video of the user. */
    public static boolean shows(RecyclerView list, String userId) {
        for (VideoInfo video : shown(list)) {
            // equals is called on the given id, so a video with a null user id simply does not
            // match; a null userId argument would throw instead.
            if (userId.equals(video.getUserId())) {
                return true;
            }
        }
        return false;
    }

    public static String upload(String userId, String about) throws Exception {
        return upload(userId, about, "all");
    }

    public static String upload(String userId, String about, String category) throws Exception {
        // Keeps only letters, digits and underscores and appends the nanosecond clock, so repeated
        // uploads by one user get distinct names; for example "ann-1" becomes "ann1_" followed by
        // the clock value.
        String name = userId.replaceAll("[^A-Za-z0-9_]", "") + "_" + System.nanoTime();
        File dir = java.nio.file.Files.createTempDirectory("clip").toFile();
        File video = new File(dir, name + ".mp4");
        File thumb = new File(dir, name + ".jpg");
        // lavfi's testsrc source at 160x120 and 10 frames per second, cut to one second; yuv420p
        // is the pixel format common players decode.
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x120:rate=10", "-t", "1", "-pix_fmt", "yuv420p", video.getPath());
        // The thumbnail is the clip's first frame, so the clip must be written before this call.
        ffmpeg("-i", video.getPath(), "-frames:v", "1", thumb.getPath());
        // blockingGet waits for the reply and throws if the call fails, so a returned name means
        // the server accepted the upload.
        ApiClient.getService().uploadOriginalVideo(MyApplication.getData(39),
                MultipartBuilder.createFormPart(video, "video", "video/mp4"),
                MultipartBuilder.createFormPart(thumb, "thumb", "image/jpeg"),
                video.getName(), thumb.getName(), category, "", "", "", about, userId, "0").blockingGet();
        return video.getName();
    }

    private static void ffmpeg(String... args) throws Exception {
        // Four fixed leading arguments: -y overwrites existing outputs and "-loglevel error"
        // prints only errors.
        String[] command = new String[args.length + 4];
        command[0] = "ffmpeg";
        command[1] = "-y";
        command[2] = "-loglevel";
        command[3] = "error";
        System.arraycopy(args, 0, command, 4, args.length);
        // inheritIO sends ffmpeg's output to the test log; a non-zero exit stops before anything
        // is posted.
        if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("ffmpeg failed");
        }
    }
}
