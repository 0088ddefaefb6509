/*
 * Chat screen with one other user, whose id, name, photo, follow status and block status arrive as
 * intent extras. onCreate reads those extras and sets the relation buttons from the block status
 * and the local followings and followers tables. It then builds the ChatKit adapter and fetches
 * page 0 of the history; scrolling for older messages fetches later pages through the load-more
 * listener. Sent messages are added locally at once while the send request runs in the background.
 * The relation buttons write both to the server, through UserRelationActions, and to the local
 * tables that onCreate reads the next time the screen opens.
 */
package com.mivilix.uiactivitis.user;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mivilix.MyApplication;
import com.mivilix.R;
import com.mivilix.events.MessagePushEvent;
import com.mivilix.events.ChatClearedEvent;
import com.mivilix.model.chat.ChatListResponse;
import com.mivilix.model.chat.ChatMessage;
import com.mivilix.retrofit.ApiClient;
import com.mivilix.rooms.blockedusers.BlockedUsersDatabase;
import com.mivilix.rooms.followers.Follower;
import com.mivilix.rooms.followers.FollowersDatabase;
import com.mivilix.rooms.followings.Following;
import com.mivilix.rooms.followings.FollowingsDatabase;
import com.mivilix.uiactivitis.BaseActivity;
import com.mivilix.utils.ActivityTransitions;
import com.mivilix.utils.ImageUtils;
import com.mivilix.utils.PermanentPreferences;
import com.mivilix.utils.SessionPreferences;
import com.mivilix.utils.UserRelationActions;
import com.onesignal.OneSignal;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One-to-one chat screen with a user, plus follow, unfollow, request and unblock controls.
 * Incoming messages arrive as MessagePushEvent notification events and clears as ChatClearedEvent events.
 */
public class MsgActivity extends BaseActivity implements View.OnClickListener {


    AppCompatImageView requestedButton, unblockButton;
    AppCompatTextView userNameText;
    SessionPreferences userSession;
    MessageInput messageInput;
     /**
      * Created in onCreate. loadMessages, onSubmit, onNotification and onDelete all write into it,
      * so it must exist before any of them runs.
      */
     private MessagesListAdapter<ChatMessage> messagesAdapter;
    private MessagesList messagesList;
    private FollowingsDatabase followingsDatabase;
    private FollowersDatabase followersDatabase;
    /**
     * The follow status extra; the unblock branch compares it with "followed" to choose which
     * button to show.
     */
    String status;
     /**
      * Id of the other user, taken from the "senderid" extra. It keys every server call, every
      * local table lookup and the push filter.
      */
     String userId;
     /**
      * Holds "Blocked" when the screen opened on a blocked user and becomes "Unblocked" after an
      * unblock here; it is passed on to MsgMoreActivity.
      */
     String blockStatus;
    String userName;
    String profileUrl;
    AppCompatImageView profileImage, followButton, unfollowButton;
    private final int initialPage = 0;
    /**
     * Last history page requested. It starts at 0, which is the page onCreate fetches, and grows
     * by one on each load-more call.
     */
    private int page = 0;


    /**
     * Fetches one page of the conversation between the signed-in user and userId. The progress bar
     * is hidden on both success and error. On error nothing is added, so the list stays as it was.
     */
    private void loadMessages(final int page) {

        ApiClient.getApiService().getMsgByUserId( MyApplication.getData(31),
                userSession.getUserId(), userId,page).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<ChatListResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(ChatListResponse msgListResponse) {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                // ChatKit's reverse flag reverses the page before it is appended at the older end
                // of the list.
                messagesAdapter.addToEnd(msgListResponse.getProduct(),true);
                messagesList.setAdapter(messagesAdapter);


            }

            @Override
            public void onError(Throwable e) {

                findViewById(R.id.progress_bar).setVisibility(View.GONE);

            }
        });


    }




    /**
     * Sends without waiting: the message added locally in onSubmit stays on screen, and a failed
     * send is told with a message.
     */
    public void sendChatMessage(final String senderId, final String reciverId, final String message) {

        // Observed on the main thread so that the toast in onError runs on the UI thread; the
        // response body on success is not used.
        ApiClient.getApiService().sendMessage( MyApplication.getData(29),senderId, reciverId, message).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String sendMessageResponse) {

            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(MsgActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            }
        });


    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTransitions.transitionToPrevious(this);
    }


    @Override
    public void onClick(View view) {
        // Each case is one of the header controls registered in onCreate; any other id does
        // nothing.
        switch (view.getId()) {
            case R.id.action_back:
                onBackPressed();

                break;
            case R.id.action_unblock:

                // The local blocked-users row is deleted first, then the server unblock is
                // requested through UserRelationActions.
                BlockedUsersDatabase.getInstance().blockedUserDao().deleteByBlockedId(userId);
                UserRelationActions.unblockUser(userSession.getUserId(), this.userId);
                Toast.makeText(this, R.string.unblocked, Toast.LENGTH_SHORT).show();

                blockStatus = "Unblocked";
                unblockButton.setVisibility(View.GONE);
                // After unblocking, the follow status extra decides the button: "followed" shows
                // unfollow, and any other value shows follow.
                if (status.equals("followed")) {
                    unfollowButton.setVisibility(View.VISIBLE);
                } else {
                    followButton.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.action_follow:

                // That one id takes the official-account path: it is followed at once and stored
                // in followings, so the screen shows unfollow. Any other id becomes a request
                // stored in the followers table, which onCreate reads as the requested state.
                if (this.userId.equals("ID1234567890")) {
                    followButton.setVisibility(View.GONE);
                    unfollowButton.setVisibility(View.VISIBLE);
                    requestedButton.setVisibility(View.GONE);
                    UserRelationActions.followOfficialAccount(this.userId, userSession.getUserId());
                    followingsDatabase.followingsDao().insert(new Following(this.userId));
                } else {
                    followButton.setVisibility(View.GONE);
                    unfollowButton.setVisibility(View.GONE);
                    requestedButton.setVisibility(View.VISIBLE);
                    UserRelationActions.followUser(this.userId, userSession.getUserId());
                    followersDatabase.followersDao().insert(new Follower(this.userId));
                }

                break;
            case R.id.action_unfollow:
                followButton.setVisibility(View.VISIBLE);
                unfollowButton.setVisibility(View.GONE);
                // Removing the followings row means a reopened screen no longer shows the unfollow
                // button.
                UserRelationActions.unfollowUser(userSession.getUserId(), this.userId);
                followingsDatabase.followingsDao().delete(this.userId);
                break;
            // Cancelling a request uses the same server unfollow call but removes the followers
            // row, so a reopened screen shows follow again.
            case R.id.action_requested:
                followButton.setVisibility(View.VISIBLE);
                unfollowButton.setVisibility(View.GONE);
                requestedButton.setVisibility(View.GONE);
                UserRelationActions.unfollowUser(userSession.getUserId(), this.userId);
                followersDatabase.followersDao().delete(this.userId);
                break;
            case R.id.action_more:
                // Passes the current relation and block state, including an unblock done on this
                // screen, to the options screen; that screen reads the id back as "userid".
                Intent intent = new Intent(this, MsgMoreActivity.class);
                intent.putExtra("name", userName);
                intent.putExtra("status", status);
                intent.putExtra("blockstatus", blockStatus);
                intent.putExtra("profile", profileUrl);
                intent.putExtra("userid", userId);
                startActivity(intent);
                break;
        }
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);
        ActivityTransitions.transitionToNext(this);
        // Registered here and unregistered in onDestroy, so onNotification and onDelete receive
        // events while the activity exists.
        ImageUtils.registerEventBus(this);


        userSession = new SessionPreferences();
        PermanentPreferences settings = new PermanentPreferences();
        String currentTheme = settings.getTheme();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (currentTheme.equals("Dark")) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.color_dark));
            } else {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorAccent));
            }

        }

        // The header background follows the stored theme: dark for "Dark", white for any other
        // value. The input text colour uses the opposite pair.
        findViewById(R.id.user_layout).setBackgroundColor(getResources().getColor(currentTheme.equals("Dark") ? R.color.color_dark : R.color.white));


        userName = getIntent().getStringExtra("name");
        status = getIntent().getStringExtra("status");
         profileUrl = getIntent().getStringExtra("profile");
         // The "senderid" extra becomes userId here, while MsgMoreActivity receives the same id
         // under "userid".
         userId = getIntent().getStringExtra("senderid");
        blockStatus = getIntent().getStringExtra("blockstatus");



        messageInput = findViewById(R.id.input);
        messageInput.getInputEditText().setTextColor(getResources().getColor(currentTheme.equals("Dark") ? R.color.white : R.color.black));

        followButton = findViewById(R.id.action_follow);
        unfollowButton = findViewById(R.id.action_unfollow);
        requestedButton = findViewById(R.id.action_requested);
        unblockButton = findViewById(R.id.action_unblock);

        followButton.setOnClickListener(this);
        unfollowButton.setOnClickListener(this);
        requestedButton.setOnClickListener(this);
        unblockButton.setOnClickListener(this);



        messagesList = findViewById(R.id.messages_list);

        AppCompatImageView backButton = findViewById(R.id.action_back);
        backButton.setImageDrawable(getResources().getDrawable(currentTheme.equals("Dark") ? R.drawable.back_white : R.drawable.back));
        backButton.setOnClickListener(this);

        AppCompatImageView moreButton = findViewById(R.id.action_more);
        moreButton.setImageDrawable(getResources().getDrawable(currentTheme.equals("Dark") ? R.drawable.more_white : R.drawable.more));

        moreButton.setOnClickListener(this);


        followingsDatabase = FollowingsDatabase.getInstance();
        followersDatabase = FollowersDatabase.getInstance();

        // Decides the header buttons in priority order: blocked first, then an existing following,
        // then a pending request in the followers table, otherwise follow. A null block status
        // extra throws inside the try; the exception is printed and the buttons keep their layout
        // visibility.
        try {
            if (blockStatus.equals("Blocked")) {
                followButton.setVisibility(View.GONE);
                blockStatus = "Blocked";
                unblockButton.setVisibility(View.VISIBLE);

            } else if (followingsDatabase.followingsDao().exists(userId)) {
                followButton.setVisibility(View.GONE);
                unfollowButton.setVisibility(View.VISIBLE);
                requestedButton.setVisibility(View.GONE);
            } else {

                if (followersDatabase.followersDao().exists(userId)) {
                    requestedButton.setVisibility(View.VISIBLE);
                    followButton.setVisibility(View.GONE);
                    unfollowButton.setVisibility(View.GONE);
                } else {
                    followButton.setVisibility(View.VISIBLE);
                    unfollowButton.setVisibility(View.GONE);
                    requestedButton.setVisibility(View.GONE);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        profileImage = findViewById(R.id.action_user_profile);
        userNameText = findViewById(R.id.action_user_name);
        userNameText.setText(userName);


        if (!isFinishing()) {
            Glide.with(this).load(profileUrl)
                    .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.default_user).error(R.drawable.default_user)).into(profileImage);
        }


        // ChatKit takes the first argument as the current user's id, so messages whose author id
        // matches it are drawn as outgoing. The image loader crops every avatar to a circle.
        messagesAdapter = new MessagesListAdapter<>(userSession.getUserId(), new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, String url, Object payload) {
                if (!isFinishing()) {
                    Glide.with(MsgActivity.this).load(url)
                            .apply(RequestOptions.circleCropTransform().error(R.drawable.default_user)).into(imageView);
                }
            }
        });

        messagesAdapter.setLoadMoreListener(new MessagesListAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                // Each call asks for the next older page; the list stops asking once a page
                // brings no messages.
                if (MsgActivity.this.page >= 0) {
                    // ChatKit's own page argument is ignored and the field drives the request.
                    // Example: the first call moves the page from 0 to 1 and fetches page 1, and
                    // the next call fetches page 2.
                    MsgActivity.this.page = MsgActivity.this.page + 1;
                    loadMessages(MsgActivity.this.page);
                }


            }
        });


        messageInput.setInputListener(new MessageInput.InputListener() {
            @Override
            public boolean onSubmit(CharSequence input) {

                // The request is sent first. The message is then added locally, stamped with the
                // current time in the same pattern the push handler uses. Returning true tells
                // ChatKit to clear the input.
                sendChatMessage(userSession.getUserId(), userId, input.toString());


                String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
                // The author fields come from the session, so the adapter shows this message as
                // outgoing.
                messagesAdapter.addToStart(new ChatMessage(input.toString(), userSession.getUserId(), userSession.getName(), userSession.getPhoto(), date), true);

                return true;
            }
        });




        messagesAdapter.setOnMessageLongClickListener(new MessagesListAdapter.OnMessageLongClickListener<ChatMessage>() {
            @Override
            public void onMessageLongClick(ChatMessage message) {

                Toast.makeText(MsgActivity.this, "Copied", Toast.LENGTH_SHORT).show();
                ClipboardManager clipboard = (ClipboardManager) MsgActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", message.getText());
                // Only the message text goes onto the clipboard, under a fixed label; the toast is
                // shown just before the copy.
                clipboard.setPrimaryClip(clip);


            }
        });


        messageInput.setTypingListener(new MessageInput.TypingListener() {
            @Override
            public void onStartTyping() {


            }

            @Override
            public void onStopTyping() {

            }
        });


       // Runs last, after messagesAdapter and its listeners exist, because onSuccess writes into
       // the adapter.
       loadMessages(0);


    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelete(ChatClearedEvent clearEvent) {

        // Clears only the displayed list; the page counter keeps its value.
        messagesAdapter.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImageUtils.unregisterEventBus(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotification(final MessagePushEvent textHolder) {

        try {
            JSONObject jsonObject = new JSONObject(textHolder.getText());
            JSONObject jPayload = jsonObject.getJSONObject("payload");
            JSONObject data = jPayload.getJSONObject("additionalData");
            String senderId = data.getString("userid");
            String message = jPayload.getString("body");

            // Only pushes from this screen's user are shown. For those, the system notification
            // with androidNotificationId is removed, since the message is already visible.
            if (userId.equals(senderId)) {


                String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());

                // The author fields come from the extras, so the message appears as incoming from
                // the other user.
                messagesAdapter.addToStart(new ChatMessage(message, userId, userName, profileUrl, date), true);

                OneSignal.removeNotification(jsonObject.getInt("androidNotificationId"));

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
