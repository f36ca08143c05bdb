/*
 * Robolectric tests of Facebook sign-in: an unknown account is sent on to the friends-to-follow
 * screen, a known one goes straight to home, and destroying the screen before the backend answers
 * is tolerated. Each test first registers a Facebook account with facebookAccount, then drives the
 * sign-in and checks the activity started next.
 */
package com.dorroro.oolapp.authentication;

import android.support.v7.widget.RecyclerView;

import com.dorroro.oolapp.AppTest;
import com.dorroro.oolapp.R;
import com.dorroro.oolapp.authentication.view.MainHomeActivity;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.data.repository.UserRepository;
import com.dorroro.oolapp.follow_friends.view.FriendsToFollowActivity;
import com.dorroro.oolapp.home.view.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;

/** The LoginButton stand-in signs in as Fay Book (Facebook id 1001, friends 1002 and 1003). */
public class FacebookLoginTest extends AppTest {

    @Test
    public void newFacebookUserGoesOnToFriendsToFollow() {
        // Only one of the two Facebook friends gets an account here, so the intent carries two
        // friends but the follow list shows one row.
        facebookAccount(1002); // Sam joined on his phone
        logInWithFacebook("1001");
        FriendsToFollowActivity friends = next(FriendsToFollowActivity.class);
        assertEquals(2, friends.getIntent().getParcelableArrayListExtra("facebook_friends_list").size());
        RecyclerView onOol = friends.findViewById(R.id.people_to_follow_list);
        waitFor("Fay's friends on OOL", () -> onOol.getAdapter().getItemCount() == 1);

        User stored = UserRepository.getInstance().getUser();
        assertEquals("faybook", stored.getUsername());
        assertEquals("fay@example.com", backend.user(stored.getUserId()).get("email").getAsString());
        // The token upload is checked through the log tag, polling because it completes after the
        // screen opens.
        waitFor("the Facebook token sent", () -> ShadowLog.getLogsForTag("send FB token").stream()
                .anyMatch(log -> log.msg.contains("success")));
    }

    @Test
    public void mainHomeActivityLogsAReturningFacebookUserIn() {
        // Registering the signing-in account first makes it a returning user, so the flow ends on
        // HomeActivity instead of the friends screen.
        facebookAccount(1001);
        MainHomeActivity main = start(MainHomeActivity.class);
        click(main.findViewById(R.id.login_facebook_login_button));
        next(HomeActivity.class);
        assertEquals("faybook", UserRepository.getInstance().getUser().getUsername());
    }

    @Test
    public void leavingTheScreenBeforeTheLogInIsAnsweredIsHarmless() {
        facebookAccount(1001);
        ActivityController<MainHomeActivity> main = Robolectric.buildActivity(MainHomeActivity.class).setup();
        // The click and the teardown share one block synchronized on backend, so a backend that
        // answers under the same lock cannot reply between them.
        synchronized (backend) {
            click(main.get().findViewById(R.id.login_facebook_login_button));
            main.pause().stop().destroy();
        }
        // A user stored afterwards shows the late answer was still handled with the activity gone.
        waitFor("the answer", () -> UserRepository.getInstance().checkUserInDatabase());
    }
}
