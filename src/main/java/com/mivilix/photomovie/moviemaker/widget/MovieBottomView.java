/*
 * Routes the four bottom-bar buttons to a single BottomViewCallback, wiring the listeners once the
 * layout's children have been inflated.
 */
package com.mivilix.photomovie.moviemaker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.mivilix.R;

/**
 * The movie screen's bottom bar: transition, filter, music and export.
 */
public class MovieBottomView extends LinearLayout {

    private BottomViewCallback callback;

    public MovieBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(BottomViewCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // setCallback must be called before the first tap, because these listeners call callback
        // with no null check.
        findViewById(R.id.movie_transfer).setOnClickListener(v -> callback.showTransferMenu());
        findViewById(R.id.movie_filter).setOnClickListener(v -> callback.showFilterMenu());
        findViewById(R.id.movie_music).setOnClickListener(v -> callback.openMusicPicker());
        findViewById(R.id.movie_export).setOnClickListener(v -> callback.startExport());
    }

    public interface BottomViewCallback {
        void startExport();

        void showTransferMenu();

        void showFilterMenu();

        void openMusicPicker();
    }
}
