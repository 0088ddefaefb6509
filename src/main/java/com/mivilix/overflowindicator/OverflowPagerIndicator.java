/*
 * Draws a row of round dots for the pages of a RecyclerView and enlarges the current page's dot.
 * attachToRecyclerView registers the adapter observer and builds the dots. Later adapter changes
 * return through onDataChanged, which rebuilds only when the item count differs. With nine or
 * fewer items, setCurrentPage rescales just the old and new dots. With more items, it shows a
 * tapering window of up to nine dots. Both modes share selectedIndex and itemCount, and every
 * rebuild resets them.
 */
package com.mivilix.overflowindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;
import androidx.transition.ChangeBounds;
import androidx.transition.Fade;

import com.mivilix.R;
import com.mivilix.utils.DisplayUtils;

import java.util.Arrays;

public class OverflowPagerIndicator extends LinearLayout {

    private RecyclerView recyclerView;
    private OverflowDataObserver dataObserver;

    private int dotSize;
    private int dotMargin;
    private int fillColor;
    private int strokeColor;

    private int selectedIndex;
    private int itemCount;

    public OverflowPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyle(context, attrs);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        dotSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, displayMetrics);
        dotMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, displayMetrics);
        // One observer instance is kept so that the same object can be unregistered in
        // onDetachedFromWindow.
        dataObserver = new OverflowDataObserver(this);
    }

    public static native String getserver();

    /**
     * Each dot gets its own oval drawable. It starts at 0.2 scale when overflow mode will size it,
     * else at 0.6, the unselected size. Scaling leaves its layout size of dotSize by dotSize
     * unchanged.
     */
    private void addDot(boolean extraSmall, int dotSize, int dotMargin){
        View dot = new View(getContext());
        dot.setBackground(getDotDrawable());
        if (extraSmall){
            scaleDot(dot, 0.2f);
        } else {
            scaleDot(dot, 0.6f);
        }
        MarginLayoutParams params = new MarginLayoutParams(dotSize, dotSize);
        params.leftMargin = dotMargin;
        params.rightMargin = dotMargin;
        addView(dot, params);
    }

    private void scaleDot(View scaledView, float scaleFactor){
        if (null == scaledView){
            return;
        }
        scaledView.animate().scaleX(scaleFactor).scaleY(scaleFactor);
    }

    private void populateDots(int dotSize, int dotMargin){
        removeAllViews();
        if (itemCount <= 1) {
            return;
        }

        // add dots:
        for(int i = 0; i < itemCount; i++){
            boolean extraSmall = itemCount > 9;
            addDot(extraSmall, dotSize, dotMargin);
        }

    }

    private void readStyle(Context context, AttributeSet attrs) {
        // defaults
        fillColor = ContextCompat.getColor(context, R.color.dot_fill);
        strokeColor = ContextCompat.getColor(context, R.color.dot_stroke);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OverflowPagerIndicator);
            if (a != null) {
                if (a.hasValue(R.styleable.OverflowPagerIndicator_dotFillColor)) {
                    fillColor = a.getColor(R.styleable.OverflowPagerIndicator_dotFillColor, fillColor);
                }
                if (a.hasValue(R.styleable.OverflowPagerIndicator_dotStrokeColor)) {
                    strokeColor = a.getColor(R.styleable.OverflowPagerIndicator_dotStrokeColor, strokeColor);
                }
                a.recycle();
            }
        }
    }

    /**
     * selectedIndex is cleared before the rebuild so highlightDot does not shrink a child index
     * from the old set. Page 0 is selected last, on the new views. Needs an attached RecyclerView
     * with an adapter.
     */
    private void refreshDots(){
        selectedIndex = RecyclerView.NO_POSITION;
        itemCount = recyclerView.getAdapter().getItemCount();
        populateDots(dotSize, dotMargin);
        setCurrentPage(0);
    }

    private Drawable getDotDrawable() {
        GradientDrawable dotDrawable = new GradientDrawable();
        dotDrawable.setShape(GradientDrawable.OVAL);
        dotDrawable.setColor(fillColor);
        dotDrawable.setStroke(DisplayUtils.dpToPx(0.5), strokeColor);
        return dotDrawable;
    }

    /**
     * A scale of exactly 0 hides the dot with GONE so it takes no room in the row. Any other value
     * shows the dot and animates it to that size.
     */
    private void applyDotScales(float [] scales){
        for(int i = 0; i < itemCount; i++){
            View childView = getChildAt(i);
            float scaleValue = scales[i];
            if (0.0f == scaleValue){
                childView.setVisibility(GONE);
            } else {
                childView.setVisibility(VISIBLE);
                scaleDot(childView, scaleValue);
            }
        }
    }

    /**
     * Overflow mode: computes a scale for every dot, hides those outside the window, and animates
     * bounds and fades together.
     */
    private void animateToPage(int index){
        if (0 == itemCount){
            return;
        }
        if (index < 0 || index > itemCount) {
            return;
        }
        TransitionSet transitions = new TransitionSet()
                .setOrdering(TransitionSet.ORDERING_TOGETHER)
                .addTransition(new ChangeBounds())
                .addTransition(new Fade());
        TransitionManager.beginDelayedTransition(this, transitions);
        float [] scales = new float[itemCount+1];
        Arrays.fill(scales, 0.0f);
        int visibleDots = Math.min(9, itemCount);
        // The window normally starts five dots before the current one. With 20 items and index 10,
        // rangeStart is 10-9+4=5 and rangeEnd is 14. Dots 5 to 13 end up as 0.2, 0.4, 0.6, 0.6,
        // 0.6, 1.0, 0.6, 0.4, 0.2.
        int rangeStart = Math.max(0, index - visibleDots +4);
        int rangeEnd = rangeStart + visibleDots;
        // Near the end, the window is pinned to the last nine dots and the final two keep 0.6
        // instead of tapering. With 20 items and index 18, the window becomes dots 11 to 19.
        if (rangeEnd > itemCount){
            rangeEnd = itemCount;
            rangeStart = itemCount - visibleDots;
            scales[itemCount-1] = 0.6f;
            scales[itemCount-2] = 0.6f;
        } else {
            if ((rangeEnd - 2) < itemCount){
                scales[rangeEnd-2] = 0.4f;
            }
            if ((rangeEnd - 1) < itemCount){
                scales[rangeEnd-1] = 0.2f;
            }
        }

        for(int i = rangeStart; i < rangeEnd - 2; i++){
            scales[i] = 0.6f;
        }

        // From index 6 on, the window has moved off dot 0, so its first two dots taper. At index 5
        // it still starts at 0 and only dot 0 shrinks.
        if (index > 5){
            scales[rangeStart] = 0.2f;
            scales[rangeStart+1] = 0.4f;
        } else if (5 == index){
            scales[rangeStart] = 0.4f;
        }
        // Set last so that the current dot is full size even when it falls on a slot tapered
        // above.
        scales[index] = 1.0f;
        applyDotScales(scales);
        selectedIndex = index;
    }

    /**
     * Small-list mode: shrinks the previous dot to 0.6 and grows the new one to 1.0. An
     * out-of-range index such as NO_POSITION gets null from getChildAt, and scaleDot then does
     * nothing.
     */
    private void highlightDot(int index){
        if (RecyclerView.NO_POSITION != selectedIndex){
            scaleDot(getChildAt(selectedIndex), 0.6f);
        }
        scaleDot(getChildAt(index), 1.0f);
        selectedIndex = index;
    }

    public void attachToRecyclerView(RecyclerView recyclerView){
        this.recyclerView = recyclerView;
        recyclerView.getAdapter().registerAdapterDataObserver(dataObserver);
        refreshDots();
    }

    public void setCurrentPage(int page){
        if (itemCount > 9){
            animateToPage(page);
        } else {
            highlightDot(page);
        }
    }

    /**
     * Changes that keep the item count leave the dots and the selection untouched.
     */
    void onDataChanged(){
        if (itemCount != recyclerView.getAdapter().getItemCount()){
            refreshDots();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The null check covers a view that was never attached to a RecyclerView. The
        // IllegalStateException the adapter throws for an observer that is not registered is
        // swallowed.
        if (null != recyclerView) {
            try {
                recyclerView.getAdapter().unregisterAdapterDataObserver(dataObserver);
            } catch (IllegalStateException e) {
                // ignored
            }
        }
        super.onDetachedFromWindow();
    }
}
