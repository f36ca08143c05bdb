/*
 * Runs the app's account requests: email login and signup, password reset and change, and Facebook
 * sign-in through the backend along with a Graph API friends query. Each backend call subscribes
 * to an OolWebClient result and reports through the LoginCallback or FacebookLogCallbacks passed
 * in. After a successful login or signup, the returned user is saved in UserRepository before the
 * callback fires, and the device token is then sent with OolFirebaseInstanceIdService.sendToken.
 * The Facebook methods read AccessToken.getCurrentAccessToken(), so the Facebook SDK login must
 * already have completed.
 */
package com.dorroro.oolapp.authentication.model;

import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.google.gson.Gson;
import com.dorroro.oolapp.authentication.FacebookLogCallbacks;
import com.dorroro.oolapp.authentication.LoginCallback;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.data.models.facebook.FacebookFriend;
import com.dorroro.oolapp.data.models.facebook.FacebookResponse;
import com.dorroro.oolapp.data.remote.OolWebClient;
import com.dorroro.oolapp.data.repository.UserRepository;
import com.dorroro.oolapp.services.OolFirebaseInstanceIdService;
import com.dorroro.oolapp.user_profile.model.UserModel;

import java.util.ArrayList;

public class LoginModel implements TheLoginModel {

    /**
     * Shared client for all backend requests made here.
     */
    private OolWebClient oolWebClient = OolWebClient.getWebClient();

    /**
     * Store that receives every user returned by login, signup or Facebook sign-in.
     */
    private UserRepository userRepository = UserRepository.getInstance();

    /**
     * Holds the task of the most recent friends query; each call replaces it.
     */
    private GraphRequestAsyncTask graphRequest;


    @Override
    public void createOrRetrieveUserToken(FacebookLogCallbacks userCallbacks) {

        // With no current Facebook token, getCurrentAccessToken gives null and this line throws
        // before any request is made.
        final String userAccessToken = AccessToken.getCurrentAccessToken().getToken();

        //Create a user using the apis token
        oolWebClient.createOrRetrieveUserToken(userAccessToken)
                .subscribe(user -> {
                    //saving user data locally
                    userRepository.saveUser(user);

                    // Runs after saveUser and before the token updates. updatefbtoken then reads
                    // the locally loaded user's auth token and id.
                    userCallbacks.onNewUserRegistered(user);

                    //Sending the registered User device id to FCM server
                    OolFirebaseInstanceIdService.sendToken();

                    //update the User's fb token
                    updatefbtoken(userAccessToken);

                }, throwable -> {
                    // Every backend error maps to this one callback, and the throwable is not
                    // passed on.
                    userCallbacks.onLoginWithFacebookFail();
                });


    }

    @Override
    public void loadFriendsInstalledApp(GraphRequest.Callback graphRequestCallback) {

        final AccessToken accessToken = AccessToken.getCurrentAccessToken();

        String userID = accessToken.getUserId();

        // Requests each friend's installed flag, name and a 150 by 150 picture in a single Graph
        // call.
        String QUERY = "/" + userID + "/friends?fields=installed,name,picture.width(150).height(150)";

        GraphRequest graphRequest = new GraphRequest(accessToken, QUERY, null, HttpMethod.GET, graphRequestCallback);

        // The request runs off the calling thread. The caller's callback receives the
        // GraphResponse, which getUserFriendsWhoInstallTheApp can parse.
        this.graphRequest = graphRequest.executeAsync();

    }

    @Override
    public void getUserFriendsWhoInstallTheApp(GraphResponse facebookGraphResponse, FacebookLogCallbacks facebookCallbacks) {


        Gson gson = new Gson();

        // Parses the raw response JSON, not the SDK's parsed object. A failed request has no raw
        // response, and then no friends are passed on.
        FacebookResponse facebookResponse = gson.fromJson(facebookGraphResponse.getRawResponse(), FacebookResponse.class);

        // A null parse result becomes an empty list, so onFindFriendDetails is not handed null
        // here.
        ArrayList<FacebookFriend> friendsList = facebookResponse != null ? facebookResponse.getFacebookFriendsList() : new ArrayList<>();

        facebookCallbacks.onFindFriendDetails(friendsList);
    }

    @Override
    public void createAccount(String email, String password, String username, String fname, String lname, LoginCallback loginCallback) {

        oolWebClient.signup(email, password, username, fname, lname)
                .subscribe(user -> {
                    // The form's values overwrite whatever the server returned for these four
                    // fields, so the saved copy matches what the user typed.
                    user.setfName(fname);
                    user.setlName(lname);
                    user.setUsername(username);
                    user.setEmail(email);
                    userRepository.saveUser(user);
                    loginCallback.onSignupSuccess(user);
                  //sending the registered User device id to FCM server
                  OolFirebaseInstanceIdService.sendToken();
                }, throwable -> {
                    // Signup is the only failure here that passes the throwable on to the
                    // listener.
                    loginCallback.onSignupFail(throwable);
                });

    }

    @Override
    public void forgetPassword(String email, LoginCallback loginCallback) {
        oolWebClient.forgetPassword(email)
                .subscribe(() -> {
                            loginCallback.onForgetSuccess();

                        },
                        throwable -> {
                            loginCallback.onForgetFail();
                        });
    }
    @Override
    public void changePassword(String newpass, int id, String email, String auth, LoginCallback loginCallback) {

        // The request body carries only the new password, id and email; the auth token travels as
        // a separate argument.
        User user = new User();
        user.setPassword(newpass);
        user.setUserId(id);
        user.setEmail(email);

        oolWebClient.changePassword(auth, user).subscribe(
                () -> {

                    loginCallback.onChangeSuccess();

                }, throwable -> {
                    loginCallback.onChangeFail();
                }
        );
    }

    @Override
    public void updatefbtoken(String fb_token) {
        // Uses the locally stored user's auth token and id to authorise the update, so it expects
        // a saved user to exist.
        UserModel userModel=new UserModel();
        User localUser=userModel.loadUserDataLocally();
        String localToken=localUser.getAuthToken();
        int localId=localUser.getUserId();

        oolWebClient.updatefbtoken(localToken,fb_token,localId).subscribe(
                () -> {
                    // The outcome is only logged and reaches no callback, so the Facebook sign-in
                    // result does not depend on it.
                    Log.d("send FB token"," success ");
                },
                throwable -> {
                    Log.d("send FB token"," failed ");
                });
    }

    @Override
    public void login(String email, String password, LoginCallback loginCallback) {

        // Same save, callback and device-token order as the Facebook path, but it does not update
        // the Facebook token.
        oolWebClient.login(email, password)
                .subscribe(user -> {
                    //saving user data locally
                    userRepository.saveUser(user);

                    loginCallback.onLoginSuccess(user);

                    //Sending the registered User device id to FCM server
                    OolFirebaseInstanceIdService.sendToken();
                }, throwable -> {
                    loginCallback.onLoginFail();
                });

    }
}
