/*
 * Connects the login screens to the login model. Each user action shows a loading state on the
 * attached view and hands the work to the model, with this presenter as the callback. Each
 * callback clears the loading state and picks the next screen. Every view call is guarded, so
 * callbacks that arrive after detach change nothing on screen. Facebook sign-in runs
 * facebookLogin, then onNewUserRegistered, then either the dashboard or a friend lookup that ends
 * in onFindFriendDetails. A password change edits the stored Realm user first and writes the old
 * value back in onChangeFail.
 */
package com.dorroro.oolapp.authentication.presenter;

import android.util.Log;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.firebase.iid.FirebaseInstanceId;
import com.dorroro.oolapp.authentication.FacebookLogCallbacks;
import com.dorroro.oolapp.authentication.LoginCallback;
import com.dorroro.oolapp.authentication.model.TheLoginModel;
import com.dorroro.oolapp.authentication.view.TheLoginView;
import com.dorroro.oolapp.base.view.TheView;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.data.models.facebook.FacebookFriend;
import com.dorroro.oolapp.data.remote.OolWebClient;
import com.dorroro.oolapp.user_profile.model.UserModel;
import com.dorroro.oolapp.user_profile.view.ChangePasswordActivity;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.util.ArrayList;

public class LoginPresenter implements TheLoginPresenter, FacebookLogCallbacks, GraphRequest.Callback, LoginCallback {

    /**
     * Null while no view is attached; attachView sets it and detachView clears it.
     */
    private TheLoginView loginView;
    private TheLoginModel loginModel;
    private OolWebClient oolWebClient;
    // The stored password before the last change, put back if the server does not take the change.
    private String oldPassword;

    /**
     * The model comes from the caller; the web client is fetched once from
     * OolWebClient.getWebClient.
     */
    public LoginPresenter(TheLoginModel loginModel) {
        this.loginModel = loginModel;
        oolWebClient = OolWebClient.getWebClient();
    }

    @Override
    public void attachView(TheView view) {
        // The view passed in must implement TheLoginView, or the cast throws ClassCastException.
        this.loginView = (TheLoginView) view;
    }

    @Override
    public void detachView() {
        this.loginView = null;
    }

    @Override
    public void facebookLogin(String accesstoken) {
        // The access token argument is not passed on, and the model is asked for the user token
        // only when a view is attached, so a call while detached does nothing.
        if (loginView != null) {
            loginView.showLoading();
            Log.d("OOL", "Start Login with facebook");
            loginModel.createOrRetrieveUserToken(this);
        }
    }

    @Override
    public void onNewUserRegistered(User user) {
        if (loginView != null) {
            loginView.hideLoading();
        }
        // Reset the Firebase instance id in the background and request a fresh token
        Completable.fromAction(() -> FirebaseInstanceId.getInstance().deleteInstanceId())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        () -> {
                            Log.d("devuser", "token delete success");
                            FirebaseInstanceId.getInstance().getToken();
                        },
                        throwable -> Log.d("devuser", String.valueOf(throwable.getMessage()))
                );
        // The Firebase reset runs on the io scheduler and does not hold up this branch. A new user
        // goes on to the friend lookup, whose result arrives in onFindFriendDetails, which hides
        // loading again. A returning user goes straight to the dashboard.
        if (user.isNew()) {
            loginModel.loadFriendsInstalledApp(this);
        } else if (loginView != null) {
            loginView.showUserDashboard();
        }
    }

    @Override
    public void onCompleted(GraphResponse response) {
        // Hands the Graph response to the model, with this presenter as the listener for the
        // resulting friend list.
        loginModel.getUserFriendsWhoInstallTheApp(response, this);
    }

    @Override
    public void onFindFriendDetails(ArrayList<FacebookFriend> friendsList) {
        if (loginView != null) {
            loginView.hideLoading();
            loginView.showSuggestedFriendsList(friendsList);
        }
    }

    @Override
    public void onFacebookLoginSuccess() {
        if (loginView != null) {
            loginView.hideLoading();
            loginView.showUserDashboard();
            Log.d("OOL", "Presenter success Login with facebook");
        }
    }

    @Override
    public void onLoginWithFacebookFail() {
        if (loginView != null) {
            loginView.hideLoading();
        }
    }

    @Override
    public void onConnectionFailed() {
        if (loginView != null) {
            loginView.showNoInternetConnection();
        }
    }

    @Override
    public void signup(String email, String password,String username,String fname,String lname) {
       // Loading is shown only with a view attached, but the account request is sent either way;
       // the outcome arrives in onSignupSuccess or onSignupFail.
       if (loginView != null) {
            loginView.showLoading();
        }
        loginModel.createAccount(email, password,username,fname,lname, this);
    }

    @Override
    public void forgetPassword(String email) {
       if (loginView != null) {
            loginView.showLoading();
        }
        // The outcome arrives in onForgetSuccess or onForgetFail, even if no view was attached
        // when the request started.
        loginModel.forgetPassword(email,this);
    }

    @Override
    public void changePassword(String oldpass,String newpass) {
        User oldPasswordUser = new User();
        oldPasswordUser.setPassword(oldpass);
        User localUser = new UserModel().loadUserDataLocally();
        // Runs inside a transaction on the default Realm, looking up the row by the id of the
        // locally loaded user; if no row matches, nothing happens and no callback fires.
        Realm.getDefaultInstance().executeTransaction(realm -> {
            User storedUser = realm.where(User.class).equalTo("userId", localUser.getUserId()).findFirst();
            if (storedUser != null) {
                // Compares the typed old password with the stored one as plain strings: stored
                // "abc" with typed "abc" goes on, while typed "abd" only reports the mismatch.
                if (oldPasswordUser.getPassword().equals(storedUser.getPassword())) {
                    // The stored row takes the new password before the server answers, so the
                    // previous value is kept for onChangeFail to write back.
                    oldPassword = storedUser.getPassword();
                    storedUser.setPassword(newpass);
                    loginModel.changePassword(newpass,storedUser.getUserId(),storedUser.getEmail(),storedUser.getAuthToken(), this);
                } else {
                    ChangePasswordActivity.notMatchedPass();
                }
            }
        });
    }

    @Override
    public void login(String email, String password) {
        if (loginView != null) {
            loginView.showLoading();
        }
        // The result arrives in onLoginSuccess or onLoginFail.
        loginModel.login(email, password, this);
    }

    @Override
    public void onSignupSuccess(User user) {
        if (loginView != null) {
            loginView.hideLoading();
            loginView.showUserDashboard();
        }
    }


    @Override
    public void onSignupFail(Throwable error) {
        if (loginView != null) {
            loginView.hideLoading();
            loginView.showWrongCred(error);
        }
    }

    @Override
    public void onForgetSuccess() {
        if (loginView != null) {
            loginView.hideLoading();
            loginView.showUserLogin();
        }
    }

    @Override
    public void onForgetFail() {
        if (loginView != null) {
            loginView.hideLoading();
            loginView.showForgetFailed();
        }
    }

    @Override
    public void onChangeSuccess() {
        ChangePasswordActivity.changeSuccess();
    }

    @Override
    public void onChangeFail() {
        User localUser = new UserModel().loadUserDataLocally();
        // Writes the remembered value back inside a transaction, then reports the failure.
        Realm.getDefaultInstance().executeTransaction(realm -> localUser.setHashedPassword(oldPassword));
        ChangePasswordActivity.changeFailed();
    }
    @Override
    public void onLoginSuccess(User user) {
        if (loginView != null) {
            loginView.hideLoading();
            loginView.showUserDashboard();
        }
    }

    @Override
    public void onLoginFail() {
        if (loginView != null) {
            loginView.hideLoading();
            // The failure callback carries no error, so a fixed message is wrapped in a Throwable
            // for the same view method that signup failures use.
            Throwable error=new Throwable("Wrong email or password");
            loginView.showWrongCred(error);
        }
    }
}
