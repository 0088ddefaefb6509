package com.mivilix.user;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.mivilix.AppTestBase;
import com.mivilix.MyApplication;
import com.mivilix.R;
import com.mivilix.followrequest.FollowRequestInfo;
import com.mivilix.model.chat.ChatMessage;
import com.mivilix.rooms.blockedusers.BlockedUser;
import com.mivilix.rooms.followings.Following;
import com.mivilix.uiactivitis.user.BlockUserAcivity;
import com.mivilix.uiactivitis.user.MsgActivity;
import com.mivilix.uiactivitis.user.MsgMoreActivity;
import com.mivilix.uiactivitis.user.UserActivity;
import com.mivilix.uiactivitis.user.UserListActivity;
import com.onesignal.OneSignal;
import com.stfalcon.chatkit.messages.MessageInput;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Jobs 22 to 25: another user's profile, follower lists, blocked users and chat. */
public class UserScreensTest extends AppTestBase {

    private static final String OFFICIAL = "ID1234567890";

    @Test
    public void userProfileLoadsFollowsBlocksUnblocksAndOpensTheChat() {
        String ann = signIn("ann");
        String bob = newUser("bob");
        UserActivity user = Robolectric.buildActivity(UserActivity.class, new Intent().putExtra("userid", bob)).setup().get();
        waitFor(() -> "bob".equals(((TextView) user.findViewById(R.id.user_profile_name)).getText().toString()));
        assertEquals(View.GONE, user.findViewById(R.id.layout_private).getVisibility());

        user.findViewById(R.id.action_follow).performClick();
        waitFor(() -> followings(ann).contains(bob));

        user.findViewById(R.id.user_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.action_block).performClick();
        waitFor(() -> blocked(ann).contains(bob));
        assertEquals(View.VISIBLE, user.findViewById(R.id.action_unblock).getVisibility());
        user.findViewById(R.id.action_unblock).performClick();
        waitFor(() -> blocked(ann).isEmpty());

        user.findViewById(R.id.user_msg).performClick();
        Intent chat = shadowOf(user).getNextStartedActivity();
        assertEquals(MsgActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob, chat.getStringExtra("senderid"));
    }

    @Test
    public void privateAccountGetsARequestNotAFollow() {
        String ann = signIn("ann");
        String cara = newUser("cara");
        api().updateAccountStatus(MyApplication.getData(30), cara, "private", "account_status").blockingGet();
        UserActivity user = Robolectric.buildActivity(UserActivity.class, new Intent().putExtra("userid", cara)).setup().get();
        waitFor(() -> user.findViewById(R.id.layout_private).getVisibility() == View.VISIBLE);

        user.findViewById(R.id.action_follow).performClick();
        waitFor(() -> requesters(cara).contains(ann));
        assertFalse(followings(ann).contains(cara));
        assertEquals(View.VISIBLE, user.findViewById(R.id.action_requested).getVisibility());
    }

    @Test
    public void followerListsPageFollowFromARowAndOpenAProfile() {
        String ann = signIn("ann");
        String bob = newUser("bob");
        for (int i = 0; i < 21; i++) {
            api().followOfficialApp(MyApplication.getData(12), bob, newUser("fan")).blockingGet();
        }
        api().followOfficialApp(MyApplication.getData(12), OFFICIAL, bob).blockingGet();
        UserListActivity list = Robolectric.buildActivity(UserListActivity.class,
                new Intent().putExtra("userid", bob).putExtra("id", 1)).setup().get();
        RecyclerView followers = list.findViewById(R.id.follower_list_rcyl);
        waitFor(() -> scrolledCount(followers) == 21);
        RecyclerView followings = list.findViewById(R.id.following_list_rcyl);
        waitFor(() -> followings.getAdapter().getItemCount() == 1);

        followers.scrollToPosition(0);
        shadowOf(getMainLooper()).idle();
        View row = followers.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.action_follow).performClick();
        waitFor(() -> followings(ann).size() == 1);
        row.performClick();
        assertEquals(followings(ann).get(0), shadowOf(list).getNextStartedActivity().getStringExtra("userid"));
    }

    @Test
    public void blockedUsersUnblockTwoRowsInARow() {
        String ann = signIn("ann");
        for (int i = 0; i < 3; i++) {
            api().blockUser(MyApplication.getData(36), ann, newUser("pest"), "unfollowed").blockingGet();
        }
        BlockUserAcivity screen = Robolectric.buildActivity(BlockUserAcivity.class).setup().get();
        RecyclerView rows = screen.findViewById(R.id.blocked_list_rcyl);
        waitFor(() -> rows.getChildCount() == 3);

        List<String> unblocked = new ArrayList<>();
        for (int left = 2; left > 0; left--) {
            View row = rows.findViewHolderForAdapterPosition(0).itemView;
            unblocked.add(((TextView) row.findViewById(R.id.user_id)).getText().toString());
            row.findViewById(R.id.action_unblock).performClick();
            int count = left;
            waitFor(() -> blocked(ann).size() == count && rows.getChildCount() == count);
        }
        List<String> still = blocked(ann);
        assertFalse(still.contains(unblocked.get(0)) || still.contains(unblocked.get(1)));
        assertEquals(still.get(0), ((TextView) rows.getChildAt(0).findViewById(R.id.user_id)).getText().toString());
    }

    @Test
    public void chatPagesSendsShowsAPushedMessageAndDeletes() throws Exception {
        String ann = signIn("ann");
        String bob = newUser("bob");
        for (int i = 0; i < 21; i++) {
            api().sendMessage(MyApplication.getData(29), bob, ann, "m" + i).blockingGet();
        }
        MsgActivity chat = Robolectric.buildActivity(MsgActivity.class, new Intent().putExtra("name", "bob")
                .putExtra("status", "unfollowed").putExtra("blockstatus", "Unblocked").putExtra("senderid", bob)).setup().get();
        RecyclerView messages = chat.findViewById(R.id.messages_list);
        waitFor(() -> scrolledCount(messages) == 21);
        messages.scrollToPosition(0);
        shadowOf(getMainLooper()).idle();
        assertTrue(top(messages, "m18") < top(messages, "m19") && top(messages, "m19") < top(messages, "m20"));

        MessageInput input = chat.findViewById(R.id.input);
        input.getInputEditText().setText("hi bob");
        input.getChildAt(1).performClick();
        waitFor(() -> conversation(ann, bob).contains("hi bob"));
        OneSignal.receivePush("bob", "live hi", new JSONObject().put("en", "new message").put("userid", bob), false);
        shadowOf(getMainLooper()).idle();
        assertEquals(23, messages.getAdapter().getItemCount());

        MsgMoreActivity more = Robolectric.buildActivity(MsgMoreActivity.class, new Intent().putExtra("name", "bob")
                .putExtra("userid", bob)).setup().get();
        more.findViewById(R.id.action_clear_chat).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> conversation(ann, bob).isEmpty());
        assertEquals(0, messages.getAdapter().getItemCount());

        String cal = newUser("cal");
        api().sendMessage(MyApplication.getData(29), cal, ann, "yo").blockingGet();
        more.findViewById(R.id.action_delete_conv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> conversation(ann, cal).isEmpty());
    }

    /** Scrolls to the last row so the next page loads, and gives the row count. */
    private static int scrolledCount(RecyclerView list) {
        int count = list.getAdapter().getItemCount();
        if (count > 0) {
            list.scrollToPosition(count - 1);
        }
        return count;
    }

    /** Where on screen the row that shows this text stands. */
    private static int top(RecyclerView list, String text) {
        ArrayList<View> found = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i).getTop();
            }
        }
        throw new AssertionError(text + " is not on screen");
    }

    private static List<String> followings(String userId) {
        List<String> ids = new ArrayList<>();
        for (Following following : api().getFollowingsForRoom(MyApplication.getData(52), userId).blockingGet().getProducts()) {
            ids.add(following.userId);
        }
        return ids;
    }

    private static List<String> blocked(String userId) {
        List<String> ids = new ArrayList<>();
        for (BlockedUser user : api().getBlockedUserForRoom(MyApplication.getData(51), userId).blockingGet().getProducts()) {
            ids.add(user.getBlockedId());
        }
        return ids;
    }

    private static List<String> requesters(String userId) {
        List<String> ids = new ArrayList<>();
        for (FollowRequestInfo request : api().getRequestByUserId(MyApplication.getData(15), userId, 0).blockingGet().getProductList()) {
            ids.add(request.getRequesterUserId());
        }
        return ids;
    }

    private static List<String> conversation(String me, String partner) {
        List<String> texts = new ArrayList<>();
        List<ChatMessage> page = api().getMsgByUserId(MyApplication.getData(31), me, partner, 0).blockingGet().getProduct();
        for (ChatMessage message : page == null ? new ArrayList<ChatMessage>() : page) {
            texts.add(message.getText());
        }
        return texts;
    }
}
