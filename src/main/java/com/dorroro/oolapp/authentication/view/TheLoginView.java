/*
 * Screen callbacks that a login presenter drives on top of TheView: go to the dashboard or to
 * login, report errors, and show suggested friends.
 */
package com.dorroro.oolapp.authentication.view;

import com.dorroro.oolapp.base.view.TheView;
import com.dorroro.oolapp.data.models.facebook.FacebookFriend;

import java.util.ArrayList;

public interface TheLoginView extends TheView {

    void showUserDashboard();
    void showUserLogin();
    void showWrongCred(Throwable t);
    void showForgetFailed();
    void showSuggestedFriendsList(ArrayList<FacebookFriend> friendsList);
}
