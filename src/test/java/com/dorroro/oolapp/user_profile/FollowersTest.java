/*
 * Tests the followers and following screens. FollowersActivity picks its list from the static mode
 * field, 1 for followers and 2 for following, and shows the users in a PeopleFragment. The tests
 * follow and unfollow from rows and check the backend's counts. They also check that a recreated
 * screen holds a single list fragment and that a follow sent as the screen is destroyed still
 * reaches the backend.
 */
package com.dorroro.oolapp.user_profile;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorroro.oolapp.AppTest;
import com.dorroro.oolapp.R;
import com.dorroro.oolapp.search.view.view.PeopleFragment;
import com.dorroro.oolapp.user_profile.view.FollowersActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

public class FollowersTest extends AppTest {

    @Test
    public void followersAndFollowingListTheBackendsFollowsAndFollowAndUnfollow() {
        JsonObject ann = backend.signup("ann@example.com", "secret1", "ann", "Ann", "Lee");
        JsonObject bob = backend.signup("bob@example.com", "secret1", "bob", "Bob", "Ray");
        JsonObject cid = backend.signup("cid@example.com", "secret1", "cid", "Cid", "Moe");
        JsonObject dan = backend.signup("dan@example.com", "secret1", "dan", "Dan", "Poe");
        // Going by the lists below, follow(a, b) makes a follow b: bob and cid follow ann, and ann
        // follows bob and dan.
        follow(bob, ann);
        follow(cid, ann);
        follow(ann, bob);
        follow(ann, dan);
        logIn("ann@example.com", "secret1");

        RecyclerView followers = open(1, "Followers", "bob", "cid");
        // The button's tag holds the follow state: "1" for bob, whom ann already follows.
        assertEquals("1", row(followers, 0).findViewById(R.id.followPeople).getTag());
        click(row(followers, 1).findViewById(R.id.followPeople));
        // Following cid back raises ann's followee count from 2 to 3.
        waitFor("ann to follow cid", () -> backend.user(id(ann)).get("followeesCount").getAsInt() == 3);

        // The following list now also holds cid, in the order bob, cid, dan.
        RecyclerView following = open(2, "Following", "bob", "cid", "dan");
        click(row(following, 2).findViewById(R.id.followPeople));
        // Unfollowing dan drops dan's follower count to 0 and flips the row's tag to "0".
        waitFor("ann to unfollow dan", () -> backend.user(id(dan)).get("followingCount").getAsInt() == 0);
        assertEquals("0", row(following, 2).findViewById(R.id.followPeople).getTag());

        // the screen turned: the restored list alone, not a second one over it
        FollowersActivity turned = Robolectric.buildActivity(FollowersActivity.class).setup().recreate().get();
        assertEquals(1, turned.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PeopleFragment).count());
    }

    /** The followers (1) or following (2) screen, as the profile opens it, listing these usernames. */
    private RecyclerView open(int which, String title, String... usernames) {
        // mode is static, so it is set before the activity is started.
        FollowersActivity.mode = which;
        FollowersActivity screen = start(FollowersActivity.class);
        assertEquals(title, text(screen.getWindow().getDecorView(), R.id.toolbar_title));
        View people = fragment(screen, PeopleFragment.class).getView();
        RecyclerView list = list(people, R.id.users_recycler_view, usernames.length);
        // The rows must show the usernames in the given order.
        for (int i = 0; i < usernames.length; i++) {
            assertEquals(usernames[i], text(row(list, i), R.id.peopleFName));
        }
        return list;
    }

    @Test
    public void leavingTheScreenWhileAFollowIsOnItsWay() {
        JsonObject ann = backend.signup("ann@example.com", "secret1", "ann", "Ann", "Lee");
        follow(backend.signup("bob@example.com", "secret1", "bob", "Bob", "Ray"), ann);
        logIn("ann@example.com", "secret1");
        FollowersActivity.mode = 1;
        ActivityController<FollowersActivity> screen = Robolectric.buildActivity(FollowersActivity.class).setup();
        RecyclerView followers = list(fragment(screen.get(), PeopleFragment.class).getView(), R.id.users_recycler_view, 1);
        // The screen is torn down while the test holds the backend's monitor, and the follow must
        // still be recorded after the monitor is released.
        synchronized (backend) { // the follow is still on its way
            click(row(followers, 0).findViewById(R.id.followPeople));
            screen.pause().stop().destroy(); // back pressed
        }
        waitFor("ann to follow bob", () -> backend.user(id(ann)).get("followeesCount").getAsInt() == 1);
    }
}
