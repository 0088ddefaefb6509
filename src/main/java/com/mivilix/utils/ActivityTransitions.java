package com.mivilix.utils;

import android.app.Activity;

import com.mivilix.R;

/**
 * The slide between screens: a new screen comes in from the right, going back slides it out to
 * the right.
 */
public class ActivityTransitions {

    public static void transitionToNext(Activity activity) {
        // overridePendingTransition applies to the transition just started or finished, so it is
        // called right after it.
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public static void transitionToPrevious(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
