/*
 * Connects the notifications screen to its model. Each request from the view goes to the model
 * with the auth token and user id of the user loaded from local storage at construction, and the
 * model reports back through the callback methods here, which forward to the attached view.
 * attachView and detachView mark the span in which results may reach the view: stopOperations
 * gates the load and follow callbacks, while the seen-count and reset callbacks check the view for
 * null. The ImageView sent with a follow request comes back in its callback, so the result updates
 * the same button.
 */
package com.dorroro.oolapp.notifications.presenter;

import android.widget.ImageView;

import com.dorroro.oolapp.base.view.TheView;
import com.dorroro.oolapp.data.models.Notification;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.data.models.UserDto;
import com.dorroro.oolapp.notifications.model.NotificationModelCallbacks;
import com.dorroro.oolapp.notifications.model.TheNotificationModel;
import com.dorroro.oolapp.notifications.view.TheNotificationView;
import com.dorroro.oolapp.user_profile.model.UserModel;

import java.util.List;

public class NotificationPresenter implements TheNotificationPresenter, NotificationModelCallbacks {

    TheNotificationModel notificationModel;
    TheNotificationView notificationView;
    UserModel userModel;
    User user;
    /**
     * Starts false and is true from detachView until the next attachView; while it is true, load
     * and follow results are dropped.
     */
    boolean stopOperations = false;

    public NotificationPresenter(TheNotificationModel theNotificationModel) {
        this.notificationModel = theNotificationModel;
        // Registering before any request is sent means every result has a receiver.
        notificationModel.setNotificationModelCallbacks(this);
        userModel = new UserModel();
        // Read once here, and every request method dereferences it, so it must not be null.
        user = userModel.loadUserDataLocally();

    }

    @Override
    public void attachView(TheView view) {
        notificationView = (TheNotificationView) view;
        stopOperations = false;
    }

    @Override
    public void detachView() {
        this.notificationView = null;
        stopOperations = true;
    }

    @Override
    public void getNotifications(int page) {
        // The page number is passed on unchanged; the fragment uses 1 to start a fresh list.
        notificationModel.loadNotifications(user.getAuthToken(), user.getUserId(), page);
    }

    @Override
    public void getSeenCount() {
        notificationModel.getSeenNotificationsCount(user.getAuthToken(), user.getUserId());

    }

    @Override
    public void followUser(UserDto followee, ImageView followButton) {
        notificationModel.followUser(user.getAuthToken(), user.getUserId(), followee.getUserId(), followButton);
    }

    @Override
    public void UnFollowUser(UserDto followee, ImageView followButton) {
        notificationModel.unFollowUser(user.getAuthToken(), user.getUserId(), followee.getUserId(), followButton);
    }

    @Override
    public void resetSeen() {
        notificationModel.resetSeen(user.getAuthToken(), user.getUserId());
    }

    @Override
    public void onNotificationLoadSuccess(List<Notification> notifications) {

        if (!stopOperations)
            this.notificationView.populateNotifications(notifications);
    }

    @Override
    public void onNotificationLoadFailure(Throwable throwable) {
        if (!stopOperations)
            this.notificationView.loadNotificationFailed(throwable);
    }

    @Override
    public void onFollowUserSuccess(ImageView followButton) {
        if (!stopOperations)
            this.notificationView.onUserFollowed(followButton);
    }

    @Override
    public void onUnFollowUserSuccess(ImageView followButton) {
        if (!stopOperations)
            this.notificationView.onUserUnFollowed(followButton);
    }

    @Override
    public void onFollowUserFailed(Throwable throwable, ImageView followButton) {
        if (!stopOperations) {
            this.notificationView.onUserFollowFailed(throwable, followButton);
        }
    }

    @Override
    public void onUnFollowUserFailed(Throwable throwable, ImageView followButton) {
        if (!stopOperations && notificationView != null) {
            this.notificationView.onUserUnFollowFailed(throwable, followButton);
        }
    }

    @Override
    public void onNotificationSeenCountLoadSuccess(int count) {
        // Seen-count and reset results test the view reference, which detachView clears, instead
        // of stopOperations.
        if (notificationView != null)
            this.notificationView.onloadSeenCountSuccess(count);
    }

    @Override
    public void onNotificationSeenCountLoadFailure(Throwable throwable) {
        if (notificationView != null)
            this.notificationView.onloadSeenCountFailed(throwable);
    }

    @Override
    public void onResetSeenSuccess() {
        if (notificationView != null)
            this.notificationView.onResetSeenSuccess();
    }

    /**
     * A failed reset is not forwarded to the view.
     */
    @Override
    public void onResetSeenFailure(Throwable throwable) {
    }
}
