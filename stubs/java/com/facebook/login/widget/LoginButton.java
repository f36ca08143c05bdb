/*
 * Stand-in for the Facebook SDK's com.facebook.login.widget.LoginButton, a Button for layouts. A
 * click (after the app's own click listener, which the real button also keeps) signs in as a local
 * Facebook identity, the one whose id is the system property "facebook.identity" (default: the
 * first in facebook_identities.json): it sets the current AccessToken and hands a LoginResult to
 * the registered callback, as the real button does after its dialog.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginButton extends Button {

    private OnClickListener externalListener;
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText().length() == 0) {
            setText("Log in with Facebook");
        }
        super.setOnClickListener(v -> {
            if (externalListener != null) {
                externalListener.onClick(v);
            }
            logIn();
        });
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        externalListener = listener;
    }

    public void setReadPermissions(String... permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    private void logIn() {
        if (callback == null) {
            return;
        }
        String id = System.getProperty("facebook.identity");
        JSONObject identity = FacebookSdk.getIdentity(id);
        if (identity == null) {
            callback.onError(new FacebookException("No local Facebook identity " + id));
            return;
        }
        try {
            AccessToken token = new AccessToken(identity.getString("token"), identity.getString("id"));
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        } catch (JSONException e) {
            callback.onError(new FacebookException(e.toString()));
        }
    }
}
