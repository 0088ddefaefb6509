package com.mivilix.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A strip as high as the system status bar, standing in for it when a screen runs full screen.
 */
public class BarView extends View {

    public enum BarPosition {TOP, BOTTOM}

    public BarView(Context context) {
        super(context);
    }

    public BarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The status bar's height, in pixels. */
    public static int barHeight(Context context) {
        // This is the framework's own dimension. When the resource is missing, the height is 0 and
        // the bar collapses.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
