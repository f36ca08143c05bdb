/*
 * Collects and validates the details for a new account, then asks the host LoginActivity's
 * presenter to sign up. onClick checks connectivity first and then routes by view id.
 * Create-account runs doValidation and, only if it passes, getAccountData. The login link moves
 * the host's view pager to its first page. Facebook login is registered against the activity's
 * shared callback manager, with the activity itself as the callback. For this the host must be a
 * LoginActivity, and it must also implement LoginFragment.SignupAction and FacebookCallback
 * because of the casts in onAttach.
 */
package com.dorroro.oolapp.authentication.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.dorroro.oolapp.R;
import com.dorroro.oolapp.util.Utility;

public class SignupFragment extends Fragment implements View.OnClickListener {
    private EditText username, userMail, password, confirmPassword;
    private TextInputLayout userMailED, passwordED, confirmPasswordED;
    private TextView hello, message, login;
    private Button createAccountButton;
    private ProgressBar mProgressBar;
    private LoginFragment.SignupAction signupAction;
    private FacebookCallback<LoginResult> facebookCallback;
    private CallbackManager facebookCallbackManager;
    private LoginActivity loginActivity;
    private LoginAction loginAction;


    /**
     * Sets loginActivity directly; prepareFacebookLogin falls back to getActivity() when this was
     * not done, for example after the system recreates the fragment.
     */
    public static SignupFragment getInstance(LoginActivity loginActivity) {
        SignupFragment signupFragment = new SignupFragment();
        signupFragment.setLoginActivity(loginActivity);
        return signupFragment;
    }

    public void setLoginActivity(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    private LoginButton facebookLoginButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throws ClassCastException if the host does not implement LoginFragment.SignupAction.
        this.signupAction = (LoginFragment.SignupAction) context;
        this.facebookCallback = (FacebookCallback<LoginResult>) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        facebookCallbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup, container, false);
        setupView(view);
        prepareFacebookLogin();
        setListeners();

        return view;
    }

    private void setupView(View view) {

        createAccountButton = (Button) view.findViewById(R.id.create_account);
        mProgressBar = (ProgressBar) view.findViewById(R.id.app_progress_loading);


        userMail = (EditText) view.findViewById(R.id.sign_up_user_mail_edit_text);
        username = (EditText) view.findViewById(R.id.sign_up_username_edit_text);
        password = (EditText) view.findViewById(R.id.user_password_edit_text);
        userMailED = (TextInputLayout) view.findViewById(R.id.user_mail_text_input_layout);
        passwordED = (TextInputLayout) view.findViewById(R.id.sign_up_user_password_text_input_layout);
        confirmPasswordED = (TextInputLayout) view.findViewById(R.id.user_confirm_password_text_input_layout);
        hello = (TextView) view.findViewById(R.id.welcome_text);
        message = (TextView) view.findViewById(R.id.sign_up_message);
        confirmPassword = (EditText) view.findViewById(R.id.user_confirm_password_edit_text);
        login = (TextView) view.findViewById(R.id.action_required_login);
        facebookLoginButton = (LoginButton) view.findViewById(R.id.signup_facebook_login_button);
    }

    private void setListeners() {
        facebookLoginButton.setOnClickListener(this);
        createAccountButton.setOnClickListener(this);
        login.setOnClickListener(this);
    }

    private void prepareFacebookLogin() {

        // Without a LoginActivity from getInstance or as the host, loginActivity stays null and
        // the registerCallback call below throws.
        if (loginActivity == null && getActivity() instanceof LoginActivity) {
            loginActivity = (LoginActivity) getActivity();
        }
        //Read permissions we need
        facebookLoginButton.setReadPermissions("email", "user_friends", "public_profile");
        // Unlike MainHomeFragment, this uses the activity's callback manager instead of the one
        // created in onCreate, so the activity receives the login results.
        facebookLoginButton.registerCallback(loginActivity.getFacebookCallbackManager(), loginActivity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        signupAction = null;
        facebookCallback = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (!Utility.isInternetConnected(getActivity())) {
            Toast.makeText(getActivity(), "Please connect to the internet", Toast.LENGTH_SHORT).show();
            return;
        }
        int id = v.getId();
        switch (id) {
            case R.id.sign_in_button: {
                Toast.makeText(getActivity(), "To be implemented", Toast.LENGTH_SHORT).show();
            }
            break;
            case R.id.create_account: {
                if (doValidation()) {
                    getAccountData();
                }
            }
            break;
            case R.id.action_required_login: {

                LoginActivity loginActivity = (LoginActivity) getActivity();
                // Passing false switches the pager to page 0 without the smooth-scroll animation.
                loginActivity.logViewPager.setCurrentItem(0, false);
            }
        }
    }

    /**
     * Runs the checks in order and stops at the first failure, which shows one toast and returns
     * false; true is returned only when every check passes. Examples: "12345" is rejected because
     * its digit count equals its length, "abcde" because it has no digits, and "abc1" for being
     * under 5 characters. With a confirmation that matches, "abcd1" passes.
     */
    boolean doValidation() {
        boolean isValid = false;
        // The name is compared untrimmed, while the email below is trimmed before both its empty
        // check and its pattern check.
        if (username.getText().toString().equals("")) {
            Toast.makeText(loginActivity, "Please enter your user name", Toast.LENGTH_SHORT).show();
        } else if (userMail.getText().toString().trim().equals("")) {
            Toast.makeText(loginActivity, "Please enter your email", Toast.LENGTH_SHORT).show();
        } else if (!isValidEmail(userMail.getText().toString().trim())) {
            Toast.makeText(loginActivity, "Please enter a valid email", Toast.LENGTH_SHORT).show();
        } else if (password.getText().toString().equals("")) {
            Toast.makeText(loginActivity, "Please enter your password", Toast.LENGTH_SHORT).show();
        } else if (password.length() < 5) {
            Toast.makeText(loginActivity, "Short Password", Toast.LENGTH_SHORT).show();

        } else if (getNumberDigits(password.getText().toString()) == 0) {
            Toast.makeText(loginActivity, "Password should contain digites and letters", Toast.LENGTH_SHORT).show();
        } else if (getNumberDigits(password.getText().toString()) == password.length()) {
            Toast.makeText(loginActivity, "Password should contain digites and letters", Toast.LENGTH_SHORT).show();
        } else {
            // The confirmation has to match exactly, including any surrounding whitespace, since
            // neither side is trimmed.
            if (!password.getText().toString().equals(confirmPassword.getText().toString())) {
                Toast.makeText(loginActivity, "Wrong password confirmation", Toast.LENGTH_SHORT).show();
            } else {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * Counts the characters that Character.isDigit accepts, which includes Unicode digits from
     * other scripts as well as 0-9; null or empty input gives 0.
     */
    public int getNumberDigits(String inString) {
        if (isEmpty(inString)) {
            return 0;
        }
        int numDigits = 0;
        int len = inString.length();
        for (int i = 0; i < len; i++) {
            if (Character.isDigit(inString.charAt(i))) {
                ++numDigits;
            }
        }
        return numDigits;
    }

    public boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Null gives false; otherwise the whole sequence has to match Android's EMAIL_ADDRESS pattern.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (target == null)
            return false;
        else
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    void getAccountData() {

        LoginActivity loginActivity = (LoginActivity) getActivity();
        // Email and username are sent trimmed and the password is sent exactly as typed; the last
        // two arguments are passed as empty strings.
        loginActivity.loginPresenter.signup(userMail.getText().toString().trim(),
                password.getText().toString(), username.getText().toString().trim(),"","");
    }

    public interface LoginAction {
        void onLoginSelected();
    }
}
