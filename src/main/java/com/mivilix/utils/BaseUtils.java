package com.mivilix.utils;

import android.content.Context;

/**
 * Keeps the application context for helpers that have no context of their own.
 */
public final class BaseUtils {

    private static Context context;

    private BaseUtils() {
    }

    public static void init(Context context) {
        // The application context is stored, not the one passed in, so this static field does not
        // keep an activity alive.
        BaseUtils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        // Null until init has run.
        return context;
    }
}
