/*
 * Declares the requests the notifications view can make of its presenter: paged loading, the seen
 * count, following or unfollowing the user behind a notification, and resetting the seen state.
 */
package com.dorroro.oolapp.notifications.presenter;

import android.widget.ImageView;

import com.dorroro.oolapp.base.presenter.ThePresenter;
import com.dorroro.oolapp.data.models.UserDto;

public interface TheNotificationPresenter extends ThePresenter {

    public void getNotifications(int pageIndex);

    public void getSeenCount();

    public void followUser(UserDto followee, ImageView followButton);

    public void UnFollowUser(UserDto followee, ImageView followButton);

    public void resetSeen();
}
