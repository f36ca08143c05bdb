/*
 * Declares the actions the login, signup, password-reset and change-password screens ask of their
 * presenter, on top of the attach and detach calls inherited from ThePresenter.
 */
package com.dorroro.oolapp.authentication.presenter;

import com.dorroro.oolapp.base.presenter.ThePresenter;

public interface TheLoginPresenter extends ThePresenter {
    void facebookLogin(String accesstoken);

    void onConnectionFailed();

    void signup(String email, String password,String username,String fname,String lname);

    void login(String email, String password);

    void forgetPassword(String email);

    void changePassword(String oldpass,String newpassword);
}
