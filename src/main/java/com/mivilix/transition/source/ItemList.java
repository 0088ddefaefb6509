/*
 * Keeps the movie's photo paths and decodes each photo on first request, downsampled by powers of
 * two to about 1280 pixels or less on the longest side. Results are cached by index.
 */
package com.mivilix.transition.source;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The photos of a movie, as file paths, decoded once each at a size fit for the screen.
 */
public class ItemList {

    private static final int MAX_SIDE = 1280;
    private final List<String> paths;
    private final Map<Integer, Bitmap> bitmaps = new HashMap<>();

    public ItemList(List<String> paths) {
        this.paths = new ArrayList<>(paths);
    }

    public int size() {
        return paths.size();
    }

    public String getPath(int index) {
        return paths.get(index);
    }

    public synchronized Bitmap getBitmap(int index) {
        Bitmap bitmap = bitmaps.get(index);
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(paths.get(index), options);
            options.inSampleSize = 1;
            // Example: a 4000 × 3000 image gives 4000 > 1280, then 2000 > 1280, then 1000, so
            // inSampleSize is 4.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(paths.get(index), options);
            // A failed decode is not cached: null is returned and the next call tries again.
            if (bitmap != null) {
                bitmaps.put(index, bitmap);
            }
        }
        return bitmap;
    }
}
