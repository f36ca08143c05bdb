/*
 * Success and failure callbacks for email login, signup, forgotten-password and change-password
 * requests; only signup failure receives the error itself.
 */
package com.dorroro.oolapp.authentication;

import com.dorroro.oolapp.data.models.User;

public interface LoginCallback {
    public void onLoginSuccess(User user);

    public void onSignupSuccess(User user);

    public void onForgetSuccess();

    public void onChangeSuccess();

    public void onLoginFail();

    public void onSignupFail(Throwable error);

    public void onForgetFail();

    public void onChangeFail();
}
