// Stand-in for FFmpegKit's ReturnCode (com.arthenica:ffmpeg-kit): the ffmpeg exit code, 0 for
// success and 255 for a run stopped by FFmpegKit.cancel().
package com.arthenica.ffmpegkit;

public class ReturnCode {

    static final int SUCCESS = 0;
    static final int CANCEL = 255;

    private final int value;

    ReturnCode(int value) {
        this.value = value;
    }

    public static boolean isSuccess(ReturnCode returnCode) {
        return returnCode != null && returnCode.value == SUCCESS;
    }

    public static boolean isCancel(ReturnCode returnCode) {
        return returnCode != null && returnCode.value == CANCEL;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
