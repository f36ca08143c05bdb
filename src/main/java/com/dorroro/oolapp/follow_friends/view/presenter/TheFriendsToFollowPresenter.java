/*
 * Lists the actions the follow-friends view may ask for: following and unfollowing users, loading
 * paged celebrity and friend-user lists, notifying friends of a newly joined user, and start for
 * the first load.
 */
package com.dorroro.oolapp.follow_friends.view.presenter;

import com.dorroro.oolapp.base.presenter.ThePresenter;
import com.dorroro.oolapp.data.models.User;

import java.util.ArrayList;
import java.util.Map;

public interface TheFriendsToFollowPresenter extends ThePresenter {
    void followFbUser(String fbUserId);
    void followFbUsers(ArrayList<Map<String, String>> fbIDs);

    void followCelebrity(User followed);

    void unFollowUser(User followed);

    void getCelebrities(int page);

    void getNormalUsers(String next);

    void notifyAllFbFriendsWithNewJoinedUser();

    void start();


}
