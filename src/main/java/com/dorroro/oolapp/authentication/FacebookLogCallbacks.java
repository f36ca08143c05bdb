/*
 * Receives the results of the Facebook sign-in flow. LoginModel calls onNewUserRegistered once the
 * backend returns a user, onLoginWithFacebookFail on any backend error, and onFindFriendDetails
 * with the parsed friends list.
 */
package com.dorroro.oolapp.authentication;

import com.dorroro.oolapp.base.MainCallbacks;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.data.models.facebook.FacebookFriend;

import java.util.ArrayList;

public interface FacebookLogCallbacks extends MainCallbacks {

    public void onFacebookLoginSuccess();

    public void onFindFriendDetails(ArrayList<FacebookFriend> userFriendsWhoInstallTheApp);

    public void onNewUserRegistered(User newUser);

    public void onLoginWithFacebookFail();

}
