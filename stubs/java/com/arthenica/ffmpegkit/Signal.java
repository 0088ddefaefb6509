// Stand-in for FFmpegKit's Signal (com.arthenica:ffmpeg-kit): the signals its native library can
// be told to ignore.
package com.arthenica.ffmpegkit;

public enum Signal {
    SIGXCPU
}
