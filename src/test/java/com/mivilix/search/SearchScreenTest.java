/*
 * Drives SearchActivity under Robolectric with a signed-in user. Text is set in the search input,
 * the main looper is idled, and the tests wait on the user and hashtag tabs' lists. The type
 * helper sets the text and idles. The position helper finds a user in the paged items of the
 * ConcatAdapter's first adapter. The fragment helper picks a tab by its class, and texts rebinds
 * every row to read its text. The history tables are Room singletons written both by the screens
 * and by the tests. Because they keep rows between tests, the ordering test deletes what it
 * stored.
 */
package com.mivilix.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.mivilix.AppTestBase;
import com.mivilix.MyApplication;
import com.mivilix.R;
import com.mivilix.fragments.SearchHashtagFragment;
import com.mivilix.fragments.SearchUserFragment;
import com.mivilix.livedata.StringLiveData;
import com.mivilix.model.user.UserAccount;
import com.mivilix.rooms.hashtag.HashTag;
import com.mivilix.rooms.blockedusers.BlockedUser;
import com.mivilix.rooms.blockedusers.BlockedUsersDatabase;
import com.mivilix.rooms.hashtag.HashTagDatabase;
import com.mivilix.rooms.history.History;
import com.mivilix.rooms.history.HistoryDataBase;
import com.mivilix.uiactivitis.content.ContentShowActivity;
import com.mivilix.uiactivitis.user.SearchActivity;
import com.mivilix.uiactivitis.user.UserActivity;
import com.mivilix.uiadapters.UserListAdapter3;
import com.mivilix.user.UserScreensTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Job 15: SearchActivity finds users and hashtags by the typed text and keeps a local search history. */
public class SearchScreenTest extends AppTestBase {

    @Test
    public void typedTextFindsAUserWhoseProfileTapIsKeptInHistoryUntilCleared() {
        signIn("eve");
        // A nanoTime suffix makes the name unique, so only users made in this run match the typed
        // text.
        String name = "Quill" + System.nanoTime();
        String quill = newUser(name);
        // A found user whom I blocked shows the unblock button.
        String blocked = newUser(name + "b");
        // The block is recorded only in the local table.
        BlockedUsersDatabase.getInstance().blockedUserDao().insert(new BlockedUser(blocked, "Blocked"));
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity activity = controller.get();
        View users = fragment(activity, SearchUserFragment.class).getView();
        RecyclerView list = users.findViewById(R.id.searchuser_list_rcyl);
        // The name starts with a capital "Quill", yet lower-case text must still find both users.
        type(activity, name.toLowerCase());
        // The name is a prefix of the blocked user's name ("…b"), so one query finds both.
        waitFor(() -> position(list, quill) >= 0 && position(list, blocked) >= 0);
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(position(list, blocked))
                .itemView.findViewById(R.id.action_unblock).getVisibility());

        // Tapping a found user's row opens UserActivity with that user's id in the "userid" extra.
        list.findViewHolderForAdapterPosition(position(list, quill)).itemView.performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(quill, profile.getStringExtra("userid"));

        // Pausing and resuming returns to the screen after the profile tap.
        controller.pause().resume();
        type(activity, "q");
        type(activity, "qu");
        RecyclerView history = users.findViewById(R.id.user_history_rcyl);
        View header = users.findViewById(R.id.layout_history);
        // The profile tap left exactly one history row, and the history header is shown with it.
        waitFor(() -> history.getAdapter().getItemCount() == 1 && header.getVisibility() == View.VISIBLE);

        // Tapping the header opens a confirmation dialog, and its positive button clears the
        // history.
        header.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the clearing and the header update run before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, header.getVisibility());
        assertTrue(HistoryDataBase.getInstance().getHistoryDao().getAll().isEmpty());
        type(activity, "q");
        // Fresh text reloads the history, now empty.
        waitFor(() -> history.getAdapter().getItemCount() == 0);
    }

    @Test
    public void aTappedHashtagIsKeptAndFoundByTheTypedText() {
        signIn("fay");
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity activity = controller.get();
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Idling lets the tab create and attach its view.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View hashtags = fragment(activity, SearchHashtagFragment.class).getView();
        RecyclerView tiles = hashtags.findViewById(R.id.hashtag_list_rcyl);
        // Tile position 6 is the one whose tap opens the "Dance" feed.
        tiles.findViewHolderForAdapterPosition(6).itemView.performClick();
        Intent feed = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentShowActivity.class.getName(), feed.getComponent().getClassName());
        assertEquals("Dance", feed.getStringExtra("name"));
        // The tapped tag is stored as the first hashtag history row.
        assertEquals("Dance", HashTagDatabase.getInstance().getHashTagDao().getAll().get(0).getHashtag());

        controller.pause().resume();
        RecyclerView history = hashtags.findViewById(R.id.history_rcyl);
        // "dan" matches the stored "Dance" despite the case difference.
        type(activity, "dan");
        waitFor(() -> history.getAdapter().getItemCount() == 1);
        // "com" does not match "Dance", so the list empties.
        type(activity, "com");
        waitFor(() -> history.getAdapter().getItemCount() == 0);
    }

    @Test
    public void requestedOnAFoundPrivateUserWithdrawsTheRequest() {
        signIn("ann");
        String name = "cara" + System.nanoTime();
        String cara = newUser(name);
        // Makes the user's account private on the server before searching.
        api().updateAccountStatus(MyApplication.getData(30), cara, "private", "account_status").blockingGet();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView list = fragment(activity, SearchUserFragment.class).getView().findViewById(R.id.searchuser_list_rcyl);
        type(activity, name);
        // With the unique name the private user is the only match, at position 0.
        waitFor(() -> position(list, cara) == 0);
        // The shared helper sends the follow request from the row and then withdraws it.
        UserScreensTest.requestAndWithdraw(list, cara);
    }

    /** Emptying the search text leaves both histories as stored: the same text finds them in the same order. */
    @Test
    public void clearedTextLeavesTheHistoriesInTheirOrder() {
        signIn("gus");
        // Seven texts go into both tables: six start with "qa" and "zz" does not, so "qa" shows 6
        // rows and empty text shows 7.
        for (String text : new String[]{"qa1", "qa2", "qa3", "qa4", "qa5", "qa6", "zz"}) {
            // Each history row gets its own user id, "u" plus the text, so none is dropped as a
            // duplicate.
            HistoryDataBase.getInstance().getHistoryDao().insert(new History("u" + text, text));
            HashTagDatabase.getInstance().getHashTagDao().insert(new HashTag(text));
        }
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The hashtag tab loads its history once it is shown.
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView users = fragment(activity, SearchUserFragment.class).getView().findViewById(R.id.user_history_rcyl);
        RecyclerView tags = fragment(activity, SearchHashtagFragment.class).getView().findViewById(R.id.history_rcyl);

        type(activity, "qa");
        waitFor(() -> users.getAdapter().getItemCount() == 6 && tags.getAdapter().getItemCount() == 6);
        // Records the filtered order of both lists for the comparison after the text is emptied
        // and retyped.
        List<String> userTexts = texts(users, R.id.history_text), tagTexts = texts(tags, R.id.hashtag_text);
        type(activity, "");
        waitFor(() -> users.getAdapter().getItemCount() == 7 && tags.getAdapter().getItemCount() == 7);
        type(activity, "qa");
        waitFor(() -> users.getAdapter().getItemCount() == 6 && tags.getAdapter().getItemCount() == 6);
        // Clearing and retyping must give the same texts in the same order.
        assertEquals(userTexts, texts(users, R.id.history_text));
        assertEquals(tagTexts, texts(tags, R.id.hashtag_text));
        // The local tables outlive the test; the other tests start from empty histories.
        HistoryDataBase.getInstance().getHistoryDao().deleteAll();
        HashTagDatabase.getInstance().getHashTagDao().deleteAll();
    }

    /** The texts that the list's adapter binds into its rows, in order. */
    private static List<String> texts(RecyclerView list, int textId) {
        // A fresh view holder is created and bound for each position, so the rows not laid out on
        // screen are read too.
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    @Test
    public void aRemovedUserTabNoLongerTakesTheTypedText() {
        signIn("gus");
        // A plain AppCompatActivity hosts the user tab on its own, outside SearchActivity.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SearchUserFragment users = new SearchUserFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, users).commitNow();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // commitNow removes the fragment at once, which destroys its view.
        host.getSupportFragmentManager().beginTransaction().remove(users).commitNow();
        // The host stays; the removed tab's view is gone, and a query typed now must not reach it.
        StringLiveData.getInstance().postString("gus");
        // The test has no assertion: it passes if delivering the posted text to the removed tab
        // throws nothing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void type(SearchActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.search_input)).setText(text);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static int position(RecyclerView list, String userId) {
        // The first adapter in the ConcatAdapter is taken to be the UserListAdapter3 holding the
        // found users. Its snapshot lists only the items loaded so far, and -1 means the user is
        // not among them.
        List<UserAccount> found = ((UserListAdapter3) ((ConcatAdapter) list.getAdapter()).getAdapters().get(0)).snapshot().getItems();
        for (int i = 0; i < found.size(); i++) {
            if (userId.equals(found.get(i).getLoginUserId())) {
                return i;
            }
        }
        return -1;
    }

    private static Fragment fragment(SearchActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        // Fails with the tab's class name when no fragment of that type is attached.
        throw new AssertionError(type.getSimpleName());
    }
}
