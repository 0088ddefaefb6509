package com.mivilix.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mivilix.recorder.model.ClipSession;

import java.util.List;

/**
 * The segmented recording bar: each clip of the session is drawn in turn along the width, which
 * stands for the maximum duration, with a gap between clips and a mark at the minimum length.
 * While recording it ticks and tells its listener when the minimum length is reached, when the
 * maximum is reached and when the countdown's recording time for the running clip is used up.
 */
public class ProgressView extends View {

    public interface OverTimeListener {
        /** The running clip has reached the time set by setCountDownTime. */
        void onOverTimeClick();

        /** The session has reached the maximum duration. */
        void onMaxDurationReached();

        /** The session has reached the minimum duration. */
        void onMinDurationReached();
    }

    /** The length a session needs before it can be finished. */
    private static final long MIN_DURATION = 5000;
    /**
     * Ticking every 50 ms gives about 20 checks and redraws a second while recording.
     */
    private static final long TICK_MS = 50;

    private final Paint backgroundPaint = new Paint();
    private final Paint clipPaint = new Paint();
    private final Paint selectedPaint = new Paint();
    private final Paint gapPaint = new Paint();
    private final Paint minMarkPaint = new Paint();

    private ClipSession clipSession;
    private long maxDuration = 30000;
    /**
     * This is in ms and is compared with the running clip's duration. 0 turns the check off.
     */
    private float countDownTime;
    private boolean showEnoughTime;
    private boolean recording;
    private OverTimeListener overTimeListener;

    /**
     * recording is checked again after checkTimes because a listener may call stopProgress inside
     * it. Reposting then would restart the ticks.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!recording) return;
            checkTimes();
            invalidate();
            if (recording) postDelayed(this, TICK_MS);
        }
    };

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(0x66FFFFFF);
        clipPaint.setColor(0xFFFFC107);
        selectedPaint.setColor(0xFFF44336);
        gapPaint.setColor(0xFFFFFFFF);
        minMarkPaint.setColor(0xFFFFFFFF);
    }

    public void setMaxDuration(long maxDuration) {
        this.maxDuration = maxDuration;
    }

    /** The recording time in ms that the running clip may take; 0 for no limit. */
    public void setCountDownTime(float countDownTime) {
        this.countDownTime = countDownTime;
    }

    public void setOverTimeClickListener(OverTimeListener overTimeListener) {
        this.overTimeListener = overTimeListener;
    }

    public void setData(ClipSession clipSession) {
        this.clipSession = clipSession;
        invalidate();
    }

    /** Whether the minimum length has been reached; false lets it be told again. */
    public void setShowEnouchTime(boolean showEnoughTime) {
        this.showEnoughTime = showEnoughTime;
        invalidate();
    }

    public void startProgress() {
        recording = true;
        // Removing first keeps repeated startProgress calls from running two tick chains.
        removeCallbacks(tick);
        postDelayed(tick, TICK_MS);
    }

    public void stopProgress() {
        recording = false;
        // The countdown is cleared on every stop, so the next clip has no limit unless
        // setCountDownTime is called again.
        countDownTime = 0;
        removeCallbacks(tick);
        invalidate();
    }

    private void checkTimes() {
        if (clipSession == null || overTimeListener == null) return;
        long total = clipSession.getTotalDuration();
        // This is told once, until setShowEnouchTime(false) allows it again.
        if (!showEnoughTime && total >= MIN_DURATION) {
            showEnoughTime = true;
            overTimeListener.onMinDurationReached();
        }
        // The listener stops recording, which ends the ticks through stopProgress; until then
        // each tick tells it again.
        if (total >= maxDuration) {
            overTimeListener.onMaxDurationReached();
            return;
        }
        ClipSession.Clip clip = clipSession.getLastClip();
        // Only the last clip's duration counts here, not the session total. This fires on every
        // tick until recording stops.
        if (countDownTime > 0 && clip != null && clip.getDuration() >= countDownTime) {
            overTimeListener.onOverTimeClick();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, backgroundPaint);
        if (clipSession == null || maxDuration <= 0) return;
        // The gap is a third of the height, but at least 2 px. For example, a height of 9 gives 3
        // px.
        float gap = Math.max(2, height / 3f);
        float x = 0;
        List<ClipSession.Clip> clips = clipSession.getClips();
        for (int i = 0; i < clips.size(); i++) {
            ClipSession.Clip clip = clips.get(i);
            // Each clip's width is its share of maxDuration. For example, width 1080, maximum
            // 30000 and a 5000 ms clip give 180 px. The end is clamped so time past the maximum is
            // not drawn outside the view.
            float end = Math.min(width, x + width * clip.getDuration() / (float) maxDuration);
            canvas.drawRect(x, 0, end, height, clip.selected ? selectedPaint : clipPaint);
            // While recording, the growing last clip gets no gap. The gap is drawn over the end of
            // each clip's own segment.
            if (i < clips.size() - 1 || !recording) {
                canvas.drawRect(Math.max(x, end - gap), 0, end, height, gapPaint);
            }
            x = end;
        }
        if (!showEnoughTime) {
            // With the defaults, the mark sits at 5000/30000 of the width, which is 180 px on
            // 1080. It disappears once the minimum is reached.
            float mark = width * MIN_DURATION / (float) maxDuration;
            canvas.drawRect(mark, 0, mark + gap, height, minMarkPaint);
        }
    }
}
