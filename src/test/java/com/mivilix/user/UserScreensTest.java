/*
 * Exercises the user screens under Robolectric: UserActivity, UserListActivity, BlockUserAcivity,
 * MsgActivity and MsgMoreActivity. Setup goes through the same api() calls the app uses. Each test
 * signs one user in, creates others, clicks controls and then polls with waitFor until the
 * server's lists agree. The lists read back are followings, blocked users, follow requests and
 * messages. requestAndWithdraw and rowsKeepTheirOwnState are public for reuse on any follower
 * list. related() writes to local databases as well as the server, so the tests that call it end
 * with forgetRelated.
 */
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
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.mivilix.AppTestBase;
import com.mivilix.MyApplication;
import com.mivilix.R;
import com.mivilix.events.UserRelationChangedEvent;
import com.mivilix.followrequest.FollowRequestInfo;
import com.mivilix.model.chat.ChatMessage;
import com.mivilix.rooms.blockedusers.BlockedUser;
import com.mivilix.rooms.blockedusers.BlockedUsersDatabase;
import com.mivilix.rooms.followings.Following;
import com.mivilix.rooms.followings.FollowingsDatabase;
import com.mivilix.uiactivitis.user.BlockUserAcivity;
import com.mivilix.uiactivitis.user.MsgActivity;
import com.mivilix.uiactivitis.user.MsgMoreActivity;
import com.mivilix.uiactivitis.user.UserActivity;
import com.mivilix.uiactivitis.user.UserListActivity;
import com.mivilix.utils.SessionPreferences;
import com.onesignal.OneSignal;
import com.stfalcon.chatkit.messages.MessageInput;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs 22 to 25: another user's profile, follower lists, blocked users and chat. */
public class UserScreensTest extends AppTestBase {

    /**
     * An account id that bob follows in the follower-list test, giving his followings list exactly
     * one row.
     */
    private static final String OFFICIAL = "ID1234567890";

    @Test
    public void userProfileLoadsFollowsBlocksUnblocksAndOpensTheChat() {
        String ann = signIn("ann");
        String bob = newUser("bob");
        // UserActivity takes the profile's id from the "userid" extra.
        UserActivity user = Robolectric.buildActivity(UserActivity.class, new Intent().putExtra("userid", bob)).setup().get();
        // The profile has loaded once the name view shows "bob".
        waitFor(() -> "bob".equals(((TextView) user.findViewById(R.id.user_profile_name)).getText().toString()));
        // Bob's account is public, so the private-account layout stays gone.
        assertEquals(View.GONE, user.findViewById(R.id.layout_private).getVisibility());

        user.findViewById(R.id.action_follow).performClick();
        // followings() reads the server, so this confirms the click reached it and not merely that
        // the button changed.
        waitFor(() -> followings(ann).contains(bob));

        user.findViewById(R.id.user_more).performClick();
        // The more menu opens as a PopupWindow, so its block action is found through the
        // application's latest popup rather than among the activity's views.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.action_block).performClick();
        waitFor(() -> blocked(ann).contains(bob));
        // After a block, the profile offers unblock in place of its other actions.
        assertEquals(View.VISIBLE, user.findViewById(R.id.action_unblock).getVisibility());
        user.findViewById(R.id.action_unblock).performClick();
        waitFor(() -> blocked(ann).isEmpty());

        user.findViewById(R.id.user_msg).performClick();
        // The chat button starts MsgActivity with the profile's id in "senderid".
        Intent chat = shadowOf(user).getNextStartedActivity();
        assertEquals(MsgActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob, chat.getStringExtra("senderid"));
    }

    @Test
    public void profileOfNoSuchUserSaysSo() {
        signIn("ann");
        // The id names no created user; loading it is expected to end in the something_went_wrong
        // toast.
        Robolectric.buildActivity(UserActivity.class, new Intent().putExtra("userid", "nobody")).setup();
        waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void privateAccountGetsARequestNotAFollow() {
        String ann = signIn("ann");
        String cara = newUser("cara");
        // Cara is made private on the server before her profile opens, so the screen shows the
        // private layout.
        api().updateAccountStatus(MyApplication.getData(30), cara, "private", "account_status").blockingGet();
        UserActivity user = Robolectric.buildActivity(UserActivity.class, new Intent().putExtra("userid", cara)).setup().get();
        waitFor(() -> user.findViewById(R.id.layout_private).getVisibility() == View.VISIBLE);

        user.findViewById(R.id.action_follow).performClick();
        // On a private account follow sends a request: ann appears among cara's requesters, not in
        // her own followings, and the button switches to Requested.
        waitFor(() -> requesters(cara).contains(ann));
        assertFalse(followings(ann).contains(cara));
        assertEquals(View.VISIBLE, user.findViewById(R.id.action_requested).getVisibility());
    }

    @Test
    public void followerListsPageFollowFromARowAndOpenAProfile() {
        String ann = signIn("ann");
        String bob = newUser("bob");
        // followOfficialApp takes the followed user first and the follower second, so each fan
        // follows bob, giving him 21 followers.
        for (int i = 0; i < 21; i++) {
            api().followOfficialApp(MyApplication.getData(12), bob, newUser("fan")).blockingGet();
        }
        // Bob follows the fixed account id, so his followings list has one row.
        api().followOfficialApp(MyApplication.getData(12), OFFICIAL, bob).blockingGet();
        UserListActivity list = Robolectric.buildActivity(UserListActivity.class,
                new Intent().putExtra("userid", bob).putExtra("id", 1)).setup().get();
        RecyclerView followers = list.findViewById(R.id.follower_list_rcyl);
        // Each poll scrolls to the last loaded row so further pages load, until all 21 followers
        // are there.
        waitFor(() -> scrolledCount(followers) == 21);
        RecyclerView followings = list.findViewById(R.id.following_list_rcyl);
        waitFor(() -> followings.getAdapter().getItemCount() == 1);

        // Scrolling to the top and idling binds position 0 before its holder is read.
        followers.scrollToPosition(0);
        shadowOf(getMainLooper()).idle();
        View row = followers.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.action_follow).performClick();
        // Following the first fan from the row gives ann exactly one following on the server.
        waitFor(() -> followings(ann).size() == 1);
        row.performClick();
        // Clicking the row opens that fan's profile, so its "userid" extra must equal the one ann
        // just followed.
        assertEquals(followings(ann).get(0), shadowOf(list).getNextStartedActivity().getStringExtra("userid"));
    }

    @Test
    public void followingRowsWithdrawARequestAndShowOnlyTheirOwnUser() {
        // Index 0 is bob and index 1 the private cara.
        String[] bobAndCara = bobWithBlockedAndFollowedUsersAndCara();
        UserListActivity list = Robolectric.buildActivity(UserListActivity.class,
                new Intent().putExtra("userid", bobAndCara[0]).putExtra("id", 0)).setup().get();
        RecyclerView rows = list.findViewById(R.id.following_list_rcyl);
        requestAndWithdraw(rows, bobAndCara[1]);
        rowsKeepTheirOwnState(rows, 21);
        // Clears the local blocked and followings rows that the setup wrote, so the next test
        // starts without them.
        forgetRelated();
    }

    @Test
    public void followerRowsWithdrawARequestAndShowOnlyTheirOwnUser() {
        String[] bobAndCara = bobWithBlockedAndFollowedUsersAndCara();
        UserListActivity list = Robolectric.buildActivity(UserListActivity.class,
                new Intent().putExtra("userid", bobAndCara[0]).putExtra("id", 1)).setup().get();
        RecyclerView rows = list.findViewById(R.id.follower_list_rcyl);
        requestAndWithdraw(rows, bobAndCara[1]);
        rowsKeepTheirOwnState(rows, 21);
        forgetRelated();
    }

    /**
     * Signs ann in; bob follows and is followed by ten users ann blocked, ten she follows and, last,
     * the private cara. Answers bob's and cara's ids.
     */
    private static String[] bobWithBlockedAndFollowedUsersAndCara() {
        String ann = signIn("ann");
        String bob = newUser("bob");
        // The ten "blk" users come first, then the ten "fol" users. Each follows bob and is
        // followed by him, so both of his lists get all twenty, and cara makes 21.
        for (String kind : new String[]{"blk", "fol"}) {
            for (int i = 0; i < 10; i++) {
                String user = related(ann, kind);
                api().followOfficialApp(MyApplication.getData(12), bob, user).blockingGet();
                api().followOfficialApp(MyApplication.getData(12), user, bob).blockingGet();
            }
        }
        String cara = newUser("cara");
        // Cara is made private before the follows, so rows showing her are for a private account.
        api().updateAccountStatus(MyApplication.getData(30), cara, "private", "account_status").blockingGet();
        api().followOfficialApp(MyApplication.getData(12), bob, cara).blockingGet();
        api().followOfficialApp(MyApplication.getData(12), cara, bob).blockingGet();
        return new String[]{bob, cara};
    }

    /**
     * A new user whom ann has blocked (a name starting "blk") or follows (any other), on the server
     * and in the local tables as sign-in fills them.
     */
    public static String related(String ann, String name) {
        String user = newUser(name);
        // Only the name prefix picks the relation; the loop above passes "blk" or "fol".
        if (name.startsWith("blk")) {
            api().blockUser(MyApplication.getData(36), ann, user, "unfollowed").blockingGet();
            BlockedUsersDatabase.getInstance().blockedUserDao().insert(new BlockedUser(user, "unfollowed"));
        } else {
            api().followOfficialApp(MyApplication.getData(12), user, ann).blockingGet();
            FollowingsDatabase.getInstance().followingsDao().insert(new Following(user));
        }
        return user;
    }

    /** The local tables outlive a test: empties the blocked users and followings that related() filled. */
    public static void forgetRelated() {
        BlockedUsersDatabase.getInstance().blockedUserDao().clearAll();
        // Followings are deleted one at a time by userId, while blocked users are cleared in a
        // single call.
        for (Following following : FollowingsDatabase.getInstance().followingsDao().getAllFollowings()) {
            FollowingsDatabase.getInstance().followingsDao().delete(following.userId);
        }
    }

    /** Follow on the first row (cara's) asks the private user; Requested withdraws the request on the server. */
    public static void requestAndWithdraw(RecyclerView rows, String privateUser) {
        // The signed-in user's id is the requester expected on the private user's side.
        String me = new SessionPreferences().getUserId();
        waitFor(() -> rows.getChildCount() > 0);
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        // The method clicks position 0, so this check guards that the row there is cara's.
        assertTrue(((TextView) row.findViewById(R.id.user_list_name)).getText().toString().startsWith("cara"));
        row.findViewById(R.id.action_follow).performClick();
        // The follower lists reload on a follow; the row is taken again once it shows the request.
        waitFor(() -> requesters(privateUser).contains(me) && rows.findViewHolderForAdapterPosition(0) != null
                && rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.action_requested).getVisibility() == View.VISIBLE);
        // The holder is fetched again because the reload may have rebound position 0 to another
        // view.
        View requested = rows.findViewHolderForAdapterPosition(0).itemView;
        requested.findViewById(R.id.action_requested).performClick();
        // The row switches back to Follow right after the click; the server's withdrawal is
        // checked separately by the wait that follows.
        assertEquals(View.VISIBLE, requested.findViewById(R.id.action_follow).getVisibility());
        waitFor(() -> requesters(privateUser).isEmpty());
    }

    /**
     * Scrolls row by row to the end of the list and back, so rows come back in reused views; each
     * row shows only its own user's controls (the blocked ones, named "blk...", only unblock and
     * their id).
     */
    public static void rowsKeepTheirOwnState(RecyclerView rows, int count) {
        // The expected count is compared against the first child adapter, not the ConcatAdapter,
        // whose total would include rows of any further adapters.
        RecyclerView.Adapter<?> users = ((ConcatAdapter) rows.getAdapter()).getAdapters().get(0);
        waitFor(() -> scrolledCount(rows) > 0 && users.getItemCount() == count);
        // 2*count steps walk down and back: for count 21, i from 0 to 20 gives positions 0 to 20,
        // then i=21 gives 20 and i=41 gives 0, so each row is checked twice, the second time in a
        // reused view.
        for (int i = 0; i < 2 * count; i++) {
            int position = i < count ? i : 2 * count - 1 - i;
            rows.scrollToPosition(position);
            shadowOf(getMainLooper()).idle();
            // The scroll and the idle above bind this position, so its holder exists here.
            View row = rows.findViewHolderForAdapterPosition(position).itemView;
            // The blocked state is read from the shown name, relying on related() naming blocked
            // users with the "blk" prefix.
            boolean blocked = ((TextView) row.findViewById(R.id.user_list_name)).getText().toString().startsWith("blk");
            assertEquals(blocked ? View.VISIBLE : View.GONE, row.findViewById(R.id.action_unblock).getVisibility());
            assertEquals(blocked ? View.VISIBLE : View.GONE, row.findViewById(R.id.user_id).getVisibility());
            // Blocked rows show unblock and the user id and hide the follower counts; every other
            // row shows the reverse.
            assertEquals(blocked ? View.GONE : View.VISIBLE, row.findViewById(R.id.follwers_layout).getVisibility());
            if (blocked) {
                assertEquals(View.GONE, row.findViewById(R.id.action_unfollow).getVisibility());
                assertEquals(View.GONE, row.findViewById(R.id.action_requested).getVisibility());
            }
        }
    }

    @Test
    public void blockedUsersUnblockTwoRowsInARow() {
        String ann = signIn("ann");
        for (int i = 0; i < 3; i++) {
            // Three new users are blocked directly on the server before the screen opens, so it
            // loads them all at once.
            api().blockUser(MyApplication.getData(36), ann, newUser("pest"), "unfollowed").blockingGet();
        }
        BlockUserAcivity screen = Robolectric.buildActivity(BlockUserAcivity.class).setup().get();
        RecyclerView rows = screen.findViewById(R.id.blocked_list_rcyl);
        waitFor(() -> rows.getChildCount() == 3);

        List<String> unblocked = new ArrayList<>();
        // left is the count expected after each unblock: 2 after the first, 1 after the second.
        for (int left = 2; left > 0; left--) {
            // Always position 0: each unblock removes that row and the next one moves up.
            View row = rows.findViewHolderForAdapterPosition(0).itemView;
            unblocked.add(((TextView) row.findViewById(R.id.user_id)).getText().toString());
            row.findViewById(R.id.action_unblock).performClick();
            // A final copy of left, as the lambda below requires.
            int count = left;
            waitFor(() -> blocked(ann).size() == count && rows.getChildCount() == count);
        }
        List<String> still = blocked(ann);
        assertFalse(still.contains(unblocked.get(0)) || still.contains(unblocked.get(1)));
        // The single remaining row must show the one id still blocked on the server.
        assertEquals(still.get(0), ((TextView) rows.getChildAt(0).findViewById(R.id.user_id)).getText().toString());

        // an unblock from another screen (a follower list) leaves this list too
        api().unBlockUser(MyApplication.getData(37), ann, still.get(0)).blockingGet();
        // The server change alone does not touch this screen; the event names the user whose
        // relation changed so the list refreshes.
        EventBus.getDefault().post(new UserRelationChangedEvent(still.get(0)));
        TextView empty = screen.findViewById(R.id.text);
        // With no one blocked, the list's text view shows not_blocked_anyone.
        waitFor(() -> empty.getVisibility() == View.VISIBLE && screen.getString(R.string.not_blocked_anyone).equals(empty.getText().toString()));
    }

    @Test
    public void chatPagesSendsShowsAPushedMessageAndDeletes() throws Exception {
        String ann = signIn("ann");
        String bob = newUser("bob");
        // 21 messages, m0 to m20, between bob and ann, more than the first load shows.
        for (int i = 0; i < 21; i++) {
            api().sendMessage(MyApplication.getData(29), bob, ann, "m" + i).blockingGet();
        }
        MsgActivity chat = Robolectric.buildActivity(MsgActivity.class, new Intent().putExtra("name", "bob")
                .putExtra("status", "unfollowed").putExtra("blockstatus", "Unblocked").putExtra("senderid", bob)).setup().get();
        RecyclerView messages = chat.findViewById(R.id.messages_list);
        // Each poll scrolls to the last loaded row until all 21 messages are in the adapter.
        waitFor(() -> scrolledCount(messages) == 21);
        messages.scrollToPosition(0);
        shadowOf(getMainLooper()).idle();
        // After scrolling to position 0, m18, m19 and m20 are all attached and their tops rise in
        // that order, so later messages stand lower on screen.
        assertTrue(top(messages, "m18") < top(messages, "m19") && top(messages, "m19") < top(messages, "m20"));

        MessageInput input = chat.findViewById(R.id.input);
        input.getInputEditText().setText("hi bob");
        // The second child of MessageInput is its send button; clicking it posts the typed text.
        input.getChildAt(1).performClick();
        waitFor(() -> conversation(ann, bob).contains("hi bob"));
        // A push from bob goes through OneSignal.receivePush; idling the looper lets the open chat
        // add it.
        OneSignal.receivePush("bob", "live hi", new JSONObject().put("en", "new message").put("userid", bob), false);
        shadowOf(getMainLooper()).idle();
        // 23 = the 21 loaded messages + "hi bob" + the pushed message.
        assertEquals(23, messages.getAdapter().getItemCount());

        MsgMoreActivity more = Robolectric.buildActivity(MsgMoreActivity.class, new Intent().putExtra("name", "bob")
                .putExtra("userid", bob)).setup().get();
        // Clear chat asks for confirmation; the positive button carries it out.
        more.findViewById(R.id.action_clear_chat).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> conversation(ann, bob).isEmpty());
        // The chat screen is still alive, so its adapter must empty too, not only the server's
        // conversation.
        assertEquals(0, messages.getAdapter().getItemCount());

        String cal = newUser("cal");
        // A message with a second partner, cal, before the delete-conversation action.
        api().sendMessage(MyApplication.getData(29), cal, ann, "yo").blockingGet();
        more.findViewById(R.id.action_delete_conv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the confirmed delete, ann's conversation with cal must be empty on the server.
        waitFor(() -> conversation(ann, cal).isEmpty());

        // Inside offline the send is expected to fail and show the something_went_wrong toast.
        offline(() -> {
            input.getInputEditText().setText("lost");
            input.getChildAt(1).performClick();
            waitFor(() -> chat.getString(R.string.something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        });
    }

    /** Scrolls to the last row so the next page loads, and gives the row count. */
    private static int scrolledCount(RecyclerView list) {
        // The count is read before the scroll, so a page this scroll loads shows on the next poll;
        // an empty list is not scrolled, since position -1 does not exist.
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
            // findViewsWithText adds matches to found; with FIND_VIEWS_WITH_TEXT the match is
            // case-insensitive containment, so the first attached child containing the text wins.
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                // The top is relative to the RecyclerView, so it compares rows within one list.
                return list.getChildAt(i).getTop();
            }
        }
        // Only attached children are searched, so text in a row scrolled off screen is not found.
        throw new AssertionError(text + " is not on screen");
    }

    private static List<String> followings(String userId) {
        List<String> ids = new ArrayList<>();
        // The server's followings for the user, the same call the sign-in sync reads.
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

    public static List<String> requesters(String userId) {
        List<String> ids = new ArrayList<>();
        // Only the first page (0) of requests is read.
        for (FollowRequestInfo request : api().getRequestByUserId(MyApplication.getData(15), userId, 0).blockingGet().getProductList()) {
            ids.add(request.getRequesterUserId());
        }
        return ids;
    }

    private static List<String> conversation(String me, String partner) {
        List<String> texts = new ArrayList<>();
        List<ChatMessage> page = api().getMsgByUserId(MyApplication.getData(31), me, partner, 0).blockingGet().getProduct();
        // A null page counts as an empty conversation, so deleted messages and no messages give
        // the same empty list.
        for (ChatMessage message : page == null ? new ArrayList<ChatMessage>() : page) {
            texts.add(message.getText());
        }
        return texts;
    }
}
