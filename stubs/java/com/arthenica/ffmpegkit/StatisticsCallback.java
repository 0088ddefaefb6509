// Stand-in for FFmpegKit's StatisticsCallback (com.arthenica:ffmpeg-kit): called on the thread
// that runs ffmpeg, for each progress line.
package com.arthenica.ffmpegkit;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
