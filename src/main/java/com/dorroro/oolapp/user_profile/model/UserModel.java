/*
 * Wraps the user repository for the profile screen, acting for the locally stored signed-in user.
 * Remote loads, follow and unfollow read that user first and pass it along with the target, so a
 * stored user must exist before these calls.
 */
package com.dorroro.oolapp.user_profile.model;

import com.facebook.AccessToken;
import com.dorroro.oolapp.base.FollowUserCallbacks;
import com.dorroro.oolapp.base.UnFollowUserCallbacks;
import com.dorroro.oolapp.data.models.User;
import com.dorroro.oolapp.data.remote.OolWebClient;
import com.dorroro.oolapp.data.repository.UserRepository;
import com.dorroro.oolapp.user_profile.presenter.UserPresenterCallbacks;

public class UserModel implements TheUserModel {

    private OolWebClient webClient = OolWebClient.getWebClient();
    private UserRepository mUserRepository = UserRepository.getInstance();

    public UserModel() {

    }

    @Override
    public void loadUserData(int userToId, UserPresenterCallbacks userPresenterCallbacks) {
        // The signed-in user's token and id go with the request; the result goes to the presenter
        // callbacks.
        User userFrom = loadUserDataLocally();
        mUserRepository.getUser(userFrom.getAuthToken(), userFrom.getUserId(),userToId,userPresenterCallbacks);
    }

    @Override
    public User loadUserDataLocally() {
        return mUserRepository.getUser();
    }

    @Override
    public void updateUserDataLocally(User user) {
        mUserRepository.updateUser(user);
    }

    @Override
    public void logUserOut(User user) {
        // Clears the Facebook session and the locally stored users
        AccessToken.setCurrentAccessToken(null);
        // The user argument is not used; every locally stored logged-in user is removed.
        mUserRepository.deleteLoggedUsers();
    }

    @Override
    public void followUser(User followee, FollowUserCallbacks followUserCallbacks) {
        // The follower is always the locally stored user, never one passed in.
        mUserRepository.followUser(mUserRepository.getUser(), followee, followUserCallbacks);
    }

    @Override
    public void unFollowUser(User followee, UnFollowUserCallbacks unFollowUserCallbacks) {
        mUserRepository.unFollowUser(mUserRepository.getUser(),followee,unFollowUserCallbacks);
    }
}
