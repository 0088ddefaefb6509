package com.mivilix.base;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base of the full-screen screens: setBarPosition puts a BarView at the top or bottom edge of
 * the screen and moves the layout (set before) clear of it.
 */
public class BaseActivity extends com.mivilix.uiactivitis.BaseActivity {

    private BarView barView;

    public void setBarPosition(BarView.BarPosition position) {
        FrameLayout content = findViewById(android.R.id.content);
        // The layout must be set before this call. It is child 0 because the bar is added after
        // it.
        View layout = content.getChildCount() > 0 ? content.getChildAt(0) : null;
        int height = BarView.barHeight(this);
        boolean top = position == BarView.BarPosition.TOP;
        // The bar is created once. Later calls only move it and resize it.
        if (barView == null) {
            barView = new BarView(this);
            barView.setBackgroundColor(Color.BLACK);
            content.addView(barView);
        }
        barView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height,
                top ? Gravity.TOP : Gravity.BOTTOM));
        // The content view is a FrameLayout, so its children carry FrameLayout.LayoutParams. The
        // margin on the other edge is reset to 0, so switching positions never leaves both margins
        // set.
        if (layout != null && layout != barView) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
            params.topMargin = top ? height : 0;
            params.bottomMargin = top ? 0 : height;
            layout.setLayoutParams(params);
        }
    }
}
