/*
 * Receives results from a notification model. Each operation has one success and one failure
 * method, failures carry the Throwable, and follow results return the ImageView given with the
 * request.
 */
package com.dorroro.oolapp.notifications.model;

import android.widget.ImageView;

import com.dorroro.oolapp.data.models.Notification;

import java.util.List;

public interface NotificationModelCallbacks {
    void onFollowUserSuccess(ImageView followButton);

    void onFollowUserFailed(Throwable throwable, ImageView followButton);

    void onUnFollowUserSuccess(ImageView followButton);

    void onUnFollowUserFailed(Throwable throwable, ImageView followButton);

    void onNotificationLoadSuccess(List<Notification> notificationList);

    void onNotificationLoadFailure(Throwable throwable);

    /**
     * count arrives as the Integer the web client emitted, unboxed to int.
     */
    void onNotificationSeenCountLoadSuccess(int count);

    void onNotificationSeenCountLoadFailure(Throwable throwable);

    void onResetSeenSuccess();

    void onResetSeenFailure(Throwable throwable);
}
