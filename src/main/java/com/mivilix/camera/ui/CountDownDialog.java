/*
 * Shows a bottom sheet with a slider for the second at which a countdown recording stops, and
 * reports the choice once to a listener. The slider's progress counts seconds above minSeconds, so
 * the chosen second is always minSeconds plus progress. The Start button and a dismissal both
 * produce an answer, and the answered flag lets only the first of them reach the listener.
 */
package com.mivilix.camera.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mivilix.R;

/**
 * Asks at which second of the session a countdown recording should stop: a slider from just
 * after the time already recorded to the 30 s limit. Start passes the chosen second (as text) and
 * true; closing the sheet otherwise passes false.
 */
public class CountDownDialog {

    public interface CountDownListener {
        void onCountDownSelected(String chosenSeconds, boolean startPressed);
    }

    private static final int MAX_SECONDS = 30;

    private final Context context;
    /**
     * Set by whichever of Start or dismissal answers first; it is not cleared afterwards.
     */
    private boolean answered;

    public CountDownDialog(Context context) {
        this.context = context;
    }

    public void show(Resources resources, int recordedSeconds, CountDownListener listener) {
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_count_down, null);
        SeekBar seekBar = view.findViewById(R.id.count_down_seek);
        AppCompatTextView valueText = view.findViewById(R.id.count_down_value);
        View startButton = view.findViewById(R.id.count_down_start);

        // For 12 s recorded, minSeconds is 13 and the slider runs from 0 to 17, starting at 17,
        // which shows 30; at 30 s or more recorded the range shrinks to just 30.
        final int minSeconds = Math.min(recordedSeconds + 1, MAX_SECONDS);
        seekBar.setMax(MAX_SECONDS - minSeconds);
        seekBar.setProgress(MAX_SECONDS - minSeconds);
        valueText.setText(resources.getString(R.string.count_down_stop_at, MAX_SECONDS));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueText.setText(resources.getString(R.string.count_down_stop_at, minSeconds + progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answered) return;
                // Set before dismiss, because dismiss runs the dismiss listener, which would
                // otherwise send a second answer with false.
                answered = true;
                dialog.dismiss();
                listener.onCountDownSelected(String.valueOf(minSeconds + seekBar.getProgress()), true);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (answered) return;
                answered = true;
                // The slider's value is still passed, so the listener sees where it was left even
                // without Start.
                listener.onCountDownSelected(String.valueOf(minSeconds + seekBar.getProgress()), false);
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }
}
