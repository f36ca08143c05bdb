package com.dorroro.oolapp.search.view.view;

import com.dorroro.oolapp.base.view.TheView;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.data.models.UserDto;

import java.util.List;

/**
 * Callbacks for the people search tab. Follow and unfollow results carry the user id of the user
 * given to followUser/unfollowUser, so the matching row can be updated.
 */
public interface ThePeopleView extends TheView {

    void onSearchUsersAvailable(List<UserDto> users);

    void onFirstCallContactsAvailable(List<UserDto> usersFromContacts);

    void onFirstCallContactsFailure();

    void onUsersToFollowAvailable(List<UserDto> usersToFollow);

    void onUsersToFollowLoadingFailed();

    void onFollowUserSuccess(int followedId);

    void onFollowUserFailure(int followedId);

    void onUnFollowUserSuccess(int followedId);

    void onUnFollowUserFailure(int followedId);

    void followUser(User user,int position);

    void unfollowUser(User user,int position);

    void searchUser(String query,int page);

    void onUserFollowingAvailable(List<UserDto> userDtos);

    void onUserFollowingLoadingFailed();

    void onUserFollowersAvailable(List<UserDto> userDtos);

    void onUserFollowersLoadingFailed();

    /**
     * The token arrives together with the friends list.
     */
    void onFbUserAvailable(List<UserDto> facebookFriends,String token);

    void onFbUserFailed();
}
