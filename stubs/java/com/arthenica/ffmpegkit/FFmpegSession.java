// Stand-in for FFmpegKit's FFmpegSession (com.arthenica:ffmpeg-kit): the finished run of one
// ffmpeg command (see FFmpegKit).
package com.arthenica.ffmpegkit;

public class FFmpegSession {

    private final ReturnCode returnCode;

    FFmpegSession(ReturnCode returnCode) {
        this.returnCode = returnCode;
    }

    public ReturnCode getReturnCode() {
        return returnCode;
    }
}
