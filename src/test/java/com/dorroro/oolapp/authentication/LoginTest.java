/*
 * Robolectric tests of the e-mail login screens: where a launch goes, log-in, a wrong password,
 * sign-up validation and the forgotten-password mail, including on a restarted process. loginForm
 * and type step through the login activity's fragments, which must already be on screen before
 * their views are read.
 */
package com.dorroro.oolapp.authentication;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorroro.oolapp.AppTest;
import com.dorroro.oolapp.R;
import com.dorroro.oolapp.authentication.view.ForgetActivity;
import com.dorroro.oolapp.authentication.view.ForgetFragment;
import com.dorroro.oolapp.authentication.view.LoginActivity;
import com.dorroro.oolapp.authentication.view.LoginFragment;
import com.dorroro.oolapp.authentication.view.MainHomeFragment;
import com.dorroro.oolapp.authentication.view.SignupFragment;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.data.repository.UserRepository;
import com.dorroro.oolapp.home.view.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    @Test
    public void launchOpensHomeOnlyForAStoredUserWithAFacebookToken() {
        // Only a backend account exists, nothing is stored on the device yet.
        backend.signup("fay@example.com", "secret1", "fay", "Fay", "Book");
        logIn("fay@example.com", "secret1"); // the first launch, with nothing stored, opens Login
        logInWithFacebook("1001"); // a stored user without a Facebook token opens Login
        next(HomeActivity.class);
        // After both log-ins the stored user has a Facebook token, so a fresh launch goes straight
        // to home.
        launch();
        next(HomeActivity.class);
    }

    @Test
    public void emailLogInOpensHomeAndStoresTheUser() {
        backend.signup("ann@example.com", "secret1", "ann", "Ann", "Lee");
        logIn("ann@example.com", "secret1");
        User stored = UserRepository.getInstance().getUser();
        assertEquals("ann", stored.getUsername());
        assertEquals(backend.user(stored.getUserId()).get("email").getAsString(), stored.getEmail());
    }

    @Test
    public void wrongPasswordShowsTheToastAndStaysOnLogin() {
        backend.signup("ann@example.com", "secret1", "ann", "Ann", "Lee");
        launch();
        View form = loginForm(next(LoginActivity.class));
        type(form, R.id.login_user_mail_edit_text, "ann@example.com");
        type(form, R.id.login_user_password_edit_text, "secret2");
        click(form.findViewById(R.id.sign_in_button));
        waitFor("the toast", () -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        // No started activity means the app stayed on the login screen.
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertFalse(UserRepository.getInstance().checkUserInDatabase());
    }

    @Test
    public void signUpChecksTheFormThenMakesTheAccount() {
        launch();
        LoginActivity login = next(LoginActivity.class);
        click(fragment(login, MainHomeFragment.class).getView().findViewById(R.id.create_account));
        View form = fragment(login, SignupFragment.class).getView();
        type(form, R.id.sign_up_username_edit_text, "bob");
        type(form, R.id.sign_up_user_mail_edit_text, "bob@example.com");
        // A three-character password is rejected here, while the five-character one below passes.
        type(form, R.id.user_password_edit_text, "ab1");
        type(form, R.id.user_confirm_password_edit_text, "ab1");
        click(form.findViewById(R.id.create_account));
        assertEquals("Short Password", ShadowToast.getTextOfLatestToast());
        // backend.user throws for an id it does not know, so no account was made by the rejected
        // form.
        assertThrows(RuntimeException.class, () -> backend.user(1));

        type(form, R.id.user_password_edit_text, "abc12");
        type(form, R.id.user_confirm_password_edit_text, "abc12");
        click(form.findViewById(R.id.create_account));
        next(HomeActivity.class);
        // The first account the backend makes gets id 1.
        assertEquals("bob", backend.user(1).get("username").getAsString());
        assertEquals("bob@example.com", UserRepository.getInstance().getUser().getEmail());
    }

    @Test
    public void forgotPasswordMailsATemporaryPasswordToLogInWith() {
        backend.signup("ann@example.com", "secret1", "ann", "Ann", "Lee");
        launch();
        LoginActivity login = next(LoginActivity.class);
        click(loginForm(login).findViewById(R.id.forget_password));
        View page = fragment(next(ForgetActivity.class), ForgetFragment.class).getView();
        type(page, R.id.forget_user_mail_edit_text, "ann@example.com");
        click(page.findViewById(R.id.send_temp_button));
        waitFor("the toast", () -> "Email has been sent with temporary password".equals(ShadowToast.getTextOfLatestToast()));
        // The label on the forget page changes once the mail is sent.
        assertEquals("Temporary Password Sent?", ((TextView) page.findViewById(R.id.forget_password)).getText().toString());

        // The login activity is still underneath, and its log-in form was opened earlier by
        // loginForm.
        View form = fragment(login, LoginFragment.class).getView();
        type(form, R.id.login_user_mail_edit_text, "ann@example.com");
        // The temporary password is read from the last mail the backend sent to that address.
        type(form, R.id.login_user_password_edit_text, backend.lastMail("ann@example.com"));
        click(form.findViewById(R.id.sign_in_button));
        next(HomeActivity.class);
    }

    /** From the login screen's first page to the e-mail log-in form. */
    static View loginForm(LoginActivity login) {
        // Pressing sign-in on the first page swaps in LoginFragment; the lookup below depends on
        // that happening first.
        click(fragment(login, MainHomeFragment.class).getView().findViewById(R.id.sign_in_button));
        return fragment(login, LoginFragment.class).getView();
    }

    /**
     * Sets the field's text directly, without key events.
     */
    static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void forgotPasswordSendsTheMailWhenTheAppRestartedOnThatScreen() {
        backend.signup("ann@example.com", "secret1", "ann", "Ann", "Lee");
        ForgetActivity.loginActivity = null; // a restarted process has no login screen yet
        // setup then recreate mimics a configuration change on top of the restart.
        ForgetActivity screen = Robolectric.buildActivity(ForgetActivity.class).setup().recreate().get();
        // A single fragment shows the recreate restored the page without adding a second
        // ForgetFragment.
        assertEquals(1, screen.getSupportFragmentManager().getFragments().size());
        View page = fragment(screen, ForgetFragment.class).getView();
        type(page, R.id.forget_user_mail_edit_text, "ann@example.com");
        click(page.findViewById(R.id.send_temp_button));
        // The mail still goes out although no login activity exists.
        waitFor("the mail", () -> backend.lastMail("ann@example.com") != null);
    }
}
