/*
 * Runs the Facebook login from a standalone screen and sends the user on once the login is
 * resolved. The login button reports to this activity through its FacebookCallback methods, and a
 * successful result hands the access token to the LoginPresenter. The presenter is given this
 * activity as its TheLoginView in onResume and released in onDestroy. Its outcome comes back
 * through that interface: showUserDashboard opens the home screen, showSuggestedFriendsList opens
 * the friend-follow screen, and showNoInternetConnection shows a toast.
 */
package com.dorroro.oolapp.authentication.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.dorroro.oolapp.R;
import com.dorroro.oolapp.authentication.model.LoginModel;
import com.dorroro.oolapp.authentication.presenter.LoginPresenter;
import com.dorroro.oolapp.data.models.facebook.FacebookFriend;
import com.dorroro.oolapp.follow_friends.view.FriendsToFollowActivity;
import com.dorroro.oolapp.home.view.HomeActivity;

import java.util.ArrayList;

public class MainHomeActivity extends AppCompatActivity implements FacebookCallback<LoginResult>, View.OnClickListener,
        TheLoginView {

    private LoginPresenter loginPresenter;
    private LoginModel loginModel;
    private CallbackManager facebookCallbackManager;
    private LoginButton facebookLoginButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_home);
        // The callback manager must exist before prepareFacebookLogin runs, because the button
        // registers its callback against it.
        facebookCallbackManager = CallbackManager.Factory.create();
        facebookLoginButton = (LoginButton) findViewById(R.id.login_facebook_login_button);
        facebookLoginButton.setOnClickListener(this);
        prepareFacebookLogin();

        loginModel = new LoginModel();
        loginPresenter = new LoginPresenter(loginModel);

    }



    private void prepareFacebookLogin() {
        //Read permissions we need
        facebookLoginButton.setReadPermissions("email", "user_friends", "public_profile");

        // Makes this activity the receiver of login results, so the outcome arrives at onSuccess,
        // onCancel or onError.
        facebookLoginButton.registerCallback(facebookCallbackManager, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The view is attached again on every resume but detached only in onDestroy, so it stays
        // attached while the screen is paused.
        loginPresenter.attachView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loginPresenter.detachView();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        Log.d("OOL", "Facebook Login success");
        // Only the raw token string leaves this screen, and whatever the presenter decides comes
        // back through the TheLoginView methods below.
        loginPresenter.facebookLogin(loginResult.getAccessToken().getToken());
    }

    @Override
    public void onCancel() {
        Toast.makeText(this, "Cancel", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(FacebookException error) {
        // Shows the SDK's own localized error text rather than a fixed message.
        Toast.makeText(this, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showUserDashboard() {
        logUserIn();
    }

    @Override
    public void showUserLogin() {

    }

    @Override
    public void showWrongCred(Throwable t) {

    }

    @Override
    public void showForgetFailed() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showNoInternetConnection() {
        Toast.makeText(this, R.string.internet_error, Toast.LENGTH_SHORT).show();
    }


    // Start the HomeActivity
    private void logUserIn() {
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP together with the finish() call below takes this login screen out of the back
        // stack, so Back from home does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void showSuggestedFriendsList(ArrayList<FacebookFriend> friendsList) {
        Intent intent = new Intent(this, FriendsToFollowActivity.class);
        // FacebookFriend must be Parcelable for this call, and the receiving activity has to read
        // the list back under this exact key.
        intent.putParcelableArrayListExtra("facebook_friends_list", friendsList);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

}
