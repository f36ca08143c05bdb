/*
 * Declares what the notifications presenter and the list rows call on the notifications screen:
 * rendering pages or a load error, starting follow requests from a row, showing follow results on
 * the row's button, reporting the seen count, and starting a seen reset.
 */
package com.dorroro.oolapp.notifications.view;

import android.widget.ImageView;

import com.dorroro.oolapp.base.view.TheView;
import com.dorroro.oolapp.data.models.Notification;
import com.dorroro.oolapp.data.models.UserDto;

import java.util.List;

public interface TheNotificationView extends TheView {

    public void populateNotifications(List<Notification> notifications);

    public void loadNotificationFailed(Throwable throwable);

    /**
     * Called from a row's follow button, and that button is handed back in the matching result
     * callbacks.
     */
    public void followUserFromNotification(UserDto userToFollow, ImageView followBtn);
    public void unFollowUserFromNotification(UserDto userToFollow, ImageView followBtn);


    public void onUserFollowed(ImageView followButton) ;

    public void onUserUnFollowed(ImageView followButton) ;

    public void onUserFollowFailed(Throwable throwable, ImageView followButton) ;

    public void onUserUnFollowFailed(Throwable throwable, ImageView followButton) ;

    public void onloadSeenCountSuccess(int count);
    public void onloadSeenCountFailed(Throwable throwable);

    void onResetSeenSuccess();

    void onResetSeenFailed(Throwable throwable);

    void resetSeen();
}
