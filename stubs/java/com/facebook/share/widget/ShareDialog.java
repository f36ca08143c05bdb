/*
 * Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog. Sharing is Facebook's
 * service, so show() reports success to the registered callback, later on the main thread as the
 * real dialog's result arrives.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    public enum Mode {
        AUTOMATIC,
        NATIVE,
        WEB,
        FEED
    }

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        if (callbackManager == null) {
            // as the real dialog, which takes only a manager made by CallbackManager.Factory
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        this.callback = callback;
    }

    public void show(ShareLinkContent content, Mode mode) {
        final FacebookCallback<Sharer.Result> shareCallback = callback;
        if (shareCallback != null) {
            new Handler(Looper.getMainLooper()).post(() -> shareCallback.onSuccess(new Sharer.Result(null)));
        }
    }
}
