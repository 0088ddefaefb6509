/*
 * Record button that swaps between idle and active images and animates its size over 200 ms,
 * shrinking to 70% when recording starts and returning to full size when it stops; the selected
 * state follows recording.
 */
package com.mivilix.camera.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.mivilix.R;

/**
 * The record button: a round red button that turns into a smaller square stop mark while
 * recording.
 */
public class CustomRecordImageView extends AppCompatImageView {

    public CustomRecordImageView(Context context) {
        // Delegates so the idle image is set for buttons created in code too.
        this(context, null);
    }

    public CustomRecordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.record_idle);
    }

    public void startRecordAnimation() {
        setSelected(true);
        setImageResource(R.drawable.record_active);
        animate().scaleX(0.7f).scaleY(0.7f).setDuration(200).start();
    }

    public void stopRecordAnimation() {
        setSelected(false);
        setImageResource(R.drawable.record_idle);
        animate().scaleX(1f).scaleY(1f).setDuration(200).start();
    }
}
