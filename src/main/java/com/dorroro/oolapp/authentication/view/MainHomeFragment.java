/*
 * Shows the landing page of the login flow, with a Facebook login button, a sign-in button and a
 * create-account button. The host context is cast in onAttach to both SignupAction and
 * FacebookCallback, so the hosting activity has to implement both interfaces. Taps on sign-in or
 * create-account are forwarded to the host as onLoginSelected or onSignupSelected, but only when a
 * connection is available. Facebook login results go to the host's callback. This relies on the
 * lifecycle order onAttach, then onCreate, then onCreateView, which sets the callback and its
 * manager before the button is wired.
 */
package com.dorroro.oolapp.authentication.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.dorroro.oolapp.R;
import com.dorroro.oolapp.util.Utility;

public class MainHomeFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "Main Home Fragment";
    private LoginButton facebookLoginButton;
    private Button create_account;
    private Button sign_in_button;
    private CallbackManager facebookCallbackManager;
    private SignupAction signupAction;
    private FacebookCallback<LoginResult> facebookCallback;
    private LoginActivity loginActivity;

    /**
     * The activity is stored in a field rather than in arguments, so a fragment that the system
     * recreates through its no-arg constructor gets no loginActivity.
     */
    public static MainHomeFragment getInstance(LoginActivity loginActivity) {
        MainHomeFragment mainHomeFragment = new MainHomeFragment();
        mainHomeFragment.setLoginActivity(loginActivity);
        return mainHomeFragment;
    }

    public void setLoginActivity(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Both casts throw ClassCastException if the host does not implement the interface; they
        // are cleared again in onDetach so the fragment drops its reference to the host.
        this.signupAction = (SignupAction) context;
        this.facebookCallback = (FacebookCallback<LoginResult>) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment owns its own callback manager, and onCreateView later registers the login
        // button against it.
        facebookCallbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mainhome, container, false);
        setUpView(view);
        prepareFacebookLogin();
        setListeners();
        return view;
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

    private void setUpView(View view) {
        sign_in_button = (Button) view.findViewById(R.id.sign_in_button);
        create_account = (Button) view.findViewById(R.id.create_account);
        facebookLoginButton = (LoginButton) view.findViewById(R.id.login_facebook_login_button);

    }

    private void prepareFacebookLogin() {
        //Read permissions we need
        facebookLoginButton.setReadPermissions("email", "user_friends", "public_profile");
        // The callback here is the host activity set in onAttach, so login results go straight to
        // the activity and not to this fragment.
        facebookLoginButton.registerCallback(facebookCallbackManager, facebookCallback);
    }

    private void setListeners() {
        facebookLoginButton.setOnClickListener(this);
        sign_in_button.setOnClickListener(this);
        create_account.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click is checked for connectivity first, so with no network even the button
        // routing below is skipped.
        if (!Utility.isInternetConnected(getActivity())) {
            Toast.makeText(getActivity(), "Please connect to the internet", Toast.LENGTH_SHORT).show();
            return;
        }
        int id = v.getId();
        // Only the two plain buttons have cases; a click reported from the Facebook button matches
        // none and does nothing further here.
        switch (id) {
            case R.id.sign_in_button: {
                signupAction.onLoginSelected();
            }
            break;
            case R.id.create_account: {
                signupAction.onSignupSelected();
            }
            break;
        }
    }

    /**
     * Implemented by the hosting activity to switch from this landing page to the login or signup
     * page.
     */
    public interface SignupAction {
        void onLoginSelected();

        void onSignupSelected();
    }
}
