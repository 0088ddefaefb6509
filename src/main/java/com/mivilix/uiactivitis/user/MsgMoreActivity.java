/*
 * Options screen for one chat, opened from MsgActivity with the other user's name, photo and id as
 * extras. It shows that user and opens their profile. It toggles a notification setting that is
 * stored locally and sent to the server. After a confirmation dialog, it clears this chat or
 * deletes all conversations. Each of those two actions starts its request and immediately posts
 * ChatClearedEvent on the default EventBus, so a registered chat screen empties its list without
 * waiting for the server; request results are not used.
 */
package com.mivilix.uiactivitis.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.mivilix.MyApplication;
import com.mivilix.R;
import com.mivilix.events.ChatClearedEvent;
import com.mivilix.retrofit.ApiClient;
import com.mivilix.uiactivitis.BaseActivity;
import com.mivilix.utils.ActivityTransitions;
import com.mivilix.utils.PermanentPreferences;
import com.mivilix.utils.SessionPreferences;
import com.mivilix.utils.UserRelationActions;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public class MsgMoreActivity extends BaseActivity  implements View.OnClickListener {


    AppCompatImageView profileImage;
    AppCompatTextView nameText, idText;
    SessionPreferences userSession;
    /**
     * Shared by onCreate and the switch listener, which reads and writes the stored notification
     * flag.
     */
    PermanentPreferences settings;



    /**
     * Sends the signed-in user's id with a value from MyApplication.getData. Both success and
     * error are ignored, so the caller gets no feedback.
     */
    public void deleteAllConversations(String uid) {

        ApiClient.getApiService().deleteAllChats( MyApplication.getData(34), uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String sendMessageResponse) {


                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    public void clearUserChat(String senderId, String reciverId) {

        // The service receives the receiver before the sender. Callers pass the signed-in user as
        // the sender and the chat partner as the receiver.
        ApiClient.getApiService().deleteUserChats( MyApplication.getData(33), reciverId, senderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String sendMessageResponse) {


                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTransitions.transitionToPrevious(this);
    }

    @Override
    public void onClick(View  v) {
        switch (v.getId()) {
            case R.id.action_delete_conv:

                // Nothing is deleted until the positive button is pressed; the negative button
                // only closes the dialog.
                new AlertDialog.Builder(this)
                        .setTitle( R.string.delete_conesations)
                        .setMessage( R. string . delete_conversations_warning )
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {


                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteAllConversations(userSession.getUserId());
                                // Posted right after the request starts rather than on its
                                // completion, so the chat screen clears whatever the server
                                // returns.
                                EventBus.getDefault().post(new ChatClearedEvent());
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .setIcon(R.drawable.alert)
                        .show();
                break;

            case R.id.action_clear_chat:
                new AlertDialog.Builder(this)
                        .setTitle( R.string.clear_chat)
                        .setMessage( R.string.clear_chat_warning)
                        .setPositiveButton( R.string.clear, new DialogInterface.OnClickListener() {


                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The partner id comes from the "userid" extra; a missing extra
                                // passes null to the request.
                                clearUserChat(userSession.getUserId(), getIntent().getStringExtra("userid"));
                                EventBus.getDefault().post(new ChatClearedEvent());
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .setIcon(R.drawable.alert)
                        .show();

                break;

            case R.id.action_user_layout:
                // Opens the chat partner's profile, using the same "userid" extra.
                Intent intent = new Intent(this, UserActivity.class);
                intent.putExtra("userid", getIntent().getStringExtra("userid"));
                startActivity(intent);
                break;
        }
    }





    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_more);
        ActivityTransitions.transitionToNext(this);


        userSession = new SessionPreferences();
        settings = new PermanentPreferences();


        // setStatusBarColor exists only from Lollipop; the stored theme "Dark" picks the dark
        // colour and any other value the accent colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (settings.getTheme().equals("Dark")) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.color_dark));
            } else {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
            }

        }


        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar title and the name label both show the "name" extra.
        getSupportActionBar().setTitle(getIntent().getStringExtra("name"));


        profileImage = findViewById(R.id.action_user_profile);
        nameText = findViewById(R.id.action_user_name);
        nameText.setText(getIntent().getStringExtra("name"));
        idText = findViewById(R.id.action_user_id);
        idText.setText(getIntent().getStringExtra("userid"));


        if (!isFinishing()) {
            Glide.with(this).load(getIntent().getStringExtra("profile"))
                    .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.default_user).error(R.drawable.default_user)).into(profileImage);
        }



        findViewById(R.id.action_user_layout).setOnClickListener(this);
        findViewById(R.id.action_clear_chat).setOnClickListener(this);
        findViewById(R.id.action_delete_conv).setOnClickListener(this);

        SwitchMaterial notificationSwitch = findViewById(R.id.action_mute_noti);

        // The switch starts from the stored flag before the listener is attached, so this initial
        // setChecked does not fire it.
        notificationSwitch.setChecked(settings.isNotificationAllowed());
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {


                // The stored flag is toggled instead of set from isChecked, so it stays in step only while
                // it matched the switch when the screen opened.
                settings.setNotificationAllowed(!settings.isNotificationAllowed());
                // A checked switch sends "disable" for the mute_noti setting, and an unchecked
                // switch sends "enable".
                if(isChecked){


                    UserRelationActions.updateAccountSetting(userSession.getUserId(),"disable","mute_noti");

                }else{

                    UserRelationActions.updateAccountSetting(userSession.getUserId(),"enable","mute_noti");

                }

            }
        });


    }




    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is routed through onBackPressed so it gets the same transition as the back
        // key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
