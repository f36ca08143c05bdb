/*
 * Tests the logged-in user's own profile page: its name, username and picture, the counts stored
 * in UserRepository, and the two grids held by ProfileFragment's static oolPagesAdapter. Index 0
 * holds the user's own posts and index 1 holds the favourites. Each grid loads 10 posts, newest
 * first, and loads more once scrolled to its end. Tapping a grid cell opens SinglePostActivity on
 * that post. The second test checks that scrolling to a grid's end twice asks for only one further
 * page.
 */
package com.dorroro.oolapp.user_profile;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.dorroro.oolapp.AppTest;
import com.dorroro.oolapp.R;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.data.repository.UserRepository;
import com.dorroro.oolapp.user_profile.view.ProfileFragment;
import com.dorroro.oolapp.user_profile.view.SinglePostActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ProfileTest extends AppTest {

    @Test
    public void ownProfileShowsTheUserPagesPostsAndFavouritesAndOpensAPost() {
        JsonObject bob = backend.signup("bob@example.com", "secret1", "bob", "Bob", "Ray");
        JsonObject ann = backend.signup("ann@example.com", "secret1", "ann", "Ann", "Lee");
        // The image bytes are stored as an object and set as ann's pictureLocation, so the page
        // has a bitmap to load.
        backend.putObject("ann_photo.png", Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAf"
                + "FcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        backend.call("PUT", "users/" + id(ann) + "/basic_profile", token(ann), "{\"pictureLocation\":\"ann_photo.png\"}");
        // Twelve posts are more than one page of 10, so assertPages must scroll to reach "ann ool
        // 1".
        for (int i = 1; i <= 12; i++) {
            post(ann, "ann ool " + i);
        }
        for (int i = 1; i <= 11; i++) {
            int favourite = post(bob, "bob ool " + i);
            // Ann favourites each of bob's eleven posts, which fills the second grid from "bob ool
            // 11" down to "bob ool 1".
            backend.call("POST", "users/" + id(ann) + "/post/" + favourite + "/favorite", token(ann), null);
        }
        backend.call("POST", "users/" + id(bob) + "/post/1/favorite", token(bob), null);
        follow(bob, ann);

        ProfileFragment profile = openProfile(logIn("ann@example.com", "secret1"));
        View page = profile.getView();
        assertEquals("Ann Lee", text(page, R.id.user_fullname));
        assertEquals("@ann", text(page, R.id.username));
        waitFor("the picture", () -> ((ImageView) page.findViewById(R.id.user_picture)).getDrawable() instanceof BitmapDrawable);
        // These counts are read from the repository's stored User, not from the page.
        User stored = UserRepository.getInstance().getUser();
        assertEquals(12, stored.getPostsCount());
        assertEquals(Integer.valueOf(1), stored.getFollowingCount());

        View ools = ProfileFragment.oolPagesAdapter.fragmentList.get(0).getView();
        assertPages(ools, "ann ool 12", "ann ool 1");
        assertPages(ProfileFragment.oolPagesAdapter.fragmentList.get(1).getView(), "bob ool 11", "bob ool 1");

        // Row 0 is the newest post, "ann ool 12", which the single post screen must then show.
        click(row(ools.findViewById(R.id.mini_posts_wrapper), 0).findViewById(R.id.audio_image));
        SinglePostActivity single = next(SinglePostActivity.class);
        // The loading indicator being hidden is taken as the sign that the post has been fetched.
        waitFor("the post", () -> single.findViewById(R.id.avloading).getVisibility() == View.GONE);
        assertTrue(text(single.findViewById(R.id.single_post_container), R.id.media_title).contains("ann ool 12"));
    }

    @Test
    public void ownGridsAskForOnePageAtATime() {
        JsonObject bob = user("bob"), ann = user("ann");
        // 25 posts per grid make three pages of 10, 10 and 5, so asking twice for more would show
        // 25 items instead of 20.
        for (int i = 1; i <= 25; i++) {
            post(ann, "ann ool " + i);
            int favourite = post(bob, "bob ool " + i);
            backend.call("POST", "users/" + id(ann) + "/post/" + favourite + "/favorite", token(ann), null);
        }
        openProfile(logIn(ann));
        for (int page = 0; page < 2; page++) {
            // scrolled to its end twice before the next page comes
            RecyclerView grid = list(ProfileFragment.oolPagesAdapter.fragmentList.get(page).getView(), R.id.mini_posts_wrapper, 10);
            // Scrolling back 50 and forward again hits the grid's end a second time while the
            // first request for more may still be running.
            scrollToEnd(grid);
            grid.scrollBy(0, -50);
            grid.scrollBy(0, 50);
            // It waits for 20 items and for the backend to go quiet, so that a second request
            // would have time to land; the exact 20 below then rules it out.
            waitFor("the next page", () -> grid.getAdapter().getItemCount() >= 20 && backend.quietFor(300));
            assertEquals(20, grid.getAdapter().getItemCount());
        }
    }

    /** A grid shows its first 10 posts, newest first, and the rest once scrolled to its end. */
    private static void assertPages(View grid, String newest, String oldest) {
        RecyclerView list = list(grid, R.id.mini_posts_wrapper, 10);
        assertEquals(newest, text(row(list, 0), R.id.media_caption));
        scrollToEnd(list);
        // Waiting for more than 10 items means the second page has arrived, so the last index
        // holds the oldest post.
        waitFor("the next page", () -> list.getAdapter().getItemCount() > 10);
        int last = list.getAdapter().getItemCount() - 1;
        assertEquals(oldest, text(row(list, last), R.id.media_caption));
    }
}
