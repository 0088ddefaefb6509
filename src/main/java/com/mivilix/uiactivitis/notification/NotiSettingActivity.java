/*
 * Settings screen with a master push switch and four category switches for likes, comments,
 * messages and followers. Each switch starts from its stored PermanentPreferences flag. Every
 * change writes the flag back and reports it through UserRelationActions.updateAccountSetting as
 * "enable" or "disable" with a category key. The master switch also forwards its state to
 * OneSignal and drives the four category switches to match.
 */
package com.mivilix.uiactivitis.notification;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.mivilix.R;
import com.mivilix.uiactivitis.BaseActivity;
import com.mivilix.utils.ActivityTransitions;
import com.mivilix.utils.PermanentPreferences;
import com.mivilix.utils.SessionPreferences;
import com.mivilix.utils.UserRelationActions;
import com.onesignal.OneSignal;

public class NotiSettingActivity extends BaseActivity {


    /**
     * Category switches are fields so the master switch's listener can set them.
     */
    SwitchMaterial pushSwitch, likeSwitch, commentSwitch, messageSwitch, followerSwitch;
    SessionPreferences session;
    /**
     * Holds the theme name and the five allowed flags; the listeners write to it on each change.
     */
    PermanentPreferences settings;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTransitions.transitionToPrevious(NotiSettingActivity.this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_setting);
        ActivityTransitions.transitionToNext(NotiSettingActivity.this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        session = new SessionPreferences();
        settings = new PermanentPreferences();

        // setStatusBarColor exists only from API 21; a stored theme of "Dark" picks the dark
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (settings.getTheme().equals("Dark")) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.color_dark));
            } else {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
            }
        }

        pushSwitch = findViewById(R.id.push_noti);
        likeSwitch = findViewById(R.id.like_noti);
        commentSwitch = findViewById(R.id.cmt_noti);
        messageSwitch = findViewById(R.id.msg_noti);
        followerSwitch = findViewById(R.id.follower_noti);

        // Saved state is applied before the listener is attached, so restoring it on open sends
        // nothing to the server or OneSignal; every switch below follows the same order.
        pushSwitch.setChecked(settings.isPushAllowed());
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The master switch is forwarded inverted to OneSignal and applied to every category
                OneSignal.disablePush(!isChecked);
                // setChecked fires a category switch's own listener when its state actually
                // changes. So switching the master off while all four are on also sends four
                // category "disable" updates; switches already in that state send nothing.
                likeSwitch.setChecked(isChecked);
                commentSwitch.setChecked(isChecked);
                messageSwitch.setChecked(isChecked);
                followerSwitch.setChecked(isChecked);

                // Stores the master flag, which isPushAllowed returns on the next open, plus the
                // four category flags in case their switches did not change.
                settings.setPushAllowed(isChecked);
                settings.setLikeAllowed(isChecked);
                settings.setCommentAllowed(isChecked);
                settings.setMessageAllowed(isChecked);
                settings.setFollowAllowed(isChecked);

                if (isChecked) {
                    // Master changes reach the server under the key "push_noti", separately from
                    // the category keys.
                    UserRelationActions.updateAccountSetting(session.getUserId(), "enable", "push_noti");
                } else {
                    UserRelationActions.updateAccountSetting(session.getUserId(), "disable", "push_noti");
                }

            }
        });

        // Category switches only store their own flag and send their own key. They leave the
        // master switch and OneSignal untouched.
        likeSwitch.setChecked(settings.isLikeAllowed());
        likeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored before the server call, so the local flag reflects the switch whatever
                // that call does.
                settings.setLikeAllowed(isChecked);
                if (isChecked) {
                    UserRelationActions.updateAccountSetting(session.getUserId(), "enable", "like_noti");
                } else {
                    UserRelationActions.updateAccountSetting(session.getUserId(), "disable", "like_noti");
                }
            }
        });


        commentSwitch.setChecked(settings.isCommentAllowed());
        commentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same pattern as likes, reported under "cmt_noti".
                settings.setCommentAllowed(isChecked);
                if (isChecked) {
                    UserRelationActions.updateAccountSetting(session.getUserId(), "enable", "cmt_noti");
                } else {
                    UserRelationActions.updateAccountSetting(session.getUserId(), "disable", "cmt_noti");
                }
            }
        });


        messageSwitch.setChecked(settings.isMessageAllowed());
        messageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same pattern, reported under "msg_noti".
                settings.setMessageAllowed(isChecked);
                if (isChecked) {
                    UserRelationActions.updateAccountSetting(session.getUserId(), "enable", "msg_noti");
                } else {
                    UserRelationActions.updateAccountSetting(session.getUserId(), "disable", "msg_noti");
                }

            }
        });


        followerSwitch.setChecked(settings.isFollowAllowed());
        followerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same pattern, reported under "follower_noti".
                settings.setFollowAllowed(isChecked);
                if (isChecked) {
                    UserRelationActions.updateAccountSetting(session.getUserId(), "enable", "follower_noti");
                } else {
                    UserRelationActions.updateAccountSetting(session.getUserId(), "disable", "follower_noti");
                }
            }
        });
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
