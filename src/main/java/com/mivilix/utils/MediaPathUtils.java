package com.mivilix.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File-name helpers, and keeping the device's media store in step with files the app writes or
 * deletes.
 */
public class MediaPathUtils {

    private final Context context;

    public MediaPathUtils(Context context) {
        // The application context is kept, so this helper can outlive the activity that created
        // it.
        this.context = context.getApplicationContext();
    }

    /**
     * Asks the media scanner to look at the file again: a new file is added to the gallery, a
     * deleted one leaves it.
     */
    public void refreshGallery(File file) {
        // The scan runs asynchronously. No callback is passed, so callers are not told when it
        // finishes.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    public void addToMediaStore(File file) {
        refreshGallery(file);
    }

    public void removeFromMediaStore(File file) {
        // Deletes media store rows whose DATA column equals the absolute path. This call does not
        // touch the file itself.
        context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
    }

    /** The file name without folder and extension: "/a/b/clip.mp4" gives "clip". */
    public static String getBaseName(String path) {
        return getFileNameWithoutExtension(path);
    }

    /** The extension with its dot: "/a/b/clip.mp4" gives ".mp4"; "" when there is none. */
    public static String getExtension(String path) {
        // With no slash, lastIndexOf returns -1 and the whole string is kept. A dot in a folder
        // name is ignored: "/a.b/clip" gives "".
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    /** The last path segment without its extension (works on paths and Uri strings). */
    public static String getFileNameWithoutExtension(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // "archive.tar.gz" gives "archive.tar", and ".nomedia" gives "".
        return dot < 0 ? name : name.substring(0, dot);
    }

    /** MD5 of the text, as 32 lower-case hex digits. */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking turns the signed byte into 0..255, so each byte prints as exactly two
                // hex digits.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this should not be reached.
            throw new IllegalStateException(e);
        }
    }
}
