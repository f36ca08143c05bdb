/*
 * Shows the email and password login form, with a Facebook login button and links to signup and
 * password reset. The host context must implement both SignupAction and FacebookCallback, since
 * onAttach casts it to each; LoginActivity does. onCreate makes the callback manager. onCreateView
 * then finds the views, registers the Facebook button with that manager and the host's callback,
 * and sets click listeners, in that order. Clicks are routed by view id either to a presenter
 * login or to the host's signup and reset handlers.
 */
package com.dorroro.oolapp.authentication.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.dorroro.oolapp.R;
import com.dorroro.oolapp.util.Utility;

public class LoginFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "Login Fragment";

    private Button loginButton;
    private TextView signupText,hello,message,forgetPassword;
    private EditText userMail,password;
    private LoginButton facebookLoginButton;
    private SignupAction signupAction;
    private TextInputLayout passwordED;
    private TextInputLayout userMailED;

    /**
     * Implemented by the host to switch to the signup page or open the password-reset screen.
     */
    public interface SignupAction{
        void onSignupSelected();
        void onForgerSelected();
    }

    /**
     * Made in onCreate, which runs before onCreateView registers the Facebook button with it.
     */
    private CallbackManager facebookCallbackManager;
    private LoginActivity loginActivity;
    private FacebookCallback<LoginResult> facebookCallback;
    public LoginFragment() {
    }

    /**
     * The given activity is stored, but getAccountLoginData reads the host from getActivity.
     */
    public static LoginFragment getInstance(LoginActivity loginActivity) {
        LoginFragment loginFragment = new LoginFragment();
        loginFragment.setLoginActivity(loginActivity);
        return loginFragment;
    }

    public void setLoginActivity(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Either cast throws ClassCastException if the host lacks that interface.
        signupAction = (SignupAction) context;
        facebookCallback = (FacebookCallback<LoginResult>) context;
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
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        setUpView(view);
        prepareFacebookLogin();
        setListeners();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment keeps no reference to a detached host.
        signupAction = null;
        facebookCallback = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setUpView(View view) {
        userMail = (EditText) view.findViewById(R.id.login_user_mail_edit_text);
        password = (EditText) view.findViewById(R.id.login_user_password_edit_text);
        userMailED=(TextInputLayout) view.findViewById(R.id.login_user_mail_text_input_layout);
        passwordED=(TextInputLayout) view.findViewById(R.id.login_user_password_text_input_layout);
        forgetPassword= (TextView) view.findViewById(R.id.forget_password);
        hello= (TextView) view.findViewById(R.id.welcome_text);
        message=(TextView)view.findViewById(R.id.login_message);
        signupText = (TextView) view.findViewById(R.id.action_required_signup);
        loginButton = (Button) view.findViewById(R.id.sign_in_button);
        facebookLoginButton = (LoginButton) view.findViewById(R.id.login_facebook_login_button);
    }

    private void prepareFacebookLogin() {
        // Asks Facebook for email, friend list and public profile access; facebookCallback must
        // already be set, which onAttach does before onCreateView runs.
        facebookLoginButton.setReadPermissions("email", "user_friends", "public_profile");
        facebookLoginButton.registerCallback(facebookCallbackManager, facebookCallback);
    }

    private void setListeners() {
        signupText.setOnClickListener(this);
        facebookLoginButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgetPassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // While offline every click only shows a toast, and none of the actions below run.
        if (!Utility.isInternetConnected(getActivity()))
            Toast.makeText(getActivity(), "Please connect to the internet", Toast.LENGTH_SHORT).show();
        else {
            // The Facebook button also sends clicks here but matches no case, so nothing more
            // happens.
            int id = v.getId();
            switch (id) {
                case R.id.sign_in_button:
                    getAccountLoginData();
                    break;
                case R.id.forget_password:
                    signupAction.onForgerSelected();
                    break;
                case R.id.action_required_signup:
                    signupAction.onSignupSelected();
                    break;
            }
        }
    }

    void getAccountLoginData() {
        LoginActivity loginActivity = (LoginActivity) getActivity();
        // Trims the email but sends the password as typed; the presenter shows loading and reports
        // back through the activity.
        loginActivity.loginPresenter.login(userMail.getText().toString().trim(), password.getText().toString());
    }

}
