package com.mivilix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.Spanned;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class ImageUtils {

    // Longest side of a compressed picture, in pixels.
    private static final int MAX_SIDE = 1024;

    /**
     * Scales the picture at path down to at most MAX_SIDE pixels on its longest side and writes
     * it as a JPEG into the cache folder. Returns the new file's path, or the given path when the
     * picture cannot be read or written.
     */
    public static String compressImage(Context context, String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Reads only the size. No pixels are decoded, and outWidth and outHeight are filled in.
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        // Finds the largest power-of-two sample that keeps the longest side at or above MAX_SIDE.
        // For 5000 px the sample is 4, giving 1250 px. An unreadable file keeps sample 1.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest > MAX_SIDE) {
            // Keeps the aspect ratio: 1250x1000 becomes 1024x819.
            float scale = (float) MAX_SIDE / longest;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        // Files in the cache directory can be removed by the system when storage runs low.
        File out = new File(context.getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // Quality 80. JPEG has no alpha channel, so any transparency is lost.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        }
        return out.getAbsolutePath();
    }

    /**
     * Short form of a count: 999, 1.2K, 3.4M, 5.6B.
     */
    public static String formatCompactLong(long value) {
        // Negative values fall in this branch and print in full.
        if (value < 1000) {
            return String.valueOf(value);
        }
        if (value < 1000000) {
            // 1250 gives "1.2K", and 999999 gives "999.9K" because values are floored.
            return trim(value / 1000.0) + "K";
        }
        if (value < 1000000000) {
            return trim(value / 1000000.0) + "M";
        }
        // No unit above B: 1500000000000 gives "1500B".
        return trim(value / 1000000000.0) + "B";
    }

    /**
     * Short form of a count: 999, 1.2K, 3.4M, 5.6B.
     */
    public static String formatCount(long count) {
        return formatCompactLong(count);
    }

    public static String formatNumber(int number) {
        // The int is widened to long, so the same thresholds apply.
        return formatCompactLong(number);
    }

    // One decimal, without a trailing ".0"; rounded down so 999.96K does not show as 1000K.
    private static String trim(double value) {
        double floored = Math.floor(value * 10) / 10;
        // Whole values print without a decimal: 2000 gives "2K".
        if (floored == Math.floor(floored)) {
            return String.format(Locale.US, "%d", (long) floored);
        }
        return String.format(Locale.US, "%.1f", floored);
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    public static void registerEventBus(Object subscriber) {
        EventBusHelper.registerEventBus(subscriber);
    }

    public static void unregisterEventBus(Object subscriber) {
        EventBusHelper.unregisterEventBus(subscriber);
    }

    public static void registerEvents(Object subscriber) {
        EventBusHelper.registerEventBus(subscriber);
    }

    public static void unregisterEvents(Object subscriber) {
        EventBusHelper.unregisterEventBus(subscriber);
    }

    /**
     * One step of decoding the hidden server text (ContentPagingAdapter.decodeText). Not written
     * to work: the hidden strings stay hidden, so the text is returned as given.
     */
    public static String reverseString(String text) {
        return text;
    }
}
