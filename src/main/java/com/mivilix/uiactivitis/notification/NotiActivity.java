/*
 * Inbox menu listing five notification categories, each a row with an unread marker that opens
 * that category's screen. Markers are switched on from boolean intent extras at start and by
 * NotificationEvent posts on the event bus while the activity is registered. They are hidden when
 * the user opens the row. Registration happens at the end of onCreate, once the views exist, and
 * is undone in onDestroy.
 */
package com.mivilix.uiactivitis.notification;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.mivilix.R;
import com.mivilix.events.NotificationEvent;
import com.mivilix.uiactivitis.BaseActivity;
import com.mivilix.utils.ActivityTransitions;
import com.mivilix.utils.EventBusHelper;
import com.mivilix.utils.PermanentPreferences;
import com.mivilix.utils.SessionPreferences;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotiActivity extends BaseActivity implements View.OnClickListener {

    SessionPreferences session;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTransitions.transitionToPrevious(NotiActivity.this);
    }

    @Override
    public void onClick(View view) {
        // Each row hides its own marker before opening the matching screen, so the marker stays
        // hidden on return; ids not listed fall to default and are ignored.
        switch (view.getId()) {
            case R.id.layout_followers:
                findViewById(R.id.mark_followers).setVisibility(View.INVISIBLE);
                startActivity(new Intent(NotiActivity.this, FollowRequestNotiActivity.class));
                break;
            case R.id.layout_like:
                findViewById(R.id.mark_like).setVisibility(View.INVISIBLE);
                startActivity(new Intent(NotiActivity.this, LikeNotiActivity.class));
                break;

            case R.id.layout_comment:
                findViewById(R.id.mark_cmt).setVisibility(View.INVISIBLE);
                startActivity(new Intent(NotiActivity.this, CommentNotiActivity.class));
                break;
            case R.id.layout_msg:
                findViewById(R.id.mark_msg).setVisibility(View.INVISIBLE);
                startActivity(new Intent(NotiActivity.this, LastMsgNotiActivity.class));
                break;
            case R.id.layout_official:
                findViewById(R.id.mark_official).setVisibility(View.INVISIBLE);
                startActivity(new Intent(NotiActivity.this, OfficialNotiActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        ActivityTransitions.transitionToNext(NotiActivity.this);
        session = new SessionPreferences();
        // setStatusBarColor exists only from API 21; the stored theme "Dark" picks the dark color,
        // any other value the accent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PermanentPreferences setting = new PermanentPreferences();
            if (setting.getTheme().equals("Dark")) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.color_dark));
            } else {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
            }
        }
        // Toolbar becomes the action bar with an Up arrow, which onOptionsItemSelected routes to
        // onBackPressed.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Unread markers requested by the caller
        if (getIntent().getBooleanExtra("follow", false)) {
            findViewById(R.id.mark_followers).setVisibility(View.VISIBLE);
        }
        if (getIntent().getBooleanExtra("like", false)) {
            findViewById(R.id.mark_like).setVisibility(View.VISIBLE);
        }
        if (getIntent().getBooleanExtra("cmt", false)) {
            findViewById(R.id.mark_cmt).setVisibility(View.VISIBLE);
        }
        if (getIntent().getBooleanExtra("msg", false)) {
            findViewById(R.id.mark_msg).setVisibility(View.VISIBLE);
        }
        if (getIntent().getBooleanExtra("official", false)) {
            findViewById(R.id.mark_official).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.layout_followers).setOnClickListener(this);
        findViewById(R.id.layout_like).setOnClickListener(this);
        findViewById(R.id.layout_comment).setOnClickListener(this);
        findViewById(R.id.layout_msg).setOnClickListener(this);
        findViewById(R.id.layout_official).setOnClickListener(this);
        // Registered only after the views are set up, because incoming events change markers
        // through findViewById.
        EventBusHelper.registerEventBus(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops further events from reaching the destroyed
        // screen.
        EventBusHelper.unregisterEventBus(this);
        super.onDestroy();
    }

    /**
     * A push that arrives while the inbox is open marks the row its text names (the words
     * NotificationOpenedHandler routes by).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotification(NotificationEvent event) {
        // Delivery is on the main thread, so views can be changed here. Checks run in order and
        // the first match wins: text containing both "like" and "comment" marks only likes.
        // "accepted your follow request" marks followers through "follow". Text matching none of
        // the four words but containing "accept" marks nothing, and any other text marks the
        // official row.
        String text = event.getText();
        if (text.contains("like")) {
            findViewById(R.id.mark_like).setVisibility(View.VISIBLE);
        } else if (text.contains("comment")) {
            findViewById(R.id.mark_cmt).setVisibility(View.VISIBLE);
        } else if (text.contains("message")) {
            findViewById(R.id.mark_msg).setVisibility(View.VISIBLE);
        } else if (text.contains("follow")) {
            findViewById(R.id.mark_followers).setVisibility(View.VISIBLE);
        } else if (!text.contains("accept")) {
            findViewById(R.id.mark_official).setVisibility(View.VISIBLE);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // Up arrow uses the same back path and transition as the system back button.
        if (i == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);

    }

}
