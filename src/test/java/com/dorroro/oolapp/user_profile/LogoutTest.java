/*
 * Tests logging out from Settings and from the menu of one's own profile. After the dialog is
 * confirmed, login opens, the local user record is gone and the backend stops accepting the old
 * session token. The Facebook path also checks that the Facebook access token is cleared and that
 * a fresh launch starts at login.
 */
package com.dorroro.oolapp.user_profile;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.DialogInterface;

import com.dorroro.oolapp.AppTest;
import com.dorroro.oolapp.R;
import com.dorroro.oolapp.authentication.view.LoginActivity;
import com.dorroro.oolapp.data.repository.UserRepository;
import com.dorroro.oolapp.home.view.HomeActivity;
import com.dorroro.oolapp.user_profile.view.AnotherUserProfileActivity;
import com.dorroro.oolapp.user_profile.view.SettingsActivity;
import com.dorroro.oolapp.user_profile.view.SettingsFragment;
import com.facebook.AccessToken;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LogoutTest extends AppTest {

    @Test
    public void logOutFromSettingsEndsTheSessionAndANewLaunchOpensLogin() {
        JsonObject fay = facebookAccount(1001);
        logInWithFacebook("1001");
        HomeActivity home = next(HomeActivity.class);
        // The token is saved before logout so that the server's refusal of it can be shown
        // afterwards.
        String session = UserRepository.getInstance().getUser().getAuthToken();
        assertNotNull(AccessToken.getCurrentAccessToken());
        SettingsActivity settings = openSettings(home);

        click(fragment(settings, SettingsFragment.class).getView().findViewById(R.id.logouttxt));
        confirm();
        next(LoginActivity.class);
        // Both settings and home must be finishing, leaving only login.
        assertTrue(settings.isFinishing() && home.isFinishing());
        assertFalse(UserRepository.getInstance().checkUserInDatabase());
        assertNull(AccessToken.getCurrentAccessToken());
        waitFor("the backend to end the session", () -> !sessionWorks(id(fay), session));
        // A new launch with no stored user must open login again.
        launch();
        next(LoginActivity.class);
    }

    @Test
    public void logOutFromTheMenuOfOnesOwnProfileScreen() {
        JsonObject ann = backend.signup("ann@example.com", "secret1", "ann", "Ann", "Lee");
        logIn("ann@example.com", "secret1");
        String session = UserRepository.getInstance().getUser().getAuthToken();
        // No screen of the app opens it for oneself (-1); started directly.
        AnotherUserProfileActivity.userID = -1;
        Activity own = start(AnotherUserProfileActivity.class);
        waitFor("the own profile", () -> text(own.getWindow().getDecorView(), R.id.username).equals("@ann"));
        // The more-options button on one's own profile asks the same logout question.
        click(own.findViewById(R.id.more_options));
        confirm();
        next(LoginActivity.class);
        assertFalse(UserRepository.getInstance().checkUserInDatabase());
        waitFor("the backend to end the session", () -> !sessionWorks(id(ann), session));
    }

    private static void confirm() {
        // The latest alert dialog must ask to log out before its positive button is pressed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you Want to Logout?", shadowOf(dialog).getMessage().toString());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private boolean sessionWorks(int userId, String session) {
        // Makes an authenticated request with the old token. A refusal comes back as
        // IllegalStateException and means the session has ended.
        try {
            backend.call("GET", "users/" + userId + "/basic_profile", session, null);
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }
}
