/*
 * Defines what the follow-friends presenter may ask of its model: following users one at a time or
 * as a list, announcing a newly joined user to friends, and loading paged lists of celebrities and
 * of friend users. Every call reports back through the callback object it is given.
 */
package com.dorroro.oolapp.follow_friends.view.model;

import com.dorroro.oolapp.base.FollowUserCallbacks;
import com.dorroro.oolapp.base.model.TheModel;
import com.dorroro.oolapp.data.models.User;

import java.util.ArrayList;
import java.util.Map;

public interface TheFriendsToFollowModel extends TheModel{
    void followFbUser(String fbUserId,FollowUserCallbacks followUserCallbacks);
    void notifyAllFbFriendsWithNewJoinedUser(User currentUser,FollowUserCallbacks friendsToFollowCallbacks);
    void followfbList(ArrayList<Map<String, String>> followeeFbIDs,FollowUserCallbacks followUserCallbacks);

    void followCelebrity(User followed,FollowUserCallbacks followUserCallbacks);

    /**
     * The page is numbered, and the presenter starts at 1.
     */
    void getCelebrities(String authToken, int page,FriendToFollowModelCallbacks friendToFollowModelCallbacks);

    /**
     * The next value is an opaque cursor taken from the previous response's after-link.
     */
    void getNormalUsers(String authToken,int userId,String next,FriendToFollowModelCallbacks friendToFollowModelCallbacks);
}
