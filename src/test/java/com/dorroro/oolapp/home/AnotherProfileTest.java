/*
 * Robolectric tests of another user's profile screen: opening it from an @mention, a picture or
 * one's own name, following and unfollowing with the feed catching up on refresh, and paging each
 * profile's grids of posts and favourites. open starts the profile activity directly, profile
 * takes the one the app started; both wait until the header shows the username. grid and pageRows
 * locate a page's RecyclerView by the class of the child fragment that holds it, failing with an
 * AssertionError when absent.
 */
package com.dorroro.oolapp.home;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.dorroro.oolapp.AppTest;
import com.dorroro.oolapp.R;
import com.dorroro.oolapp.home.view.HomeActivity;
import com.dorroro.oolapp.home.view.HomeFragment;
import com.dorroro.oolapp.user_profile.view.AnotherAllOolsFragment;
import com.dorroro.oolapp.user_profile.view.AnotherProfileFragment;
import com.dorroro.oolapp.user_profile.view.AnotherUserProfileActivity;
import com.dorroro.oolapp.user_profile.view.FavoriteOolFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AnotherProfileTest extends AppTest {

    @Test
    public void profileFromAMentionOrAPictureFollowsAndUnfollows() {
        // Only ann is followed at first, so the feed holds her two posts and the user's own.
        JsonObject ann = user("ann"), bob = user("bob"), me = user("me");
        follow(me, ann);
        int beach = post(bob, "Bob at the beach");
        // A mention is stored as "@name :" followed by the user's id.
        post(ann, "Morning song with @bob :" + id(bob));
        post(ann, "Evening tune");
        post(me, "My own tune");
        // ann favourites bob's post, giving her favourites page one row.
        backend.call("POST", "users/" + id(ann) + "/post/" + beach + "/favorite", token(ann), null);
        HomeActivity home = logIn("me@example.com", "secret1");
        HomeFragment homeFragment = fragment(home, HomeFragment.class);
        RecyclerView feed = homeFragment.getView().findViewById(R.id.posts_recycler_view);
        // Newest first: the user's own post, "Evening tune", then the mentioning post at index 2.
        List<View> cards = rows(feed, 3);

        // An @mention opens bob's profile; following him brings his post into the feed.
        clickLink(cards.get(2).findViewById(R.id.media_title), "@bob");
        AnotherProfileFragment profile = profile("@bob");
        assertEquals("Firstbob Last", text(profile.getView(), R.id.user_fullname));
        assertEquals(1, pageRows(profile, AnotherAllOolsFragment.class, 1).size());
        Button follow = profile.getView().findViewById(R.id.follow_profile_button);
        assertEquals("Follow", follow.getText().toString());
        click(follow);
        waitFor("following bob", () -> "Following".equals(follow.getText().toString()));
        assertTrue(follows(me, bob));
        profile.getActivity().finish();
        homeFragment.onRefresh(); // pulled down
        // bob's post is the oldest, so after following him it is the fourth and last card.
        assertEquals("Bob at the beach", text(rows(feed, 4).get(3), R.id.media_title));

        // A picture opens ann's profile, her posts and favourites; unfollowing her drops her posts.
        click(row(feed, 1).findViewById(R.id.user_icon));
        profile = profile("@ann");
        // ann has two posts and one favourite.
        assertEquals(2, pageRows(profile, AnotherAllOolsFragment.class, 2).size());
        assertEquals(1, pageRows(profile, FavoriteOolFragment.class, 1).size());
        Button unfollow = profile.getView().findViewById(R.id.follow_profile_button);
        assertEquals("Following", unfollow.getText().toString());
        click(unfollow);
        waitFor("not following ann", () -> "Follow".equals(unfollow.getText().toString()));
        assertFalse(follows(me, ann));
        profile.getActivity().finish();
        homeFragment.onRefresh();
        // Unfollowing ann leaves the user's own post and bob's.
        cards = rows(feed, 2);
        assertEquals("Bob at the beach", text(cards.get(1), R.id.media_title));

        // One's own name switches Home to the profile page.
        click(cards.get(0).findViewById(R.id.user_fullname));
        // One's own name moves the home pager to page 3 instead of opening a profile activity.
        assertEquals(3, HomeActivity.mainViewPager.getCurrentItem());
    }

    @Test
    public void eachProfilePagesItsOwnPostsAPageAtATimeInPlaceAndOutlivesATurn() {
        JsonObject ann = user("ann"), bob = user("bob");
        user("me");
        // 25 posts each; ann favourites every bob post as it is made, so her favourites follow
        // bob's posting order.
        for (int i = 1; i <= 25; i++) {
            post(ann, "ann " + i);
            int bobs = post(bob, "bob " + i);
            backend.call("POST", "users/" + id(ann) + "/post/" + bobs + "/favorite", token(ann), null);
        }
        logIn("me@example.com", "secret1");
        AnotherProfileFragment first = open(ann, "@ann");
        // Each grid shows its first page of ten.
        pageRows(first, AnotherAllOolsFragment.class, 10);
        pageRows(first, FavoriteOolFragment.class, 10);
        AnotherProfileFragment second = open(bob, "@bob");
        pageRows(second, AnotherAllOolsFragment.class, 10);

        // bob's next page comes in where the user has scrolled to
        NestedScrollView main = second.getView().findViewById(R.id.mainscrollview);
        // A 400-pixel-high layout leaves the scroll view room to scroll to 100.
        layOut(second.getActivity().getWindow().getDecorView(), 400);
        main.scrollTo(0, 100);
        assertEquals(100, main.getScrollY());
        RecyclerView bobs = grid(second, AnotherAllOolsFragment.class);
        scrollToEnd(bobs);
        waitFor("bob's next page", () -> bobs.getAdapter().getItemCount() == 20);
        // One second of main-looper time lets any pending scroll run before the position is read
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.computeScroll(); // what a frame drawn now shows
        // Still 100: the second page came in without moving the screen.
        assertEquals(100, main.getScrollY());

        // back on ann's profile, each grid scrolled to its end twice before her next page comes
        for (Class<? extends Fragment> page : Arrays.asList(AnotherAllOolsFragment.class, FavoriteOolFragment.class)) {
            RecyclerView grid = grid(first, page);
            scrollToEnd(grid);
            grid.scrollBy(0, -50);
            grid.scrollBy(0, 50);
            // Waiting for 300 quiet milliseconds lets any extra request answer before counting.
            waitFor("her next page", () -> grid.getAdapter().getItemCount() >= 20 && backend.quietFor(300));
            List<String> captions = texts(grid, R.id.media_caption);
            // Exactly 20 means the page was asked for once; a repeated request would leave more
            // rows.
            assertEquals(20, captions.size());
            // Newest first, page one shows 25 to 16 and page two 15 to 6, so row 20 is number 6
            // (25 - 19).
            assertEquals(page == FavoriteOolFragment.class ? "bob 6" : "ann 6", captions.get(19));
        }

        // the screen turned
        AnotherUserProfileActivity.userID = id(ann);
        // The test passes if recreating after a turn throws nothing.
        Robolectric.buildActivity(AnotherUserProfileActivity.class).setup().recreate();
    }

    /**
     * Starts the profile activity for the user directly and returns its fragment once the header
     * shows the username.
     */
    private AnotherProfileFragment open(JsonObject user, String username) {
        AnotherUserProfileActivity.userID = id(user);
        AnotherProfileFragment profile = fragment(start(AnotherUserProfileActivity.class), AnotherProfileFragment.class);
        waitFor(username + "'s profile", () -> username.equals(text(profile.getView(), R.id.username)));
        return profile;
    }

    private static RecyclerView grid(AnotherProfileFragment profile, Class<? extends Fragment> page) {
        for (Fragment f : profile.getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return f.getView().findViewById(R.id.mini_posts_wrapper);
            }
        }
        throw new AssertionError("no " + page.getSimpleName());
    }

    /** The profile screen the app opened, once its header shows the user. */
    private AnotherProfileFragment profile(String username) {
        AnotherProfileFragment profile = fragment(next(AnotherUserProfileActivity.class), AnotherProfileFragment.class);
        waitFor(username + "'s profile", () -> username.equals(text(profile.getView(), R.id.username)));
        return profile;
    }

    private static List<View> pageRows(AnotherProfileFragment profile, Class<? extends Fragment> page, int count) {
        // Lays out the window 1920 pixels high so the grid's rows exist, then waits for count of
        // them.
        layOut(profile.getActivity().getWindow().getDecorView(), 1920);
        for (Fragment f : profile.getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return rows(f.getView().findViewById(R.id.mini_posts_wrapper), count);
            }
        }
        throw new AssertionError("no " + page.getSimpleName());
    }

    /**
     * Reads the "afriend" flag from the profile endpoint as seen by user.
     */
    private boolean follows(JsonObject user, JsonObject other) {
        return backend.call("GET", "users/" + id(user) + "/profile/" + id(other), token(user), null)
                .getAsJsonObject().get("afriend").getAsBoolean();
    }
}
