/*
 * Checks the inbox screen and the five list screens it opens. Each test first puts its data on the
 * server through the same api() calls the app makes, then starts a list screen and reads its
 * RecyclerView rows. row waits for an exact row count while advancing the main looper, and next
 * pops the intent a click started, so each row's target screen and extras can be checked. The last
 * two tests cover rows answered one after another, and rows bound again into reused views while
 * scrolling. A blocked requester is inserted into BlockedUsersDatabase, which is cleared at the
 * end because it outlives the test.
 */
package com.mivilix.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.mivilix.AppTestBase;
import com.mivilix.MyApplication;
import com.mivilix.R;
import com.mivilix.chat.ChatMessage;
import com.mivilix.rooms.blockedusers.BlockedUser;
import com.mivilix.rooms.blockedusers.BlockedUsersDatabase;
import com.mivilix.uiactivitis.content.ContentViewActivity;
import com.mivilix.uiactivitis.notification.CommentNotiActivity;
import com.mivilix.uiactivitis.notification.FollowRequestNotiActivity;
import com.mivilix.uiactivitis.notification.LastMsgNotiActivity;
import com.mivilix.uiactivitis.notification.LikeNotiActivity;
import com.mivilix.uiactivitis.notification.NotiActivity;
import com.mivilix.uiactivitis.notification.OfficialNotiActivity;
import com.mivilix.uiactivitis.user.MsgActivity;
import com.mivilix.uiactivitis.user.UserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** Jobs 26-31: the inbox and the lists it opens, filled through the server as the app fills it. */
public class NotificationListsTest extends AppTestBase {

    /**
     * The official list is filled from videos posted under this owner id, as the official test
     * shows.
     */
    static final String OFFICIAL = "ID1234567890";

    /** Posts a video record of owner's, as the upload screen does (no file is needed for the lists). */
    static String postVideo(String owner, String officialMsg) {
        // nanoTime keeps each video's name distinct, and the thumbnail name is that name plus
        // ".jpg".
        String name = owner + System.nanoTime() + ".mp4";
        // blockingGet waits for the server's answer, so the record exists before any list screen
        // loads.
        api().uploadOriginalVideo(MyApplication.getData(39), null, null, name, name + ".jpg", "Dance", "English",
                "", officialMsg, "about", owner, "0").blockingGet();
        return name;
    }

    static <T extends Activity> T start(Class<T> type) {
        // setup runs the screen through create, start and resume with no intent extras.
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Waits until the list shows count rows (letting the load footer's exit animation end) and returns row i. */
    static View row(Activity activity, int listId, int count, int i) {
        RecyclerView list = activity.findViewById(listId);
        // Each check moves 300 ms of virtual time ahead. The count must match exactly, so a footer
        // still animating out, which is an extra child, keeps the loop waiting.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return list.getChildCount() == count;
        });
        // i indexes the laid-out children, not adapter positions.
        return list.getChildAt(i);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static Intent next(Activity activity) {
        // This gives null when no screen was started, and each call removes one intent from the
        // queue.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void inboxShowsTheAskedMarksAndEachRowOpensItsList() {
        signIn("ina");
        // Only "like" and "msg" are passed, so the comment mark stays invisible.
        NotiActivity inbox = Robolectric.buildActivity(NotiActivity.class, new Intent()
                .putExtra("like", true).putExtra("msg", true)).setup().get();
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.mark_like).getVisibility());
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.mark_msg).getVisibility());
        assertEquals(View.INVISIBLE, inbox.findViewById(R.id.mark_cmt).getVisibility());

        int[] rows = {R.id.layout_followers, R.id.layout_like, R.id.layout_comment, R.id.layout_msg, R.id.layout_official};
        Class<?>[] lists = {FollowRequestNotiActivity.class, LikeNotiActivity.class, CommentNotiActivity.class,
                LastMsgNotiActivity.class, OfficialNotiActivity.class};
        // Each click starts one screen, and next takes it off the queue, so the following pass
        // reads only its own intent.
        for (int i = 0; i < rows.length; i++) {
            inbox.findViewById(rows[i]).performClick();
            assertEquals(lists[i].getName(), next(inbox).getComponent().getClassName());
        }
        // Opening the like list clears the like mark.
        assertEquals(View.INVISIBLE, inbox.findViewById(R.id.mark_like).getVisibility());
    }

    @Test
    public void likesOnMyVideosListTheLikerAndOpenTheirProfile() {
        String me = signIn("lena");
        String fan = newUser("likefan");
        api().likeUserVideo(MyApplication.getData(22), me, fan, postVideo(me, "")).blockingGet();

        LikeNotiActivity likes = start(LikeNotiActivity.class);
        View row = row(likes, R.id.like_rcyl, 1, 0);
        // startsWith is used because the name is only checked to begin with the one given to
        // newUser.
        assertTrue(text(row, R.id.actioner_name).startsWith("likefan"));
        row.performClick();
        Intent profile = next(likes);
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(fan, profile.getStringExtra("userid"));
    }

    @Test
    public void noLikesShowsTheEmptyView() {
        signIn("lonely");
        LikeNotiActivity likes = start(LikeNotiActivity.class);
        // A user with no likes gets the empty layout instead of rows.
        waitFor(() -> likes.findViewById(R.id.no_noti_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void commentsOnMyVideosListTheTextAndOpenTheCommenter() {
        String me = signIn("cora");
        String critic = newUser("critic");
        // The critic comments "nice cut" on my video, and the row shows that text.
        api().commentUserVideo(MyApplication.getData(24), me, critic, postVideo(me, ""), "nice cut").blockingGet();

        CommentNotiActivity comments = start(CommentNotiActivity.class);
        View row = row(comments, R.id.comment_rcyl, 1, 0);
        assertEquals("nice cut", text(row, R.id.actioner_comment));
        row.performClick();
        assertEquals(critic, next(comments).getStringExtra("userid"));
    }

    @Test
    public void lastMessageOpensTheChatAndIsMarkedSeen() {
        String me = signIn("mia");
        String pal = newUser("pal");
        api().sendMessage(MyApplication.getData(29), pal, me, "hi mia").blockingGet();

        LastMsgNotiActivity inbox = start(LastMsgNotiActivity.class);
        View row = row(inbox, R.id.msg_rcyl, 1, 0);
        assertEquals("hi mia", text(row, R.id.actioner_lastmsg));
        // actioner_view is the unread mark. It is visible before the tap and gone after it, and
        // the server's status for the message turns to "seen".
        assertEquals(View.VISIBLE, row.findViewById(R.id.actioner_view).getVisibility());
        row.performClick();
        Intent chat = next(inbox);
        assertEquals(MsgActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(pal, chat.getStringExtra("senderid"));
        assertEquals(View.GONE, row.findViewById(R.id.actioner_view).getVisibility());
        waitFor(() -> lastMessage(me).getViewStatus().equals("seen"));
    }

    /** The unread mark only for the partner's own last message; a partner who blocked me is not opened. */
    @Test
    public void ownLastMessageIsUnmarkedAndABlockerIsNotOpened() {
        String me = signIn("max");
        String friend = newUser("friend");
        String blocker = newUser("blocker");
        // friend→me then me→friend makes my reply the last message of that chat. blocker→me is
        // followed by the blocker blocking me.
        api().sendMessage(MyApplication.getData(29), friend, me, "hello").blockingGet();
        api().sendMessage(MyApplication.getData(29), me, friend, "hello back").blockingGet();
        api().sendMessage(MyApplication.getData(29), blocker, me, "bye").blockingGet();
        api().blockUser(MyApplication.getData(36), blocker, me, "unfollowed").blockingGet();

        LastMsgNotiActivity inbox = start(LastMsgNotiActivity.class);
        // Row 0 is the blocker's chat and row 1 the chat whose last message is mine.
        View blocked = row(inbox, R.id.msg_rcyl, 2, 0);
        View own = row(inbox, R.id.msg_rcyl, 2, 1);
        assertEquals(View.GONE, own.findViewById(R.id.actioner_view).getVisibility());
        blocked.performClick();
        // Tapping the blocker's row starts no screen.
        assertNull(next(inbox));
    }

    @Test
    public void officialMessagesListTheOfficialVideosAndOpenTheViewer() {
        String me = signIn("oli");
        // The official video's message names me, and the row's title shows it.
        postVideo(OFFICIAL, "Welcome " + me);

        OfficialNotiActivity official = start(OfficialNotiActivity.class);
        RecyclerView list = official.findViewById(R.id.noti_rcyl);
        // Here any row count above zero is enough.
        waitFor(() -> list.getChildCount() > 0);
        assertEquals("Welcome " + me, text(list.getChildAt(0), R.id.official_title));
        list.getChildAt(0).performClick();
        Intent viewer = next(official);
        assertEquals(ContentViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("official", viewer.getStringExtra("From"));
        assertEquals(me, viewer.getStringExtra("UserId"));
    }

    /** Each answer goes to the request in its row, also after an earlier row has left the list. */
    @Test
    public void acceptedRequesterBecomesAFollowerAndTheNextRowDeclinesItsOwnRequest() {
        String me = signIn("rhea");
        // A private account turns follows into requests that need an answer.
        api().updateAccountStatus(MyApplication.getData(30), me, "private", "account_status").blockingGet();
        String first = newUser("asker"), second = newUser("other");
        api().followerRequest(MyApplication.getData(14), me, first).blockingGet();
        api().followerRequest(MyApplication.getData(14), me, second).blockingGet();

        FollowRequestNotiActivity requests = start(FollowRequestNotiActivity.class);
        View accepted = row(requests, R.id.request_rcyl, 2, 0);
        String acceptedName = text(accepted, R.id.user_list_name);
        accepted.findViewById(R.id.action_confirm).performClick();
        // After confirming, the list shrinks to one row, which must belong to the other requester.
        View declined = row(requests, R.id.request_rcyl, 1, 0);
        assertTrue(!text(declined, R.id.user_list_name).equals(acceptedName));
        declined.findViewById(R.id.action_delete).performClick();
        // The wait for zero rows shows the decline removed the last row. The returned child is
        // null and ignored.
        row(requests, R.id.request_rcyl, 0, 0);

        // Shown names begin with the names given to newUser, which maps the accepted row back to
        // its id.
        String follower = acceptedName.startsWith("asker") ? first : second;
        assertEquals("[" + follower + "]", followers(me));
        // No request is left on the server's first page.
        assertEquals(0, api().getRequestByUserId(MyApplication.getData(15), me, 0).blockingGet().getProductList().size());
    }

    /** Rows come back in reused views as the list scrolls; a blocked requester's id stays on its own row. */
    @Test
    public void requestRowsShowOnlyTheirOwnRequester() {
        String me = signIn("rhea");
        api().updateAccountStatus(MyApplication.getData(30), me, "private", "account_status").blockingGet();
        // Ten "blk" requesters come first, then ten "ask" ones. Each blocked requester is blocked
        // both on the server and in the local Room table that the rows consult.
        for (String kind : new String[]{"blk", "ask"}) {
            for (int i = 0; i < 10; i++) {
                String asker = newUser(kind);
                api().followerRequest(MyApplication.getData(14), me, asker).blockingGet();
                if (kind.equals("blk")) {
                    api().blockUser(MyApplication.getData(36), me, asker, "unfollowed").blockingGet();
                    BlockedUsersDatabase.getInstance().blockedUserDao().insert(new BlockedUser(asker, "unfollowed"));
                }
            }
        }

        FollowRequestNotiActivity requests = start(FollowRequestNotiActivity.class);
        RecyclerView list = requests.findViewById(R.id.request_rcyl);
        // Adapter 0 of the ConcatAdapter holds the request rows. The wait ends once all 20 are
        // loaded.
        waitFor(() -> ((ConcatAdapter) list.getAdapter()).getAdapters().get(0).getItemCount() == 20);
        for (int i = 0; i < 40; i++) {
            // Positions run 0 to 19 and then back 19 to 0 (i=20 gives 19, i=39 gives 0), so rows
            // are bound again into reused views in both directions.
            int position = i < 20 ? i : 39 - i;
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.findViewHolderForAdapterPosition(position).itemView;
            // A row whose shown name is exactly "blk" is taken as blocked. It shows the user id
            // and hides the request buttons, and the other rows do the reverse.
            boolean blocked = text(row, R.id.user_list_name).equals("blk");
            assertEquals(blocked ? View.VISIBLE : View.GONE, row.findViewById(R.id.user_id).getVisibility());
            assertEquals(blocked ? View.GONE : View.VISIBLE, row.findViewById(R.id.layout_request).getVisibility());
        }
        // The local tables outlive the test.
        BlockedUsersDatabase.getInstance().blockedUserDao().clearAll();
    }

    static ChatMessage lastMessage(String userId) {
        // Takes the first entry of the first page of this user's last messages.
        return api().getLastMsgByUserId(MyApplication.getData(27), userId, 0).blockingGet().getProductList().get(0);
    }

    static String followers(String userId) {
        // Ids are kept in the server's order. toString gives the "[id]" form compared above.
        java.util.List<String> ids = new java.util.ArrayList<>();
        api().getFollowerByUserId(MyApplication.getData(17), userId, 0).blockingGet().getProductList()
                .forEach(f -> ids.add(f.getFollowerUserId()));
        return ids.toString();
    }
}
