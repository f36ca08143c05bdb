/*
 * Login model contract: Facebook sign-in through the backend, a friends query split between
 * starting the Graph request and parsing its response, email login and signup, password reset and
 * change, and pushing the Facebook token to the backend. Results come back through the callbacks
 * passed in.
 */
package com.dorroro.oolapp.authentication.model;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.dorroro.oolapp.authentication.FacebookLogCallbacks;
import com.dorroro.oolapp.authentication.LoginCallback;
import com.dorroro.oolapp.base.model.TheModel;

public interface TheLoginModel extends TheModel {

    public void createOrRetrieveUserToken(FacebookLogCallbacks userCallbacks);

    /**
     * Only starts the request; its response is parsed separately by
     * getUserFriendsWhoInstallTheApp.
     */
    public void loadFriendsInstalledApp(GraphRequest.Callback graphRequestCallback);
    public void getUserFriendsWhoInstallTheApp(GraphResponse facebookGraphResponse, FacebookLogCallbacks facebookCallbacks);

    void login(String email, String password, LoginCallback loginCallback);

    void createAccount(String email, String password, String username, String fname, String lname, LoginCallback loginCallback);

    void forgetPassword(String email, LoginCallback loginCallback);

    void changePassword(String newpass, int id, String email, String auth, LoginCallback loginCallback);

    void updatefbtoken(String fb_token);
}
