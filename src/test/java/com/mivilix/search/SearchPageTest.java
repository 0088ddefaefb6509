package com.mivilix.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mivilix.AppTestBase;
import com.mivilix.MainActivity;
import com.mivilix.MyApplication;
import com.mivilix.R;
import com.mivilix.start.Clips;
import com.mivilix.uiactivitis.LoginActivity;
import com.mivilix.uiactivitis.user.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** Job 14: the Search page in MainActivity: challenge carousel, its indicator and auto-scroll, category rows. */
public class SearchPageTest extends AppTestBase {

    @Test
    public void carouselIndicatorAutoScrollAndCategoryRows() throws Exception {
        // Counted from the server first, so the test holds for any number of challenges there.
        int challenges = api().getChallengeByUrl(MyApplication.getData(38)).blockingGet().getProducts().size();
        String ann = newUser("ann");
        Clips.upload(ann, "a dance", "Dance");
        Clips.upload(ann, "a joke", "Comedy");
        Clips.upload(ann, "a trip", "Travel");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The search fragment already exists under the tag "search" before its tab is tapped.
        View page = activity.getSupportFragmentManager().findFragmentByTag("search").getView();
        activity.findViewById(R.id.main_tab_search).performClick();
        RecyclerView carousel = page.findViewById(R.id.list_challenge_rcyl);
        android.view.ViewGroup indicator = page.findViewById(R.id.overflow_indicator);
        waitFor(() -> carousel.getAdapter().getItemCount() == challenges);
        // The indicator holds one dot per challenge.
        assertEquals(challenges, indicator.getChildCount());

        // The first challenge row ("Dance") loads its category's videos.
        RecyclerView rows = page.findViewById(R.id.categoty_list_rcly);
        waitFor(() -> rows.getChildCount() > 0
                && Clips.shows(rows.getChildAt(0).findViewById(R.id.recycler_view_list), ann));
        // Scrolled to the end and back, rows come back in reused views, each with one gap decoration.
        for (int dy : new int[]{30, -30}) {
            // 60 steps of 30 px each way: 1800 px down, then back.
            for (int step = 0; step < 60; step++) {
                rows.scrollBy(0, dy);
                shadowOf(Looper.getMainLooper()).idle();
                for (int i = 0; i < rows.getChildCount(); i++) {
                    // Exactly one: a reused row view that added its decoration again on every bind
                    // would count more.
                    assertEquals(1, ((RecyclerView) rows.getChildAt(i).findViewById(R.id.recycler_view_list)).getItemDecorationCount());
                }
            }
        }

        // While Search shows, the carousel moves on a page every 2 s; once hidden it stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // After 2.5 s the carousel has moved one page, and dot 1 is at full scale.
        assertEquals(1f, indicator.getChildAt(1).getScaleX(), 0.01f);
        activity.findViewById(R.id.main_tab_popular).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        // Five seconds with Search hidden leave dot 2 at its idle scale 0.6: the auto-scroll
        // stopped.
        assertEquals(0.6f, indicator.getChildAt(2).getScaleX(), 0.01f);

        // Searching asks a signed-out user to sign in first.
        page.findViewById(R.id.search_layout).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After signing in, the same tap opens the search screen.
        signIn("bob");
        page.findViewById(R.id.search_layout).performClick();
        assertEquals(SearchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
