/*
 * Drives MainActivity under Robolectric on videos posted through the server. The Popular grid must
 * show a fresh video and pick up a newer one after a LanguageChangedEvent. Clicking a card must
 * open ContentViewActivity with the card's position and the feed's extras. Signed out, the Home
 * tab shows its sign-in prompt. After sign-in and a follow it lists the followed user's video, and
 * after a report and a VideoRemovedEvent it drops that video. Every step polls with waitFor
 * because the feeds load asynchronously.
 */
package com.mivilix.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mivilix.AppTestBase;
import com.mivilix.MainActivity;
import com.mivilix.MyApplication;
import com.mivilix.R;
import com.mivilix.events.VideoRemovedEvent;
import com.mivilix.events.LanguageChangedEvent;
import com.mivilix.events.LoginChangedEvent;
import com.mivilix.model.content.VideoInfo;
import com.mivilix.uiactivitis.LoginActivity;
import com.mivilix.uiactivitis.content.ContentViewActivity;
import com.mivilix.utils.UserRelationActions;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** Jobs 3 and 4: the Popular and Home feeds in MainActivity, with videos posted through the server. */
public class FeedsTest extends AppTestBase {

    @Test
    public void popularShowsPostedVideosReloadsOnLanguageChangeAndOpensTheViewer() throws Exception {
        String ann = newUser("ann");
        Clips.upload(ann, "first");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.popular_rcyl);
        // The Popular grid starts loading on setup; waitFor polls the loaded snapshot until ann's
        // clip is in it.
        waitFor(() -> Clips.shows(grid, ann));

        String bob = newUser("bob");
        Clips.upload(bob, "second");
        // Bob's clip was posted after the first load, so it can only appear once the language
        // event makes the feed reload.
        EventBus.getDefault().post(new LanguageChangedEvent());
        waitFor(() -> Clips.shows(grid, bob));

        List<VideoInfo> videos = Clips.shown(grid);
        int position = 0;
        // Finds bob's adapter position; the wait just above guarantees his video is in this
        // snapshot, so the loop stops inside the list.
        while (!bob.equals(videos.get(position).getUserId())) {
            position++;
        }
        grid.scrollToPosition(position);
        // Idling the main looper lets the scroll bind a view holder at that position before it is
        // looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentViewActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives the grid's position, the Popular query and "popular" as its source,
        // so it can page on from where the grid was.
        assertEquals(position, viewer.getIntExtra("Position", -1));
        assertEquals(MyApplication.getData(1), viewer.getStringExtra("Query"));
        assertEquals("popular", viewer.getStringExtra("From"));
    }

    @Test
    public void homeAsksToSignInThenShowsFollowedUsersVideosAndDropsAReportedOne() throws Exception {
        String cat = newUser("cat");
        Clips.upload(cat, "followed");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.main_tab_home).performClick();
        View home = activity.getSupportFragmentManager().findFragmentByTag("home").getView();
        // While no one is signed in, the Home fragment shows its login layout rather than a feed.
        waitFor(() -> home.findViewById(R.id.login_layout).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.login_btn).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        String me = signIn("dan");
        UserRelationActions.followUser(cat, me);
        // The follow is confirmed on the server before the login event, so the Home reload that
        // the event triggers already sees cat as followed.
        waitFor(() -> !api().getFollowingsForRoom(MyApplication.getData(52), me).blockingGet().getProducts().isEmpty());
        EventBus.getDefault().post(new LoginChangedEvent());
        RecyclerView grid = home.findViewById(R.id.home_rcyl);
        waitFor(() -> Clips.shows(grid, cat));
        // Once the feed shows, the sign-in prompt is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.login_layout).getVisibility());

        // The viewer's report: the counter goes to the server, then VideoRemovedEvent makes the feed reload.
        long id = Clips.shown(grid).get(0).getVideoId();
        api().updateDatabase(MyApplication.getData(5), id, "report_action").blockingGet();
        EventBus.getDefault().post(new VideoRemovedEvent(0));
        // Polls until the reloaded grid no longer holds cat's video; the assertion after it
        // repeats the same check.
        waitFor(() -> !Clips.shows(grid, cat));
        assertFalse(Clips.shows(grid, cat));
    }
}
