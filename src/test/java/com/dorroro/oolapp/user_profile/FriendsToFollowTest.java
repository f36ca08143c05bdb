/*
 * Tests the Facebook friends screens. Identities passed to facebookAccount get accounts and others
 * do not, and logInWithFacebook logs in as an identity. The tests cover the friends-to-follow
 * screen after a first Facebook login, the same screen opened from Settings, the list of Facebook
 * friends who have accounts, and a user with no such friends who turns the device before following
 * all.
 */
package com.dorroro.oolapp.user_profile;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorroro.oolapp.AppTest;
import com.dorroro.oolapp.R;
import com.dorroro.oolapp.follow_friends.view.FriendsToFollowActivity;
import com.dorroro.oolapp.follow_friends.view.FriendsToFollowFragment;
import com.dorroro.oolapp.home.view.HomeActivity;
import com.dorroro.oolapp.search.view.view.PeopleFragment;
import com.dorroro.oolapp.user_profile.view.OOLFbFriendsActivity;
import com.dorroro.oolapp.user_profile.view.SettingsActivity;
import com.dorroro.oolapp.user_profile.view.SettingsFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Lea Link (Facebook identity 1003) has the Facebook friends Fay (1001), Sam (1002) and Max (1004, not on OOL). */
public class FriendsToFollowTest extends AppTest {

    @Test
    public void newFacebookUserFollowsAFriendAndACelebrityAndContinuesHome() {
        // A celebrity with no Facebook identity fills the celebrity list.
        JsonObject star = backend.signup("sue@example.com", "secret1", "suestar", "Sue", "Star");
        backend.markCelebrity(id(star));
        JsonObject fay = facebookAccount(1001);
        facebookAccount(1002);
        // Identity 1003 has no account yet, so the friends-to-follow screen opens listing only the
        // two friends with accounts.
        logInWithFacebook("1003");
        FriendsToFollowActivity screen = next(FriendsToFollowActivity.class);
        View page = fragment(screen, FriendsToFollowFragment.class).getView();
        RecyclerView friends = list(page, R.id.people_to_follow_list, 2);
        // Friend names are shown as first and last name on two lines.
        assertEquals("Fay\nBook", text(row(friends, 0), R.id.friend_name));
        assertEquals("Sam\nPal", text(row(friends, 1), R.id.friend_name));
        RecyclerView celebrities = list(page, R.id.celebrity, 1);
        assertEquals("Sue Star", text(row(celebrities, 0), R.id.celebrity_name));

        click(row(friends, 0).findViewById(R.id.follow_friend_button));
        // Tapping a celebrity's photo toggles the follow: the first tap follows and the second
        // unfollows.
        click(row(celebrities, 0).findViewById(R.id.cell_celebrity_photo));
        waitFor("two follows", () -> backend.user(id(fay)).get("followingCount").getAsInt() == 1
                && backend.user(id(star)).get("followingCount").getAsInt() == 1);
        click(row(celebrities, 0).findViewById(R.id.cell_celebrity_photo)); // changed her mind
        waitFor("the celebrity unfollowed", () -> backend.user(id(star)).get("followingCount").getAsInt() == 0);
        // Continue opens home and closes this screen.
        click(page.findViewById(R.id.continue_to_home));
        next(HomeActivity.class);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fromSettingsFollowAllFollowsEveryFacebookFriendOnOol() {
        JsonObject fay = facebookAccount(1001);
        JsonObject sam = facebookAccount(1002);
        // Here 1003 already has an account, so login goes home and the screen is opened from
        // Settings, where the celebrity list is hidden.
        facebookAccount(1003);
        logInWithFacebook("1003");
        SettingsActivity settings = openSettings(next(HomeActivity.class));
        click(fragment(settings, SettingsFragment.class).getView().findViewById(R.id.follow_layout));
        FriendsToFollowActivity screen = next(FriendsToFollowActivity.class);
        View page = fragment(screen, FriendsToFollowFragment.class).getView();
        list(page, R.id.people_to_follow_list, 2);
        assertEquals(View.GONE, page.findViewById(R.id.celebrity).getVisibility());

        // Follow all follows each listed friend and closes the screen, leaving each friend's
        // follower count at 1.
        click(page.findViewById(R.id.follow_all_button));
        waitFor("the screen to close", screen::isFinishing);
        assertEquals(1, backend.user(id(fay)).get("followingCount").getAsInt());
        assertEquals(1, backend.user(id(sam)).get("followingCount").getAsInt());
    }

    @Test
    public void facebookFriendsOnOolListsTheFriendsWhoHaveAnAccount() {
        facebookAccount(1001);
        facebookAccount(1002);
        facebookAccount(1003);
        logInWithFacebook("1003");
        next(HomeActivity.class);
        // Nothing in the app starts it; started directly.
        OOLFbFriendsActivity screen = start(OOLFbFriendsActivity.class);
        View people = fragment(screen, PeopleFragment.class).getView();
        RecyclerView list = list(people, R.id.users_recycler_view, 2);
        // Rows here show usernames such as faybook, not the two-line names of the friends screen.
        assertEquals("faybook", text(row(list, 0), R.id.peopleFName));
        assertEquals("sampal", text(row(list, 1), R.id.peopleFName));

        // the screen turned: the restored list alone, not a second one over it
        OOLFbFriendsActivity turned = Robolectric.buildActivity(OOLFbFriendsActivity.class).setup().recreate().get();
        assertEquals(1, turned.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PeopleFragment).count());
    }

    @Test
    public void aNewUserWithNoFriendsOnOolTurnsTheDeviceThenFollowsAllAndGoesHomeOnce() {
        logInWithFacebook("1004"); // Max's one friend, Lea, is not on OOL
        // The started intent is peeked until it appears, then taken from the queue and used to
        // build the activity so that it can be recreated.
        waitFor("the friends screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FriendsToFollowActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<FriendsToFollowActivity> screen =
                Robolectric.buildActivity(FriendsToFollowActivity.class, intent).setup();
        screen.recreate(); // the device turns
        // After the turn there must be exactly one FriendsToFollowFragment.
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FriendsToFollowFragment).count());

        click(fragment(screen.get(), FriendsToFollowFragment.class).getView().findViewById(R.id.follow_all_button));
        next(HomeActivity.class);
        // Once the backend reports a quiet spell, no further activity may have been started, so
        // home opens only once.
        waitFor("the app's requests answered", () -> backend.quietFor(500));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
