/*
 * Hosts the three login-area pages in a ViewPager and acts as the view for LoginPresenter. Page 0
 * is the login form, page 1 is signup and page 2 is the main home page; resume and back both
 * return to page 2. The activity creates the presenter in onCreate, attaches itself on each resume
 * and detaches in onDestroy. The presenter's callbacks end here as toasts, page changes, or a move
 * to HomeActivity or FriendsToFollowActivity. A successful Facebook sign-in is handed to the
 * presenter through onSuccess.
 */
package com.dorroro.oolapp.authentication.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.dorroro.oolapp.R;
import com.dorroro.oolapp.authentication.model.LoginModel;
import com.dorroro.oolapp.authentication.presenter.LoginPresenter;
import com.dorroro.oolapp.data.models.facebook.FacebookFriend;
import com.dorroro.oolapp.follow_friends.view.FriendsToFollowActivity;
import com.dorroro.oolapp.home.view.HomeActivity;
import com.dorroro.oolapp.util.Utility;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener,
        FacebookCallback<LoginResult>, TheLoginView, LoginFragment.SignupAction, SignupFragment.LoginAction, MainHomeFragment.SignupAction {

    private CustomViewPagerAdapter pagerAdapter;

    private CallbackManager facebookCallbackManager;
    private LoginModel loginModel;
    /**
     * Public so the fragments, and ForgetFragment through ForgetActivity.loginActivity, call this
     * same presenter.
     */
    public LoginPresenter loginPresenter;
    private ProgressBar mProgressBar;

    public ViewPager logViewPager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_layout);
        // Facebook activity results are forwarded to this manager in onActivityResult.
        facebookCallbackManager = CallbackManager.Factory.create();
        loginModel = new LoginModel();
        loginPresenter = new LoginPresenter(loginModel);
        // Must run before setAdapter below, since it assigns pagerAdapter.
        prepareViewPagerElements();
        mProgressBar = (ProgressBar) findViewById(R.id.app_progress_loading);
        logViewPager = (ViewPager) findViewById(R.id.log_view_pager);
        logViewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Attaching here and detaching only in onDestroy keeps the view attached while paused, so
        // callbacks in that time still reach this activity.
        loginPresenter.attachView(this);
        // Index 2 is MainHomeFragment, the third page added in prepareViewPagerElements.
        logViewPager.setCurrentItem(2, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loginPresenter.detachView();
    }

    /**
     * The order of this list fixes the page indexes used elsewhere: 0 login, 1 signup, 2 main
     * home.
     */
    private void prepareViewPagerElements() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> pagerFragmentList = new ArrayList<>();
        LoginFragment loginFragment = LoginFragment.getInstance(this);
        SignupFragment signupFragment = SignupFragment.getInstance(this);
        MainHomeFragment mainHomeFragment = MainHomeFragment.getInstance(this);
        pagerFragmentList.add(loginFragment);
        pagerFragmentList.add(signupFragment);
        pagerFragmentList.add(mainHomeFragment);
        pagerAdapter = new CustomViewPagerAdapter(fragmentManager, pagerFragmentList);
    }

    public CallbackManager getFacebookCallbackManager() {
        return facebookCallbackManager;
    }

    @Override
    public void onClick(View v) {
        // Only reports a missing connection; clicks while online do nothing here.
        if (!Utility.isInternetConnected(this))
            Toast.makeText(this, "Please connect to the internet", Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onSuccess(LoginResult loginResult) {
        Log.d("OOL", "Facebook Login success");
        // Only the token string goes on to the presenter.
        loginPresenter.facebookLogin(loginResult.getAccessToken().getToken());
    }

    @Override
    public void onCancel() {
        Toast.makeText(this, "Cancel", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(FacebookException e) {
        Toast.makeText(LoginActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void showNoInternetConnection() {
        Toast.makeText(this, R.string.internet_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showUserDashboard() {
        logUserIn();
    }

    @Override
    public void showSuggestedFriendsList(ArrayList<FacebookFriend> friendsList) {
        // Sets a static flag on FriendsToFollowActivity, then starts it with the friends under the
        // key facebook_friends_list; finish closes this activity so back does not return to it.
        FriendsToFollowActivity.newUser = true;
        Intent intent = new Intent(this, FriendsToFollowActivity.class);
        intent.putParcelableArrayListExtra("facebook_friends_list", friendsList);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void showUserLogin() {
        // Called after a reset succeeds; switches to the login page at index 0.
        Toast.makeText(this, "Email has been sent with temporary password", Toast.LENGTH_LONG).show();
        logViewPager.setCurrentItem(0, false);
    }

    @Override
    public void showWrongCred(Throwable error) {
        // Shows the throwable's message; for a failed login this is the fixed text built by the
        // presenter.
        Toast.makeText(this, error.getMessage().toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showForgetFailed() {
        Toast.makeText(this, "Failed to reset password", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSignupSelected() {
        logViewPager.setCurrentItem(1, false);
    }

    @Override
    public void onForgerSelected() {
        // Leaves a static reference to this activity so ForgetFragment can use its presenter and
        // the reset result reaches this screen.
        ForgetActivity.loginActivity = this;
        startActivity(new Intent(this, ForgetActivity.class));
    }

    @Override
    public void onLoginSelected() {
        logViewPager.setCurrentItem(0, false);
    }

    /**
     * finish closes this activity, so back from HomeActivity does not lead to the login screens.
     */
    private void logUserIn() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the activity: super is not called, and the pager returns to page 2.
        logViewPager.setCurrentItem(2, false);
    }

    /**
     * Serves pages straight from the fixed list, so the page count is the list size, three here.
     */
    private class CustomViewPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragmentList;

        public CustomViewPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

}
