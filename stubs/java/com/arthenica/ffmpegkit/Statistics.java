// Stand-in for FFmpegKit's Statistics (com.arthenica:ffmpeg-kit): the progress of a running
// ffmpeg, read from its "time=" progress lines (see FFmpegKit).
package com.arthenica.ffmpegkit;

public class Statistics {

    private final long time;

    Statistics(long time) {
        this.time = time;
    }

    /** The output time processed so far, in milliseconds. */
    public long getTime() {
        return time;
    }
}
