// Stand-in for FFmpegKit's FFmpegKitConfig (com.arthenica:ffmpeg-kit): the global statistics
// callback, signal settings and named pipes, for the ffmpeg program run by FFmpegKit.
package com.arthenica.ffmpegkit;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class FFmpegKitConfig {

    private static volatile StatisticsCallback statisticsCallback;
    private static final AtomicInteger pipeCount = new AtomicInteger();

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    static void statistics(Statistics statistics) {
        StatisticsCallback callback = statisticsCallback;
        if (callback != null) {
            callback.apply(statistics);
        }
    }

    /**
     * ffmpeg-kit's native library handles signals inside the app's process. Here ffmpeg runs as its
     * own process, whose signals never reach the app, so there is nothing to ignore.
     */
    public static void ignoreSignal(Signal signal) {
    }

    /** Creates a named pipe in the app's cache folder and returns its path, or null. */
    public static String registerNewFFmpegPipe(Context context) {
        File pipe = new File(context.getCacheDir(), "pipes/fk_pipe_" + pipeCount.incrementAndGet());
        pipe.getParentFile().mkdirs();
        pipe.delete();
        try {
            if (new ProcessBuilder("mkfifo", pipe.getAbsolutePath()).start().waitFor() == 0) {
                return pipe.getAbsolutePath();
            }
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return null;
    }
}
