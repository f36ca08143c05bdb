/*
 * Checks the change-password screen reached from Settings. A mismatched confirmation and a wrong
 * old password are each rejected with a toast and leave the screen open, while a valid change
 * closes it and changes which password logs in. A change the server refuses keeps the old password
 * hash in local storage. Each test opens the screen through openChangePassword and fills its three
 * fields with save.
 */
package com.dorroro.oolapp.user_profile;

import android.widget.EditText;

import com.dorroro.oolapp.AppTest;
import com.dorroro.oolapp.R;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.data.repository.UserRepository;
import com.dorroro.oolapp.user_profile.view.ChangePasswordActivity;
import com.dorroro.oolapp.user_profile.view.SettingsActivity;
import com.dorroro.oolapp.user_profile.view.SettingsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import oolbackend.OolBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ChangePasswordTest extends AppTest {

    @Test
    public void afterTheChangeOnlyTheNewPasswordLogsIn() {
        ChangePasswordActivity screen = openChangePassword();

        // The old password is right here but the two new ones differ.
        save(screen, "secret1", "better22", "better23");
        assertEquals("Wrong password confirmation", ShadowToast.getTextOfLatestToast());
        // The new passwords match but the old one is wrong; neither rejection closes the screen or
        // changes the server's password.
        save(screen, "secret9", "better22", "better22");
        assertEquals("Wrong user password", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(logsIn("secret1"));

        save(screen, "secret1", "better22", "better22");
        // Only a valid change closes the screen, after the server has answered.
        waitFor("the change", screen::isFinishing);
        assertEquals("Changed Successfully!", ShadowToast.getTextOfLatestToast());
        assertTrue(logsIn("better22"));
        assertFalse(logsIn("secret1"));
    }

    /** Ann logs in and opens Settings' change-password screen. */
    private ChangePasswordActivity openChangePassword() {
        backend.signup("ann@example.com", "secret1", "ann", "Ann", "Lee");
        SettingsActivity settings = openSettings(logIn("ann@example.com", "secret1"));
        // Settings opens from the logged-in home screen, and next picks up the activity that the
        // change-password row starts.
        click(fragment(settings, SettingsFragment.class).getView().findViewById(R.id.change_pass_layout));
        ChangePasswordActivity screen = next(ChangePasswordActivity.class);
        return screen;
    }

    private static void save(ChangePasswordActivity screen, String old, String typed, String confirmed) {
        ((EditText) screen.findViewById(R.id.oldpasstxt)).setText(old);
        ((EditText) screen.findViewById(R.id.newpasstxt)).setText(typed);
        ((EditText) screen.findViewById(R.id.confirmpasstxt)).setText(confirmed);
        click(screen.findViewById(R.id.save_newpassword));
    }

    private boolean logsIn(String password) {
        // Logs in directly against the backend with appHash of the password, the same hash the app
        // stores. backend.call reports a refused login as IllegalStateException, which here means
        // false.
        try {
            backend.call("POST", "users/login", "",
                    "{\"email\":\"ann@example.com\",\"password\":\"" + OolBackend.appHash(password) + "\"}");
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Test
    public void aChangeTheServerRefusesKeepsTheOldPasswordStored() {
        ChangePasswordActivity screen = openChangePassword();
        User me = UserRepository.getInstance().getUser();
        // Logging out on the server ends the token the app still holds, so the change request is
        // refused.
        backend.call("POST", "users/logout/" + me.getUserId(), me.getAuthToken(), null); // the session ended

        save(screen, "secret1", "better22", "better22");
        waitFor("the failure", () -> "Failed to change password!".equals(ShadowToast.getTextOfLatestToast()));
        // The local record must still hold appHash of the old password.
        assertEquals(OolBackend.appHash("secret1"), UserRepository.getInstance().getUser().getPassword());
    }
}
