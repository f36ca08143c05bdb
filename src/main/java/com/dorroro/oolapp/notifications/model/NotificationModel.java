/*
 * Runs the notification screen's network requests. Each public method starts a call on the web
 * client fetched at construction, subscribes to it, and reports the outcome through the single
 * callbacks field. setNotificationModelCallbacks must come before any request, because every
 * result and error handler reads that field when the result arrives. No scheduler is chosen here,
 * so handlers run on whatever thread the client's streams emit on.
 */
package com.dorroro.oolapp.notifications.model;

import android.widget.ImageView;

import com.dorroro.oolapp.data.models.Notification;
import com.dorroro.oolapp.data.models.NotificationsResponse;
import com.dorroro.oolapp.data.remote.OolWebClient;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.functions.Function;

import java.util.List;

public class NotificationModel implements TheNotificationModel {
    /**
     * Fetched once in the constructor and shared by every request method.
     */
    OolWebClient oolWebClient;
    /**
     * Receives every result and error, and the setter replaces it whole, so only the latest
     * listener is notified.
     */
    NotificationModelCallbacks notificationModelCallbacks;

    public NotificationModel() {
        oolWebClient = OolWebClient.getWebClient();
    }

    public NotificationModelCallbacks getNotificationModelCallbacks() {

        return notificationModelCallbacks;
    }

    @Override
    public void setNotificationModelCallbacks(NotificationModelCallbacks notificationModelCallbacks) {
        this.notificationModelCallbacks = notificationModelCallbacks;
    }

    @Override
    public void followUser(String authToken, int userId, int userToFollowId, ImageView followButton) {
        // The button is not touched here. It is passed unchanged to the success or failure
        // callback so the receiver knows which view to update.
        oolWebClient.followUser(authToken, userId, userToFollowId)
                .subscribe(() -> notificationModelCallbacks.onFollowUserSuccess(followButton),
                        throwable -> notificationModelCallbacks.onFollowUserFailed(throwable, followButton));
    }

    @Override
    public void unFollowUser(String authToken, int userId, int userToUnFollowId, ImageView followButton) {
        // Mirrors followUser and routes the same button to the unfollow callbacks.
        oolWebClient.unFollowUser(authToken, userId, userToUnFollowId)
                .subscribe(() -> notificationModelCallbacks.onUnFollowUserSuccess(followButton),
                        throwable -> notificationModelCallbacks.onUnFollowUserFailed(throwable, followButton));
    }

    @Override
    public void resetSeen(String authToken, int userId) {
        // The completion carries no value, so success only signals that the reset finished.
        oolWebClient.resetSeen(authToken, userId)
                .subscribe(() -> notificationModelCallbacks.onResetSeenSuccess(),
                        throwable -> notificationModelCallbacks.onResetSeenFailure(throwable));
    }

    @Override
    public void loadNotifications(String authToken, int userId, int page) {
        // page goes straight to the client, and the response is unwrapped so the callbacks see
        // only its user notification list.
        oolWebClient.getNotifications(authToken, userId, page)
                .flatMap(new Function<NotificationsResponse, ObservableSource<List<Notification>>>() {
                    @Override
                    public ObservableSource<List<Notification>> apply(NotificationsResponse notificationsResponse) throws Exception {
                        return new ObservableSource<List<Notification>>() {
                            @Override
                            public void subscribe(Observer<? super List<Notification>> observer) {
                                // Pushes that response's user notification list downstream as its
                                // single item.
                                observer.onNext(notificationsResponse.getUserNotifications());
                            }
                        };
                    }
                }).subscribe(notifications -> notificationModelCallbacks.onNotificationLoadSuccess(notifications),
                throwable -> notificationModelCallbacks.onNotificationLoadFailure(throwable));
    }

    @Override
    public void getSeenNotificationsCount(String authToken, int userId) {
        // The client's count passes through unchanged, so a result of 3 reaches
        // onNotificationSeenCountLoadSuccess as the int 3.
        oolWebClient.getSeenNotificationsCount(authToken, userId)
                .flatMap(new Function<Integer, ObservableSource<Integer>>() {
                    @Override
                    public ObservableSource<Integer> apply(Integer seenCount) throws Exception {
                        return new ObservableSource<Integer>() {
                            @Override
                            public void subscribe(Observer<? super Integer> observer) {
                                observer.onNext(seenCount);
                            }
                        };
                    }
                }).subscribe(count -> notificationModelCallbacks.onNotificationSeenCountLoadSuccess(count),
                throwable -> notificationModelCallbacks.onNotificationSeenCountLoadFailure(throwable));
    }
}
