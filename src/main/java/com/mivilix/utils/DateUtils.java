package com.mivilix.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    /**
     * "2 minutes ago" and the like, for a server time stamp ("yyyy-MM-dd HH:mm:ss", UTC). A time
     * stamp that does not parse is shown as it came.
     */
    public static CharSequence getRelativeTime(String timeStamp) {
        // A new format on each call, because SimpleDateFormat is not safe to share between
        // threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date date = format.parse(timeStamp);
            long now = System.currentTimeMillis();
            // A time stamp later than the device clock is clamped to now, so it never reads as a
            // future time.
            return android.text.format.DateUtils.getRelativeTimeSpanString(Math.min(date.getTime(), now), now,
                    android.text.format.DateUtils.MINUTE_IN_MILLIS);
        } catch (ParseException | NullPointerException e) {
            return timeStamp;
        }
    }

    /**
     * Milliseconds as "mm:ss" (or "h:mm:ss" from one hour on), for players and song lengths.
     */
    public static String formatTime(long millis) {
        // Fractions of a second are dropped: 61999 ms gives "01:01", and 3725000 ms gives
        // "1:02:05".
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, (seconds % 3600) / 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Milliseconds as "HH:mm:ss", the form ffmpeg takes for -ss and -t.
     */
    public static String formatDurationHms(long millis) {
        long seconds = millis / 1000;
        // Hours do not wrap at 24: 90000000 ms gives "25:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }

    /**
     * Milliseconds as "HH:mm:ss.SSS", an ffmpeg duration that keeps the milliseconds.
     */
    public static String formatDuration(long millis) {
        return toFfmpegTime(millis);
    }

    /**
     * Milliseconds as "HH:mm:ss.SSS", the ffmpeg time form.
     */
    public static String toFfmpegTime(long millis) {
        // For example, 5025 ms gives "00:00:05.025".
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d.%03d", seconds / 3600, (seconds % 3600) / 60,
                seconds % 60, millis % 1000);
    }
}
