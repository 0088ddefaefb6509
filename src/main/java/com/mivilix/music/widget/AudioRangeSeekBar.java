/*
 * Draws a horizontal track with two draggable handles marking a range in milliseconds, plus an
 * optional playing-position marker. Values map to x positions across a track inset by one handle
 * radius, through valueToX and xToValue. The setters keep 0 <= left <= right <= max, and both code
 * and touch drags go through setLeftProgress and setRightProgress, so onRangeChanged fires for
 * either. Call setMaxValue before setting the handles: with the starting max of 0, every handle
 * clamps to 0.
 */
package com.mivilix.music.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two handles that pick a range of a song, and a marker for the playing position. All
 * values are in milliseconds, from 0 to the max value.
 */
public class AudioRangeSeekBar extends View {

    private static final int NO_THUMB = 0;
    private static final int LEFT_THUMB = 1;
    private static final int RIGHT_THUMB = 2;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint playbackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final float thumbRadius;

    private int maxValue;
    private int leftProgress;
    private int rightProgress;
    // -1 while no playing position is shown.
    private int playbackProgress = -1;
    private int pressedThumb = NO_THUMB;
    private SeekBarListener listener;

    public AudioRangeSeekBar(Context context) {
        this(context, null);
    }

    public AudioRangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioRangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(4 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        rangePaint.setStrokeWidth(4 * density);
        rangePaint.setStrokeCap(Paint.Cap.ROUND);
        thumbPaint.setColor(Color.WHITE);
        playbackPaint.setColor(Color.WHITE);
        playbackPaint.setStrokeWidth(2 * density);
        setProgressColor(Color.BLUE);
    }

    /** Colour of the picked range and of the handles' rims. */
    public void setProgressColor(int color) {
        rangePaint.setColor(color);
        invalidate();
    }

    /** Sets the end of the scale, the song's length; both handles are kept within it. */
    public void setMaxValue(int maxValue) {
        // Does not call onRangeChanged even when it moves a handle. Lowering the max from 8000 to
        // 5000 with the range 2000 to 8000 leaves 2000 to 5000; with the range 6000 to 8000, both
        // handles end at 5000.
        this.maxValue = Math.max(0, maxValue);
        leftProgress = clamp(leftProgress, 0, this.maxValue);
        rightProgress = clamp(rightProgress, leftProgress, this.maxValue);
        invalidate();
    }

    public void setLeftProgress(int progress) {
        // Clamped to the span from 0 to the right handle, so the left handle cannot pass it; the
        // listener hears the clamped value.
        leftProgress = clamp(progress, 0, rightProgress);
        invalidate();
        notifyRangeChanged();
    }

    public void setRightProgress(int progress) {
        rightProgress = clamp(progress, leftProgress, maxValue);
        invalidate();
        notifyRangeChanged();
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public int getRightProgress() {
        return rightProgress;
    }

    /** Shows the marker at the playing position. */
    public void setPlaybackProgress(int progress) {
        // Clamped, so a value past the song's end shows at the end of the track.
        playbackProgress = clamp(progress, 0, maxValue);
        invalidate();
    }

    /** Hides the playing position marker. */
    public void clearPlaybackProgress() {
        playbackProgress = -1;
        invalidate();
    }

    public void setSeekBarChangeListener(SeekBarListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for a handle plus 8 dp: at density 2 with no padding, a 20 px radius gives
        // 40 + 16 = 56 px, which resolveSize lets the parent's spec override.
        int height = resolveSize((int) (thumbRadius * 2 + getPaddingTop() + getPaddingBottom() + 8 * density), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float left = valueToX(leftProgress);
        float right = valueToX(rightProgress);
        // Drawn in this order so the range covers the track and the handles cover the range and
        // the marker.
        canvas.drawLine(valueToX(0), y, valueToX(maxValue), y, trackPaint);
        canvas.drawLine(left, y, right, y, rangePaint);
        if (playbackProgress >= 0) {
            float x = valueToX(playbackProgress);
            canvas.drawLine(x, y - thumbRadius, x, y + thumbRadius, playbackPaint);
        }
        drawThumb(canvas, left, y);
        drawThumb(canvas, right, y);
    }

    private void drawThumb(Canvas canvas, float x, float y) {
        canvas.drawCircle(x, y, thumbRadius, rangePaint);
        // The inner white circle, 2 dp smaller, leaves a 2 dp rim in the range colour.
        canvas.drawCircle(x, y, thumbRadius - 2 * density, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || maxValue <= 0) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = nearestThumb(event.getX());
                // Returning false on down means the view gets no more events of this gesture, so a
                // touch away from both handles is left to the parent.
                if (pressedThumb == NO_THUMB) return false;
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                setPressed(true);
                if (listener != null) listener.onSeekDragChanged(true);
                moveThumb(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb == NO_THUMB) return false;
                moveThumb(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb == NO_THUMB) return false;
                // On cancel the handle stays at its last move; only a real lift uses the final x.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) moveThumb(event.getX());
                pressedThumb = NO_THUMB;
                setPressed(false);
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) listener.onSeekFinished();
                return true;
        }
        return super.onTouchEvent(event);
    }

    // The handle nearer to x, if x is within reach of one; between two handles at the same place
    // the one that can move in x's direction is taken.
    private int nearestThumb(float x) {
        float leftDistance = Math.abs(x - valueToX(leftProgress));
        float rightDistance = Math.abs(x - valueToX(rightProgress));
        // At a 20 px radius, a touch must land within 40 px of a handle's centre.
        float reach = thumbRadius * 2;
        if (leftDistance > reach && rightDistance > reach) return NO_THUMB;
        if (leftDistance == rightDistance) return x < valueToX(leftProgress) ? LEFT_THUMB : RIGHT_THUMB;
        return leftDistance < rightDistance ? LEFT_THUMB : RIGHT_THUMB;
    }

    private void moveThumb(float x) {
        int value = xToValue(x);
        if (pressedThumb == LEFT_THUMB) {
            setLeftProgress(value);
        } else if (pressedThumb == RIGHT_THUMB) {
            setRightProgress(value);
        }
    }

    private void notifyRangeChanged() {
        if (listener != null) listener.onRangeChanged(leftProgress, rightProgress);
    }

    private float trackStart() {
        // Inset by one radius so a handle at 0 or at max is drawn whole inside the padding.
        return getPaddingLeft() + thumbRadius;
    }

    private float trackWidth() {
        return Math.max(0f, getWidth() - getPaddingLeft() - getPaddingRight() - thumbRadius * 2);
    }

    private float valueToX(int value) {
        // With 540 px width, no padding, a 20 px radius and max 30000, the track starts at 20 and
        // is 500 wide, so 15000 maps to 20 + 250 = 270.
        return maxValue <= 0 ? trackStart() : trackStart() + trackWidth() * value / maxValue;
    }

    private int xToValue(float x) {
        float width = trackWidth();
        // A view too narrow for the handles yields 0 instead of dividing by zero.
        if (width <= 0) return 0;
        // The inverse of valueToX: with the numbers above, x 270 gives 15000, and touches past
        // either end clamp to 0 or max.
        return clamp(Math.round((x - trackStart()) / width * maxValue), 0, maxValue);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public interface SeekBarListener {
        /** True when the user takes hold of a handle. */
        void onSeekDragChanged(boolean isSeek);

        /** The range after any change, by the user or by code. */
        void onRangeChanged(int left, int right);

        /** The user let go of the handle. */
        void onSeekFinished();
    }
}
