/*
 * Declares the notification operations a caller can request. Every method returns nothing, and
 * results come back later through the callbacks given to setNotificationModelCallbacks, which must
 * be called first.
 */
package com.dorroro.oolapp.notifications.model;

import android.widget.ImageView;

import com.dorroro.oolapp.base.model.TheModel;

public interface TheNotificationModel extends TheModel {

    void setNotificationModelCallbacks(NotificationModelCallbacks notificationModelCallbacks);

    void followUser(String authToken, int userId, int userToFollowId, ImageView followButton);

    void unFollowUser(String authToken, int userId, int userToUnFollowId, ImageView followButton);

    void resetSeen(String authToken, int userId);

    void loadNotifications(String authToken, int userId, int page);

    void getSeenNotificationsCount(String authToken, int userId);

}
