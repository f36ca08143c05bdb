/*
 * Declares the callbacks FriendsToFollowFragment receives when celebrities and normal users load
 * or fail to load and when a follow succeeds, plus the follow and unfollow calls its adapters
 * make, which it forwards to its presenter.
 */
package com.dorroro.oolapp.follow_friends.view;

import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.data.models.UserDto;

import java.util.List;

public interface TheFriendsToFollowView {
    void onCelebrityAvailable(List<UserDto> user);

    void onNormalUsersAvailable(List<UserDto> users, String afterLink);

    void onFollowSuccess();

    void onCelebrityLoadingFailed();

    void onNormalUsersLoadingFailed();

    void followCelebrity(User user);

    void followFbUser(String id);

    void unFollowUser(User user);

}
